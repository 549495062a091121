/*
 * Security summary built from the cached account: the safety degree, whether a phone is bound and
 * whether an emergency contact is set. The phone row opens VerificaPhoneActivity and the emergency
 * row opens PersonalInfoActivity.
 */
package com.norvivik.doyao.body.i.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norvivik.doyao.body.i.R;
import com.norvivik.doyao.body.i.model.Account;
import com.norvivik.doyao.body.i.util.AccountCache;

/**
 * The safety degree and whether a phone and an emergency contact are set; each row opens the
 * screen that sets it.
 */
public class MySecurityInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvSafetyDegree;
    private TextView tvPhoneState;
    private TextView tvEmergencyState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc__activity_my_security_info);
        initTopButton(R.string.body_uc__security_info_title, R.drawable.uc__left_back, 0);
        tvSafetyDegree = (TextView) findViewById(R.id.tv_safety_degree);
        tvPhoneState = (TextView) findViewById(R.id.tv_phone_state);
        tvEmergencyState = (TextView) findViewById(R.id.tv_emergency_state);
        findViewById(R.id.layout_phone).setOnClickListener(this);
        findViewById(R.id.layout_emergency).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // The values are filled here rather than in onCreate, so a phone or emergency contact
        // saved on a child screen shows up when the user comes back.
        super.onResume();
        Account account = AccountCache.getInstance().getAccount();
        tvSafetyDegree.setText(account.getSafetyDegree() + "分");
        // An empty or null phone counts as not bound; the same test is applied to the emergency
        // phone below.
        tvPhoneState.setText(TextUtils.isEmpty(account.getUser().getPhone()) ? "未绑定" : "已绑定");
        tvEmergencyState.setText(TextUtils.isEmpty(account.getUser().getEmergencyPhone()) ? "未设置" : "已设置");
    }

    @Override
    public void onClick(View v) {
        // Only the two rows have this listener, so any id other than layout_phone is the emergency
        // row.
        if (v.getId() == R.id.layout_phone) {
            startActivity(new Intent(this, VerificaPhoneActivity.class));
        } else {
            startActivity(PersonalInfoActivity.actionInfo(this));
        }
    }
}
