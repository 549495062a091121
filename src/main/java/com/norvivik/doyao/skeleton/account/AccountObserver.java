/*
 * Callback contract for account changes, passing user id, cellphone and a FireType saying whether
 * the account was loaded, logged in, logged out or reset.
 */
package com.norvivik.doyao.skeleton.account;

/**
 * 账户观察者
 */
public interface AccountObserver {
    void onAccountChanged(String userId, String cellphone, FireType fireType);

    enum FireType {
        /**
         * 账号加载
         */
        ACCOUNT_LOAD,

        /**
         * 账号登录
         */
        ACCOUNT_LOGIN,

        /**
         * 账号登出
         */
        ACCOUNT_LOGOUT,

        /**
         * 账号重置
         */
        ACCOUNT_RESET,
    }

}
