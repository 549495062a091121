/*
 * Implements the skeleton's user-center navigator on top of the account held by AccountCache.
 * Score changes, phone checks and phone lookups each fetch the cached account at call time, and
 * bindPhone opens VerificaPhoneActivity. The prompt, share, collect and gift members either do
 * nothing or return false. When no account is cached, a score change is dropped, hasPhone returns
 * false and getPhone returns null.
 */
package com.norvivik.doyao.body.i;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.norvivik.doyao.body.i.activities.VerificaPhoneActivity;
import com.norvivik.doyao.body.i.model.Account;
import com.norvivik.doyao.body.i.util.AccountCache;

public class UserCenterNavigator
  implements com.norvivik.doyao.skeleton.account.UserCenterNavigator {

  @Override
  public void promptLogin(Activity activity) {
  }

  @Override public boolean isPromptShareInCollecting() {
    return false;
  }

  @Override public boolean hasShareByDiscount() {
    return false;
  }

  @Override public void updateHasShareByDiscount(boolean isShare) {

  }

  @Override public void updateAccountIsCollect(boolean isCollect) {

  }

  @Override public void updateAccountIsShare(boolean isShare) {

  }

  /**
   * Changes the score on the cached Account object in place. For example, a score of 30 plus an
   * input of 5 leaves 35, and a negative input lowers the score.
   */
  @Override
  public void addScoreForAccount(int score) {
    Account account = AccountCache.getInstance().getAccount();
    if (account != null) {
      account.setScore(account.getScore() + score);
    }
  }

  @Override public void requestShareSuccessGift(ResultCallback resultCallback) {

  }


  /**
   * A phone counts as present only when TextUtils.isEmpty is false, so both null and "" give
   * false.
   */
  @Override public boolean hasPhone() {
    Account account = AccountCache.getInstance().getAccount();
    if (account != null) {
    String phone = account.getUser().getPhone();
    return !TextUtils.isEmpty(phone);
    }else{
      return false;
    }
  }

  @Override public void bindPhone(Activity activity) {
    Intent intent = new Intent(activity, VerificaPhoneActivity.class);
    activity.startActivity(intent);
  }

  @Override public String getPhone() {
    Account account = AccountCache.getInstance().getAccount();
    return account == null ? null : account.getUser().getPhone();
  }

}
