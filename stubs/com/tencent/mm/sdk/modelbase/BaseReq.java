// STAND-IN for the WeChat SDK's BaseReq, a request to the WeChat app (not rebuilt).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
