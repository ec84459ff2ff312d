/*
 * Runs a home screen whose microphone button drives a bound speech service: pressing starts
 * recognition, releasing stops it, and the service's callbacks switch between a full-screen speech
 * dialog and a progress dialog before speaking a reply or opening the AI screen with the
 * recognized text. The service is bound in onResume and unbound in onPause, and the touch handler
 * does nothing until the first connection has stored the binder. The other buttons open settings,
 * messages, navigation, AI and VR lists, or a QR scanner. The scanner returns a URL that is parsed
 * for a poiId, which is then fetched and shown on a detail screen.
 */
package cn.dralalio.tujing.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.dralalio.tujing.activity.setting.Setting2Activity;
import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.model.common.CommonResult;
import cn.dralalio.tujing.service.TuringService;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.PermissionsChecker;
import cn.dralalio.tujing.util.Utils;
import cn.dralalio.tujing.view.HomeTitleBarView;

import com.iflytek.cloud.ErrorCode;
import com.kaola.qrcodescanner.qrcode.QrCodeActivity;
import com.tourjing.huangmei.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Home2Activity extends BaseActivity {

    private HomeTitleBarView titleBar;
    /**
     * Intent for the speech service, built once in initTuring and reused by every bindService call
     * in onResume.
     */
    private Intent turingService;
    /**
     * Binder handed over on connection; it stays null until the first onServiceConnected, which is
     * what the microphone touch handler checks before doing anything.
     */
    private TuringService.TuringServiceBinder turingServiceBinder;
    private ServiceConnection turingServiceConn;
    /**
     * Created on the first recognition start and reused after that; dismissSpeechDialog tolerates
     * it still being null.
     */
    private Dialog speechDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home2);

        titleBar = (HomeTitleBarView) findViewById(R.id.title_bar);
        titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(Setting2Activity.class);
            }
        });
        titleBar.setBtnRightOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MsgActivity.class);
            }
        });

        // initTuring has to run after setContentView because it looks up the microphone button in
        // the inflated layout.
        initTuring();
    }

    private void initTuring() {
        turingService = new Intent(this, TuringService.class);
        // Kept in a field because the same connection instance must be passed to unbindService in
        // onPause.
        turingServiceConn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                turingServiceBinder = (TuringService.TuringServiceBinder)binder;
                // A fresh listener is set on every connect, so each rebind after onResume points
                // the service's callbacks at this activity again.
                turingServiceBinder.setTuringListener(new TuringService.TuringListener() {
                    @Override
                    public void onEndOfSpeech() {
                        // End of speech replaces the speech dialog with a progress dialog that
                        // stays up until a result, error or reply callback dismisses it.
                        dismissSpeechDialog();
                        showProgressDialog("小蜂正在思考");
                    }

                    @Override
                    public void onRecognizeError(int errorCode) {
                        dismissSpeechDialog();
                        dismissProgressDialog();
                        String result;
                        // Maps the service's error code to a spoken reply; codes 1 and 2 also show
                        // a long toast about the network, and any code not listed gets the generic
                        // message.
                        switch (errorCode) {
                        case 1:
                            Utils.showToast(Home2Activity.this, "网络状况差，请检查网络连接", Toast.LENGTH_LONG);
                            result = "这会儿网不大好";
                            break;
                        case 2:
                            Utils.showToast(Home2Activity.this, "请检查网络连接", Toast.LENGTH_LONG);
                            result = "网络不通啊";
                            break;
                        case 3:
                            result = "听不到你说的话，可能录音设备出了问题";
                            break;
                        case 4:
                            result = "我这会儿脑回路不通，想破头都没有理解你的意思";
                            break;
                        case 5:
                            result = "出了点小错误，请再试试";
                            break;
                        case 6:
                            result = "哎呀，没听明白你说了什么";
                            break;
                        case 7:
                            result = "没有识别结果";
                            break;
                        case 8:
                            result = "抱歉，没听懂你的意思";
                            break;
                        case 9:
                            result = "哼，你都不给我录音的权限，我还怎么倾听你的心声";
                            break;
                        // The speech SDK's no-data error constant is matched alongside the small
                        // numeric codes.
                        case ErrorCode.MSP_ERROR_NO_DATA:
                            result = "抱歉，我没有听清楚。";
                            break;
                        default:
                            result = "出了点小错误。";
                        }

                        // The message is spoken, not displayed, through the same binder that
                        // reported the error.
                        turingServiceBinder.startTTS(result);
                    }

                    @Override
                    public void onRecognizeResult(String text) {
                        dismissSpeechDialog();
                        dismissProgressDialog();
                        // Recognized text is not spoken here; it goes under KEY_RESULT to the AI
                        // screen instead.
                        Intent intent = new Intent(context, AIActivity.class);
                        intent.putExtra("KEY_RESULT", text);
                        startActivity(intent);
                    }

                    @Override
                    public void onTuringSuccess(String text) {
                        dismissSpeechDialog();
                        dismissProgressDialog();
                        turingServiceBinder.startTTS(text);
                    }

                    @Override
                    public void onTuringFail(String errorCode) {
                        dismissSpeechDialog();
                        dismissProgressDialog();
                        turingServiceBinder.startTTS("脑回路不通，无法思考");
                    }

                    @Override
                    public void onRecognizeStart() {
                        showSpeechDialog();
                    }

                    @Override
                    public void onTourjingSuccess(String keyword, List<Poi> pois) {

                    }

                    @Override
                    public void onTourjingError(String keyword) {

                    }
                });
            }
        };

        ImageButton btnMic = (ImageButton) findViewById(R.id.btn_mic);
        btnMic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // True is returned only for down and up, which keeps the gesture on this listener;
                // other actions such as moves, and every touch before the service binds, return
                // false.
                boolean retVal = false;
                if (turingServiceBinder != null) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        showProgressDialog("正在准备，请稍后");
                        // Every press calls cancleAll and then startRecognize, in that order,
                        // including presses that arrive while an earlier reply is still in
                        // progress.
                        turingServiceBinder.cancleAll();
                        turingServiceBinder.startRecognize();
                        retVal = true;
                    } else if (action == MotionEvent.ACTION_UP) {
                        // Release stops recognition only while the service still reports
                        // listening; if recognition already ended on its own, the release is
                        // simply consumed.
                        if (turingServiceBinder.isListening()) {
                            turingServiceBinder.stopRecognize();
                        }
                        retVal = true;
                    }
                }
                return retVal;
            }
        });
    }

    public void onNavClicked(View view) {
        startActivity(NavListActivity.class);
    }

    /**
     * AI管家
     */
    public void onAiServiceClicked(View view) {
        startActivity(AIActivity.class);
    }

    /**
     * VR实时监控
     */
    public void onVrSSClicked(View view) {
        startActivity(VrListActivity.class);
    }

    /**
     * 扫二维码
     */
    private static final int REQUEST_CODE_QR = 233;

    public void onARTourist(View view) {
        Intent intent = new Intent(this, QrCodeActivity.class);
        // CLEAR_TOP reuses a scanner already in the task and closes the activities above it,
        // instead of stacking a second scanner.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_QR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        if (requestCode == REQUEST_CODE_QR) {
            if (resultCode == Activity.RESULT_OK) {
                // The scanner hands back the decoded text under the url extra.
                String url = data.getStringExtra("url");
                // Only text containing poiId= is parsed; anything else, a null url included, gets
                // the invalid-code toast.
                if (StringUtils.contains(url, "poiId=")) {
                    try {
                        URL urlObj = new URL(url);
                        String query = urlObj.getQuery();
                        // When getQuery is blank, for example because poiId= appears only in the
                        // path, nothing further happens and no toast is shown.
                        if (StringUtils.isNotBlank(query)) {
                            // Takes the text after the first poiId= up to the next & or the end;
                            // for example, the query a=1&poiId=42&b=2 gives 42, and poiId=42 on
                            // its own also gives 42.
                            String poiId = StringUtils.substringBefore(
                                    StringUtils.substringAfter(query, "poiId="),
                                    "&");
                            if (StringUtils.isNotBlank(poiId)) {
                                // Long.valueOf throws NumberFormatException for an id such as 42x,
                                // and the catch below turns that into the invalid-code toast.
                                HttpUtil.getPoi(Long.valueOf(poiId),
                                        new HttpUtil.CommonResultCallback<Poi>() {
                                            @Override
                                            public void onSuccess(
                                                    CommonResult<Poi> results) {
                                                Poi poi = results.getResult();
                                                // A successful call can still carry no point, which
                                                // produces a not-found toast instead of opening the
                                                // detail screen.
                                                if (poi == null) {
                                                    showShortToast("没有查询到此二维码的景点信息");
                                                } else {
                                                    Intent intent = new Intent(
                                                            context,
                                                            DetailActivity.class);
                                                    intent.putExtra("poi_extra",
                                                            poi);
                                                    // continuePlayMp3 is put as the String "false", not
                                                    // as a boolean extra.
                                                    intent.putExtra(
                                                            "continuePlayMp3",
                                                            "false");
                                                    context.startActivity(
                                                            intent);
                                                }
                                            }
                                        });
                            } else {
                                showShortToast("二维码不正确");
                            }
                        }
                    } catch (MalformedURLException e) {
                        // A malformed URL is only logged, so unlike the other failure paths the
                        // user sees no message.
                        FYLog.e("解析二维码出错", e);
                    } catch (NumberFormatException e) {
                        showShortToast("二维码不正确");
                    }
                } else {
                    showShortToast("二维码不正确");
                }
            }
        }
        // Passed on to the superclass for every request code, the QR one included.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the inherited isNeedCheck flag is set, location permissions are checked every time
        // the screen resumes.
        if (isNeedCheck) {
            checkPermissions(PermissionsChecker.LOC_PERMISSION);
        }
        // Binding on every resume pairs with the unbind in onPause; BIND_AUTO_CREATE creates the
        // service if it is not already running.
        bindService(turingService, turingServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        try {
            // unbindService throws IllegalArgumentException for a connection that is not
            // registered, so the catch logs that case instead of letting the pause fail.
            unbindService(turingServiceConn);
        } catch (Exception e) {
            FYLog.e(Home2Activity.class.getSimpleName(), e);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        turingService = null;
        turingServiceConn = null;
        turingServiceBinder = null;
    }

    private void showSpeechDialog() {
        // Built once with the full-screen style and a MATCH_PARENT window so the speech layout
        // fills the screen; later calls only show it again.
        if (speechDialog == null) {
            speechDialog = new Dialog(context, R.style.fullScreenDialog);
            View speechDiglogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_speech, null);
            Window window = speechDialog.getWindow();
            speechDialog.setContentView(speechDiglogLayout);
            //将属性设置给窗体  
            if (window != null) {
                window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
        }

        speechDialog.show();
    }

    private void dismissSpeechDialog() {
        // The dialog is created only when recognition starts, so null means there is nothing to
        // dismiss.
        if (speechDialog != null) {
            speechDialog.dismiss();
        }
    }

}
