/*
 * Login screen. onClick checks both fields, posts the account and the MD5 of the password, and
 * parses the JSON reply. On success, the Account in data is put into AccountCache, the credentials
 * and the auto-login flag are saved in LoginPrefs, and the app navigator goes home. Any other
 * result, bad JSON or a network failure only shows a toast. The wait dialog spans the request.
 */
package com.norvivik.doyao.body.i.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norvivik.doyao.body.i.R;
import com.norvivik.doyao.body.i.activities.customview.CustomToast;
import com.norvivik.doyao.body.i.data.prefs.LoginPrefs;
import com.norvivik.doyao.body.i.model.Account;
import com.norvivik.doyao.body.i.util.AccountCache;
import com.norvivik.doyao.body.i.util.MD5Util;
import com.norvivik.doyao.body.i.util.UrlCommand;
import com.norvivik.doyao.skeleton.Skeleton;
import com.asyn.android.http.AsyncHttpResponseHandler;
import com.asyn.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Login screen: posts the account and the MD5 of the password; a good login is cached, saved for
 * the next auto-login and leads home.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText etAccount;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc__activity_login);
        initTopButton(R.string.body_uc__login_title, R.drawable.uc__left_back, 0);
        etAccount = (EditText) findViewById(R.id.et_account);
        etPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The account is trimmed but the password is not, so spaces in a password are kept both in
        // the hash and in what is saved.
        final String account = etAccount.getText().toString().trim();
        final String password = etPassword.getText().toString();
        // If either field is empty, a toast is shown and no request is sent.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            CustomToast.showToast(this, "请输入账号和密码");
            return;
        }
        waitDialog.show("正在登录");
        RequestParams params = new RequestParams();
        params.put("account", account);
        // Only the MD5 digest from MD5Util is sent for the password, never the typed text.
        params.put("password", MD5Util.string2MD5(password));
        Skeleton.component().asyncAndroidHttpClient().post(UrlCommand.getInstance().POST_LOGIN, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Timber.v(UrlCommand.getInstance().POST_LOGIN + " : " + content);
                try {
                    JSONObject response = new JSONObject(content);
                    if (response.getInt("result") == 0) {
                        // Gson maps the data string into an Account. It is cached before anything
                        // else so that screens opened by goHome can read it.
                        Account data = new Gson().fromJson(response.getString("data"), new TypeToken<Account>() {
                        }.getType());
                        AccountCache.getInstance().loginAccount(data);
                        // Saves the account and the password as typed, not hashed, with auto-login
                        // turned on.
                        LoginPrefs.getInstance().setUserName(account);
                        LoginPrefs.getInstance().setUserPassword(password);
                        LoginPrefs.getInstance().setAutoLogin(true);
                        // Finishing right after goHome removes the login screen from the back
                        // stack.
                        Skeleton.component().appNavigator().goHome(LoginActivity.this);
                        finish();
                    } else {
                        // A non-zero result is shown using the server's own message.
                        CustomToast.showToast(LoginActivity.this, response.getString("message"));
                    }
                } catch (JSONException e) {
                    CustomToast.showToast(LoginActivity.this, "数据异常");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                CustomToast.showToast(LoginActivity.this, "网络异常");
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the dialog shown before the request is always
                // dismissed.
                waitDialog.dismiss();
            }
        });
    }
}
