/*
 * Lists the signed-in user's orders one page at a time. Each request sends the cached account's
 * dyId, pageIndex and a pageSize of 10 through the skeleton's async HTTP client. A pull-down, or a
 * refresh from the payment callback, sets pageIndex to 1 and replaces the list. Scrolling to the
 * bottom raises pageIndex and adds the new page to the end. A reply whose result is 0 has its data
 * field parsed by Gson into billInfos, which feeds a single adapter. A network failure on the
 * first page offers a retry dialog, and cancelling it closes the screen.
 */
package com.norvivik.doyao.body.i.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norvivik.doyao.body.i.R;
import com.norvivik.doyao.body.i.activities.adapter.BillInfoAdapter;
import com.norvivik.doyao.body.i.activities.customview.CustomDialog;
import com.norvivik.doyao.body.i.activities.customview.CustomToast;
import com.norvivik.doyao.body.i.activities.customview.pullreflash.PullToRefreshBase;
import com.norvivik.doyao.body.i.activities.customview.pullreflash.PullToRefreshListView;
import com.norvivik.doyao.body.i.model.BillInfo;
import com.norvivik.doyao.body.i.util.AccountCache;
import com.norvivik.doyao.body.i.util.DateTimeUtils;
import com.norvivik.doyao.body.i.util.UrlCommand;
import com.norvivik.doyao.skeleton.Skeleton;
import com.asyn.android.http.AsyncHttpResponseHandler;
import com.asyn.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

public class BillInfoActivity extends BaseActivity {
    private static final String TAG = "BillInfoActivity";

    /**
     * Changed only in place with clear and addAll, and set to null only in onDestroy. The object
     * given to the adapter therefore stays the one being updated.
     */
    private List<BillInfo> billInfos = new ArrayList<>();
    private PullToRefreshListView mPullListView;
    private ListView myorderListView;
    private BillInfoAdapter billInfoAdapter;
    /**
     * Set in onCreate after initView and before the first request. The retry dialog uses it.
     */
    private BillInfoActivity context;
    private static final String LOAD_TYPE_REFALSH = "load_type_refalsh";
    private static final String LOAD_TYPE_MORE = "load_type_more";
    /**
     * A page shorter than this marks the last page. For example, a reply with 7 orders turns off
     * further loading.
     */
    private final int pageSize = 10;
    /**
     * pageIndex starts at 1. Refresh, scroll and the payment callback all change it, and onFailure
     * reads its value when the reply arrives.
     */
    private int pageIndex = 1;

