// Stand-in for the WeChat SDK's factory (old package com.tencent.mm.sdk). Its handle talks to no
// one: WeChat counts as installed only if package com.tencent.mm is on the device, and a request
// is never sent, so no payment is made.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Creates the WeChat API handle.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public void registerApp(String appId) {
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public void sendReq(PayReq req) {
            }
        };
    }
}
