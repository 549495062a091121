/*
 * Screen listing the logged-in user's service records. onCreate attaches a RecordAdapter over the
 * shared rows list and then calls getRecords. getRecords fetches the records by the user's id and
 * flattens each day group into rows as one date header followed by that day's records. The adapter
 * tells the two kinds of row apart by type: String is a header, Recorder is a record.
 */
package com.norvivik.doyao.body.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivik.doyao.body.app.R;
import com.norvivik.doyao.body.app.model.Recorder;
import com.norvivik.doyao.body.app.ui.customview.CustomToast;
import com.norvivik.doyao.body.i.util.AccountCache;
import com.norvivik.doyao.body.i.util.UrlCommand;
import com.norvivik.doyao.skeleton.Skeleton;
import com.asyn.android.http.AsyncHttpResponseHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * The logged-in user's service records, grouped by day.
 */
public class SeekHelpRecoderActivity extends BaseActivity {

	/**
	 * Each day's header (a String) followed by its records (Recorder).
	 */
	private final List<Object> rows = new ArrayList<Object>();
	/**
	 * Shown when rows holds at least one entry, hidden when it is empty; tvNoRecord is always its
	 * opposite.
	 */
	private ListView lvRecord;
	private TextView tvNoRecord;

	public static Intent actionView(Context context) {
		return new Intent(context, SeekHelpRecoderActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app__activity_seek_help_record);
		initTopButton(R.string.body_app__seek_help_record_title, R.drawable.uc__left_back, 0);
		lvRecord = (ListView) findViewById(R.id.lv_record);
		tvNoRecord = (TextView) findViewById(R.id.tv_no_record);
		// The adapter reads rows directly, so it must be attached before getRecords fills rows and
		// calls notifyDataSetChanged.
		lvRecord.setAdapter(new RecordAdapter());
		getRecords();
	}

	/**
	 * Shows the wait dialog, then issues an async GET. onFinish dismisses the dialog whichever of
	 * onSuccess or onFailure ran.
	 */
	private void getRecords() {
		waitDialog.show();
		// The GET_HELP_RECORD template is filled with the cached user's dyId, so this needs a
		// logged-in account.
		String url = String.format(UrlCommand.getInstance().GET_HELP_RECORD,
				AccountCache.getInstance().getAccount().getUser().getDyId());
		Skeleton.component().asyncAndroidHttpClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Timber.v(UrlCommand.getInstance().GET_HELP_RECORD + " : " + content);
				try {
					JSONObject response = new JSONObject(content);
					// A result of 0 means success. Any other value shows the server's message and
					// leaves the current rows as they are.
					if (response.getInt("result") == 0) {
						List<Recorder> groups = new Gson().fromJson(response.getString("data"),
								new TypeToken<List<Recorder>>() {
								}.getType());
						// Clearing first makes each response replace the list instead of appending
						// to it. A null data array therefore leaves the list empty and shows the
						// empty view.
						rows.clear();
						if (groups != null) {
							for (Recorder group : groups) {
								String day = group.getGroupDate();
								// Expects groupDate as yyyyMMdd and inserts dashes to give
								// yyyy-MM-dd. Characters 0–3 are the year, 4–5 the month and the
								// rest the day.
								rows.add(day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6));
								// A group with no list still adds its header, so it shows as a
								// date with no records beneath it.
								if (group.getList() != null) {
									rows.addAll(group.getList());
								}
							}
						}
						((BaseAdapter) lvRecord.getAdapter()).notifyDataSetChanged();
						// Both visibilities are derived from the same emptiness test, so exactly
						// one of the list and the empty text is shown.
						tvNoRecord.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
						lvRecord.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
					} else {
						CustomToast.showToast(SeekHelpRecoderActivity.this, response.getString("message"));
					}
				} catch (JSONException e) {
					// Only JSONException is caught here; it shows a fixed toast and leaves rows
					// unchanged.
					CustomToast.showToast(SeekHelpRecoderActivity.this, "数据异常");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CustomToast.showToast(SeekHelpRecoderActivity.this, "网络异常");
			}

			@Override
			public void onFinish() {
				waitDialog.dismiss();
			}
		});
	}

	private class RecordAdapter extends BaseAdapter {
		/**
		 * Formats only hour and minute from a record's request start time. The day comes from the
		 * preceding header row.
		 */
		private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// One layout serves both row kinds. A recycled view may have last shown the other
			// kind, so both parts' visibilities are set on every call below.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.app__item_record, parent, false);
			}
			Object row = rows.get(position);
			// The type of the row decides the kind: a String is a day header, anything else is
			// cast to Recorder.
			boolean header = row instanceof String;
			TextView tvDate = (TextView) convertView.findViewById(R.id.tv_record_date);
			tvDate.setVisibility(header ? View.VISIBLE : View.GONE);
			// A header hides the record block and shows the date; a record does the reverse.
			convertView.findViewById(R.id.layout_record).setVisibility(header ? View.GONE : View.VISIBLE);
			if (header) {
				tvDate.setText((String) row);
			} else {
				// getRequestStartDate is read as epoch milliseconds by the Date constructor, and
				// the fee is printed with %.0f, which rounds it to a whole number.
				Recorder record = (Recorder) row;
				((TextView) convertView.findViewById(R.id.tv_record_type)).setText(record.getTypeName());
				((TextView) convertView.findViewById(R.id.tv_record_time))
						.setText(timeFormat.format(new Date(record.getRequestStartDate())));
				((TextView) convertView.findViewById(R.id.tv_record_talking)).setText("通话" + record.getTalkingTime() + "秒");
				((TextView) convertView.findViewById(R.id.tv_record_fee)).setText(String.format("扣费%.0f分钟", record.getFeeDeduction()));
			}
			return convertView;
		}
	}
}
