// Stand-in for the WeChat SDK's API handle (old package com.tencent.mm.sdk).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * The calls the app makes to WeChat.
 */
public interface IWXAPI {
    void registerApp(String appId);

    boolean isWXAppInstalled();

    void sendReq(PayReq req);
}
