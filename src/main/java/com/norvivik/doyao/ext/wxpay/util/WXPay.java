/*
 * Turns server-issued payment fields into a PayReq and sends it through the WeChat SDK API, from
 * one process-wide instance. Each pay call replaces the stored callback, request and API object,
 * so only the latest request's callback stays reachable through getCallBack.
 */
package com.norvivik.doyao.ext.wxpay.util;

import android.app.Activity;
import android.widget.Toast;

import com.norvivik.doyao.ext.wxpay.R;
import com.norvivik.doyao.skeleton.pay.WxPayFacade;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPay {

    private static WXPay instance = new WXPay();

    private PayReq req;
    private IWXAPI msgApi;
    private WxPayFacade.OnPayCallBack callBack;

    public static WXPay getInstance() {
        return instance;
    }

    public WxPayFacade.OnPayCallBack getCallBack() {
        return callBack;
    }

    public void pay(Activity activity, String prepayid, String packageValue, String noncestr, String timestamp, String sign, WxPayFacade.OnPayCallBack callBack) {
        // Stored even when the client app is missing and nothing is sent, so getCallBack then
        // returns a callback for a request that never went out.
        this.callBack = callBack;
        final String appId = activity.getString(R.string.config_wxpay_app_id);
        req = new PayReq();
        msgApi = WXAPIFactory.createWXAPI(activity, null);
        // The app id is registered on the new API object before it is asked about the installed
        // client or used to send.
        msgApi.registerApp(appId);
        if (!msgApi.isWXAppInstalled()) {
            // Without the client app the request is skipped and the user only sees a short toast.
            Toast.makeText(activity, "\u60a8\u8fd8\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef", Toast.LENGTH_SHORT).show();
        } else {
            sendPayReq(appId, activity.getString(R.string.config_wxpay_mch_id), prepayid, packageValue, noncestr, timestamp, sign);
        }
    }

    /**
     * Relies on pay having just set req and msgApi; calling it first would fail on null fields.
     */
    private void sendPayReq(String appId, String mchId, String prepayid, String packageValue, String noncestr, String timestamp, String sign) {
        req.appId = appId;
        req.partnerId = mchId;
        req.prepayId = prepayid;
        req.packageValue = packageValue;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.sign = sign;
        msgApi.sendReq(req);
    }
}
