/*
 * Posts a sign-in of the given type for the cached account's dyId through the shared async HTTP
 * client, and the handler gets the reply.
 */
package com.norvivik.doyao.body.i.util;

import com.asyn.android.http.AsyncHttpResponseHandler;
import com.asyn.android.http.RequestParams;
import com.norvivik.doyao.skeleton.Skeleton;

/**
 * Sends the daily sign-in of the logged-in user.
 */
public class SignOrShareUtil {

    public static final int TYPE_SIGN = 1;

    public static void signOrShare(int type, AsyncHttpResponseHandler handler) {
        // Needs a logged-in account, since getAccount() is null otherwise and this line throws;
        // POST_ACCOUNT_SIGN must take the dyId as its one format argument.
        String url = String.format(UrlCommand.getInstance().POST_ACCOUNT_SIGN,
                AccountCache.getInstance().getAccount().getUser().getDyId());
        RequestParams params = new RequestParams();
        params.put("type", String.valueOf(type));
        Skeleton.component().asyncAndroidHttpClient().post(url, params, handler);
    }
}
