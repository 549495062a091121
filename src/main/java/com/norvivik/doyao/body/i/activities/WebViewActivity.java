/*
 * Loads the logged-in user's points page into a WebView. The URL is BASE_URL followed by
 * /account/<dyId>/integral.
 */
package com.norvivik.doyao.body.i.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.norvivik.doyao.body.i.R;
import com.norvivik.doyao.body.i.util.AccountCache;
import com.norvivik.doyao.body.i.util.UrlCommand;

/**
 * The server's points page for the logged-in user, in a WebView.
 */
public class WebViewActivity extends BaseActivity {

    public static Intent actionIntegralView(Context context) {
        return new Intent(context, WebViewActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc__activity_web_view);
        initTopButton(R.string.body_uc__integral_title, R.drawable.uc__left_back, 0);
        // Needs a logged-in account in AccountCache. For a dyId of 42 the page is BASE_URL +
        // "/account/42/integral".
        String dyId = AccountCache.getInstance().getAccount().getUser().getDyId();
        ((WebView) findViewById(R.id.web_view)).loadUrl(
                String.format(UrlCommand.getInstance().BASE_URL + "/account/%s/integral", dyId));
    }
}
