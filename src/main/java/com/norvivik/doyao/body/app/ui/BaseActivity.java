/*
 * Base activity for the app's screens: onCreate builds a non-cancelable wait dialog and fetches
 * the input method manager, touches that reach the activity hide the soft keyboard, resume and
 * pause are reported to analytics, and open dialogs are dismissed on destroy. Subclasses call
 * initTopButton after setContentView to wire the shared top bar, and use the two login checks to
 * gate actions on AccountCache. checkAppUpdate starts a chain: it fetches server version info,
 * compares it with the installed version code and, if newer and a network is present, shows a
 * dialog. Confirming on Wi-Fi downloads at once, other networks ask again, and downloadApp either
 * installs an earlier download or starts a new one.
 */
package com.norvivik.doyao.body.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvivik.doyao.body.app.R;
import com.norvivik.doyao.body.app.ui.customview.CustomDialog;
import com.norvivik.doyao.body.app.ui.customview.CustomToast;
import com.norvivik.doyao.body.app.ui.customview.WaitDialog;
import com.norvivik.doyao.body.i.activities.LoginActivity;
import com.norvivik.doyao.body.i.model.VersionInfo;
import com.norvivik.doyao.body.i.util.AccountCache;
import com.norvivik.doyao.body.i.util.DownLoad;
import com.norvivik.doyao.body.i.util.ItemClickUtils;
import com.norvivik.doyao.body.i.util.Logger;
import com.norvivik.doyao.body.i.util.NetStateUtil;
import com.norvivik.doyao.body.i.util.VersionUtil;
import com.norvivik.doyao.skeleton.Skeleton;
import com.asyn.android.http.AsyncHttpResponseHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import timber.log.Timber;

public class BaseActivity extends Activity {
	// Log输出标志
	private static final String TAG = "BaseActivity";
	/**
	 * Set in onCreate and used by onTouchEvent, so a subclass that skips super.onCreate will hit a
	 * null here on the first touch.
	 */
	private InputMethodManager manager;
	protected ImageButton btn_left;

	protected Button btn_right;

	protected TextView tv_title;

	/**
	 * Created in onCreate at 180 by 180 and made non-cancelable; onDestroy dismisses it if it is
	 * still showing.
	 */
	protected WaitDialog waitDialog;

	/**
	 * Shared by the login prompt and the update dialog, so only the one built last is reachable
	 * for onDestroy; the non-Wi-Fi confirmation uses its own local variable and is not stored
	 * here.
	 */
	protected CustomDialog customDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		waitDialog = new WaitDialog(this, 180, 180, R.layout.app__wait_dialog,
				R.style.body_app__wait_dialog);
		waitDialog.setCancelable(false);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 获取软键盘管理者
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Acts only on ACTION_DOWN that no view consumed, and only when a focused view has a
		// window token, since hideSoftInputFromWindow needs a window to target.
		if(event.getAction()==MotionEvent.ACTION_DOWN && getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null){
			// 按下时隐藏软键盘
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}
	

