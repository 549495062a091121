/*
 * Shows the about page, filling tv_version with a fixed label followed by the versionName of the
 * PackageInfo held by the Skeleton component.
 */
package com.norvivik.doyao.body.i.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.norvivik.doyao.body.i.R;
import com.norvivik.doyao.skeleton.Skeleton;

/**
 * About us: the app's name and version name.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc__activity_about_us);
        initTopButton(R.string.body_uc__about_us_title, R.drawable.uc__left_back, 0);
        ((TextView) findViewById(R.id.tv_version)).setText("版本 " + Skeleton.component().packageInfo().versionName);
    }
}
