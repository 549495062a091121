// Stand-in for the WeChat SDK's payment request (old package com.tencent.mm.sdk).
package com.tencent.mm.sdk.modelpay;

/**
 * The fields of a WeChat payment request.
 */
public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
