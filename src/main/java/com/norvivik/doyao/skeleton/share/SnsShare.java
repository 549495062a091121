/*
 * Groups social-sharing contracts: a Dagger subcomponent exposing a Navigator, which opens a share
 * for title, intro and URL and also receives forwarded activity results, and a ResultCallback
 * reporting success, failure or cancel.
 */
package com.norvivik.doyao.skeleton.share;

import android.app.Activity;
import android.content.Intent;

import dagger.Subcomponent;

import javax.inject.Singleton;

/**
 * 社交分享
 */
public class SnsShare {

    @Singleton
    @Subcomponent
    public interface ShareComponent {

        Navigator getNavigator();
    }

    public interface Navigator {

        void openShare(Activity activity, String title, String intro, String url, ResultCallback callback);

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface ResultCallback {

        void onSuccess();

        void onFailure(String message);

        void onCancel();
    }
}
