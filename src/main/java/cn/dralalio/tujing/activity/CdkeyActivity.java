/*
 * Redeems a code that is typed in or scanned from a QR code. scan starts QrCodeActivity for a
 * result; on RESULT_OK its "url" extra fills the field and useCdkey runs as if tapped. useCdkey
 * first checks the code on the shared executor with CheckCdkeyRunnable. If the code covers places,
 * a dialog lists them, and confirming runs UseCdkeyRunnable, then GetOrderRunnable for the
 * logged-in user id. scan and useCdkey take an unused View parameter, the shape of a click
 * handler.
 */
package cn.dralalio.tujing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.cdkey.CheckCdkeyRunnable;
import cn.dralalio.tujing.cdkey.UseCdkeyRunnable;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.pay.alipay.GetOrderRunnable;
import cn.dralalio.tujing.util.Utils;
import cn.dralalio.tujing.view.IosAlertDialog;
import cn.dralalio.tujing.view.TitleBarView;

import com.kaola.qrcodescanner.qrcode.QrCodeActivity;
import com.tourjing.huangmei.R;

import java.util.List;

public class CdkeyActivity extends BaseActivity {
    /**
     * Identifies the scan result in onActivityResult; results for any other request code fall
     * through the switch untouched.
     */
    private static final int SCANNING_REQUEST_CODE = 0x0101;
    private EditText etCdkey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cdkey);
        TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setBtnLeft(R.drawable.ic_back_selector);
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBarView.setTitleText("兑换中心");

        etCdkey = (EditText) findViewById(R.id.et_cdkey);
    }

    public void scan(View view) {
        Intent intent = new Intent(this, QrCodeActivity.class);
        // CLEAR_TOP makes an existing QrCodeActivity in the task come forward, clearing activities
        // above it, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent,
                SCANNING_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNING_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The scanned text is used unchanged as the code.
                    String url = data.getStringExtra("url");
                    etCdkey.setText(url);
                    // null is passed because useCdkey never reads its View argument.
                    useCdkey(null);
                }
                break;
        }
    }

    public void useCdkey(View view) {
        final String cdkey = etCdkey.getText().toString();
        // Only an empty field is stopped here; any other text, including spaces, goes on to the
        // server check.
        if (TextUtils.isEmpty(cdkey)) {
            showShortToast("请填写兑换码");
            return;
        }
        Utils.getExecutor().execute(new CheckCdkeyRunnable(cdkey, new CheckCdkeyRunnable.CheckCdkeyResultListener() {
            @Override
            public void success(List<Poi> pois) {
                if (pois != null && !pois.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("包含以下景区\n");
                    for (Poi poi : pois) {
                        sb.append(poi.getPoiName()).append("\n");
                    }
                    // Removes the newline after the last name, e.g. the header, "A\n" and "B\n"
                    // become a message ending in "B".
                    sb.deleteCharAt(sb.length() - 1);
                    new IosAlertDialog(context).builder().setTitle("确定使用兑换码么").
                            setMsg(sb.toString()).
                            setCancelable(true).
                            setPositiveButton("兑换", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Redemption is a separate request, started only from the
                                    // dialog's positive button after the check has listed the
                                    // places.
                                    Utils.getExecutor().execute(new UseCdkeyRunnable(cdkey, new UseCdkeyRunnable.UseCdkeyResultListener() {
                                        @Override
                                        public void success() {
                                            showShortToast("兑换成功");
                                            // Runs once redemption succeeds, with null as the
                                            // listener argument, so nothing on this screen reacts
                                            // to its outcome.
                                            Utils.getExecutor().execute(new GetOrderRunnable(LoggingService.getUserId(), null));
                                        }

                                        @Override
                                        public void error(String errCode, String errMsg) {
                                            showShortToast(errMsg);
                                        }
                                    }));
                                }
                            }).setNegativeButton("取消", null).show();
                } else {
                    // Reached when the check succeeds but returns a null or empty place list.
                    showShortToast("此兑换码无法兑换景区语音");
                }
            }

            @Override
            public void error(String errCode, String errMsg) {
                // Shows the message that CheckCdkeyRunnable reports; no dialog is opened.
                showShortToast(errMsg);
            }
        }));
    }
}
