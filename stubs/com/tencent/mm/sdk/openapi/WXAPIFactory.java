// STAND-IN for the WeChat SDK's WXAPIFactory, a billing service that is not rebuilt. No WeChat app
// is installed here: its IWXAPI says so, registers nothing, sends no request and finds no WeChat
// answer in an intent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    /**
     * The context and appId go unused here, unlike the SDK, which binds its API to them.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return false;
            }

            @Override
            public void unregisterApp() {
            }
        };
    }
}
