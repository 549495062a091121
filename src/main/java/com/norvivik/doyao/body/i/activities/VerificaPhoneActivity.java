/*
 * Binds a phone number in two steps through a shared post helper. The send-code button posts the
 * phone to POST_SEND_SMS. The bind button posts the phone and the code to the user's check URL. A
 * successful bind updates the cached user's phone and closes the screen.
 */
package com.norvivik.doyao.body.i.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norvivik.doyao.body.i.R;
import com.norvivik.doyao.body.i.activities.customview.CustomToast;
import com.norvivik.doyao.body.i.util.AccountCache;
import com.norvivik.doyao.body.i.util.UrlCommand;
import com.norvivik.doyao.skeleton.Skeleton;
import com.asyn.android.http.AsyncHttpResponseHandler;
import com.asyn.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Binds a phone number to the logged-in account with an SMS code.
 */
public class VerificaPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhone;
    private EditText etCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc__activity_verifica_phone);
        initTopButton(R.string.body_uc__verifica_phone_title, R.drawable.uc__left_back, 0);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        findViewById(R.id.btn_send_code).setOnClickListener(this);
        findViewById(R.id.btn_bind).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons need a phone number, so the check comes before the branch.
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            CustomToast.showToast(this, "请输入手机号码");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        if (v.getId() == R.id.btn_send_code) {
            // A null boundPhone tells post to treat success as "code sent" rather than a bind.
            post(UrlCommand.getInstance().POST_SEND_SMS, params, null);
        } else {
            String code = etCode.getText().toString().trim();
            // Only binding needs the code; sending a code skips this check.
            if (TextUtils.isEmpty(code)) {
                CustomToast.showToast(this, "请输入验证码");
                return;
            }
            params.put("code", code);
            String dyId = AccountCache.getInstance().getAccount().getUser().getDyId();
            // The check URL template is filled with the cached user's dyId. Passing the phone
            // makes post treat success as a bind.
            post(String.format(UrlCommand.getInstance().POST_PERSONAL_SECURITY_DEGREE_PHONE_CHECK, dyId), params, phone);
        }
    }

    /**
     * Sends a code when boundPhone is null, otherwise binds boundPhone and closes the screen.
     */
    private void post(final String url, RequestParams params, final String boundPhone) {
        waitDialog.show();
        Skeleton.component().asyncAndroidHttpClient().post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Timber.v(url + " : " + content);
                try {
                    JSONObject response = new JSONObject(content);
                    // A non-zero result shows the server's message in either mode, and nothing
                    // changes.
                    if (response.getInt("result") != 0) {
                        CustomToast.showToast(VerificaPhoneActivity.this, response.getString("message"));
                    } else if (boundPhone == null) {
                        CustomToast.showToast(VerificaPhoneActivity.this, "验证码已发送");
                    } else {
                        // The cache is updated before finishing, so MySecurityInfoActivity shows
                        // the phone as bound when it resumes.
                        AccountCache.getInstance().getAccount().getUser().setPhone(boundPhone);
                        finish();
                    }
                } catch (JSONException e) {
                    CustomToast.showToast(VerificaPhoneActivity.this, "数据异常");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                CustomToast.showToast(VerificaPhoneActivity.this, "网络异常");
            }

            @Override
            public void onFinish() {
                // The wait dialog is dismissed after success or failure, which also keeps the
                // screen usable for another try.
                waitDialog.dismiss();
            }
        });
    }
}
