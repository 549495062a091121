/*
 * Shows the signed-in user's profile page: avatar, name, points, remaining shake minutes, order
 * count, safety score, sign-in state and membership. It also routes taps to the related screens.
 * Each onResume runs fillView, which first paints the cached Account from AccountCache through
 * setData, then fetches a fresh copy from the server and, if the user is still logged in, writes
 * it back to the cache and repaints. The account field is the shared state: setData, integralAdd,
 * isGetAdinfo and the avatar tap all read it, so it has to be refreshed before they run. Sign-in
 * and the ad popup use their own async requests and update views from their response handlers.
 */
package com.norvivik.doyao.body.i.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvivik.doyao.body.i.R;
import com.norvivik.doyao.body.i.activities.customview.CustomToast;
import com.norvivik.doyao.body.i.model.Account;
import com.norvivik.doyao.body.i.model.AdInfo;
import com.norvivik.doyao.body.i.util.AccountCache;
import com.norvivik.doyao.body.i.util.ItemClickUtils;
import com.norvivik.doyao.body.i.util.LoadImageUtil;
import com.norvivik.doyao.body.i.util.SignOrShareUtil;
import com.norvivik.doyao.body.i.util.UrlCommand;
import com.norvivik.doyao.skeleton.Skeleton;
import com.asyn.android.http.AsyncHttpResponseHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements View.OnClickListener itself, so most views register this activity and onClick
 * dispatches on the view id.
 */
