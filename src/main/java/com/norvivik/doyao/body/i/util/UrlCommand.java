/*
 * Holds the app's server endpoint addresses in one shared, lazily created instance. Each path
 * field starts as a relative path, and many contain %s placeholders to be filled in later, for
 * example with an account or order id. initUrl stores the base, video and notify addresses and
 * prepends BASE_URL to every path field in place, turning it into a full URL. The fields should
 * therefore be read only after initUrl has run once.
 */
package com.norvivik.doyao.body.i.util;

public class UrlCommand {

    /**
     * Created on the first getInstance call and then reused, so the values set by initUrl are seen
     * by every later caller.
     */
    private static UrlCommand urlCommand;

    /**
     * Null until initUrl runs.
     */
    public String BASE_URL;
    /**
     * Stored exactly as passed to initUrl, with no prefixing.
     */
    public String VIDEO_PPROTECT_GUARD_INTRUDUCE_URL;
    public String NOTIFY_URL;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private UrlCommand() {
    }

    public static UrlCommand getInstance() {
        if (urlCommand == null) {
            urlCommand = new UrlCommand();
        }
        return urlCommand;
    }

    //登录
    public String POST_LOGIN = "/login";
    //注册
    public String POST_REGISTER = "/register";
    //个人信息
    public String GET_USER_INFO = "/account/%s/view";
    //修改签名
    public String POST_UPDATE_SIGNATURE = "/account/%s/signature";
    //签到
    public String POST_ACCOUNT_SIGN = "/account/%s/signShare";
    //设置生日
    public String POST_ACCOUNT_BIRTHDAY = "/account/%s/modifybirth";
    //账号信息修改
    public String POST_ACCOUNT_MODIFY = "/edit";
    //修改手机号
    public String POST_PERSONAL_SECURITY_DEGREE_PHONE_CHECK = "/account/%s/modifyMobile";
    //修改邮箱
    public String POST_PERSONAL_SECURITY_DEGREE_EMAIL = "/account/%s/modifyEmail";
    //支付
    public String POST_MY_ORDER_PAY = "/order/submiPayOrderByConfig";
    //订单查询
    public String GET_MY_ORDER_LIST = "/order/list";
    //消费总计
    public String GET_MY_COST_FEE = "/account/%s/myServiceDuration";
    //获取支付渠道
    public String GET_PAYMENT_CONFIG = "/payMentCfgShow/%s";
    //发送短信
    public String POST_SEND_SMS = "/sendSms";
    //修改密码->1 输入通知码
    public String PUT_FIND_PWD_CHECK_MOBILE = "/findPwd/checkMobile";
    //修改密码->3 提交新密码
    public String PUT_SUBMIT_RESET_PWD = "/findPwd/modifyPwd";
    //邮箱找回密码
    public String PUT_RETRIEVE_PWD_BY_EMAIL = "/findPwd/email/%s";
    //帮助记录
    public String GET_HELP_RECORD = "/account/%s/helpRecord";
    //支付回调
    public String POST_SUBMIT_ORDER_LOG = "/order/insertAlipayCallLog";
    //意见反馈
    public String POST_FEEDBACK ="/feedback/save";
    //图片上传
    public String POST_IMG_UPLOAD_URL = "/uploadfile/commonUpload";
    //头像上传
    public String POST_UPDATE_ACCOUNT_PHOTO = "/headPhoto";
    //更新定位
    public String POST_UPDATE_LOCATION = "/guard/userbase/updateLocation";
    //版本更新
    public String POST_VERSION_CHECK = "/version/check";
    //紧急修改
    public String POST_PERSONAL_SECURITY_DEGREE_EMERGENCY = "/account/%s/modifyEmergency";
    //提交订单
    public String POST_SUBMIT_ORDER = "/order/%s/submitOrder";
    //支付数据提交
    public String POST_BODYGUARD_ORDER_PAY = "/order/%s/pay/%s";
    /**
     * Has no placeholder, so after initUrl it is a complete URL that needs no formatting.
     */
    public String POST_GET_AD_INFO = "/getAdInfo";
    //上传头像
    public String POST_UPLOAD_HEAD_PHOTO = "/account/%s/uploadHeadPhoto";

