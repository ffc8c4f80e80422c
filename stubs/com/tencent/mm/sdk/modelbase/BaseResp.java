// STAND-IN for the WeChat SDK's BaseResp, the WeChat app's answer (not rebuilt).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;

    public abstract int getType();
}