	/**
	 * Must run after setContentView, as it looks up topbar_title, leftBtn and rightBtn in the
	 * current layout; passing 0 for leftImgId or rightStringId hides that button. The right button
	 * only gets its text here, so subclasses attach its click listener themselves.
	 */
	public void initTopButton(int titleStringId, int leftImgId,
			int rightStringId) {
		tv_title = (TextView) findViewById(R.id.topbar_title);
		tv_title.setText(getString(titleStringId));
		btn_left = (ImageButton) findViewById(R.id.leftBtn);
		btn_right = (Button) findViewById(R.id.rightBtn);
		if (leftImgId == 0) {
			btn_left.setVisibility(View.GONE);
		} else {
			btn_left.setImageResource(leftImgId);
			btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps that ItemClickUtils reports as a fast double click are ignored, so one
					// press finishes the screen once, with the slide-right transition.
					if(!ItemClickUtils.isFastDoubleClick()){
						BaseActivity.this.finish();
						BaseActivity.this.overridePendingTransition(R.anim.app__push_right_in, R.anim.app__push_right_out);
					}
				}
			});
		}
		if (rightStringId == 0) {
			btn_right.setVisibility(View.GONE);
		} else {
			btn_right.setText(getResources().getString(rightStringId));
		}
	}

	public boolean checkUserIsLogin(){
        // Tests AccountCache.isAccountLogin, whereas checkUserIsLoginShowDialog tests getAccount()
        // for null.
        return AccountCache.getInstance().isAccountLogin();
    }

	/**
	 * 验证用户是否登录（包含弹出用户登录对话框）
	 * @return
	 */
	public boolean checkUserIsLoginShowDialog(){
		// With no account the dialog is shown and false is returned at once, so the caller should
		// stop its action; the login screen opens only if the user picks the positive button.
		if(AccountCache.getInstance().getAccount() == null) {
			customDialog = new CustomDialog(this);
			customDialog.setTitle("温馨提示");
			customDialog.setMessage("您现在尚未登录，马上登录？");
			customDialog.setPositiveButton("登录",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customDialog.dismiss();
							startActivity(new Intent(BaseActivity.this,
									LoginActivity.class));
						}
					});
			customDialog.setNegativeButton("暂不登录",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customDialog.dismiss();
						}
					});
			customDialog.setCanceledOnTouchOutside(false);
			customDialog.show();
			return false;
		}
		return true;
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the slide-right transition only when super.onBackPressed actually finished the
		// activity.
		if (isFinishing()) {
			overridePendingTransition(R.anim.app__push_right_in, R.anim.app__push_right_out);
		}
	}
	 /**
     * 开启检查程序新版本流程
     */
    public void checkAppUpdate() {
        int versionCode = Skeleton.component().packageInfo().versionCode;
        // A version code of 0 or less is treated as unreadable and ends the check with a log line.
        if (versionCode > 0) {
            getServiceVersion(versionCode);
        } else {
            Timber.v("checkAppUpdate<<<Check the version update failed." +
                    " Because get the current version code failed<<<get the version code:" + versionCode);
        }
    }
    /**
     * 获取服务器上的最新版本信息，对比服务器上的最新版本是否大于本地的版本号
     * 打开一个对话提示显示服务器端的最新版本
     * @param versionCode 当前客户端版本号
     */
    private void getServiceVersion(final int versionCode){
        VersionUtil.requestAppVersion(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Timber.v("http:获取服务器端最新的App版本信息" + content);
                try {
                    JSONObject json = new JSONObject(content);
                    int result = json.getInt("result");
                    // Only result 0 is handled; any other result is ignored, and a missing key or
                    // malformed JSON lands in the catch below, where it is only logged.
                    if (result == 0) {
                        Gson gson = new Gson();
                        VersionInfo versionInfo = gson.fromJson(json.getString("data"), new TypeToken<VersionInfo>() {}.getType());
                        // Compares the server versionNum with the installed code, e.g. server 12
                        // against installed 11 prompts, while 11 against 11 logs that it is
                        // current; the value saved and shown in the dialog is getApkVersionNum,
                        // not the number compared.
                        if (versionInfo != null && versionInfo.getVersionNum() > versionCode) {
                            //保存版本号到SharedPreference中
                            VersionUtil.saveApkVersionNum2SharedPre(versionInfo.getApkVersionNum());
                            //提示有新版本
                            showUpdateAppDialog(versionInfo);
                        } else {
                            Logger.D(TAG, "checkAppUpdate<<getServiceVersion<<onSuccess<<" + "已经是最新版本");
                        }
                    }
                } catch (Exception e) {
                    Logger.E(TAG, "checkAppUpdate<<getServiceVersion<<onSuccess<<" + "Exception :" +
                            e.getLocalizedMessage());
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                Logger.E(TAG, "checkAppUpdate<<getServiceVersion<<onFailure<<" + "error:" +
                        error.getLocalizedMessage());
                super.onFailure(error, content);
            }
        });
    }
    /**
     * 下载更新apk
     * @param versionInfo
     */
    private void downloadApp(final VersionInfo versionInfo) {
        try{
            // When a download is already flagged complete, the file at APK_PATH is handed to the
            // install task along with APK_SHA1 instead of downloading again.
            if (VersionUtil.IS_DOWNLOADED) {
                new DownLoad.InstallDownloadedApkTask(BaseActivity.this, VersionUtil.APK_SHA1)
                        .execute(VersionUtil.APK_PATH);
            } else {
                String fileUrl = versionInfo.getFileUrl();
                // A null or empty URL shows a toast and logs an error instead of starting a
                // download.
                if (TextUtils.isEmpty(fileUrl)) {
                    CustomToast.showToast(BaseActivity.this, "获取服务端下载地址出错");
                    Logger.E(TAG, "downloadApp<<" + "The fileUrl is null or empty");
                } else {
                    //下载apk
                    DownLoad downLoad = new DownLoad();
                    downLoad.startDownLoad(fileUrl, BaseActivity.this);
                }
            }
        }catch (Exception e) {
            CustomToast.showToast(BaseActivity.this, "版本更新下载失败,系统异常");
            Logger.E(TAG, "downloadApp<<" + "Exception:" + e.getLocalizedMessage());
        }
    }
    
    /**
	 * 弹出更新版本提示框
	 */
	private void showUpdateAppDialog(final VersionInfo versionInfo) {
		// 0: 无网络
		if(NetStateUtil.getNetType(BaseActivity.this).getConnType()==0){
			return;
		}
		customDialog = new CustomDialog(this);
		customDialog.setTitle("检测到新版本");
		customDialog.setMessage("是否从旧版本（" + Skeleton.component().packageInfo().versionName + "）升级到新版本（"+versionInfo.getApkVersionNum()+"）？");
		// 设置信息
		customDialog.setPositiveButton("立即更新", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				// 1: WIFI
				if(NetStateUtil.getNetType(BaseActivity.this).getConnType()==1){
					downloadApp(versionInfo);
				}else if(NetStateUtil.getNetType(BaseActivity.this).getConnType()!=0){
					// This local dialog shadows the field, so the field still refers to the outer
					// update dialog.
					final CustomDialog customDialog = new CustomDialog(BaseActivity.this);
					customDialog.setCanceledOnTouchOutside(true);
					customDialog.setTitle("温馨提示");
					customDialog.setMessage("非WIFI网络连接，是否继续更新？");
					//设置信息
					customDialog.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customDialog.dismiss();
							downloadApp(versionInfo);
						}
					});
					customDialog.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customDialog.dismiss();
						}
					});
					customDialog.show();
				}
			}
		});
		customDialog.setNegativeButton("稍后更新", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}
    
	@Override protected void onStop() {
		super.onStop();
	}

	@Override protected void onDestroy() {
		// Showing dialogs are dismissed before super.onDestroy, since a dialog still attached when
		// the activity is destroyed leaks its window.
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		if (customDialog!=null && customDialog.isShowing()){
			customDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Skeleton.component().analytics().trackResume(this);
	}

	@Override
	protected void onPause() {
		// Pause is reported before super.onPause, mirroring resume, which is reported after
		// super.onResume.
		Skeleton.component().analytics().trackPause(this);
		super.onPause();
	}
}
