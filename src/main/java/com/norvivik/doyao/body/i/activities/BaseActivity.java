package com.norvivik.doyao.body.i.activities;

/**
 * Base of the user-centre screens: the top bar, wait dialog and login prompt of the app's base.
 */
public class BaseActivity extends com.norvivik.doyao.body.app.ui.BaseActivity {
}
