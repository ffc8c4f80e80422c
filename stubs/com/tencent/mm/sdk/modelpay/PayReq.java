// STAND-IN for the WeChat SDK's PayReq, a payment asked of the WeChat app (not rebuilt).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign, extData;
}
