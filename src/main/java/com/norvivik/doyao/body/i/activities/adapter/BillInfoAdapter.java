/*
 * Binds a list of bill records to list rows, showing each bill's duration, amount, order time and
 * a status label, plus a pay button on rows whose status allows paying. Tapping that button checks
 * that the order is under 48 hours old, then opens the payment-selection screen with the bill and
 * the refresh callback; otherwise it shows a dialog. A second path hands a bill to the skeleton
 * pay component. Its callback posts messages to a Handler, which shows toasts and, on success,
 * uploads the returned pay log and asks the callback to refresh the list. The orderLog field
 * carries the log from the pay callback to the upload step, and the click listeners and pay
 * callback share the locked flag.
 */
package com.norvivik.doyao.body.i.activities.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivik.doyao.body.i.R;
import com.norvivik.doyao.body.i.activities.BillInfoActivity;
import com.norvivik.doyao.body.i.activities.PaySelectActivity;
import com.norvivik.doyao.body.i.activities.customview.CustomDialog;
import com.norvivik.doyao.body.i.activities.customview.CustomToast;
import com.norvivik.doyao.body.i.model.BillInfo;
import com.norvivik.doyao.body.i.util.AccountCache;
import com.norvivik.doyao.body.i.util.DateFormats;
import com.norvivik.doyao.body.i.util.ItemClickUtils;
import com.norvivik.doyao.body.i.util.UrlCommand;
import com.norvivik.doyao.skeleton.Skeleton;
import com.norvivik.doyao.skeleton.pay.PayFacade;
import com.norvivik.doyao.skeleton.pay.PayLog;
import com.asyn.android.http.AsyncHttpResponseHandler;
import com.asyn.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * 订单详情Adapter
 * 
 */
public class BillInfoAdapter extends BaseAdapter {
	private final static String TAG = BillInfoAdapter.class.getSimpleName();
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * May be null as passed in; getCount swaps in an empty list the first time it sees null.
	 */
	private List<BillInfo> data;
	/**
	 * Passed into the payment-selection intent, and also called after a successful pay here to
	 * reload the list.
	 */
	private BillInfoActivity.PaySuccessCallBack paySuccessCallBack;
	/**
	 * Written by the pay callback before it posts the success message, and read later by
	 * commitOrderLog when the Handler processes that message.
	 */
	private PayLog orderLog;// 支付日志Log信息
	/**
	 * Set by a pay-button click, and cleared in that click's finally block and by the pay success
	 * callback.
	 */
	private boolean locked = false;// 单击事件锁

	/** 充值类型：摇一摇 */
	private static final int RECHARGE_TYPE_SHAKE = 0;
	/** 充值类型：购买VIP */
	private static final int RECHARGE_TYPE_VIP = 1;
	/** 订单状态：未付款 */
	private static final int BILL_STATUS_NON_PAYMENT = 0;
	/** 订单状态：已付款 */
	private static final int BILL_STATUS_HAS_PAID = 1;
	/** 订单状态：已使用优惠劵 */
	private static final int BILL_STATUS_HAS_USED_TICKET = 3;
	/** 订单状态：已取消 */
	private static final int BILL_STATUS_HAS_CANCELLED = -11;
	/** 订单状态：已退款 */
	private static final int BILL_STATUS_HAS_REFUND = -12;
	/** 订单支付成功 */
	private static final int SDK_PAY_SUCCESS = 2;
	/** 订单支付失败 */
	private static final int SDK_PAY_FAILURE = 3;
	/** 订单支付中 */
	private static final int SDK_PAY_WAITING = 4;

	/**
	 * Keeps the caller's list as given, not copied, so getCount and getView read whatever that
	 * list holds at the time.
	 */
	public BillInfoAdapter(Context context, List<BillInfo> billInfos,
			BillInfoActivity.PaySuccessCallBack paySuccessCallBack) {
		// 初始化Context
		this.mContext = context;
		// 初始化LayoutInflater
		this.mInflater = LayoutInflater.from(context);
		this.data = billInfos;
		this.paySuccessCallBack = paySuccessCallBack;
	}

