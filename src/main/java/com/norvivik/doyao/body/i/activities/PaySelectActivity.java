/*
 * Shows a recharge or top-up order, lets the user pick Alipay or WeChat Pay, asks the server for a
 * pay order and hands it to the matching payment SDK. A caller builds the Intent with one of the
 * static actionView methods. Those methods also set the static isFromList, rechargeType and
 * paySuccessCallBack, which instances read. onCreate then runs initView, initFromExtras and
 * render, in that order. The pay button calls createPayOrder, whose reply starts alipay or wXPay,
 * or shows the expired-order dialog. Alipay results reach mHandler through onPayCallBack, and a
 * success there also posts the PayLog with commitOrderLog before the screen closes.
 */
package com.norvivik.doyao.body.i.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvivik.doyao.body.i.R;
import com.norvivik.doyao.body.i.activities.customview.CustomDialog;
import com.norvivik.doyao.body.i.activities.customview.CustomToast;
import com.norvivik.doyao.body.i.model.BillInfo;
import com.norvivik.doyao.body.i.model.BodyGuardPayOrder;
import com.norvivik.doyao.body.i.model.SubmitOrder;
import com.norvivik.doyao.body.i.util.AccountCache;
import com.norvivik.doyao.body.i.util.DateFormats;
import com.norvivik.doyao.body.i.util.ItemClickUtils;
import com.norvivik.doyao.body.i.util.UrlCommand;
import com.norvivik.doyao.skeleton.Skeleton;
import com.norvivik.doyao.skeleton.pay.PayFacade;
import com.norvivik.doyao.skeleton.pay.PayLog;
import com.norvivik.doyao.skeleton.pay.WxPayFacade;
import com.asyn.android.http.AsyncHttpResponseHandler;
import com.asyn.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import timber.log.Timber;

