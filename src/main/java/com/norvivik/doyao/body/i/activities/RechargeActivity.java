/*
 * Screen for buying one of two recharge products, chosen by the static rechargeType: type 0 lets
 * the user pick a count, and type 1 is a single membership purchase. On create it fetches the
 * product's payment config over HTTP, stores it in the PaymentConfigUtil singleton and fills the
 * views from there. Each edit of the count field then recomputes the displayed total from that
 * config. Submitting posts an order with the count and type, hands the returned SubmitOrder to
 * PaySelectActivity and finishes this screen. A shared wait dialog is shown before each request
 * and dismissed by the response handlers.
 */
package com.norvivik.doyao.body.i.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvivik.doyao.body.i.R;
import com.norvivik.doyao.body.i.activities.customview.CustomToast;
import com.norvivik.doyao.body.i.model.PaymentConfig;
import com.norvivik.doyao.body.i.model.SubmitOrder;
import com.norvivik.doyao.body.i.util.AccountCache;
import com.norvivik.doyao.body.i.util.ItemClickUtils;
import com.norvivik.doyao.body.i.util.Logger;
import com.norvivik.doyao.body.i.util.NetStateUtil;
import com.norvivik.doyao.body.i.util.PaymentConfigUtil;
import com.norvivik.doyao.body.i.util.UrlCommand;
import com.norvivik.doyao.skeleton.Skeleton;
import com.asyn.android.http.AsyncHttpResponseHandler;
import com.asyn.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class RechargeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Config identifiers placed into the payment config URL: type 0 requests the shake value and
     * type 1 the VIP value.
     */
    public String PAYMENT_CONFIG_SHAKE="2";
    public String PAYMENT_CONFIG_VIP="3";

    /**
     * Static, so it keeps the value from the last actionViewType call across instances, and
     * actionView does not reset it. onCreate, fillView and both requests read it; they handle 0
     * and 1, and onCreate also has a fallback title.
     */
    public static int rechargeType;

    private EditText etPerson;
    private Button btnPersonAdd;
    private Button btnPersonMinus;
    private TextView tvBodyguardTotalCost;
    private TextView tvProtectProductDes;
    private TextView tvRechargeName;
    private LinearLayout layoutModifyTimes;
    private TextView tvVipValueTime;
    private ImageView ivRechargeImg;
    private TextView shakeNotice;
    private String TAG="RechargeActivity";
    /**
     * Count of items to buy. The plus and minus buttons keep it between 1 and 99999, and the text
     * watcher sets it from typed input, falling back to 1 when the field is emptied.
     */
    private int personCount = 1;
    private String paymentConfigUrl="";
    /**
     * Assigned only in fillView, from the singleton. While it is null, edits to the count trigger
     * a fresh config fetch instead of a total update.
     */
    private PaymentConfig config;
    private static final int SDK_NO_SUPPORT_FLAG = 2;
    public static Intent actionView(Context context) {
        return new Intent(context, RechargeActivity.class);
    }
    /**
     * Stores the type in the static field before building the intent, so the started activity
     * reads it in onCreate.
     */
    public static Intent actionViewType(Context context,int type) {
        rechargeType=type;
        return new Intent(context, RechargeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.uc__activity_recharge);
        // Picks the title from the type: 1 is the VIP title, 0 the shake title, and any other
        // value a generic title.
        if (rechargeType == 1) {
            initTopButton(R.string.body_uc__activity_recharg_title_vip,R.drawable.uc__left_back,0);
        }else if (rechargeType==0){
            initTopButton(R.string.body_uc__activity_recharg_title_shake,R.drawable.uc__left_back,0);
        }else{
            initTopButton(R.string.body_uc__activity_recharg_title,R.drawable.uc__left_back,0);
        }
        findViewById(R.id.bodyguard_btn_submit_order).setOnClickListener(this);
        initView();
        // initView has to run first, because the config response calls fillView, which writes to
        // the views that initView looks up.
        initData();


    }

    private void initData() {
        getPaymentConfig();
    }

    private void fillView(){

        // Reads the config from the singleton rather than from the response, so the views reflect
        // whatever the last successful fetch stored.
        PaymentConfigUtil paymentConfigUtil=PaymentConfigUtil.getInstance();
        if (paymentConfigUtil.protectConfig != null) {
            config=paymentConfigUtil.protectConfig;
            tvProtectProductDes.setText(config.getProductDesc());
            // Example: 3 items at 1.5 each gives 4.5, which the pattern formats as 4.50 before the
            // money unit is appended.
            double total = personCount * config.getEveryPrice();
            DecimalFormat df=new DecimalFormat("###########0.00");
            tvBodyguardTotalCost.setText(df.format(total) + config.getMoneyUnit());
            // Type 0 shows the count editor and the shake notice. Type 1 hides them and shows the
            // VIP time. Other types keep the layout's defaults.
            if (rechargeType==0){
                tvRechargeName.setText("4分钟礼包");
                layoutModifyTimes.setVisibility(View.VISIBLE);
                ivRechargeImg.setImageResource(R.drawable.uc__fee_cost_shake);
                tvVipValueTime.setVisibility(View.GONE);
                tvProtectProductDes.setVisibility(View.GONE);
                shakeNotice.setVisibility(View.VISIBLE);
            }else if (rechargeType==1){
                tvRechargeName.setText("成为随身保镖会员");
                layoutModifyTimes.setVisibility(View.GONE);
                ivRechargeImg.setImageResource(R.drawable.uc__fee_cost_guard);
                tvVipValueTime.setVisibility(View.VISIBLE);
                tvProtectProductDes.setVisibility(View.GONE);
                shakeNotice.setVisibility(View.GONE);
            }
        }
    }

    private void initView(){
        tvRechargeName=(TextView)findViewById(R.id.tv_recharge_name);
        layoutModifyTimes=(LinearLayout)findViewById(R.id.layout_modify_recharge_times);
        ivRechargeImg=(ImageView)findViewById(R.id.iv_recharge_type);
        tvVipValueTime=(TextView)findViewById(R.id.tv_vip_value_time);
        shakeNotice=(TextView)findViewById(R.id.tv_shake_notice);

        btnPersonAdd=(Button)findViewById(R.id.btn_recharge_person_add);
        btnPersonAdd.setOnClickListener(this);
        btnPersonMinus=(Button)findViewById(R.id.btn_recharge_person_minus);
        btnPersonMinus.setOnClickListener(this);
        tvBodyguardTotalCost=(TextView)findViewById(R.id.tv_bodyguard_totalcost);
        tvProtectProductDes=(TextView)findViewById(R.id.tv_protect_product_des);
        etPerson=(EditText)findViewById(R.id.et_recharge_person);
        // The text is set before the watcher is attached, so this initial value triggers neither a
        // fetch nor a total update.
        etPerson.setText(""+personCount);

        etPerson.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text prices as a count of 1 while the field stays empty; checkInput still
                // refuses to submit in that state.
                if (s.length() > 0) {
                    personCount = Integer.valueOf(etPerson.getText().toString());
                } else {
                    personCount = 1;
                }
                // Config is still null if no fetch has succeeded yet, for example when the server
                // returned a non-zero result, so the watcher retries the fetch.
                if (config==null){
                    getPaymentConfig();
                }else {
                    double total = personCount * config.getEveryPrice();
                    DecimalFormat df=new DecimalFormat("###########0.00");
                    tvBodyguardTotalCost.setText(df.format(total)+ config.getMoneyUnit());
                    Logger.D(TAG, TAG + "<<etPerson.addTextChangedListener<<personCount ：" + personCount);
                }
            }
        });
        // Moves the caret to the end of the text so typing appends digits.
        etPerson.setSelection(etPerson.getText().toString().length());
        findViewById(R.id.bodyguard_btn_submit_order).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_recharge_person_add) {
            // The text is checked as well because an emptied field leaves personCount at 1, and
            // stepping from that hidden value would surprise the user.
            if(personCount >= 99999 || etPerson.getText().toString().trim().length() == 0){
                CustomToast.showToast(this,"输入的数量为1～99999之间");
            }else{
                personCount ++;
                // setText fires the watcher, which re-reads the count and refreshes the total, so
                // the buttons need no separate price update.
                etPerson.setText(""+personCount);
                etPerson.setSelection(etPerson.getText().toString().length());
            }
        } else if (id == R.id.btn_recharge_person_minus) {
            if(personCount <= 1 || etPerson.getText().toString().trim().length() == 0){
                CustomToast.showToast(this,"输入的数量为1～99999之间");
            }else{
                personCount --;
                etPerson.setText(""+personCount);
                etPerson.setSelection(etPerson.getText().toString().length());
            }
        } else if (id == R.id.bodyguard_btn_submit_order) {
            // Ignores rapid repeat taps. A connection type of 0 is treated as having no network.
            if (! ItemClickUtils.isFastDoubleClick()) {
                if (NetStateUtil.getNetType(this).getConnType() == 0) {
                    CustomToast.showToast(this, "请先开启网络!");
                } else {
                    if (checkInput()) {
                        gotoPaySelectyActivity(personCount);
                    }
                }
            }
        }

    }
    /**
     * Rejects an empty field or a zero count. A typed 0 parses to personCount 0 in the watcher,
     * which this catches.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(etPerson.getText()) || personCount == 0) {
            CustomToast.showToast(this, "请输入1以上的数量");
            return false;
        }
        return true;
    }
    private void getPaymentConfig(){
        // The dialog is shown before the request and dismissed in sendFinishMessage once the
        // request has ended.
        waitDialog.show("正在加载数据");
        // Only types 0 and 1 assign the URL, so any other type reuses the field's previous value.
        if (rechargeType==1){
            paymentConfigUrl=String.format(UrlCommand.getInstance().GET_PAYMENT_CONFIG, PAYMENT_CONFIG_VIP);
        }else if (rechargeType==0){
            paymentConfigUrl=String.format(UrlCommand.getInstance().GET_PAYMENT_CONFIG, PAYMENT_CONFIG_SHAKE);
        }

        Skeleton.component().asyncAndroidHttpClient().get(paymentConfigUrl, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, String content) {
                Timber.v(UrlCommand.getInstance().GET_PAYMENT_CONFIG + " content:" + content);
                try {
                    JSONObject jsonObject=new JSONObject(content);
                    int i=jsonObject.getInt("result");
                    // A result of 0 means success. Any other result leaves the views unchanged,
                    // and only the dialog is dismissed.
                    if (i==0){
                        Gson gson = new Gson();
                        PaymentConfig payConfigs=gson.fromJson(jsonObject.getString("data"),new TypeToken<PaymentConfig>() {}.getType());
                        if(payConfigs != null){
                            PaymentConfigUtil.getInstance().protectConfig=payConfigs;
                            fillView();
                        }
                    }
                } catch (JSONException e) {
                    CustomToast.showToast(RechargeActivity.this, "数据异常");
                }
                // The base success handler runs after the parsing, including when a JSONException
                // was caught.
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            protected void sendFinishMessage() {
                super.sendFinishMessage();
                waitDialog.dismiss();
            }
        });
    }
    /**
     * Posts an order for the current type. For type 0 the request carries the chosen count; for
     * type 1 it carries a single purchase.
     */
    private void gotoPaySelectyActivity(int times){
        //显示加载对话框
        waitDialog.show();
        RequestParams params=new RequestParams();
        // Type 1 always sends times as 1, whatever the count field holds, because the membership
        // has no quantity.
        if (rechargeType==1){
            params.put("times", "1");
            params.put("type", rechargeType+"");
        }else if (rechargeType==0){
            params.put("times", String.valueOf(times));
            params.put("type", rechargeType+"");
        }
        String url = UrlCommand.getInstance().POST_SUBMIT_ORDER;
        // The order URL embeds the logged-in user's id from the account cache, so this needs a
        // cached account with a user.
        url = String.format(url, AccountCache.getInstance().getAccount().getUser().getDyId());
        Timber.v("url=" + url);
        Skeleton.component().asyncAndroidHttpClient().post(url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, String content) {
                Timber.v(UrlCommand.getInstance().POST_SUBMIT_ORDER + " : " + content);
                super.onSuccess(statusCode, content);
                try{
                    JSONObject object = new JSONObject(content);
                    int i=object.getInt("result");
                    if (i == 0) {
                        Gson gson = new Gson();
                        SubmitOrder data=gson.fromJson(object.getString("data"),new TypeToken<SubmitOrder>() {}.getType());
                        // On success the order data and type go to the payment selection screen.
                        // This screen finishes, so going back does not return to a stale order
                        // form.
                        startActivity(PaySelectActivity.actionViewType(RechargeActivity.this,data, rechargeType));
                        RechargeActivity.this.finish();
                    }else{
                        // For a non-zero result the server's message is shown as is.
                        CustomToast.showToast(RechargeActivity.this, object.getString("message"));
                    }

                }catch (Exception e){
                    CustomToast.showToast(RechargeActivity.this, "数据异常");
                    Logger.I(TAG, TAG + "<<submitOrder<<onSuccess()<<JSONException" + e.getMessage());
                }finally{
                    waitDialog.dismiss();
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Logger.E(TAG, "submitOrder<<<onFailure()" + error.getMessage() + ":" + content);
                // 关闭加载对话框
                if(waitDialog !=null && waitDialog.isShowing()){
                    waitDialog.dismiss();
                }
                CustomToast.showToast(RechargeActivity.this, "网络异常");
            }
        });
    }

}