    private PaySuccessCallBack paySuccessCallBack;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc__activity_bill_info);
        initTopButton(R.string.body_uc__activity_bill_info_title, R.drawable.uc__left_back, 0);
        initView();
        context = this;
        waitDialog.show();
        getOrderList(LOAD_TYPE_REFALSH);
        // The adapter receives this callback when the first successful reply builds it.
        // refreshList shows the wait dialog, goes back to page one and reloads, which replaces the
        // list.
        paySuccessCallBack = new PaySuccessCallBack() {
            @Override public void refreshList() {
                waitDialog.show();
                pageIndex = 1;
                if (billInfoAdapter != null) {
                    billInfoAdapter.notifyDataSetChanged();
                }
                getOrderList(LOAD_TYPE_REFALSH);
            }
        };
    }

    private void initView() {
        mPullListView = (PullToRefreshListView) findViewById(R.id.my_order_list_view);
        myorderListView = mPullListView.getRefreshableView();
        mPullListView.setPullLoadEnabled(false);//关闭上拉加载
        mPullListView.setScrollLoadEnabled(true);//设置滚动到底自动加载可用
        myorderListView.setDividerHeight(0);
        myorderListView.setVerticalScrollBarEnabled(true);
        myorderListView.setCacheColorHint(0);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                getOrderList(LOAD_TYPE_REFALSH);
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The index goes up before the request is sent. For example, page 2 becomes 3, and
                // onFailure sets it back to 2.
                pageIndex++;
                getOrderList(LOAD_TYPE_MORE);
            }
        });
    }

    /**
     * 获取订单列表
     */
    private void getOrderList(final String loadType) {
        // With no cached account, no request is sent and none of the handlers below run.
        if (null != AccountCache.getInstance().getAccount()) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("dyId", AccountCache.getInstance().getAccount().getUser().getDyId());
            requestParams.put("page", String.valueOf(pageIndex));
            requestParams.put("pageSize", String.valueOf(pageSize));
            Skeleton.component().asyncAndroidHttpClient()
                    .get(UrlCommand.getInstance().GET_MY_ORDER_LIST, requestParams, new AsyncHttpResponseHandler() {
                        @Override public void onSuccess(int statusCode, String content) {
                            super.onSuccess(statusCode, content);
                            try {
                                Timber.v(UrlCommand.getInstance().GET_MY_ORDER_LIST + " : " + content);
                                JSONObject jsonObject = new JSONObject(content);
                                // A result of 0 means success. Any other code shows the server's
                                // message field as a toast and leaves the list unchanged.
                                int code = jsonObject.getInt("result");
                                if (code == 0) {
                                    Gson gson = new Gson();
                                    List<BillInfo> middleList = gson.fromJson(jsonObject.getString("data"), new
                                            TypeToken<List<BillInfo>>() {
                                            }.getType());
                                    // A refresh clears the list before adding. For example, 10
                                    // orders from page 1 and then 4 from page 2 give 14 rows, and
                                    // because 4 is less than 10 loading stops.
                                    if (LOAD_TYPE_REFALSH.equals(loadType)) {
                                        billInfos.clear();
                                    }
                                    billInfos.addAll(middleList);
                                    Timber.v(UrlCommand.getInstance().GET_MY_ORDER_LIST + " : getOrderList<<<onSuccess<<" + billInfos
                                            .toString());
                                    // The adapter is built once, on the first successful reply.
                                    // After that it is only notified.
                                    if (null == billInfoAdapter) {
                                        billInfoAdapter = new BillInfoAdapter(BillInfoActivity.this, billInfos, paySuccessCallBack);
                                        myorderListView.setAdapter(billInfoAdapter);
                                    } else
                                        billInfoAdapter.notifyDataSetChanged();

                                    if (middleList.size() < pageSize) {
                                        mPullListView.setHasMoreData(false);//设置为没有更多数据，就加载完毕
                                    } else {
                                        mPullListView.setHasMoreData(true);//设置为还有更多数据
                                    }
                                    mPullListView.setLastUpdatedLabel(DateTimeUtils.getDatetime(System.currentTimeMillis()));
                                } else {
                                    CustomToast.showToast(BillInfoActivity.this, jsonObject.getString("message"));
                                }
                            } catch (Exception e) {
                                // A JSON or Gson parse error, or a missing result, data or message
                                // field, ends up here and shows a generic toast.
                                Timber.v("<<getOrderList<<onSuccess<<<Exception:" + e.getLocalizedMessage());
                                CustomToast.showToast(BillInfoActivity.this, "数据异常");
                            }
                        }

                        @Override public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            // A failure on the first page offers a retry dialog. Failures on later
                            // pages only show a toast, and the next scroll asks for the same page.
                            if (pageIndex == 1) {
                                showErrorDialog("网络异常,是否重新获取?", loadType);
                            } else {
                                CustomToast.showToast(BillInfoActivity.this, "网络异常");
                                pageIndex--;
                            }
                            Timber.v("getOrderList<<<onFailure<<error:" + error.getMessage());
                        }

                        // This runs after both success and failure, so the wait dialog is
                        // dismissed and the pull or scroll load ends either way (the list is gone
                        // once the screen is destroyed).
                        @Override protected void sendFinishMessage() {
                            super.sendFinishMessage();
                            waitDialog.dismiss();
                            if (null != mPullListView) {
                                mPullListView.onPullDownRefreshComplete();
                                mPullListView.onPullUpRefreshComplete();
                            }
                        }
                    });

        }
    }

    /**
     * Clears and drops the list, the views and the adapter before the base class tears down.
     */
    @Override protected void onDestroy() {
        if (billInfos != null) {
            billInfos.clear();
            billInfos = null;
        }
        if (null != mPullListView) {
            mPullListView.removeAllViews();
            mPullListView = null;
        }
        billInfoAdapter = null;
        myorderListView = null;
        super.onDestroy();
    }

    /**
     * Implemented only in onCreate and passed to BillInfoAdapter, which can use it to reload the
     * list from page one.
     */
    public interface PaySuccessCallBack {
        public void refreshList();
    }

    /**
     * Shows nothing while the activity is finishing. The dialog is kept in customDialog so both
     * buttons can dismiss it. The confirm button retries with the same loadType and the current
     * pageIndex, and the cancel button closes the screen.
     */
    private void showErrorDialog(String message, final String loadType) {
        if (!isFinishing()) {
            customDialog = new CustomDialog(context);
            customDialog.setTitle("温馨提示");
            customDialog.setMessage(message);
            customDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override public void onClick(View v) {
                    customDialog.dismiss();
                    waitDialog.show();
                    getOrderList(loadType);
                }
            });
            customDialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override public void onClick(View v) {
                    customDialog.dismiss();
                    context.finish();
                }
            });
            customDialog.show();
        }
    }
}
