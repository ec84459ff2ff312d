// Stand-in for the iFlytek speech SDK (not served here): SDK set-up; the app id is accepted.
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

public class SpeechUtility {
    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        Log.d("SpeechUtility", "createUtility " + params);
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }
}
