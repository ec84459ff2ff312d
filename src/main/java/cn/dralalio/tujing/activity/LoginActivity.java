/*
 * Login screen that checks the account and password locally, then posts them to the login endpoint
 * on a background task. validateAccount and validatePwd store the trimmed inputs in mAccount and
 * mPassword, which doInBackground then sends as "phoneNum" and "password". On an "errCode" of
 * "SUCCESS", the returned user is stored in LoggingService. Then a GetOrderRunnable runs for that
 * user id, and its listener closes the dialog and navigates. The "login_success_action" extra
 * "just_finish" hides the home button and, after login, skips opening HomeActivity, so the
 * caller's screen resumes.
 */
package cn.dralalio.tujing.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import cn.dralalio.tujing.util.Utils;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Response;
import com.tourjing.huangmei.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements
View.OnClickListener{

	public static final String TAG="LoginActivity";

	private EditText mEtAccount;

	private EditText mEtPwd;
	
	private Button mBtnLogin;
	
	private Button mBtnHome;

	private ImageButton clearBtn;//清空密码框
	
	/**
	 * Null until validateAccount succeeds; the background task reads it.
	 */
	private String mAccount;

	private String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loging);
		initViews();	
		Intent mIntent = getIntent();
		if (mIntent!=null) {
			// With "just_finish" the user can only log in or go back, because the home shortcut is
			// hidden.
			if (TextUtils.equals(mIntent.getStringExtra("login_success_action"),"just_finish")) {
				mBtnHome.setVisibility(View.GONE);
			}
		}
		initEvents();
	}
	
	protected void initViews() {
		mEtAccount=(EditText) findViewById(R.id.login_et_account);
		mEtPwd=(EditText) findViewById(R.id.login_et_pwd);
		mBtnLogin=(Button) findViewById(R.id.login);
		mBtnHome=(Button) findViewById(R.id.home);	
		clearBtn = (ImageButton) findViewById(R.id.ib_clear_input);
		
	}

	protected void initEvents() {
		mBtnLogin.setOnClickListener(this);
		mBtnHome.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			login();
			break;
		case R.id.ib_clear_input:
			mEtPwd.setText("");
			break;
		// Opens HomeActivity and finishes both this screen and any LoginActivity2 instance.
		case R.id.home:
			startActivity(HomeActivity.class);
	        ActivityManager.getInstance().finishActivity(this);
	        ActivityManager.getInstance().finishActivity(LoginActivity2.class);
			break;
		case R.id.login_htv_forgotpassword:
			startActivity(FindPwdPhoneActivity.class);
			break;
		default:
			break;
		}
	}
	private boolean matchEmail(String str){
		String regex="\\w[\\w.-]*@[\\w.]+\\.\\w+";
		Pattern p=Pattern.compile(regex);
		Matcher m=p.matcher(str);
		return m.matches();
	}
	/**
	 * Requires the whole string to match, e.g. "13800000000" (11 digits) or "+861380" ("+" then
	 * three or more digits); "1380000000" (10 digits) fails.
	 */
	private boolean matchPhone(String str){
		String regex="(\\d{11})|(\\+\\d{3,})";//大陆手机号11位  国际号码以+打头
		Pattern p=Pattern.compile(regex);
		Matcher m=p.matcher(str);
		return m.matches();
	}
	/**
	 * Accepts 7 to 9 digits only, e.g. "12345678"; a 10-digit number passes none of the three
	 * checks and is rejected.
	 */
	private boolean matchMoMo(String str){
		String regex="\\d{7,9}";//大陆境内陌陌为7~9位
		Pattern p=Pattern.compile(regex);
		Matcher m=p.matcher(str);
		return m.matches();
	}
	
	/**
	 * Trims first, so input of only spaces counts as empty.
	 */
	private boolean isNull(EditText editText){
		String inputStr=editText.getText().toString().trim();
		if(inputStr == null || inputStr.length() <= 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Tries phone, then email, then MoMo, and the first match is stored in mAccount. Each failure
	 * shows one toast and moves focus back to the account field.
	 */
	private boolean validateAccount(){
		mAccount = null;
		if (isNull(mEtAccount)) {
			showShortToast("请输入账号");
			mEtAccount.requestFocus();
			return false;
		}else {
			String account = mEtAccount.getText().toString().trim();
			if (matchPhone(account)) {
				if(account.length()<3){
					showShortToast("账号格式不正确");
					mEtAccount.requestFocus();
					return false;
				}
				String regex="(\\d{3,})|(\\+\\d{3,})";//至少3位数字  或以+打头
				Pattern p=Pattern.compile(regex);
				Matcher m=p.matcher(account);
				if(m.matches()){
					mAccount = account;
					return true;
				}
			} 
			if (matchEmail(account)) { 
				mAccount = account;
				return true;
			} else if(matchMoMo(account)){
				mAccount =  account;
				return true;
			}else{
				showShortToast("账号格式不正确");
				mEtAccount.requestFocus();
				return false;
			}
			

		}
	}

	/**
	 * Length is counted after trimming and must be 4 to 16. For example, " abc " becomes "abc" (3)
	 * and is rejected.
	 */
	private boolean validatePwd(){
		mPassword = null;
		String password = mEtPwd.getText().toString().trim();
		if (password.length()<4) {
			showShortToast("密码不能小于4位");
			mEtPwd.requestFocus();
			return false;
		}
		if (password.length()>16) {
			showShortToast("密码不能大于16位");
			mEtPwd.requestFocus();
			return false;
		}
		mPassword=password;
		return true;
	}

	/**
	 * 登录
	 */
	private void login() {
		boolean currentValidated = validateAccount();
		// The && short-circuits, so the password is checked only after the account passes, and the
		// user sees one error at a time.
		currentValidated = currentValidated && validatePwd();
		if(!currentValidated){
			return;
		}
		
		// Handed to BaseActivity.putAsyncTask; onPreExecute shows the dialog before the request
		// starts.
		LoginActivity.this.putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgressDialog("正在登录,请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					String url = HttpUtil.LOGIN;
					HashMap<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("phoneNum", mAccount);
					paramsMap.put("password", mPassword);
					Response response = HttpUtil.postHttpResult(context, url, paramsMap );

					// Only a successful response with a body is parsed. Otherwise the body is
					// closed, if present, to release the connection, and false is returned.
					if (response != null && response.isSuccessful() && response.body() != null){
						InputStream is = response.body().byteStream();
						String result = Utils.inputStream2String(is);
						is.close();
						JSONObject jsonObject = JsonUtil.parseObject(result);
						if (jsonObject != null) {
							String errCode = JsonUtil.getString(jsonObject, "errCode");
							// Both "PW_ERR" and "NO_SUCH_USER" show the same message, so the
							// screen does not reveal which one applied. Any other code is logged
							// with the full response text.
							if("SUCCESS".equals(errCode)){										
								JSONObject userJson = jsonObject.getJSONObject("result");
								User resultUser = JsonUtil.getUser(userJson);
								LoggingService.setUser(resultUser);
								return true;
							}else if("PW_ERR".equals(errCode)){
								Utils.showToast(LoginActivity.this, "手机号或密码错误", Toast.LENGTH_LONG);
								return false;
							}else if("NO_SUCH_USER".equals(errCode)){
								Utils.showToast(LoginActivity.this, "手机号或密码错误", Toast.LENGTH_LONG);
								return false;
							}else{
								FYLog.w(TAG, "登录失败：" + result);
								Utils.showToast(LoginActivity.this, "登录失败，请稍后再试", Toast.LENGTH_LONG);
								return false;
							}
							
						} else {							
							Utils.showToast(LoginActivity.this, "登录失败，请稍后再试", Toast.LENGTH_LONG);
							return false;
						}
					}
					else {						
						if (response != null && response.body() != null) {
							response.body().close();
						}
						Utils.showToast(LoginActivity.this, "登录失败，请稍后再试", Toast.LENGTH_LONG);
						return false;
					}
				} catch (Exception e) {
					FYLog.e(TAG,e);
					Utils.showToast(LoginActivity.this, "登录失败，请稍后再试", Toast.LENGTH_LONG);
				}
				// Reached only when an exception was caught above, since every other path returns
				// inside the try.
				return false;//发生异常
			}
			
			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				// On failure the dialog is closed here. On success it stays up until the order
				// listener runs, and the screen is finished only then.
				if (success) {
					// The navigation runs inside getResult, so it waits for the order request to
					// call back; the list passed in is not used here.
					Utils.getExecutor().execute(new GetOrderRunnable(LoggingService.getUserId(), new GetOrderInfoListen() {
						@Override
						public void getResult(List result) {
							dismissProgressDialog();
							// 成功登陆
							if (getIntent() == null
									|| !"just_finish".equals(getIntent().getStringExtra("login_success_action"))) {
								Intent intent = new Intent(LoginActivity.this, HomeActivity.class);// 需要跳转回首页
								startActivity(intent);
							}
							ActivityManager.getInstance().finishActivity(LoginActivity.this);
					        ActivityManager.getInstance().finishActivity(LoginActivity2.class);
							showShortToast("登录成功");
						}
					}));
				}else{
					dismissProgressDialog();
				}
			}
		});
	}
}
