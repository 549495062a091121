/*
 * Shows a paged guide: when launched with the first-run extra it shows one image page per drawable
 * in imgIds before a final page, otherwise only that final page. The final page holds a button
 * that opens the main screen and finishes this one, an introduction entry that plays a video
 * directly on Wi-Fi or after a dialog on other networks, and an about link. All pages are built
 * once in initViews and served from the views list by the adapter, and the page listener stops
 * further swiping once a drag begins on the last page.
 */
package com.norvivik.doyao.body.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvivik.doyao.body.app.R;
import com.norvivik.doyao.body.app.ui.customview.CustomDialog;
import com.norvivik.doyao.body.app.ui.customview.MyViewPager;
import com.norvivik.doyao.body.i.activities.AboutUsActivity;
import com.norvivik.doyao.body.i.util.NetStateUtil;
import com.norvivik.doyao.body.i.util.UrlCommand;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
	int[] imgIds = new int[] { R.drawable.app__guide_icon_01,
			R.drawable.app__guide_icon_02,
			R.drawable.app__guide_icon_03
	};

	private List<View> views;
	private int currentIndex;// 当前图片的索引号
	private boolean misScrolled;
	private MyViewPager vp;
	private Context context;
	/**
	 * Extra key shared by actionView and initViews; a missing extra reads as false, so only a
	 * launch with true shows the image pages.
	 */
	private static String IS_APP_FIRST_RUN = "isAppFirstRun";
	public static Intent actionView(Context context, boolean isAppFirstRun){
		return new Intent(context, GuideActivity.class).putExtra(IS_APP_FIRST_RUN, isAppFirstRun);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app__activity_guide);
		context = this;
		initViews();

	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		boolean isAppFirstRun = getIntent().getBooleanExtra(IS_APP_FIRST_RUN, false);
		if(isAppFirstRun){
			RelativeLayout v = null;
			ImageView guide_img = null;
			// One page per entry in imgIds: with three drawables a first run has four pages in
			// all, any other launch has one.
			for (int i = 0; i < imgIds.length; i++) {
				v = (RelativeLayout) inflater.inflate(R.layout.app__item_guide, null);
				guide_img = (ImageView) v.findViewById(R.id.guide_img);
				guide_img.setImageResource(imgIds[i]);
				views.add(v);
			}
		}

		// Always appended last, so the action page is the final page whatever the flag.
		views.add(loadBodyguardLayout());

		MyPagerAdapter vpAdapter = new MyPagerAdapter();
		vp = (MyViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);
		// currentIndex keeps its default of 0 here, so the pager opens on the first page.
		vp.setCurrentItem(currentIndex);
		vp.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * The network type is read on each call: 1 starts playback at once, 0 shows a dialog with only
	 * an OK button, and any other type asks before playing; the URL travels in the "spurl" extra.
	 */
	private void showPlayDialog(final String url) {
		// 1: WIFI
		if (NetStateUtil.getNetType(context).getConnType() == 1) {
			Intent temp = new Intent(context, TeachVideoPlayActivity.class);
			temp.putExtra("spurl", url);
			startActivity(temp);
		} else {
			customDialog = new CustomDialog(context);
			customDialog.setTitle("温馨提示");
			String content = "";
			// 0: 无网络
			if (NetStateUtil.getNetType(context).getConnType() == 0) {
				content = "无可用网络,请先连接网络！";
				customDialog.setMessage(content);
				customDialog.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
			} else {
				content = "非WIFI网络连接，是否继续播放视频？";
				customDialog.setMessage(content);
				customDialog.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
						Intent temp = new Intent(context, TeachVideoPlayActivity.class);
						temp.putExtra("spurl", url);
						startActivity(temp);
					}
				});
				customDialog.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
			}
			customDialog.show();
		}
	}

	private View loadBodyguardLayout() {
		View pager_bodyguard = null;
		pager_bodyguard = LayoutInflater.from(context).inflate(R.layout.app__bodyguard_layout_guide, null);

		View view_detail = pager_bodyguard.findViewById(R.id.btn_activate);
		view_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(MainActivity.actionView(context));
				// Finishing right after starting the main screen keeps back from returning to the
				// guide.
				finish();
			}
		});


		View view_intruduction = pager_bodyguard.findViewById(R.id.intruduction_view);
		view_intruduction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPlayDialog(UrlCommand.getInstance().VIDEO_PPROTECT_GUARD_INTRUDUCE_URL);
			}
		});

		View tv_about_us = pager_bodyguard.findViewById(R.id.tv_about_us);
		tv_about_us.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this,AboutUsActivity.class));
			}
		});

		return pager_bodyguard;

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageSelected(int position) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int state) {
			switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					misScrolled = true;
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					// 在最后一页开始拖动时禁止继续滑动
					if (vp.getCurrentItem() + 1 == vp.getAdapter().getCount())
						vp.setScanScroll(false);
					misScrolled = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					misScrolled = true;
					break;
			}

		}
	}

	class MyPagerAdapter extends PagerAdapter {
		/**
		 * Removes the same prebuilt view that instantiateItem added; the views stay in the list
		 * and are reused rather than recreated.
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
			return views.size();
		}

		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		public Parcelable saveState() {
			// Returns no saved state, and restoreState ignores its input, so pages are always
			// rebuilt from the views list.
			return null;
		}

		public void startUpdate(View container) {
		}
	}
}
