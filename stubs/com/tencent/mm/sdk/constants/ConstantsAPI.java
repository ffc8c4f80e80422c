// STAND-IN for the WeChat SDK's ConstantsAPI (WeChat pay is a billing service, not rebuilt).
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