public class MyselfActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 摇一摇充值
     */
    private static final int RECHARGE_TYPE_SHAKE = 0;
    /**
     * vip充值
     */
    private static final int RECHARGE_TYPE_VIP = 1;

    /**
     * Holds this activity so anonymous handlers have a Context to pass to loaders, intents and
     * toasts.
     */
    private Context context;
    /**
     * Last account read from AccountCache, or null when logged out; fillView and the user-info
     * callback reassign it, and the null checks in the avatar tap and isGetAdinfo depend on it.
     */
    private Account account;
    /**
     * Recreated by initPopupAdinfo after each successful ad fetch; the close icon and the ad
     * button dismiss whichever popup was built last.
     */
    private PopupWindow ad_pop;

    /**
     * 当前应用包名
     */
    private String CurPackageName;

    /********* 用户信息 *********/
    private ImageView ivUserPhoto;
    private TextView tvUserName;
    private TextView tvIntegral;
    private TextView tvSurplusTime;
    private TextView tvOrderQuantity;
    private TextView tvSecurityDegree;
    //余额充值
    private TextView tvRecharge;
    private LinearLayout layoutIntegral;

    /********* 签到模块 *********/
    private LinearLayout layoutSign;
    private TextView tvSign;
    private TextView tvSignTimes;

    /********* 会员模块 *********/
    private LinearLayout layoutMember;
    private TextView tvRechargeMember;
    private TextView tvMemberTime;
    //未开通用户
    private LinearLayout layoutNotMember;
    //会员价格
    private TextView tvMemberPrice;
    //帮助专家
    private RelativeLayout layoutSeekHelp;

    //开通会员按钮
    private TextView tvGetMember;

    //开通广告
    private TextView tvOpenAd;

    //摇一摇时间
    private TextView shakTime;
    private TextView getFreeShakeTime;
    private TextView shakeRecharge;
    private TextView shakeRechargeNotMember;


    private boolean isAdShow = false;

    /**
     * Views are bound in initUi before anything else touches them; the package name read
     * afterwards has to be set before checkHasInstalled runs, which only happens from a tap inside
     * the ad popup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc__activity_user_home_page);
        context = this;
        account = AccountCache.getInstance().getAccount();

        initUi();
        // Compared in checkHasInstalled and in the ad button handler to pick which target-package
        // string resource applies.
        CurPackageName = Skeleton.component().packageInfo().packageName;

        Timber.v(CurPackageName);
    }

    /**
     * Calls fillView on every resume, not only the first, so the cache is read again each time the
     * user comes back from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fillView();
    }

    /**
     * Rebuilds the page from the cache; account is re-read first so that isGetAdinfo's response
     * handler, which runs later, sees the current login state.
     */
    private void fillView() {
        account = AccountCache.getInstance().getAccount();
        // Sent for logged-out and logged-in users alike; it only toggles which ad entry is
        // visible, and leaves both alone when no ad image URL comes back.
        isGetAdinfo();
        if (account == null) {
            // With a null image path the loader has only the default avatar resource to show.
            LoadImageUtil.downCPicFromNetWork(context, ivUserPhoto, R.drawable.uc__defalut_user_photo, null);
            tvUserName.setText("未登录");
            tvIntegral.setText("积分 0");
            initTopButton(R.string.body_uc__myself, R.drawable.uc__left_back, 0);
            tvIntegral.setText("");
            tvSurplusTime.setText("");
            tvOrderQuantity.setText("");
            tvSecurityDegree.setText("");
            shakTime.setText("");

            layoutMember.setVisibility(View.GONE);
            layoutNotMember.setVisibility(View.VISIBLE);
            shakeRecharge.setVisibility(View.GONE);
            shakeRechargeNotMember.setVisibility(View.GONE);

            layoutIntegral.setVisibility(View.GONE);
        } else {
            layoutIntegral.setVisibility(View.VISIBLE);
            initTopButton(R.string.body_uc__myself, R.drawable.uc__left_back, 0);
            // Paints the cached values immediately so the page is filled while the server refresh
            // below is still pending.
            setData(account);

            // The dyId comes from the cache rather than the local field; both were read just
            // above, so they refer to the same user here.
            getUserInfo(AccountCache.getInstance().getAccount().getUser().getDyId(), new RequestCallback<Account>() {
                @Override
                public void result(Account data) {
                    // Dropped when the user logged out while it was under way.
                    if (null != data && AccountCache.getInstance().isAccountLogin()) {
                        // The server copy replaces the cached one as a whole, so the token of the
                        // current session is copied onto it first; without this the update would
                        // carry whatever token field the response holds.
                        data.setToken(AccountCache.getInstance().getAccount().getToken());
                        AccountCache.getInstance().updateAccount(data);

                        // Re-reads from the cache instead of using data directly, so the field
                        // matches what updateAccount stored.
                        account = AccountCache.getInstance().getAccount();

                        setData(account);

                    }
                }
            });
        }


    }

    /**
     * Binds every view once and wires the click targets; the layout_sign listener set here is
     * later removed or restored by setData and signIn according to the sign state.
     */
    private void initUi() {

        layoutIntegral = (LinearLayout) findViewById(R.id.layout_integral);

        ivUserPhoto = (ImageView) findViewById(R.id.iv_user_photo);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);

        tvIntegral = (TextView) findViewById(R.id.tv_integral);
        tvSurplusTime = (TextView) findViewById(R.id.surplusTime);
        tvOrderQuantity = (TextView) findViewById(R.id.order_quantity);
        tvSecurityDegree = (TextView) findViewById(R.id.security_degree);

        tvRecharge = (TextView) findViewById(R.id.recharge);
        tvRecharge.setOnClickListener(this);
        // Opens the avatar full-screen only when logged in; the account field is read at tap time,
        // so it reflects the latest fillView.
        ivUserPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != account) {
                    startActivity(ImageViewActivity.actionView
                            (MyselfActivity.this, account.getUser().getImagePath()));
                }
            }
        });
        //用户信息
        findViewById(R.id.layout_user).setOnClickListener(this);
        //积分
        findViewById(R.id.btn_integral_link).setOnClickListener(this);
        //账单
        findViewById(R.id.bill_layout).setOnClickListener(this);
        //我的预警
        findViewById(R.id.layout_my_security_degree).setOnClickListener(this);
        //设置
        findViewById(R.id.layout_set).setOnClickListener(this);
        //报警设置
        findViewById(R.id.layout_alarmset).setOnClickListener(this);
        //签到模块
        layoutSign = (LinearLayout) findViewById(R.id.layout_sign);
        layoutSign.setOnClickListener(this);
        tvSign = (TextView) findViewById(R.id.tv_sign);
        tvSignTimes = (TextView) findViewById(R.id.tv_continue_sign_time);

        //已开通会员
        layoutMember = (LinearLayout) findViewById(R.id.layout_is_member);
        tvMemberTime = (TextView) findViewById(R.id.tv_member_time);
        tvRechargeMember = (TextView) findViewById(R.id.tv_member_recharge);
        tvRechargeMember.setOnClickListener(this);

        //未开通会员
        layoutNotMember = (LinearLayout) findViewById(R.id.layout_not_member);
        tvMemberPrice = (TextView) findViewById(R.id.tv_member_price);
        tvGetMember = (TextView) findViewById(R.id.get_member);
        tvGetMember.setOnClickListener(this);

        tvOpenAd=(TextView) findViewById(R.id.tv_open_ad);
        tvOpenAd.setOnClickListener(this);

        //摇一摇
        shakTime = (TextView) findViewById(R.id.tv_shake_time);

        getFreeShakeTime = (TextView) findViewById(R.id.tv_get_free_shake_time);
        getFreeShakeTime.setOnClickListener(this);

        shakeRecharge = (TextView) findViewById(R.id.tv_shake_recharge);
        shakeRecharge.setOnClickListener(this);
        shakeRechargeNotMember = (TextView) findViewById(R.id.tv_shake_recharge_not_member);

        //获取服务
        layoutSeekHelp = (RelativeLayout) findViewById(R.id.seek_record_layout);
        layoutSeekHelp.setOnClickListener(this);
    }

    /**
     * Expects a non-null account with a non-null getUser(); fillView calls it only in the
     * logged-in branch and from the refresh callback after its null check.
     */
    private void setData(Account account) {

        // VIP and non-VIP each show one of the two membership blocks and one of the two
        // shake-recharge entries, so exactly one of each pair is visible.
        if (account.isVip()) {
            layoutMember.setVisibility(View.VISIBLE);
            layoutNotMember.setVisibility(View.GONE);
            shakTime.setTextColor(Color.parseColor("#FA7882"));
            shakeRecharge.setVisibility(View.VISIBLE);
            shakeRechargeNotMember.setVisibility(View.GONE);
        } else {
            layoutMember.setVisibility(View.GONE);
            layoutNotMember.setVisibility(View.VISIBLE);
            shakTime.setTextColor(Color.parseColor("#999999"));
            shakeRecharge.setVisibility(View.GONE);
            shakeRechargeNotMember.setVisibility(View.VISIBLE);
        }

        // The signed case removes the sign listener and the unsigned case sets it again.
        if (account.isSign()) {
            tvSign.setText("已签到");
            layoutSign.setOnClickListener(null);
        } else {
            tvSign.setText("签到");
            layoutSign.setOnClickListener(this);
        }
        // A null nickname is shown as empty text rather than being passed to setText.
        if (account.getUser().getNickName() == null) {
            tvUserName.setText("");
        } else {
            tvUserName.setText(account.getUser().getNickName());
        }
        tvIntegral.setText("积分 " + account.getTotalScore());
        // The same surplus minutes feed both tvSurplusTime and shakTime, e.g. 30 gives "30 分钟" and
        // "30分钟".
        tvSurplusTime.setText(account.getSurplusTime() + " 分钟");
        tvOrderQuantity.setText("" + account.getOrderQuantity());
        tvSecurityDegree.setText(account.getSafetyDegree() + " 分");

        //用户摇一摇时间
        shakTime.setText(account.getSurplusTime() + "分钟");
        //vip有效期
        if (account.isVip()) {
            // Keeps the part of the end date before the first space, so a value of the form "D T"
            // shows only "D"; a value with no space is shown whole.
            String date = account.getVipEndDate().split(" ")[0];
            tvMemberTime.setText("有效期：" + date);
        }

        // Unlike the logged-out branch, no placeholder resource is passed; the image comes from
        // the user's own path.
        LoadImageUtil.downCPicFromNetWork(context, ivUserPhoto, 0, account.getUser().getImagePath());
    }

    /**
     * Nothing runs when isFastDoubleClick reports a rapid repeat tap. Screens that need an account
     * go through checkUserIsLoginShowDialog first, while points, settings and alarm settings open
     * without it.
     */
    @Override
    public void onClick(View v) {
        if (!ItemClickUtils.isFastDoubleClick()) {
            int id = v.getId();
            //签到
            if (id == R.id.layout_sign) {
                if (!ItemClickUtils.isFastDoubleClick()) {
                    if (checkUserIsLoginShowDialog()) {
                        signIn();
                    }
                }
            }
            //用户信息
            else if (id == R.id.layout_user) {
                if (!ItemClickUtils.isFastDoubleClick()) {
                    if (checkUserIsLoginShowDialog()) {
                        Intent intent = new Intent(context, PersonalInfoActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.uc__push_left_in, R.anim.uc__push_left_out);
                    }
                }
            }
            //积分
            else if (id == R.id.btn_integral_link) {
                startActivity(WebViewActivity.actionIntegralView(context));
                overridePendingTransition(R.anim.uc__push_left_in, R.anim.uc__push_left_out);
            }
            //余额充值
            else if (id == R.id.recharge) {
                if (!ItemClickUtils.isFastDoubleClick()) {
                    if (checkUserIsLoginShowDialog()) {
                        startActivity(new Intent(RechargeActivity.actionView(this)));
                        overridePendingTransition(R.anim.uc__push_left_in, R.anim.uc__push_left_out);
                    }
                }
            }
            //账单
            else if (id == R.id.bill_layout) {
                if (!ItemClickUtils.isFastDoubleClick()) {
                    if (checkUserIsLoginShowDialog()) {
                        Intent intent = new Intent(context, BillInfoActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.uc__push_left_in, R.anim.uc__push_left_out);
                    }
                }
            }
            //安全信息管理
            else if (id == R.id.layout_my_security_degree) {
                if (!ItemClickUtils.isFastDoubleClick()) {
                    if (checkUserIsLoginShowDialog()) {
                        Intent intent = new Intent(context, MySecurityInfoActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.uc__push_left_in, R.anim.uc__push_left_out);
                    }
                }
            }
            //设置
            else if (id == R.id.layout_set) {
                Intent intent = new Intent(context, SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.uc__push_left_in, R.anim.uc__push_left_out);
            }
            //报警设置
            else if (id == R.id.layout_alarmset) {
                Intent intent = new Intent(context, AlarmSettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.uc__push_left_in, R.anim.uc__push_left_out);
            }
            //购买会员
            else if (id == R.id.get_member) {
                if (!ItemClickUtils.isFastDoubleClick()) {
                    if (checkUserIsLoginShowDialog()) {
                        // Opening and renewing membership both open recharge in VIP mode; the
                        // shake-recharge branch below passes RECHARGE_TYPE_SHAKE instead.
                        startActivity(new Intent(RechargeActivity.actionViewType(this, RECHARGE_TYPE_VIP)));
                        overridePendingTransition(R.anim.uc__push_left_in, R.anim.uc__push_left_out);
                    }
                }
            }
            //会员续费
            else if (id == R.id.tv_member_recharge) {
                if (!ItemClickUtils.isFastDoubleClick()) {
                    if (checkUserIsLoginShowDialog()) {
                        startActivity(new Intent(RechargeActivity.actionViewType(this, RECHARGE_TYPE_VIP)));
                        overridePendingTransition(R.anim.uc__push_left_in, R.anim.uc__push_left_out);
                    }
                }
            }
            //开启广告
            else if (id == R.id.tv_open_ad) {
                if (!ItemClickUtils.isFastDoubleClick()) {
                    // Both ad entries fetch the ad and show it as a popup; isGetAdinfo decides
                    // which of the two is visible.
                    getAdinfo();
                }
            }
            else if (id == R.id.tv_get_free_shake_time) {
                if(!ItemClickUtils.isFastDoubleClick()){
                    getAdinfo();
                }
            }
            //摇一摇充值
            else if (id == R.id.tv_shake_recharge) {
                if (!ItemClickUtils.isFastDoubleClick()) {
                    if (checkUserIsLoginShowDialog()) {
                        startActivity(new Intent(RechargeActivity.actionViewType(this, RECHARGE_TYPE_SHAKE)));
                        overridePendingTransition(R.anim.uc__push_left_in, R.anim.uc__push_left_out);
                    }
                }
            }
            //获取服务
            else if (id == R.id.seek_record_layout) {
                if (!ItemClickUtils.isFastDoubleClick()) {
                    if (checkUserIsLoginShowDialog()) {
                        // This screen is reached through the app navigator from Skeleton rather
                        // than through an explicit Intent.
                        Skeleton.component().appNavigator().goSeekHelpRecorder(this);
                    }
                }
            }
        }
    }

    /**
     * Shows the wait dialog and asks the server to record a sign-in. On result 0 it marks the page
     * signed and credits the returned score through integralAdd.
     */
    private void signIn() {
        waitDialog.show("正在签到");
        SignOrShareUtil.signOrShare(SignOrShareUtil.TYPE_SIGN, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Timber.v("--签到----" + statusCode + "------" + content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Result 0 is success, 1341 gets the once-per-day toast, and any other code
                    // gets a generic failure toast.
                    switch (jsonObject.getInt("result")) {
                        case 0:
                            // Both the title-bar right button and the sign row lose their click
                            // listeners, so a second sign-in cannot be started from this page.
                            btn_right.setText(R.string.body_uc__signed);
                            btn_right.setOnClickListener(null);

                            tvSign.setText(R.string.body_uc__signed);
                            layoutSign.setOnClickListener(null);

                            // A missing data or score field throws JSONException, which the catch
                            // below turns into a toast.
                            int score = jsonObject.getJSONObject("data").getInt("score");
                            integralAdd(score);
                            break;
                        case 1341:
                            CustomToast.showToast(MyselfActivity.this, "一个自然日内只能签到一次");
                            break;
                        default:
                            CustomToast.showToast(MyselfActivity.this, "签到失败，请重新操作");
                            break;
                    }
                } catch (Exception e) {
                    CustomToast.showToast(context, "数据异常");
                }
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                CustomToast.showToast(MyselfActivity.this, "网络异常");
            }

            // Dismisses the dialog at the finish stage, which the handler reaches after success or
            // failure, so the dialog opened at the start of signIn closes on both paths.
            @Override
            protected void sendFinishMessage() {
                super.sendFinishMessage();
                waitDialog.dismiss();
            }
        });
    }

    /**
     * Fetches the user record by dyId and hands the parsed Account to requestCallback only on
     * result 0. Other results, malformed JSON and network errors end in a toast, and the callback
     * is not called.
     */
    private void getUserInfo(String dyId, final RequestCallback<Account> requestCallback) {
        // GET_USER_INFO is a format string; dyId fills its placeholder.
        String url = String.format(UrlCommand.getInstance().GET_USER_INFO, dyId);
        Skeleton.component().asyncAndroidHttpClient().get(url,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        Timber.v(UrlCommand.getInstance().GET_USER_INFO + " : " + content);
                        try {
                            JSONObject response = new JSONObject(content);
                            int result = response.getInt("result");
                            if (result == 0) {
                                Gson gson = new Gson();
                                // Gson returns null when the data field holds the JSON literal
                                // null, which the callback in fillView checks for.
                                Account account = gson.fromJson(
                                        response.getString("data"),
                                        new TypeToken<Account>() {
                                        }.getType());
                                requestCallback.result(account);
                            } else {
                                CustomToast.showToast(MyselfActivity.this, "数据刷新失败");
                            }
                        } catch (JSONException e) {
                            CustomToast.showToast(MyselfActivity.this, "数据异常");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        CustomToast.showToast(MyselfActivity.this, "网络异常");
                    }
                });
    }

    /**
     * One-method callback through which getUserInfo returns its parsed result to fillView.
     */
    interface RequestCallback<T> {
        void result(T data);
    }

    /**
     * Credits a sign-in reward locally without a server refresh: with a total of 120 and addScore
     * 5 it shows a plus-5 toast and sets the label to "积分 125". A score of 0 or less leaves the
     * total and the isSign flag as they were.
     */
    private void integralAdd(int addScore) {
        if (addScore > 0) {
            CustomToast.showPlusBonusToast(this, addScore);
            account.setTotalScore(account.getTotalScore() + addScore);
            tvIntegral.setText("积分 " + account.getTotalScore());
            account.setIsSign(true);
        }
    }

    /**
     * Builds a full-screen focusable popup with a close icon, the ad image and an action button;
     * the caller is the one that shows it.
     */
    private void initPopupAdinfo(final AdInfo adInfo) {
        View adView = getLayoutInflater().inflate(R.layout.uc_adview_popupwindow, null);
        ad_pop = new PopupWindow(adView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ad_pop.setFocusable(true);
        // A background drawable is what lets a focusable PopupWindow close on an outside touch or
        // the back key.
        ad_pop.setBackgroundDrawable(new BitmapDrawable());

        ImageView closeIv = (ImageView) adView.findViewById(R.id.ad_close_icon);
        ImageView adIv = (ImageView) adView.findViewById(R.id.ad_image);
        Button adBtn = (Button) adView.findViewById(R.id.ad_btn);

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad_pop.dismiss();
            }
        });

        // The action button gets a listener only when findUrl2 is non-empty; otherwise tapping it
        // does nothing.
        if (null != adInfo.getFindUrl2() && !adInfo.getFindUrl2().equals("")) {
            adBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the target app is installed it is opened directly at the configured
                    // activity; otherwise findUrl2 is opened as a VIEW intent.
                    if (checkHasInstalled()) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        String packageName = "";
                        // checkHasInstalled returns true only when CurPackageName matched one of
                        // these two names, so packageName is never left empty in this branch.
                        if (CurPackageName.equals("com.doyao.bodyguard.test")) {
                            packageName = getString(R.string.config_discount_interlinkage_packagename_exp);
                        } else if (CurPackageName.equals("com.doyao.bodyguard")) {
                            packageName = getString(R.string.config_discount_interlinkage_packagename);
                        }
                        ComponentName comp = new ComponentName(packageName,
                                context.getString(R.string.config_discount_interlinkage_activity_name));
                        intent.setComponent(comp);
                        intent.setAction(Intent.ACTION_VIEW);
                        startActivity(intent);
                        ad_pop.dismiss();
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(adInfo.getFindUrl2()));
                        startActivity(intent);
                        ad_pop.dismiss();
                    }

                }
            });
        }

        // The default ad drawable shows until the image at getUrl() has loaded.
        LoadImageUtil.downPicFromNetWork(MyselfActivity.this, adIv, R.drawable.uc_default_ad, adInfo.getUrl());

    }

    /**
     * Fetches the current ad when the user taps an ad entry. When the response carries a non-empty
     * image URL, it builds the popup and shows it centred on screen.
     */
    private void getAdinfo() {
        Skeleton.component().asyncAndroidHttpClient().post(UrlCommand
                .getInstance().POST_GET_AD_INFO, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Timber.v(UrlCommand.getInstance().POST_GET_AD_INFO + "--"
                        + statusCode + "--" + content);
                try {
                    JSONObject response = new JSONObject(content);
                    int result = response.getInt("result");
                    if (result == 0) {
                        Gson gson = new Gson();
                        AdInfo adInfo = gson.fromJson(
                                response.getString("data"),
                                new TypeToken<AdInfo>() {
                                }.getType());
                        if(null != adInfo){
                            if(null != adInfo.getUrl() && !adInfo.getUrl().equals("")){
                                initPopupAdinfo(adInfo);
                                // layoutSign only serves as the anchor view that supplies the
                                // window token; Gravity.CENTER with zero offsets centres the
                                // popup.
                                ad_pop.showAtLocation(layoutSign, Gravity.CENTER, 0, 0);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a Gson parse error, ends in this toast; a network
                    // failure below is only logged.
                    CustomToast.showToast(MyselfActivity.this, "获取广告信息失败!");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Timber.v(UrlCommand.getInstance().POST_GET_AD_INFO + "--" + error.toString() + "--" + content);
            }
        });
    }

    /**
     * Sends the same request as getAdinfo but only decides which ad entry to show: VIP users get
     * the free-shake-time entry, and logged-out and non-VIP users get the open-ad entry. With no
     * ad image or a non-zero result, both keep their current visibility.
     */
    private void isGetAdinfo() {
        Skeleton.component().asyncAndroidHttpClient().post(UrlCommand
                .getInstance().POST_GET_AD_INFO, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Timber.v(UrlCommand.getInstance().POST_GET_AD_INFO + "--"
                        + statusCode + "--" + content);
                try {
                    JSONObject response = new JSONObject(content);
                    int result = response.getInt("result");
                    if (result == 0) {
                        Gson gson = new Gson();
                        AdInfo adInfo = gson.fromJson(
                                response.getString("data"),
                                new TypeToken<AdInfo>() {
                                }.getType());
                        if(null != adInfo){
                            if(null != adInfo.getUrl() && !adInfo.getUrl().equals("")){
                                // Reads the account field when the response arrives; fillView
                                // assigned it before sending the request.
                                if(account == null){
                                    getFreeShakeTime.setVisibility(View.GONE);
                                    tvOpenAd.setVisibility(View.VISIBLE);
                                }else {
                                    if(account.isVip()){
                                        getFreeShakeTime.setVisibility(View.VISIBLE);
                                        tvOpenAd.setVisibility(View.GONE);
                                    }else {
                                        getFreeShakeTime.setVisibility(View.GONE);
                                        tvOpenAd.setVisibility(View.VISIBLE);
                                    }

                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    CustomToast.showToast(MyselfActivity.this, "获取广告信息失败!");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Timber.v(UrlCommand.getInstance().POST_GET_AD_INFO + "--" + error.toString() + "--" + content);
            }
        });
    }

    /**
     * Returns true only when this build's package name maps to a target package and that package
     * is installed.
     */
    public boolean checkHasInstalled() {
        boolean resultBoolean = false;
        String packageName = "";
        if (CurPackageName.equals("com.doyao.bodyguard.test")) {
            packageName = getString(R.string.config_discount_interlinkage_packagename_exp);
        } else if (CurPackageName.equals("com.doyao.bodyguard")) {
            packageName = getString(R.string.config_discount_interlinkage_packagename);
        }
        // Empty means CurPackageName matched neither name, so the method returns false without
        // asking PackageManager.
        if (!"".equals(packageName)) {
            try {
                // Only an installed package is found: one that was uninstalled but kept its data
                // directory, like a missing one, throws NameNotFoundException and gives false.
                getPackageManager().getApplicationInfo(packageName, 0);
                resultBoolean = true;
            } catch (PackageManager.NameNotFoundException e1) {
                resultBoolean = false;
            }
        }
        return resultBoolean;
    }
}