    /**
     * Rewrites each path field by concatenation, for example a base of "B" turns GET_USER_INFO
     * into "B/account/%s/view", and formatting it with id 42 gives "B/account/42/view". Because
     * each field is overwritten in place, a second call prepends the base again and gives
     * "BB/account/%s/view", so call it exactly once.
     */
    public void initUrl(String baseUrl, String videoUrl, String notifyUrl) {
        // Assigned first because every concatenation below reads this.BASE_URL; a null baseUrl
        // would make each URL start with the text "null".
        this.BASE_URL = baseUrl;
        this.VIDEO_PPROTECT_GUARD_INTRUDUCE_URL = videoUrl;
        // Neither this nor the video address is combined with the base.
        this.NOTIFY_URL = notifyUrl;
        //注册
        this.POST_REGISTER = this.BASE_URL + POST_REGISTER;
        //登录
        this.POST_LOGIN = this.BASE_URL + POST_LOGIN;
        //图片上传
        this.POST_IMG_UPLOAD_URL = this.BASE_URL + POST_IMG_UPLOAD_URL;
        //发送短信
        this.POST_SEND_SMS = this.BASE_URL + POST_SEND_SMS;
        //修改资料
        this.POST_ACCOUNT_MODIFY = this.BASE_URL + POST_ACCOUNT_MODIFY;
        // Paths with no %s, like this one, become complete URLs as soon as the base is prepended.
        this.POST_UPDATE_ACCOUNT_PHOTO = this.BASE_URL + POST_UPDATE_ACCOUNT_PHOTO;
        this.POST_ACCOUNT_SIGN = this.BASE_URL + POST_ACCOUNT_SIGN;
        this.POST_VERSION_CHECK = this.BASE_URL + POST_VERSION_CHECK;
        this.GET_HELP_RECORD = this.BASE_URL + GET_HELP_RECORD;
        this.POST_UPDATE_LOCATION = this.BASE_URL + POST_UPDATE_LOCATION;
        this.POST_UPDATE_SIGNATURE = this.BASE_URL + POST_UPDATE_SIGNATURE;
        this.GET_MY_COST_FEE = this.BASE_URL + GET_MY_COST_FEE;
        this.GET_MY_ORDER_LIST = this.BASE_URL + GET_MY_ORDER_LIST;
        this.POST_PERSONAL_SECURITY_DEGREE_PHONE_CHECK = this.BASE_URL + POST_PERSONAL_SECURITY_DEGREE_PHONE_CHECK;
        this.POST_PERSONAL_SECURITY_DEGREE_EMAIL = this.BASE_URL + POST_PERSONAL_SECURITY_DEGREE_EMAIL;
        this.POST_MY_ORDER_PAY = this.BASE_URL + POST_MY_ORDER_PAY;
        this.POST_SUBMIT_ORDER_LOG = this.BASE_URL + POST_SUBMIT_ORDER_LOG;
        this.POST_FEEDBACK = this.BASE_URL + POST_FEEDBACK;
        this.GET_PAYMENT_CONFIG = this.BASE_URL + GET_PAYMENT_CONFIG;
        this.PUT_RETRIEVE_PWD_BY_EMAIL = this.BASE_URL + PUT_RETRIEVE_PWD_BY_EMAIL;
        this.PUT_FIND_PWD_CHECK_MOBILE = this.BASE_URL + PUT_FIND_PWD_CHECK_MOBILE;
        this.PUT_SUBMIT_RESET_PWD = this.BASE_URL + PUT_SUBMIT_RESET_PWD;
        this.POST_ACCOUNT_BIRTHDAY = this.BASE_URL + POST_ACCOUNT_BIRTHDAY;
        this.GET_USER_INFO = this.BASE_URL + GET_USER_INFO;
        this.POST_PERSONAL_SECURITY_DEGREE_EMERGENCY = this.BASE_URL + POST_PERSONAL_SECURITY_DEGREE_EMERGENCY;
        this.POST_SUBMIT_ORDER = this.BASE_URL + POST_SUBMIT_ORDER;
        // This path holds two %s placeholders, so formatting it takes two arguments, filled in the
        // order they are given.
        this.POST_BODYGUARD_ORDER_PAY = this.BASE_URL + POST_BODYGUARD_ORDER_PAY;
        this.POST_GET_AD_INFO = this.BASE_URL + POST_GET_AD_INFO;
        this.POST_UPLOAD_HEAD_PHOTO = this.BASE_URL + POST_UPLOAD_HEAD_PHOTO;
    }

}
