/*
 * Resets a password with a phone verification code in two steps: onGetCode asks the server to send
 * a code, then onSubmit sends the phone, the code and the new password. Both handlers check input
 * locally and, only when it passes, hand a parameter map to post. post runs the request in a task
 * owned by BaseActivity: it shows a progress dialog, posts in the background, reads errCode and
 * errMsg from the JSON reply, and toasts either the given success text or the server's message.
 * Only the reset request closes the screen on success.
 */
package cn.dralalio.tujing.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.JsonUtil;
import cn.dralalio.tujing.util.Utils;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Response;
import com.tourjing.huangmei.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 通过手机验证码重置密码
 */
public class FindPwdPhoneActivity extends BaseActivity {

    public static final String TAG = "FindPwdPhoneActivity";

    /**
     * Bound once in onCreate; the handlers read them without null checks.
     */
    private EditText phone, verifyCode, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd_phone);
        showBackBtn();
        setTitle("找回密码");
        phone = (EditText) findViewById(R.id.find_et_phone);
        verifyCode = (EditText) findViewById(R.id.find_et_code);
        password = (EditText) findViewById(R.id.find_et_pwd);
    }

    public void onGetCode(View view) {
        String mPhone = phone.getText().toString().trim();
        // Accepts exactly eleven digits, or a plus sign followed by three or more digits. A
        // ten-digit entry fails both branches, and so does text with inner spaces, since only the
        // ends are trimmed.
        if (!Pattern.compile("(\\d{11})|(\\+\\d{3,})").matcher(mPhone).matches()) {
            showShortToast("手机号码不合法");
            return;
        }
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("packageName", Utils.getPackageName(this));
        paramsMap.put("phoneNum", mPhone);
        paramsMap.put("action", "reset_pw");
        // finishOnSuccess is false, so the screen stays open while the user types the received
        // code.
        post(HttpUtil.GET_CODE, paramsMap, "验证码已发送", false);
    }

    public void onSubmit(View view) {
        String mPhone = phone.getText().toString().trim();
        String mCode = verifyCode.getText().toString().trim();
        String mPassword = password.getText().toString().trim();
        if (!Pattern.compile("(\\d{11})|(\\+\\d{3,})").matcher(mPhone).matches()) {
            showShortToast("手机号码不合法");
        } else if (TextUtils.isEmpty(mCode)) {
            showShortToast("请输入验证码");
        } else if (mPassword.length() < 4 || mPassword.length() > 16) {
            showShortToast("密码长度应为4到16位");
        } else {
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("phoneNum", mPhone);
            paramsMap.put("verifyCode", mCode);
            paramsMap.put("password", mPassword);
            // On success the screen closes and returns to whatever started it.
            post(HttpUtil.RESET_PW, paramsMap, "密码已重置，请登录", true);
        }
    }

    /**
     * 提交请求，成功时提示 okMsg，失败时提示服务器返回的 errMsg
     */
    private void post(final String url, final HashMap<String, Object> paramsMap, final String okMsg, final boolean finishOnSuccess) {
        // Registered through putAsyncTask, so the task is cancelled if the activity is destroyed;
        // a cancelled AsyncTask skips onPostExecute, so no toast or finish reaches a dead screen.
        putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask makes the background
            // write visible to the main-thread callback.
            private String errorMsg;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog("请稍后...");
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Response response = HttpUtil.postHttpResult(FindPwdPhoneActivity.this, url, paramsMap);
                    // A missing response, a non-2xx status or a missing body falls through to
                    // return false, with errorMsg still null.
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        InputStream is = response.body().byteStream();
                        String content = Utils.inputStream2String(is);
                        is.close();
                        JSONObject result = JsonUtil.parseObject(content);
                        if (result != null) {
                            errorMsg = JsonUtil.getString(result, "errMsg");
                            // Success needs errCode to be exactly SUCCESS; errMsg is kept either
                            // way but is shown only on failure.
                            return "SUCCESS".equals(JsonUtil.getString(result, "errCode"));
                        }
                    }
                } catch (Exception e) {
                    // Network, read and parse errors are logged and reported as a failure.
                    FYLog.e(TAG, e);
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                dismissProgressDialog();
                if (result) {
                    showShortToast(okMsg);
                    if (finishOnSuccess) {
                        finish();
                    }
                } else {
                    // A null or empty server message, as after a timeout, falls back to the
                    // generic retry text.
                    showShortToast(TextUtils.isEmpty(errorMsg) ? "请求失败，请稍后再试" : errorMsg);
                }
            }
        });
    }
}