	@Override
	public int getCount() {
		// Replacing null here lets getItem and getView work on an empty list instead of a null
		// one.
		if (data == null) {
			data = new ArrayList<BillInfo>();
			return 0;
		}
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions, so they change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 订单Model 
		final BillInfo billInfo = (BillInfo) getItem(position);
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder in its tag, so the view lookups below run
		// only when a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.uc__bill_info_item, null);
			// 设置ViewHolder
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_bill_info_icon); // 订单图标
			holder.tvTotalTime = (TextView) convertView.findViewById(R.id.tv_bill_info_total_time); // 总时长
			holder.tvTotalCost = (TextView) convertView.findViewById(R.id.tv_bill_info_total_cost); // 总费用
			holder.tvBillTime = (TextView) convertView.findViewById(R.id.tv_bill_info_time); // 订单时间
			holder.btnBillStatus = (TextView) convertView.findViewById(R.id.btn_bill_info_status); // 状态按钮
			holder.btnGotoPay = (Button) convertView.findViewById(R.id.btn_bill_info_goto_pay);// 去充值
			holder.tvDiscountTicket = (TextView)convertView.findViewById(R.id.tv_bill_info_discout_ticket);
			// 绑定TAG
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The listener is set again on every bind because it captures this position's bill; a
		// recycled row would otherwise still pay for the bill it showed before.
		holder.btnGotoPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeated taps in quick succession are dropped before the lock is even checked.
				if (ItemClickUtils.isFastDoubleClick()) {
					return;
				}
				try {
					// The lock covers only the synchronous body, since finally clears it before
					// onClick returns.
					if (!locked) {
						locked = true;
						if (checkBillInfo(billInfo)) {
                            mContext.startActivity(PaySelectActivity.actionViewOrderList(mContext, billInfo, paySuccessCallBack));
						} else {
							showDialog("订单已失效，\n请重新下单。");
						}
					}
				} catch (Exception e) {
					// Any exception, from date parsing or from starting the activity, is logged
					// and swallowed, so the click just does nothing.
					Timber.e("<<onClick<<" + e);
				} finally {
					locked = false;
				}
			}
		});

		// The order type is tested before the status. For example, a shake-type bill with status 3
		// still gets the shake text and icon, and the coupon wording appears only for bills of any
		// other type.
		if (billInfo.getPayOrderType() == RECHARGE_TYPE_SHAKE) {
			holder.tvTotalTime.setText("摇一摇服务时长" + billInfo.getTimeLength() + "分钟");
			holder.ivIcon.setImageResource(R.drawable.uc__fee_cost_shake);
		}else if (billInfo.getPayOrderType() == RECHARGE_TYPE_VIP) {
			holder.tvTotalTime.setText("1年会员");
			holder.ivIcon.setImageResource(R.drawable.uc__fee_cost_guard);
		}else if (billInfo.getPayStateOrder() == BILL_STATUS_HAS_USED_TICKET) {//已使用优惠券
			holder.tvTotalTime.setText("兑换时长:  " + billInfo.getTimeLength() + "分钟");
			holder.ivIcon.setImageResource(R.drawable.uc__fee_cost_guard);
		}else {
			holder.tvTotalTime.setText("充值时长:  " + billInfo.getTimeLength() + "分钟");
			holder.ivIcon.setImageResource(R.drawable.uc__fee_cost_guard);
		}
		// The amount is concatenated as-is, with no number formatting.
		holder.tvTotalCost.setText(billInfo.getTotalAmount() + "元");
		//设置状态
		initBillStatus(holder, billInfo.getPayStateOrder(), position);

		holder.tvBillTime.setText(mContext.getResources().getString(
				R.string.body_uc__bill_info_ordering_time)
				+ DateFormats.api().toUiDateTime(
						billInfo.getOrderDateString(), ""));
		return convertView;
	}

	/**
	 * 设置订单状态
	 * 
	 * @param holder
	 * @param billStatus
	 * @param position
	 */
	private void initBillStatus(ViewHolder holder, int billStatus, int position) {
		// Each listed case sets both the pay button and the coupon label, because rows are
		// recycled. An unlisted status falls to default and leaves the previous row's state in
		// place.
		switch (billStatus) {
		case BILL_STATUS_NON_PAYMENT:	//未付款
			holder.btnBillStatus.setText(mContext.getResources().getString(
					R.string.body_uc__bill_info_non_payment));
			holder.btnBillStatus.setTextColor(mContext.getResources().getColor(
					R.color.body_uc__font_pink));
			holder.btnGotoPay.setVisibility(View.VISIBLE);
			holder.tvDiscountTicket.setVisibility(View.GONE);
			holder.btnGotoPay.setClickable(true);
			break;
		case BILL_STATUS_HAS_PAID:		//已付款
			holder.btnBillStatus.setText(mContext.getResources().getString(
					R.string.body_uc__bill_status_has_paid));
			holder.btnBillStatus.setTextColor(mContext.getResources().getColor(
					R.color.body_uc__font_gray));
			holder.btnGotoPay.setVisibility(View.GONE);
			holder.tvDiscountTicket.setVisibility(View.GONE);
			holder.btnGotoPay.setClickable(false);
			break;
		case BILL_STATUS_HAS_USED_TICKET:	//已使用优惠券
			holder.btnBillStatus.setText(mContext.getResources().getString(
					R.string.body_uc__bill_status_has_used));
			holder.btnBillStatus.setTextColor(mContext.getResources().getColor(
					R.color.body_uc__font_gray));
			holder.btnGotoPay.setVisibility(View.GONE);
			holder.btnGotoPay.setClickable(false);
			holder.tvDiscountTicket.setVisibility(View.VISIBLE);
			break;
		// Cancelled bills, like unpaid ones, show a clickable pay button, so the 48-hour check in
		// the click listener decides whether they can be paid.
		case BILL_STATUS_HAS_CANCELLED:		//已取消
			holder.btnBillStatus.setTextColor(mContext.getResources().getColor(
					R.color.body_uc__font_blue));
			holder.btnBillStatus.setText(mContext.getResources().getString(
					R.string.body_uc__bill_status_has_cancelled));
			holder.btnGotoPay.setVisibility(View.VISIBLE);
			holder.tvDiscountTicket.setVisibility(View.GONE);
			holder.btnGotoPay.setClickable(true);
			break;
		case BILL_STATUS_HAS_REFUND:		//已退款
			holder.btnBillStatus.setTextColor(mContext.getResources().getColor(
					R.color.body_uc__font_gray));
			holder.btnBillStatus.setText(mContext.getResources().getString(
					R.string.body_uc__bill_status_has_refund));
			holder.btnGotoPay.setVisibility(View.GONE);
			holder.tvDiscountTicket.setVisibility(View.GONE);
			holder.btnGotoPay.setClickable(false);
			break;
		default:
			break;
		}
	}

	/**
	 * 调起支付组件为订单付款
	 * 
	 * @param billInfo
	 */
	private void alipay(BillInfo billInfo) {
		// The context is cast to Activity, so an adapter built with a non-Activity context would
		// throw here. The amount becomes a string by concatenation.
		Skeleton.component().payComponent().pay((Activity) mContext, "随身保镖", "随身保镖充值",
				"" + billInfo.getTotalAmount(), billInfo.getOrderId(),
				Skeleton.component().packageInfo().versionName,
				UrlCommand.getInstance().NOTIFY_URL, onPayCallBack);
	}

	private CustomDialog customDialog;
	/**
	 * None of the three callbacks touches views. Each posts a message to mHandler instead, and
	 * only onSuccess clears the click lock.
	 */
	private PayFacade.OnPayCallBack onPayCallBack = new PayFacade.OnPayCallBack() {

		@Override
		public void onSuccess(PayLog orderLog) {
			// Stored before the message is sent, so commitOrderLog in the Handler finds this log.
			BillInfoAdapter.this.orderLog = orderLog;
			Message msg = new Message();
			msg.what = SDK_PAY_SUCCESS;
			mHandler.sendMessage(msg);
			BillInfoAdapter.this.locked = false;
		}

		@Override
		public void onFailure(String errMsg) {
			Message msg = new Message();
			msg.what = SDK_PAY_FAILURE;
			// The error text rides in obj, and the Handler calls toString on it for the toast.
			msg.obj = errMsg;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onWaiting() {
			Message msg = new Message();
			msg.what = SDK_PAY_WAITING;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that creates the adapter.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_SUCCESS:
					CustomToast.showToast(mContext, "支付成功");
					//上传支付日志信息
					commitOrderLog();
                    // Runs after the log upload has only been started, not finished, so the list
                    // refresh does not wait for the server reply.
                    paySuccessCallBack.refreshList();
					break;

				case SDK_PAY_FAILURE:
					// 支付失败
					CustomToast.showToast(mContext, msg.obj.toString());
					break;

				case SDK_PAY_WAITING:
					CustomToast.showToast(mContext, "支付结果确认中");
					break;

				default:
					break;
			}
		}
	};

	/**
	 * 提交订单支付日志信息
	 */
	private void commitOrderLog() {
		// With no log received, nothing is uploaded.
		if (orderLog != null) {
			RequestParams params = new RequestParams();
			params.put("appCaller", orderLog.getAppCaller());
			params.put("moduleCaller", orderLog.getModuleCaller());
			params.put("service", orderLog.getService());
			params.put("partner", orderLog.getPartner());
			params.put("inputCharset", orderLog.getInputCharset());
			params.put("signType", orderLog.getSignType());
			params.put("sign", orderLog.getSign());
			params.put("notifyUrl", orderLog.getNotifyUrl());
			params.put("appId", orderLog.getAppId());
			params.put("appenv", orderLog.getAppenv());
			params.put("outTradeNo", orderLog.getOutTradeNo());
			params.put("subject", orderLog.getSubject());
			params.put("paymentType", orderLog.getPaymentType());
			// The fee is sent as a string by concatenation.
			params.put("totalFee", orderLog.getTotalFee() + "");
			params.put("body", orderLog.getBody());
			params.put("itBPay", orderLog.getItBPay());
			params.put("showUrl", orderLog.getShowUrl());
			params.put("externToken", orderLog.getExternToken());
			params.put("payMethod", orderLog.getPayMethod());
			params.put("sellerId", orderLog.getSellerId());
			// Reaches through the cached account to its user, so this assumes an account is
			// loaded.
			params.put("dyId", AccountCache.getInstance().getAccount().getUser().getDyId());
			final String url = UrlCommand.getInstance().POST_SUBMIT_ORDER_LOG;
			Skeleton.component().asyncAndroidHttpClient().post(url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {

							JSONObject jo = new JSONObject(content);
							Timber.v(UrlCommand.getInstance().POST_SUBMIT_ORDER_LOG + ":" + content);
							// A result of 0 counts as success; any other value logs the server's
							// message. A body that is not JSON, or lacks these keys, is caught and
							// logged below.
							if (jo.getInt("result") != 0) {
								Timber.e("commitOrderLog<<onSuccess<<" + "错误信息message<<" + jo.getString("message"));
							}
						} catch (Exception e) {
							Timber.v("<<commitOrderLog<<onSuccess()<<JSONException" + e.getMessage());
						}
					}
	
					@Override
					protected void sendFinishMessage() {
						super.sendFinishMessage();
					}
	
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Timber.e("<<commitOrderLog<<<onFailure()" + error.getMessage() + ":" + content);
					}
				});
		}
	}

	/**
	 * 设值ViewHolder
	 * 
	 * 
	 */
	private final class ViewHolder {
		ImageView ivIcon;// 订单图标
		TextView tvTotalTime;// 时长
		TextView tvTotalCost;// 费用
		TextView tvBillTime;// 订单时间
		TextView btnBillStatus;// 订单状态
		Button btnGotoPay;// 去充值按钮
		TextView tvDiscountTicket;	//优惠券
	}

	/**
	 * 验证订单是否过期：
	 * 先将其转成long 比较订单时间与当前时间， 只有在两天之内才能支付。超过48小时订单不能支付，
	 * 只能重新提交订单。
	 * 
	 * @param billInfo
	 * @return Boolean
	 */
	private Boolean checkBillInfo(BillInfo billInfo) {
		// 订单时间long型
		long orderTime = DateFormats.api()
				.fromDatetime(billInfo.getOrderDateString(), null).getTime();
		// 当前时间
		long currentTime = System.currentTimeMillis();
		// 两天48小时=172800000毫秒
		if ((currentTime - orderTime) < 172800000) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each call builds a new dialog and overwrites the field, and the button dismisses whichever
	 * dialog the field holds at click time.
	 */
	private void showDialog(String message) {
		customDialog = new CustomDialog(mContext);
		customDialog.setTitle("");
		customDialog.setMessage(message);
		customDialog.setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.show();
	}
}
