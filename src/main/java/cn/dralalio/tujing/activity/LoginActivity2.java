/*
 * Runs the phone-number and SMS-code login screen. Tapping the resend button checks the phone
 * number, starts a one-second countdown through the handler and posts a code request in an
 * AsyncTask. Tapping login checks the code and then the phone number, posts both, and on success
 * stores the returned user in LoggingService. It then runs GetOrderRunnable for that user before
 * leaving the screen. mPhone and mVerifyCode are filled only by the validation methods, which the
 * background tasks depend on. The SMS observer and the code-fill callback are registered in
 * onCreate and removed in onDestroy.
 */
package cn.dralalio.tujing.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dralalio.tujing.base.ActivityManager;
import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.bean.User;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.pay.alipay.GetOrderInfoListen;
import cn.dralalio.tujing.pay.alipay.GetOrderRunnable;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.JsonUtil;
import cn.dralalio.tujing.util.PermissionsChecker;
import cn.dralalio.tujing.util.Utils;
import cn.dralalio.tujing.verifycode.SmsObserver;
import cn.dralalio.tujing.verifycode.VerifyCodeCallBack;
import cn.dralalio.tujing.verifycode.VerifyCodeCallBackSet;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Response;
import com.tourjing.huangmei.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * @Description: 登录注册
 */
