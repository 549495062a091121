/*
 * Settings screen with three rows: the update check (the inherited checkAppUpdate), the about
 * page, and logout. The logout row is shown only when AccountCache reports a login.
 */
package com.norvivik.doyao.body.i.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvivik.doyao.body.i.R;
import com.norvivik.doyao.body.i.data.prefs.LoginPrefs;
import com.norvivik.doyao.body.i.util.AccountCache;

/**
 * Settings: the update check, about us and, when logged in, logout.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc__activity_setting);
        initTopButton(R.string.body_uc__setting_title, R.drawable.uc__left_back, 0);
        findViewById(R.id.tv_check_update).setOnClickListener(this);
        findViewById(R.id.tv_about_us).setOnClickListener(this);
        View logout = findViewById(R.id.tv_logout);
        logout.setOnClickListener(this);
        // Visibility is decided once, in onCreate, from the login state at that moment.
        logout.setVisibility(AccountCache.getInstance().isAccountLogin() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_check_update) {
            checkAppUpdate();
        } else if (id == R.id.tv_about_us) {
            startActivity(new Intent(this, AboutUsActivity.class));
        } else {
            AccountCache.getInstance().logout();
            // Turning auto-login off stops the saved credentials from being used to log in again.
            // The screen then closes.
            LoginPrefs.getInstance().setAutoLogin(false);
            finish();
        }
    }
}
