/*
 * Shows one message passed in as a serialized Msg under KEY_MSG. The title, category label and
 * send time are filled from that Msg at once. The message id is then posted to GET_MSG_DETAIL, and
 * the returned HTML content is loaded into a WebView with JavaScript and DOM storage enabled.
 * HttpUtil.IMG_IP is used as the base URL, so relative links in the content resolve against it.
 */
package cn.dralalio.tujing.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.model.common.CommonResult;
import cn.dralalio.tujing.model.msg.Msg;
import cn.dralalio.tujing.model.msg.MsgContent;
import cn.dralalio.tujing.model.msg.MsgContentResult;
import cn.dralalio.tujing.util.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.tourjing.huangmei.R;

import java.io.IOException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public class MsgDetailActivity extends BaseActivity {

    /**
     * This is the intent extra key for the Msg. onCreate casts the extra and uses it without a
     * null check, so every caller must supply one.
     */
    public static final String KEY_MSG = "KEY_MSG";
    private WebView webView;
    private TextView type, title, time;
    private Msg msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        showBackBtn();
        webView = (WebView) findViewById(R.id.webview);
        type = (TextView) findViewById(R.id.type);
        time = (TextView) findViewById(R.id.time);
        title = (TextView) findViewById(R.id.title);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存 ，从网络获取
        msg = (Msg) getIntent().getSerializableExtra(KEY_MSG);
        setTitle(msg.getMsgTitle());
        // The category is a boxed Byte, so the null check comes before the comparisons with 1, 2
        // and 3, which unbox it. Any other value leaves the type label unchanged.
        Byte msgCategory = msg.getMsgCategory();
        if (msgCategory != null) {
            if (msgCategory == 1) {// 1:政府 2:活动 3:系统
                type.setText("政府相关通知");
            } else if (msgCategory == 2) {
                type.setText("活动通知");
            } else if (msgCategory == 3) {
                type.setText("系统通知");
            }
        }
        title.setText(msg.getMsgTitle());
        Date sendTime = msg.getSendTime();
        if (sendTime != null) {
            // DateFormatUtils formats in the device's default time zone, down to the minute.
            time.setText(DateFormatUtils.format(sendTime, "yyyy-MM-dd HH:mm"));
        }
        initData();
    }

    private void initData() {
        Request request = new Request.Builder()
                .url(HttpUtil.GET_MSG_DETAIL)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), "msgId=" + msg.getMsgId()))
                .build();
        HttpUtil.getOkHttpClientInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShortToast("请求出错");
                    }
                });
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                // A non-2xx response closes its body and goes through onFailure, so the user sees
                // the same "请求出错" toast as for a network error.
                if (!response.isSuccessful()) {
                    response.body().close();
                    onFailure(response.request(), new IOException("HTTP " + response.code()));
                    return;
                }
                String str = response.body().string();
                final CommonResult<MsgContentResult> json = JSON.parseObject(str, new TypeReference<CommonResult<MsgContentResult>>() {
                });
                // StringUtils.equalsIgnoreCase treats a null error code as a mismatch, which sends
                // it to the errMsg branch.
                if (StringUtils.equalsIgnoreCase(json.getErrCode(), "SUCCESS")) {
                    MsgContentResult result = json.getResult();
                    MsgContent detail = result.getDetail();
                    if (detail == null) {
                        showShortToast("没有消息详情");
                    } else {
                        final String content = detail.getContent();
                        if (content == null) {
                            showShortToast("没有消息详情");
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The content is loaded as UTF-8 text/html against the IMG_IP
                                    // base. The null last argument means no history URL is given.
                                    webView.loadDataWithBaseURL(HttpUtil.IMG_IP, content, "text/html", "utf-8", null);
                                }
                            });
                        }
                    }
                } else {
                    showShortToast(json.getErrMsg());
                }
            }
        });
    }
}
