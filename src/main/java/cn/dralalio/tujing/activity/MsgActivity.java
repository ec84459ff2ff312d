/*
 * Shows the message centre as three tabbed pages of government, activity and system messages. One
 * form POST to GET_MSGS fetches every list. On a SUCCESS response the three lists are captured,
 * and on the UI thread a three-page ViewPager adapter is built over them. A PagerSlidingTabStrip
 * is then bound to that pager. Until the response arrives the pager has no adapter and shows
 * nothing.
 */
package cn.dralalio.tujing.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.fragment.MsgFragment;
import cn.dralalio.tujing.model.common.CommonResult;
import cn.dralalio.tujing.model.msg.Msg;
import cn.dralalio.tujing.model.msg.MsgListResult;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.Utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.astuetz.PagerSlidingTabStrip;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.tourjing.huangmei.R;

import java.io.IOException;
import java.util.ArrayList;

public class MsgActivity extends BaseActivity {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        showBackBtn();
        setTitle("消息中心");
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        initData();
    }

    private void initData() {
        // The form body is fixed at offset 0 with the shown limit, so all messages come in one
        // request and there is no paging.
        Request request = new Request.Builder()
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "offset=0&limit=99999999"))
                .url(HttpUtil.GET_MSGS).build();
        // enqueue delivers these callbacks off the main thread, which is why the success path and
        // the error-code path wrap their view work in runOnUiThread.
        HttpUtil.getOkHttpClientInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showShortToast("请求失败");
                FYLog.e("出错了", e);
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                // string() reads the whole body into memory and closes it, so no separate close is
                // needed here.
                String respStr = response.body().string();
                if (!TextUtils.isEmpty(respStr)) {
                    // The anonymous TypeReference keeps the generic type, so fastjson builds the
                    // result as a MsgListResult rather than a plain map.
                    final CommonResult<MsgListResult> resp = JSON.parseObject(respStr, new TypeReference<CommonResult<MsgListResult>>() {
                    });
                    String errCode = resp.getErrCode();
                    // The error code is compared without regard to case, so "success" also counts
                    // as a success.
                    if ("SUCCESS".equalsIgnoreCase(errCode)) {
                        MsgListResult result = resp.getResult();
                        // The three lists are made final so the adapter's getItem can capture
                        // them. Each page's fragment is built from one of them.
                        final ArrayList<Msg> gov = result.getGov();
                        final ArrayList<Msg> activity = result.getActivity();
                        final ArrayList<Msg> sys = result.getSys();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // getItem is only called for pages whose fragment does not exist
                                // yet. Positions 0 and 1 map to gov and activity, and everything
                                // else to sys, so the order must stay in step with getPageTitle.
                                viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                                    @Override
                                    public Fragment getItem(int position) {
                                        Fragment fragment;
                                        switch (position) {
                                            case 0:
                                                fragment = MsgFragment.newInstance(gov);
                                                break;
                                            case 1:
                                                fragment = MsgFragment.newInstance(activity);
                                                break;
                                            default:
                                                fragment = MsgFragment.newInstance(sys);
                                        }
                                        return fragment;
                                    }

                                    @Override
                                    public int getCount() {
                                        // The page count is fixed at 3, which matches the three
                                        // cases in getItem and getPageTitle.
                                        return 3;
                                    }

                                    @Nullable
                                    @Override
                                    public CharSequence getPageTitle(int position) {
                                        String title;
                                        switch (position) {
                                            case 0:
                                                title = "政府相关通知";
                                                break;
                                            case 1:
                                                title = "活动通知";
                                                break;
                                            default:
                                                title = "系统通知";
                                        }
                                        return title;
                                    }
                                });

                                PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
                                // setViewPager reads the pager's adapter for its tab titles and
                                // count, so it has to come after setAdapter.
                                tabs.setViewPager(viewPager);
                                tabs.setDividerColorResource(R.color.transparent);
                                // Every size goes through dip2px, so the tab strip receives pixel
                                // values. The text size of 15 is converted too.
                                tabs.setDividerPadding(Utils.dip2px(context, 2));
                                tabs.setIndicatorColorResource(R.color.pstsIndicatorColor);
                                tabs.setIndicatorHeight(Utils.dip2px(context, 2));
                                tabs.setTabBackground(R.color.transparent);
                                tabs.setTabPaddingLeftRight(Utils.dip2px(context, 2));
                                tabs.setUnderlineColorResource(R.color.transparent);
                                // A height of 0 together with the transparent colours removes the
                                // underline and the dividers, leaving only the indicator visible.
                                tabs.setUnderlineHeight(0);
                                tabs.setTextSize(Utils.dip2px(context, 15));
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showShortToast("请求出错:" + resp.getErrMsg());
                            }
                        });

                    }
                } else {
                    showShortToast("没有请求到内容");
                }
            }
        });
    }
}
