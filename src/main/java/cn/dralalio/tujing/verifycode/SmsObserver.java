/*
 * Watches for SMS changes and, when the process holds the SMS permissions, reads one row from the
 * inbox. If that message body contains the app name string, it pulls out a five-digit code and
 * hands it to whatever callback is currently registered in the VerifyCodeCallBackSet singleton.
 * Every failure, including an empty inbox, is caught and logged, and the cursor is always closed
 * in finally. The observer holds no state of its own, so registering it with a content resolver
 * and registering the callback are separate steps.
 */
package cn.dralalio.tujing.verifycode;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.PermissionsChecker;
import cn.dralalio.tujing.util.Utils;

import com.tourjing.huangmei.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsObserver extends ContentObserver {

    public static final String TAG = "SmsObserver";

    public SmsObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        //当短信发生变化时触发
        Cursor cur = null;
        try {
            // Without the permission the query would throw, so the method returns early; finally
            // still runs and super.onChange is skipped.
            if (PermissionsChecker.lacksPermissions(Utils.getContext(), PermissionsChecker.SMS_PERMISSION)) {
                return;
            }
            StringBuilder smsBody = new StringBuilder();
            Uri mBaseUri = Uri.parse("content://sms/inbox");
            cur = Utils.getContext().getContentResolver().query(mBaseUri,
                    null, null, null, null);
            if (null == cur) {
                return;
            }
            // Moves to the first row in the provider's default order. If the inbox is empty,
            // getString below throws and the catch logs it.
            cur.moveToNext();
            smsBody.append("body=" + cur.getString(cur.getColumnIndex("body")));
            FYLog.d(TAG, "smsBody length:" + smsBody.length());
            // Only messages mentioning the app's own name are parsed, which keeps unrelated texts
            // from reaching the callback.
            if (null != smsBody && smsBody.toString().contains(Utils.getContext().getString(R.string.app_name))) {
                String smsCode = parseSmsBody(smsBody.toString());
                // With no callback registered, the parsed code is dropped.
                if (VerifyCodeCallBackSet.getInstance().getVerifyCodeCallBack() != null) {
                    FYLog.d(TAG, "smsCode delivered");
                    VerifyCodeCallBackSet.getInstance().getVerifyCodeCallBack().getVerifyCode(smsCode);
                }
            }
        } catch (Exception ex) {
            FYLog.e(TAG, ex);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        super.onChange(selfChange);
    }

    private String parseSmsBody(String smsBody) {
        // Matches exactly five digits. Longer runs are cut at five, so "123456" yields "12345".
        String regex = new String("(\\d{5})");    //取出指定位数的验证码
        String smsCode = "";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(smsBody);
        // The loop keeps the last match, so "12345 then 67890" yields "67890". With no match, the
        // empty string is returned and still delivered.
        while (matcher.find()) {
            smsCode = matcher.group(0);
        }
        FYLog.w(TAG, "smsCode found = " + !smsCode.isEmpty());

        return smsCode;
    }
}
