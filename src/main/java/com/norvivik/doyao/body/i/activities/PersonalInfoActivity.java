/*
 * Shows the cached user's nickname and phone, and an editable emergency contact. Saving posts the
 * contact to the user's URL. Only after the server reports result 0 is the cached user updated,
 * and the screen stays open.
 */
package com.norvivik.doyao.body.i.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvivik.doyao.body.i.R;
import com.norvivik.doyao.body.i.activities.customview.CustomToast;
import com.norvivik.doyao.body.i.model.Account;
import com.norvivik.doyao.body.i.util.AccountCache;
import com.norvivik.doyao.body.i.util.UrlCommand;
import com.norvivik.doyao.skeleton.Skeleton;
import com.asyn.android.http.AsyncHttpResponseHandler;
import com.asyn.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The logged-in user's nickname and phone, and the emergency contact, which can be saved.
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText etEmergencyPhone;

    public static Intent actionInfo(Context context) {
        return new Intent(context, PersonalInfoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc__activity_personal_info);
        initTopButton(R.string.body_uc__personal_info_title, R.drawable.uc__left_back, 0);
        // Reads from AccountCache, so a logged-in account is required before this screen opens.
        Account.User user = AccountCache.getInstance().getAccount().getUser();
        ((TextView) findViewById(R.id.tv_nickname)).setText(user.getNickName());
        ((TextView) findViewById(R.id.tv_phone)).setText(user.getPhone());
        etEmergencyPhone = (EditText) findViewById(R.id.et_emergency_phone);
        etEmergencyPhone.setText(user.getEmergencyPhone());
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The value is trimmed and not otherwise checked; an empty field is posted as an empty
        // emergencyPhone.
        final String emergencyPhone = etEmergencyPhone.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("emergencyPhone", emergencyPhone);
        // The POST_PERSONAL_SECURITY_DEGREE_EMERGENCY template is filled with the user's dyId. The
        // URL is final so it can be logged inside the callback.
        final String url = String.format(UrlCommand.getInstance().POST_PERSONAL_SECURITY_DEGREE_EMERGENCY,
                AccountCache.getInstance().getAccount().getUser().getDyId());
        waitDialog.show();
        Skeleton.component().asyncAndroidHttpClient().post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Timber.v(url + " : " + content);
                try {
                    JSONObject response = new JSONObject(content);
                    if (response.getInt("result") == 0) {
                        // Updating the cache only on success keeps it in line with the server, and
                        // MySecurityInfoActivity reads it again in onResume.
                        AccountCache.getInstance().getAccount().getUser().setEmergencyPhone(emergencyPhone);
                        CustomToast.showToast(PersonalInfoActivity.this, "保存成功");
                    } else {
                        CustomToast.showToast(PersonalInfoActivity.this, response.getString("message"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON leaves the cache unchanged and shows a fixed toast.
                    CustomToast.showToast(PersonalInfoActivity.this, "数据异常");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                CustomToast.showToast(PersonalInfoActivity.this, "网络异常");
            }

            @Override
            public void onFinish() {
                // Dismisses the wait dialog shown before the post, whether the request succeeded
                // or failed.
                waitDialog.dismiss();
            }
        });
    }
}
