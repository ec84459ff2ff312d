/*
 * Lists the current user's orders in a pull-to-refresh list, and shows an empty-state view with a
 * retry action when none come back. A refresh and a load-more both call getData. getData passes
 * Utils.runOnMain a task that queues a GetOrderRunnable for the user id and then stops the list's
 * refresh indicators. The result listener either puts an adapter over the orders or shows the
 * error view. Each view change made from the listener goes through Utils.runOnMain.
 */
package cn.dralalio.tujing.activity;

import android.os.Bundle;
import android.view.View;

import cn.dralalio.tujing.api.ErrorButtonListen;
import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.bean.Order;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.pay.alipay.GetOrderInfoListen;
import cn.dralalio.tujing.pay.alipay.GetOrderRunnable;
import cn.dralalio.tujing.pay.detail.PayDetailAdapter;
import cn.dralalio.tujing.util.Utils;
import cn.dralalio.tujing.view.FYFlowTipView;
import cn.dralalio.tujing.view.FYListView;

import com.tourjing.huangmei.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PayDetailActivity extends BaseActivity implements FYListView.IXListViewListener {
    private static final String TAG = "PayDetailActivity";
    private FYListView listView;
    private PayDetailAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acctivity_paydetail);
        listView = (FYListView) findViewById(R.id.xListView);
        // errorView is a BaseActivity field and must be set here before showError or revertError
        // touch it.
        errorView = (FYFlowTipView) findViewById(R.id.error_view);

        listView.setXListViewListener(this);
        setTitle("我的订单");
        showBackBtn();
        getData();
    }

    private void getData() {
        Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                getHttpData();
                // onLoad runs right after the request is queued, not when it finishes, so the
                // header stops and the shown time is the request time.
                onLoad();
            }
        });
    }

    private void getHttpData() {
        Utils.getExecutor().execute(new GetOrderRunnable(LoggingService.getUserId(), new GetOrderInfoListen() {
            @Override
            public void getResult(List<Order> orders) {
                // A null list and an empty list both count as no orders.
                if (orders != null && !orders.isEmpty()) {
                    revertError();
                    showData(orders);
                } else {
                    showError();
                }
            }
        }));
    }

    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // Gives the year, month and day with Chinese unit characters, then 24-hour time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());

        String str = formatter.format(curDate);
        listView.setRefreshTime(str);
    }

    private void showData(final List<Order> orders) {
        // Results can arrive after the user has left, so a finishing activity gets no new adapter.
        if (!isFinishing()) {
            // A fresh adapter replaces the whole list each time, rather than appending to it.
            listAdapter = new PayDetailAdapter(this, R.layout.activity_list_item, orders);
            Utils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    listView.setAdapter(listAdapter);
                }
            });
        }
    }

    private void showError() {
        Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                errorView.resetFlowTipType(FYFlowTipView.TYPE_EMPTY);
                listView.setVisibility(View.GONE);
                showErrorView("空空如也", new ErrorButtonListen() {
                    @Override
                    public void trayAgain() {
                        // A retry repeats only the request, so the refresh indicators and time are
                        // not touched.
                        getHttpData();
                    }
                });
            }
        });
    }

    private void revertError() {
        Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.VISIBLE);
                revertErrorView();
            }
        });
    }

    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    public void onLoadMore() {
        // Load-more repeats the same full query, so it reloads the list rather than fetching a
        // next page.
        getData();
    }
}
