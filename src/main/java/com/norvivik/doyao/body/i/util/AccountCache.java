/*
 * Keeps the one logged-in Account in an eagerly built singleton, where a null account is the
 * logged-out state. loginAccount stores it, bumps the per-dyId login count in LoginPrefs and then
 * fires ACCOUNT_LOGIN; logout clears it before firing ACCOUNT_LOGOUT with the old values;
 * updateAccount swaps it with no event.
 */
package com.norvivik.doyao.body.i.util;

import com.norvivik.doyao.body.i.data.prefs.LoginPrefs;
import com.norvivik.doyao.body.i.model.Account;
import com.norvivik.doyao.skeleton.Skeleton;
import com.norvivik.doyao.skeleton.account.AccountObserver;

/**
 * Keeps the logged-in Account in memory and tells the account observers of login and logout.
 */
public class AccountCache {

    private static final AccountCache INSTANCE = new AccountCache();

    private Account account;

    public static AccountCache getInstance() {
        return INSTANCE;
    }

    /**
     * Null when nobody is logged in.
     */
    public Account getAccount() {
        return account;
    }

    public boolean isAccountLogin() {
        return account != null;
    }

    /**
     * account and its User must be non-null, as the dyId is read at once; the field is set before
     * observers run, so they already see the new account.
     */
    public void loginAccount(Account account) {
        this.account = account;
        String dyId = account.getUser().getDyId();
        LoginPrefs.getInstance().addLoginCount(dyId);
        fire(dyId, account.getToken(), AccountObserver.FireType.ACCOUNT_LOGIN);
    }

    /**
     * Fires no event and counts no login.
     */
    public void updateAccount(Account account) {
        this.account = account;
    }

    public void logout() {
        // Clearing first means observers already see the cache logged out; a second logout with
        // nobody logged in fires nothing.
        Account old = account;
        account = null;
        if (old != null) {
            fire(old.getUser().getDyId(), old.getToken(), AccountObserver.FireType.ACCOUNT_LOGOUT);
        }
    }

    private void fire(String dyId, String token, AccountObserver.FireType type) {
        for (AccountObserver observer : Skeleton.component().accountObservers()) {
            observer.onAccountChanged(dyId, token, type);
        }
    }
}