public class LoginActivity2 extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "LoginActivity2";

    private EditText phone, verifyCode;
    private Button mBtnResend, login, home;

    /**
     * Only validatePhone and validateVerifyCode assign these, and the background requests read
     * them, so validation must run before each request is queued.
     */
    private String mPhone, mVerifyCode;
    /**
     * Counts down the seconds left before the resend button is enabled again. Its resting value of
     * 60 is restored at the end of every countdown.
     */
    private int mReSendTime = 60;
    /**
     * Holds the server's errMsg, written on the worker thread in requestSecurityCode and read in
     * onPostExecute. The login task never touches it.
     */
    private String errorMsg = null;
    private SmsObserver smsObserver;

    // 通过handler令按钮60秒后可再点击获取验证码
    Handler handler = new Handler() {

        // Each message lowers the counter by one and posts the next message one second later. From
        // 60, the first tick shows "重发(59)", and the tick that finds 1 resets to 60 and re-enables
        // the button. That makes 59 decrementing ticks, so the button comes back about 59 seconds
        // after the click.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mReSendTime > 1) {
                mReSendTime--;
                mBtnResend.setEnabled(false);
                mBtnResend.setText("重发(" + mReSendTime + ")");
                // The self-posting chain is what keeps the countdown going; a tick that does not
                // re-post ends it.
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                mReSendTime = 60;
                mBtnResend.setEnabled(true);
                mBtnResend.setText("重新发送");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        initView();
        showBackBtn();
        setTitle("登陆");
        Intent intent = getIntent();
        // With the "just_finish" extra, the home button is hidden, and after a successful login
        // the screen only closes without opening Home2Activity.
        if(intent != null && TextUtils.equals(intent.getStringExtra("login_success_action"), "just_finish")) {
            home.setVisibility(View.GONE);
        }
        // 短信验证码自动填入
        VerifyCodeCallBackSet.getInstance().setVerifyCodeCallBack(new VerifyCodeCallBack() {
            @Override
            public void getVerifyCode(String code) {
                verifyCode.setText(code);
            }
        });
        smsObserver = new SmsObserver(new Handler());
        // Passing true also reports changes to URIs beneath the inbox URI. The observer is
        // unregistered in onDestroy.
        getContentResolver().registerContentObserver(Uri.parse("content://sms/inbox"), true, smsObserver);
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(smsObserver);
        VerifyCodeCallBackSet.getInstance().removeCallBack();
        super.onDestroy();
    }

    private void initView() {
        phone = (EditText) findViewById(R.id.reg_phone_et_phone1);
        verifyCode = (EditText) findViewById(R.id.reg_verify_et_verifycode1);
        mBtnResend = (Button) findViewById(R.id.reg_verify_btn_resend1);
        mBtnResend.setText("获取验证码");
        login = (Button) findViewById(R.id.login);
        home = (Button) findViewById(R.id.home);
        login.setOnClickListener(this);
        home.setOnClickListener(this);
        mBtnResend.setOnClickListener(this);
        TextView loginByPhoneOrPw = (TextView) findViewById(R.id.login_by_phone_pw);
        loginByPhoneOrPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity2.this, LoginActivity.class);
                // Forwards the same after-login behaviour to LoginActivity, so the password login
                // also closes without going home when the caller asked for that.
                if(getIntent() != null && "just_finish".equals(getIntent().getStringExtra("login_success_action"))) {
                    intent.putExtra("login_success_action", "just_finish");
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // isNeedCheck comes from BaseActivity; while it is set, the location permission is checked
        // on every resume.
        if (isNeedCheck) {
            checkPermissions(PermissionsChecker.LOC_PERMISSION);
        }
    }

    /**
     * 请求注册验证码
     */
    public void requestSecurityCode() {
        if (validatePhone()) {
            // 请求验证码
            handler.sendEmptyMessage(0);
            putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog("正在验证手机号,请稍后...");
                }
                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        HashMap<String, Object> paramsMap = new HashMap<>();
                        paramsMap.put("packageName", Utils.getPackageName(LoginActivity2.this));
                        paramsMap.put("phoneNum", mPhone);
                        // The request sends the number under "phoneNum" with action
                        // "login_register". The login request uses "phone" instead.
                        paramsMap.put("action", "login_register");
                        Response response = HttpUtil.postHttpResult(LoginActivity2.this, HttpUtil.GET_CODE, paramsMap);
                        // Only a successful response with a body is parsed. An unsuccessful one
                        // has its body closed, and a null response falls through to false.
                        if (response != null && response.isSuccessful() && response.body() != null) {
                            InputStream is = response.body().byteStream();
                            String content = Utils.inputStream2String(is);
                            is.close();
                            JSONObject result = JsonUtil.parseObject(content);
                            if (result != null) {
                                String errCode = JsonUtil.getString(result, "errCode");
                                errorMsg = JsonUtil.getString(result, "errMsg");
                                if ("SUCCESS".equals(errCode)) {
                                    // This toast goes out from the worker thread. onPostExecute
                                    // then adds a second "请求成功" toast.
                                    Utils.showToast(Utils.getContext(), "验证码已发送", Toast.LENGTH_LONG);
                                    return true;
                                } else {
                                    FYLog.w(TAG, "获取注册验证码失败：" + content);
                                    Utils.showToast(Utils.getContext(), "获取验证码失败，请稍后重试", Toast.LENGTH_LONG);
                                }
                            }
                        } else if (response != null && response.body() != null) {
                            response.body().close();
                        }
                    } catch (Exception e) {
                        // Any exception is logged and ends in the false return, which shows
                        // errorMsg or the generic message.
                        FYLog.e(TAG, e);
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    dismissProgressDialog();
                    if (result) {
                        showShortToast("请求成功");
                    } else {
                        // An empty or missing server errMsg is replaced with a generic retry
                        // message before it is shown.
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "请求失败，请稍后再试";
                        }
                        showShortToast(errorMsg);
                    }
                }
            });
        }
    }

    /**
     * 登录
     */
    private void login() {
        // The code is checked first; because && short-circuits, only the first failing check shows
        // its toast. A failing code check also skips validatePhone, so mPhone is not refreshed.
        if (validateVerifyCode() && validatePhone()) {
            // 注册获取数据
            putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog("正在登录,请稍后...");
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        HashMap<String, Object> paramsMap = new HashMap<>();
                        paramsMap.put("packageName", Utils.getPackageName(LoginActivity2.this));
                        paramsMap.put("phone", mPhone);
                        paramsMap.put("verifyCode", mVerifyCode);
                        // The request uses the context field from BaseActivity rather than
                        // LoginActivity2.this, which the code request uses.
                        Response response = HttpUtil.postHttpResult(context, HttpUtil.LOGIN_REG, paramsMap);
                        if (response != null && response.isSuccessful() && response.body() != null) {
                            InputStream is = response.body().byteStream();
                            String content = Utils.inputStream2String(is);
                            is.close();
                            JSONObject result = JsonUtil.parseObject(content);
                            if (result != null) {
                                String errCode = JsonUtil.getString(result, "errCode");
                                if ("SUCCESS".equals(errCode)) {
                                    // The user object sits under the "result" key. Once stored in
                                    // LoggingService, its id is read back in onPostExecute for the
                                    // order fetch.
                                    JSONObject userObj = result.getJSONObject("result");
                                    User user = JsonUtil.getUser(userObj);
                                    LoggingService.setUser(user);
                                    return true;
                                } else if ("WRONG_VERIFY_CODE".equals(errCode)) {
                                    Utils.showToast(LoginActivity2.this, "验证码错误，请检查后重试", Toast.LENGTH_LONG);
                                } else {
                                    FYLog.w(TAG, "登录失败：" + content);
                                    Utils.showToast(LoginActivity2.this, "登录失败，请稍后再试", Toast.LENGTH_LONG);
                                }
                            }
                        } else if (response != null && response.body() != null) {
                            response.body().close();
                        }
                    } catch (Exception e) {
                        FYLog.e(TAG, e);
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // On success the progress dialog stays up until the order fetch calls back. On
                    // failure it is dismissed at once.
                    if (result) {
                        // Navigation waits for GetOrderRunnable, which runs on the shared
                        // executor; the returned orderInfos list is not used here.
                        Utils.getExecutor().execute(new GetOrderRunnable(LoggingService.getUserId(), new GetOrderInfoListen() {
                            @Override
                            public void getResult(List orderInfos) {
                                dismissProgressDialog();

                                //登录成功后跳转地址
                                if(getIntent() == null || !"just_finish".equals(getIntent().getStringExtra("login_success_action"))) {
                                    Intent intent = new Intent(LoginActivity2.this, Home2Activity.class);
                                    startActivity(intent);
                                }
                                //finish掉登录界面
                                ActivityManager.getInstance().finishActivity(LoginActivity2.this);
                                showShortToast("登录成功");
                            }
                        }));
                    } else {
                        dismissProgressDialog();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_verify_btn_resend1:
                requestSecurityCode();
                break;
            case R.id.login:
                login();
                break;
            case R.id.home:
                // Skips login: it opens Home2Activity and finishes this screen through
                // ActivityManager.
                startActivity(Home2Activity.class);
                ActivityManager.getInstance().finishActivity(this);
                break;
            default:
                break;
        }
    }

    private boolean validatePhone() {
        mPhone = phone.getText().toString().trim();
        // matches() needs the whole trimmed text to fit: either exactly 11 digits, or "+" followed
        // by three or more digits. "12345678901" and "+861" pass; a 10-digit string fails.
        boolean result = Pattern.compile("(\\d{11})|(\\+\\d{3,})").matcher(mPhone).matches();
        if (!result) {
            showShortToast("手机号码不合法");
            return false;
        }
        return true;
    }

    public boolean validateVerifyCode() {
        // The text is trimmed first, so a field holding only spaces counts as empty and gets focus
        // back.
        if (isNull(verifyCode)) {
            showShortToast("请输入验证码");
            verifyCode.requestFocus();
            return false;
        }
        mVerifyCode = verifyCode.getText().toString().trim();
        return true;
    }

    protected boolean isNull(EditText editText) {
        String str = editText.getText().toString().trim();
        // toString never returns null, so this is true exactly when the trimmed text is empty.
        return !(str != null && str.length() > 0);
    }

}