public class PaySelectActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PaySelectActivity";


    /**
     * Intent keys: EXTRA_ORDER carries a SubmitOrder for a recharge and EXTRA_ORDER_INFO a
     * BillInfo for a top-up. The mere presence of EXTRA_ORDER_INFO marks the top-up case in
     * initFromExtras.
     */
    private static final String EXTRA_ORDER = "order";
    private static final String EXTRA_ORDER_INFO = "orderInfo";
    private static final String EXTRA_RECHARGE_TYPE = "rechargeType";
    // 是否从订单列表进入
    private static boolean isFromList = false;
    private TextView rechargeDesc;
    private TextView timeLength;
    private TextView payPrice;
    private TextView shakeNotice;
    /**
     * Only one of order and orderInfo is set, chosen by isFromList in initFromExtras, and render
     * dereferences the matching one.
     */
    private SubmitOrder order;
    private BillInfo orderInfo;
    /**
     * Filled by onPayCallBack.onSuccess just before SDK_PAY_SUCCESS is posted, so commitOrderLog
     * sees it; the WeChat path never sets it.
     */
    private PayLog orderLog;
    private RadioButton paySelectZhifubao;
    private RadioButton paySelectWeixin;
    private RelativeLayout zhifubaoLayout;
    private RelativeLayout weixinLayout;
    private ImageView ivRechargeType;

    /**
     * Used by showDialog to build the CustomDialog.
     */
    Context context = this;
    /**
     * Parsed from the server reply in createPayOrder; alipay reads its price and order id, so
     * alipay may only run after that parse.
     */
    BodyGuardPayOrder payOrder;
    /**
     * Copied from the shown order in render; createPayOrder makes no server call while it is 0 or
     * negative.
     */
    int guardOrderId = 0;

    // 支付类型
    private static final int ALIPAY_TYPE = 1;
    /**
     * Both values are sent to the server as the payType parameter and then compared against it to
     * pick the SDK.
     */
    private static final int WXPAY_TYPE = 6;

    // 充值类型： 摇一摇or保镖
    private static final int RECHARGE_TYPE_SHAKE = 0;
    private static final int RECHARGE_TYPE_VIP = 1;
    // 支付回调
    private static final int SDK_PAY_SUCCESS = 2;
    /**
     * Message codes for mHandler; SHOW_DIALOG is posted from the pay-order reply when the server
     * reports an expired order.
     */
    private static final int SDK_PAY_FAILURE = 3;
    private static final int SDK_PAY_WAITING = 4;
    private static final int SHOW_DIALOG = 5;

    /**
     * Set by actionViewType (and by its Intent when the screen is recreated) and reset to shake by
     * actionView. 1 is the VIP/guard recharge and 0 (the default) is shake; any other value gets
     * the general title and the shake layout.
     */
    private static int rechargeType;

    // 支付成功回调
    private static BillInfoActivity.PaySuccessCallBack paySuccessCallBack;


    /**
     * Created without a Looper argument, so it binds to the thread constructing the activity, the
     * main thread. Payment callbacks that post here therefore get their toasts, dialogs and
     * finish() run on that thread. An exception from any case is logged, not thrown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case SDK_PAY_SUCCESS:
                        CustomToast.showToast(PaySelectActivity.this, "支付成功");
                        // Runs before finish() and uses orderLog, which onPayCallBack.onSuccess
                        // set before posting this message.
                        commitOrderLog();

                        // 刷新列表
                        if (isFromList && paySuccessCallBack != null) {
                            // paySuccessCallBack is set only by actionViewOrderList; a screen
                            // recreated in a new process has none.
                            paySuccessCallBack.refreshList();
                        }
                        Skeleton.component().appNavigator().setShowNoSurplusTime(false);
                        finish();
                        break;
                    case SDK_PAY_FAILURE:
                        // msg.obj is the error text passed to onFailure.
                        CustomToast.showToast(PaySelectActivity.this, msg.obj.toString());
                        break;
                    case SDK_PAY_WAITING:
                        CustomToast.showToast(PaySelectActivity.this, "支付结果确认中");
                        break;
                    case SHOW_DIALOG:
                        showDialog("订单已失效，\n请重新下单。");
                        break;
                }
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        }

    };

    /**
     * Alipay result listener: each method only records data and posts a message to mHandler,
     * leaving all UI work to the handler.
     */
    private PayFacade.OnPayCallBack onPayCallBack = new PayFacade.OnPayCallBack() {
        @Override
        public void onSuccess(PayLog orderLog) {
            PaySelectActivity.this.orderLog = orderLog;
            Message msg = new Message();
            msg.what = SDK_PAY_SUCCESS;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onFailure(String errMsg) {
            Message msg = new Message();
            msg.what = SDK_PAY_FAILURE;
            msg.obj = errMsg;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onWaiting() {
            Message msg = new Message();
            msg.what = SDK_PAY_WAITING;
            mHandler.sendMessage(msg);
        }
    };


    /**
     * 充值
     */
    public static Intent actionView(Context context, SubmitOrder submitOrder) {
        // A plain recharge is a shake recharge, whatever type an earlier actionViewType set.
        isFromList = false;
        rechargeType = RECHARGE_TYPE_SHAKE;
        return new Intent(context, PaySelectActivity.class).putExtra(EXTRA_ORDER, submitOrder);
    }


    /**
     * Like actionView, but the type is kept both in the static and as EXTRA_RECHARGE_TYPE, so
     * onCreate can still read it if the static has been reset.
     */
    public static Intent actionViewType(Context context, SubmitOrder submitOrder, int type) {
        isFromList = false;
        rechargeType = type;
        return new Intent(context, PaySelectActivity.class).putExtra(EXTRA_ORDER, submitOrder).putExtra(EXTRA_RECHARGE_TYPE, type);
    }


    /**
     * 补款
     */
    public static Intent actionViewOrderList(Context context, BillInfo order, BillInfoActivity.PaySuccessCallBack callBack) {
        isFromList = true;
        // Held in a static, so it outlives this Intent and is replaced by the next top-up.
        paySuccessCallBack = callBack;

        // A top-up carries a BillInfo under EXTRA_ORDER_INFO; initFromExtras sets isFromList again
        // from that key, as the static is false in a process started anew.
        return new Intent(context, PaySelectActivity.class).putExtra(EXTRA_ORDER_INFO, order);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc__activity_select_pay);
        // Falls back to the static when the Intent has no type extra, as with actionView and
        // actionViewOrderList; for example actionViewType(ctx, o, 1) yields 1 and the VIP title.
        rechargeType = getIntent().getIntExtra(EXTRA_RECHARGE_TYPE, rechargeType);

        if (rechargeType == RECHARGE_TYPE_VIP) {
            initTopButton(R.string.body_uc__activity_recharg_title_vip, R.drawable.uc__left_back, 0);
        } else if (rechargeType == RECHARGE_TYPE_SHAKE) {
            initTopButton(R.string.body_uc__activity_recharg_title_shake, R.drawable.uc__left_back, 0);
        } else {
            initTopButton(R.string.body_uc__activity_recharg_title, R.drawable.uc__left_back, 0);
        }
        // The order matters: initView finds the views render writes to, and initFromExtras sets
        // isFromList and the order object render reads.
        initView();
        initFromExtras();
        render();
    }

    public void initFromExtras() {
        Intent intent = getIntent();

        // A recharge Intent lacks the key and resets isFromList to false here, so a true left by
        // an earlier top-up cannot leak into this screen.
        isFromList = intent.hasExtra(EXTRA_ORDER_INFO);
        if (isFromList) {
            this.orderInfo = (BillInfo) intent.getSerializableExtra(EXTRA_ORDER_INFO);
        } else {
            this.order = (SubmitOrder) intent.getSerializableExtra(EXTRA_ORDER);
        }
    }

    public void render() {
        //补款
        if (isFromList) {
            // A top-up shows totalAmount where a recharge shows totalPayPrice. payOrderType 1
            // selects the guard-membership look and any other value the shake-minutes look.
            timeLength.setText(orderInfo.getTimeLength() + "分钟");
            payPrice.setText(orderInfo.getTotalAmount() + "元");
            guardOrderId = orderInfo.getGuardOrderId();

            if (orderInfo.getPayOrderType() == 1) {
                rechargeDesc.setText("成为随身保镖会员");
                timeLength.setVisibility(View.GONE);
                ivRechargeType.setImageResource(R.drawable.uc__fee_cost_guard);
            } else {
                rechargeDesc.setText("充值时长：");
                timeLength.setVisibility(View.VISIBLE);
                ivRechargeType.setImageResource(R.drawable.uc__fee_cost_shake);
            }

        } else {
            //充值
            timeLength.setText(order.getTimeLength() + "分钟");
            payPrice.setText(order.getTotalPayPrice() + "元");
            guardOrderId = order.getGuardOrderId();

            // Here the look comes from rechargeType, not from the order: 1 is guard membership,
            // and every other value shows minutes.
            if (rechargeType == RECHARGE_TYPE_VIP) {
                rechargeDesc.setText("成为随身保镖会员");
                timeLength.setVisibility(View.GONE);
                ivRechargeType.setImageResource(R.drawable.uc__fee_cost_guard);
            } else {
                rechargeDesc.setText("充值时长：");
                timeLength.setVisibility(View.VISIBLE);
                ivRechargeType.setImageResource(R.drawable.uc__fee_cost_shake);
            }
        }
    }

    public void initView() {
        ivRechargeType = (ImageView) findViewById(R.id.iv_recharge_type);
        rechargeDesc = (TextView) findViewById(R.id.bodyguard_recharge_desc);
        timeLength = (TextView) findViewById(R.id.bodyguard_time_length);
        payPrice = (TextView) findViewById(R.id.bodyguard_pay_price);
        shakeNotice = (TextView) findViewById(R.id.tv_shake_notice);

        paySelectZhifubao = (RadioButton) findViewById(R.id.bodyguard_pay_select_zhifubao);
        paySelectWeixin = (RadioButton) findViewById(R.id.bodyguard_pay_select_weixin);
        zhifubaoLayout = (RelativeLayout) findViewById(R.id.bodyguard_zhifubao_layout);
        weixinLayout = (RelativeLayout) findViewById(R.id.bodyguard_weixin_layout);

        zhifubaoLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);

        // Alipay is the default choice.
        paySelectZhifubao.setChecked(true);
        paySelectWeixin.setChecked(false);

        // The two listeners keep exactly one button checked: checking one unchecks the other.
        // Unchecking fires the other listener with isChecked false, which it ignores, and
        // setChecked on an already checked button fires nothing, so there is no loop.
        paySelectZhifubao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    paySelectZhifubao.setChecked(true);
                    paySelectWeixin.setChecked(false);
                }
            }
        });
        paySelectWeixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    paySelectZhifubao.setChecked(false);
                    paySelectWeixin.setChecked(true);
                }
            }
        });

        findViewById(R.id.bodyguard_btn_enter_pay).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bodyguard_btn_enter_pay) {
            // A second tap that ItemClickUtils judges too quick is ignored, so one press starts
            // one pay-order request.
            if (!ItemClickUtils.isFastDoubleClick()) {

                // 补款订单进行两天有效期校验
                if (isFromList && !checkBillInfo(orderInfo)) {
                    // Only a top-up is date-checked on the device; a recharge goes straight to
                    // createPayOrder, and the server can still answer 1611 for either.
                    showDialog("订单已失效，\n请重新下单。");
                } else
                    if (paySelectZhifubao.isChecked()) {
                        // 点击支付时获取支付订单号
                        createPayOrder(ALIPAY_TYPE);

                    } else if (paySelectWeixin.isChecked()) {

                        // If neither button is checked, the tap does nothing.
                        createPayOrder(WXPAY_TYPE);

                    }
            }
        } else if (view.getId() == R.id.bodyguard_zhifubao_layout) {
            // Tapping the whole row selects its method, the same as tapping the button.
            paySelectZhifubao.setChecked(true);
            paySelectWeixin.setChecked(false);
        } else if (view.getId() == R.id.bodyguard_weixin_layout) {
            paySelectZhifubao.setChecked(false);
            paySelectWeixin.setChecked(true);
        }
    }

    /**
     * Amount and order id come from payOrder, converted to strings; the outcome comes back through
     * onPayCallBack.
     */
    private void alipay() {
        Skeleton.component().payComponent().pay(
                this,
                "随身保镖",
                "随身保镖充值",
                payOrder.totalPayPrice + "",
                payOrder.orderId + "",
                Skeleton.component().packageInfo().versionName,
                UrlCommand.getInstance().NOTIFY_URL,
                onPayCallBack);
    }


    /**
     * 微信 支付请求
     */
    private void wXPay(BodyGuardPayOrder.ExtraInfo extraInfo) {
        // WeChat Pay uses the signed fields from the server's extraInfo. Success closes the screen
        // like the Alipay path but submits no PayLog, and these callbacks show their toasts
        // directly rather than via mHandler.
        Skeleton.component().wxPayComponent().pay(
                this,
                extraInfo.prepayid,
                extraInfo.packageValue,
                extraInfo.noncestr,
                extraInfo.timestamp,
                extraInfo.sign,
                new WxPayFacade.OnPayCallBack() {
                    @Override
                    public void onSuccess() {
                        CustomToast.showToast(PaySelectActivity.this, "支付成功");

                        // 刷新列表
                        if (isFromList && paySuccessCallBack != null) {
                            paySuccessCallBack.refreshList();
                        }
                        Skeleton.component().appNavigator().setShowNoSurplusTime(false);
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        CustomToast.showToast(PaySelectActivity.this, "支付失败，请试试重新登录微信");
                    }

                    @Override
                    public void onCancel() {
                        CustomToast.showToast(PaySelectActivity.this, "支付取消");
                    }
                }
        );
    }


    public void createPayOrder(final int payType) {

        // The wait dialog is shown before any check, so every branch below dismisses it. A reply
        // dismisses it in finally, a network error in onFailure, and a missing id in the else.
        this.waitDialog.show();

        RequestParams params = new RequestParams();
        params.put("payType", "" + payType); // 1:支付宝;6:微信

        String url = UrlCommand.getInstance().POST_BODYGUARD_ORDER_PAY;
        if (guardOrderId > 0) {
            // The URL template takes the user's dyId and guardOrderId, in that order.
            url = String.format(url, AccountCache.getInstance().getAccount().getUser().getDyId(), guardOrderId);

            Timber.v("url=" + url + ", payType =" + payType);
            Skeleton.component().asyncAndroidHttpClient().post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, String content) {
                    Timber.v(UrlCommand.getInstance().POST_BODYGUARD_ORDER_PAY + " : " + content);

                    super.onSuccess(statusCode, content);
                    try {
                        JSONObject jo = new JSONObject(content);
                        int result = jo.getInt("result");
                        if (result == 0) {
                            Gson gson = new Gson();

                            // Kept in the field because alipay reads payOrder instead of taking it
                            // as an argument.
                            payOrder = gson.fromJson(jo.getString("data"),
                                    new TypeToken<BodyGuardPayOrder>() {
                                    }.getType());

                            if (ALIPAY_TYPE == payType) {
                                alipay();
                            } else if (WXPAY_TYPE == payType) {
                                if (payOrder.extraInfo != null) {
                                    wXPay(payOrder.extraInfo);
                                } else {
                                    CustomToast.showToast(PaySelectActivity.this, "提交错误");
                                }
                            }

                        }else if(result == 1611){
                            // 订单已经失效（此意味着不能用补款）
                            mHandler.sendEmptyMessage(SHOW_DIALOG);

                        } else {
                            // Any other result code shows the server's message text. A missing
                            // field or bad JSON lands in the catch below, which shows a generic
                            // data error.
                            CustomToast.showToast(PaySelectActivity.this, jo.getString("message"));
                        }
                    } catch (Exception e1) {
                        CustomToast.showToast(PaySelectActivity.this, "数据异常");
                        Timber.e("<<submitOrder<<onSuccess()<<JSONException" + e1.getMessage());
                    } finally {
                        waitDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Timber.e("submitOrder<<<onFailure()" + error.getMessage() + ":" + content);
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    CustomToast.showToast(PaySelectActivity.this, "网络异常");
                }
            });
        } else {
            waitDialog.dismiss();
            // Reached when the order carried no positive guardOrderId, so no request is made.
            CustomToast.showToast(this, "获取订单号失败");
        }
    }

    /**
     * 提交支付数据到"支付状态数据库"
     */
    private void commitOrderLog() {
        // Without a PayLog nothing is sent; the pay success has already been shown to the user.
        if (orderLog == null) {
            Timber.e("commitOrderLog<<<<orderLog is null");
        } else {
            // Each PayLog field is copied under its own name, plus the user's dyId; totalFee is
            // turned into a string.
            RequestParams params = new RequestParams();

            params.put("appCaller", orderLog.getAppCaller());
            params.put("moduleCaller", orderLog.getModuleCaller());
            params.put("service", orderLog.getService());
            params.put("partner", orderLog.getPartner());
            params.put("inputCharset", orderLog.getInputCharset());
            params.put("signType", orderLog.getSignType());
            params.put("sign", orderLog.getSign());
            params.put("notifyUrl", orderLog.getNotifyUrl());
            params.put("appId", orderLog.getAppId());
            params.put("appenv", orderLog.getAppenv());
            params.put("outTradeNo", orderLog.getOutTradeNo());
            params.put("subject", orderLog.getSubject());
            params.put("paymentType", orderLog.getPaymentType());
            params.put("totalFee", orderLog.getTotalFee() + "");
            params.put("body", orderLog.getBody());
            params.put("itBPay", orderLog.getItBPay());
            params.put("showUrl", orderLog.getShowUrl());
            params.put("externToken", orderLog.getExternToken());
            params.put("payMethod", orderLog.getPayMethod());
            params.put("sellerId", orderLog.getSellerId());

            params.put("dyId", AccountCache.getInstance().getAccount().getUser().getDyId());

            String url = UrlCommand.getInstance().POST_SUBMIT_ORDER_LOG;

            // The reply is only logged, and a failed submit changes nothing the user sees, as the
            // screen is already finishing.
            Skeleton.component().asyncAndroidHttpClient().post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, String content) {

                    super.onSuccess(statusCode, content);
                    try {
                        JSONObject jo = new JSONObject(content);
                        Timber.i("commitOrderLog<<onSuccess<<content<<" + content);
                        int result = jo.getInt("result");
                        if (result != 0) {
                            Timber.e("commitOrderLog<<onSuccess<<错误信息message<<" + jo.getString("message"));
                        }
                    } catch (Exception e1) {
                        Timber.e("commitOrderLog<<onSuccess()<<JSONException" + e1.getMessage());
                    }
                }

                @Override
                protected void sendFinishMessage() {
                    super.sendFinishMessage();
                    // Dismisses waitDialog when the request ends, whatever its outcome.
                    waitDialog.dismiss();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Timber.e("commitOrderLog<<<onFailure()" + error.getMessage() + ":" + content);
                }
            });
        }
    }

    // 下单时间距今不足两天则有效
    private Boolean checkBillInfo(BillInfo orderInfo) {
        String orderTimeStr = orderInfo.getOrderDateString();
        long orderTime = DateFormats.api().fromDatetime(orderTimeStr, null).getTime();
        long currentTime = System.currentTimeMillis();

        // The limit is 2*24*60*60*1000 = 172,800,000 ms, which fits in an int. An order 47 hours
        // old gives 169,200,000 ms and stays valid; one 49 hours old gives 176,400,000 ms and
        // counts as expired. An order time in the future gives a negative gap, which also counts
        // as valid.
        if (currentTime - orderTime < 2 * 24 * 60 * 60 * 1000) {
            return true;
        } else {
            return false;
        }
    }

    private void showDialog(String message) {
        // Nothing is shown once the activity is finishing, for example when the 1611 message
        // arrives after the user has left.
        if (!isFinishing()) {
            customDialog = new CustomDialog(context);
            customDialog.setTitle("");
            customDialog.setMessage(message);

            customDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });
            // Touching outside the dialog does not close it.
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.show();
        }
    }

}
