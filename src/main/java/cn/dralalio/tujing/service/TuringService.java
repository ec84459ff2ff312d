/*
 * Runs a bound Android service that puts iFlytek speech recognition, iFlytek speech synthesis, a
 * TuringManager chat request and a TourjingManager place search behind one binder. onCreate builds
 * all four engines. A client then binds, passes a TuringListener through TuringServiceBinder, and
 * drives listening, speaking, chat and search through the binder's methods. Recognized text, chat
 * replies and search results all return through that one listener field, which each callback
 * checks for null first. Chat replies are matched to the latest request by a millisecond timestamp
 * shared between the service and its HTTP listener, so replies to replaced or cancelled requests
 * are dropped.
 */
package cn.dralalio.tujing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.JsonUtil;
import cn.dralalio.tujing.util.Utils;
import cn.dralalio.tujing.util.speech.JsonParser;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.turing.androidsdk.HttpRequestListener;
import com.turing.androidsdk.TuringManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TuringService extends Service {
    private static final String TAG = TuringService.class.getSimpleName();
    private SpeechSynthesizer mSpeechSynthesizer;
    private SpeechRecognizer speechRecognizer;
    private TuringManager turingManager;
    private long currentUniqueTuringId = -1;      //保存当前请求的UniqueID，用以保证异步回调的正确性
    /**
     * Set only through the binder. It stays null until a client calls setTuringListener, and until
     * then every callback skips its listener call.
     */
    private TuringListener listener;
    /**
     * Replaced on every requestTuring, and cancleAll restamps whichever instance is current, so
     * this always refers to the listener of the most recent request.
     */
    MyHttpConnectionListener myHttpConnectionListener = new MyHttpConnectionListener();
    private TourjingManager tourjingManager;

    public TuringService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化讯飞
        initSpeechRecognizer();
        //初始化图灵
        turingManager = new TuringManager(this, "YOUR_TURING_API_KEY", "YOUR_TURING_SECRET");// 初始化turingmanager
        // A listener is attached from the start; requestTuring attaches a fresh one for each
        // request.
        turingManager.setHttpRequestListener(myHttpConnectionListener);
        //初始化语音合成器
        initTTS();
        //初始化图经
        tourjingManager = new TourjingManager(this);
        // tourjingManagerListener is an instance field initialized during construction, so it is
        // already non-null when onCreate runs.
        tourjingManager.setTujingManagerListener(tourjingManagerListener);

    }

    /**
     * Creates the recognizer and sets its parameters once. A failed init is only logged and never
     * reaches the TuringListener. With the values below, listening gives up after 4 s of initial
     * silence, ends 1 s after the user stops talking, and caps input at 10 s.
     */
    private void initSpeechRecognizer() {
        speechRecognizer = SpeechRecognizer.createRecognizer(this, new InitListener() {
            @Override
            public void onInit(int code) {
                Log.d(TAG, "SpeechRecognizer init() code = " + code);
                if (code != ErrorCode.SUCCESS) {
                    FYLog.d("初始化失败，错误码：" + code);
                }
            }
        });
        // 清空参数
        speechRecognizer.setParameter(SpeechConstant.PARAMS, null);
        //设置返回结果格式
        speechRecognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        speechRecognizer.setParameter(SpeechConstant.VAD_BOS, "4000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        speechRecognizer.setParameter(SpeechConstant.VAD_EOS, "1000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        speechRecognizer.setParameter(SpeechConstant.ASR_PTT, "0");
        // 设置音频格式
        speechRecognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // 设置语音输入超时时间
        speechRecognizer.setParameter(SpeechConstant.SPEECH_TIMEOUT, "10000");
    }

    /**
     * Creates the synthesizer on the cloud engine. As with the recognizer, a failed init is only
     * logged, and startTTS does not check whether init succeeded.
     */
    private void initTTS() {
        //1.创建SpeechSynthesizer对象
        mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(this, new InitListener() {
            @Override
            public void onInit(int code) {
                FYLog.d(TAG, "InitListener init() code = " + code);
                if (code != ErrorCode.SUCCESS) {
                    FYLog.e("初始化失败,错误码：" + code);
                }
            }

        });

        //2.合成参数设置
        mSpeechSynthesizer.setParameter(SpeechConstant.PARAMS, null); // 清空参数
        mSpeechSynthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);// 根据合成引擎设置相应参数
        mSpeechSynthesizer.setParameter(SpeechConstant.REQUEST_AUDIO_FOCUS, "true");// 设置播放合成音频打断音乐播放
        mSpeechSynthesizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
    }

    /**
     * Collects the partial results of one listening session and emits the joined text once, when
     * isLast arrives. A session that ends in onError emits no result and clears the collected
     * pieces.
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            FYLog.d(TAG, "开始说话");
            //每次开始前都清空
            mIatResults.clear();
        }

        @Override
        public void onError(SpeechError speechError) {
            FYLog.w(TAG, "onError：" + speechError.getPlainDescription(true));
            mIatResults.clear();
            if (listener != null) {
                int error = speechError.getErrorCode();
                listener.onRecognizeError(error);
            }
        }

        @Override
        public void onEndOfSpeech() {
            FYLog.d(TAG, "检测到了语音的尾端点，已经进入识别过程，不再接受语音输入");
            if (listener != null) {
                listener.onEndOfSpeech();
            }

        }

        // 按sn保存的各段识别结果
        private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

        /**
         * @param isLast  是否说完了
         */
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            FYLog.d(TAG, "语音识别结果：" + results.getResultString());
            // parseIatResult gives the text of this segment only. The sn read below keys it so
            // that the segments join in arrival order.
            String text = JsonParser.parseIatResult(results.getResultString());
            String sn = null;
            // 读取json结果中的sn字段
            try {
                JSONObject resultJson = new JSONObject(results.getResultString());
                // optString gives an empty string when sn is absent. If parsing throws, sn stays
                // null, which LinkedHashMap accepts as a key. A repeated sn replaces the earlier
                // text but keeps its original position.
                sn = resultJson.optString("sn");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mIatResults.put(sn, text);
            // Example: segments sn 1 → 今天 and sn 2 → 天气 join as 今天天气 when the second one arrives
            // with isLast set to true.
            if (isLast) {
                StringBuilder resultBuffer = new StringBuilder();
                for (String key : mIatResults.keySet()) {
                    resultBuffer.append(mIatResults.get(key));
                }
                String result = resultBuffer.toString();
                FYLog.d(TAG, "最终语音识别结果：" + result);
                // With no listener, the final text is only logged. The pieces are not cleared here
                // but at the next onBeginOfSpeech.
                if (listener == null) {
                    FYLog.d(TAG, "listener为空");
                } else {
                    FYLog.d(TAG, "识别结果：" + result);
                    listener.onRecognizeResult(result);
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    /**
     * Only logs the playback state. Nothing reaches the TuringListener when speech finishes or
     * fails.
     */
    private SynthesizerListener speechSynthesizerListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            FYLog.d(TAG, "TTS开始播放");

        }

        @Override
        public void onSpeakPaused() {
            FYLog.d(TAG, "TTS暂停播放");
        }

        @Override
        public void onSpeakResumed() {
            FYLog.d(TAG, "TTS继续播放");
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

        }

        @Override
        public void onCompleted(SpeechError speechError) {
            if (speechError == null) {
                FYLog.d(TAG, "播放完成");
            } else {
                FYLog.d(TAG, "播放出错：" + speechError.getPlainDescription(true));
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    @Override
    public void onDestroy() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.destroy();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but each binder is an inner instance of this service, so
        // they all share the same engines and the same listener field.
        return new TuringServiceBinder();
    }

    /**
     * Callbacks for the bound client. Recognition and chat callbacks are called directly from the
     * engine listeners, while the two Tourjing callbacks are handed to Utils.runOnMain.
     */
    public interface TuringListener {
        /**
         * 语音识别准备好了，可以开始语音识别
         */
        void onRecognizeStart();

        void onRecognizeError(int error);

        void onEndOfSpeech();

        void onRecognizeResult(String result);

        void onTuringSuccess(String result);

        void onTuringFail(String error);

        void onTourjingSuccess(String keyWord, List<Poi> poiList);

        void onTourjingError(String keyWord);

    }

    public class TuringServiceBinder extends Binder {

        /**
         * Replaces any earlier listener. Passing null silences all callbacks, since every call
         * site checks for null.
         */
        public void setTuringListener(TuringListener listener) {
            TuringService.this.listener = listener;
        }

        public void startRecognize() {
            FYLog.d(TAG, "startRecognize");
            // The return code of startListening picks the callback: a non-success code goes to
            // onRecognizeError with that code, and success goes to onRecognizeStart.
            int ret = speechRecognizer.startListening(mRecognizerListener);
            if (ret != ErrorCode.SUCCESS) {
                FYLog.e(TAG, "启动语音识别,错误码：" + ret);
                if (listener != null) {
                    listener.onRecognizeError(ret);
                }
            } else {
                FYLog.d(TAG, "准备成功，开始识别");
                if (listener != null) {
                    listener.onRecognizeStart();
                }
            }
        }

        public void stopRecognize() {
            FYLog.d(TAG, "stopRecognize");
            // Called without an isListening check, unlike cancleRecognize below, which uses cancel
            // instead of stopListening.
            speechRecognizer.stopListening();

        }

        public void cancleRecognize() {
            FYLog.d(TAG, "cancleRecognize");
            if (speechRecognizer.isListening()) {
                speechRecognizer.cancel();
            }
        }

        public void startTTS(String text) {
            FYLog.d(TAG, "startTTS");
            // Any speech in progress is cut off, so new text replaces it rather than following it.
            if (mSpeechSynthesizer.isSpeaking()) {
                mSpeechSynthesizer.stopSpeaking();
            }
            // Text containing a URL-like fragment such as www or .com is not spoken at all.
            // Because stopSpeaking has already run, such a call leaves nothing playing.
            if (!StringUtils.containsAny(text, "http://", "www", ".com", ".cn", ".net", ".cc")) {
                mSpeechSynthesizer.startSpeaking(text, speechSynthesizerListener);
            }
        }

        public void stopTTS() {
            FYLog.d(TAG, "stopTTS");
            mSpeechSynthesizer.stopSpeaking();
        }

        public void requestTuring(String msg) {
            FYLog.d(TAG, "requestTuring");
            // Each request gets its own listener, stamped with the request's id before sending;
            // an older request's reply still carries its old id and fails the check.
            myHttpConnectionListener = new MyHttpConnectionListener();
            turingManager.setHttpRequestListener(myHttpConnectionListener);
            // After this line, currentUniqueTuringId and the new listener's uniqueId hold the same
            // millisecond time, which is what onSuccess and onFail compare.
            currentUniqueTuringId = myHttpConnectionListener.resetUniqueId();
            turingManager.requestTuring(msg);

        }

        /**
         * Abandons recognition, the pending chat reply, current speech and the place search
         * together. Each step is independent of the others.
         */
        public void cancleAll() {
            FYLog.d(TAG, "cancleAll");
            if (speechRecognizer.isListening()) {
                speechRecognizer.cancel();
            }
            // Restamping the listener's id without changing currentUniqueTuringId makes the two
            // differ, so the pending chat reply is discarded when it arrives.
            myHttpConnectionListener.resetUniqueId();
            if (mSpeechSynthesizer.isSpeaking()) {
                mSpeechSynthesizer.stopSpeaking();
            }
            tourjingManager.cancel();
        }

        public void requestTourjing(String keyWord) {
            Log.d(TAG, "requestTourjing: " + keyWord);
            // StringUtils.remove deletes every occurrence, so 故宫是什么 becomes 故宫, and a null keyword
            // passes through as null.
            tourjingManager.startSearch(StringUtils.remove(keyWord, "是什么"));
        }

        public boolean isListening() {
            return speechRecognizer.isListening();
        }

        public boolean isSpeaking() {
            return mSpeechSynthesizer.isSpeaking();
        }
    }

    /**
     * HTTP callback for one chat request. Its replies count only while its uniqueId equals
     * currentUniqueTuringId.
     */
    private class MyHttpConnectionListener implements HttpRequestListener {
        /**
         * Starts equal to the initial currentUniqueTuringId, so the listener attached in onCreate
         * passes the check until the first requestTuring replaces it.
         */
        private long uniqueId = -1;

        long resetUniqueId() {
            // Uses wall-clock milliseconds as the id. A call in a later millisecond gives a new
            // id, which invalidates any reply still pending for this listener.
            uniqueId = System.currentTimeMillis();
            return uniqueId;
        }

        @Override
        public void onSuccess(String result) {
            // Drop replies whose request is no longer current: a newer requestTuring has moved
            // currentUniqueTuringId, or a cancleAll has changed uniqueId, so this callback no
            // longer matches.
            if (currentUniqueTuringId != uniqueId) {
                FYLog.d(TAG, "onSuccess，uniqueID不符，本次请求已经废弃");
                return;
            }
            if (listener == null) {
                FYLog.d(TAG, "listener为空");
                return;
            }
            if (result != null) {
                FYLog.d(TAG, "result" + result);
                // The reply is parsed with fastjson, and only its text field is passed to
                // onTuringSuccess.
                com.alibaba.fastjson.JSONObject jsonObject = JsonUtil.parseObject(result);
                String text = JsonUtil.getString(jsonObject, "text");
                listener.onTuringSuccess(text);
            } else {
                FYLog.w(TAG, "result为空");
                listener.onTuringFail("result为空");
            }
        }

        @Override
        public void onFail(int code, String error) {
            // Same staleness check as onSuccess. A failure of an abandoned request is only logged
            // and never reported.
            if (currentUniqueTuringId != uniqueId) {
                FYLog.d(TAG, "onFail，uniqueID不符，本次请求已经废弃");
                return;
            }
            FYLog.d(TAG, "onFail code:" + code + " | error:" + error);
            if (listener != null) {
                listener.onTuringFail(error);
            }
        }
    }

    /**
     * Span that draws its text in blue with an underline and shows a toast with the POI id when
     * clicked. Only the id is kept from the constructor arguments.
     */
    class PoiClickableSpan extends ClickableSpan {
        private final Long poiId;

        PoiClickableSpan(String poiName, Long poiId) {
            this.poiId = poiId;
        }

        @Override
        public void onClick(View widget) {
            // Uses the service as the toast context, since a span has no activity of its own.
            Toast.makeText(TuringService.this, "点击了" + poiId, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(true);
        }
    }

    /**
     * Receives TourjingManager search results and forwards them to the TuringListener through
     * Utils.runOnMain. keyWord and pois are final so that each Runnable can capture them.
     */
    private TourjingManager.TourjingManagerListener tourjingManagerListener = new TourjingManager.TourjingManagerListener() {
        @Override
        void onError(final String keyWord) {
            Log.e(TAG, "onError: 请求图经搜索POI出错，keyword=" + keyWord);
            if (listener != null) {
                Utils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTourjingError(keyWord);
                    }
                });
            }
        }

        @Override
        void onSuccess(final String keyWord, final ArrayList<Poi> pois) {
            Log.d(TAG, "onSuccess: 请求图经搜索成功，总共：" + pois.size());
            if (listener != null) {
                Utils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTourjingSuccess(keyWord, pois);
                    }
                });
            }
        }
    };

    /**
     * 开启Sco，连接蓝牙
     */
    public void startBluetoothSco() {
        // This and stopBluetoothSco belong to the service itself, not to TuringServiceBinder, so a
        // client holding only the binder cannot call them.
        Log.d(TAG, "startBluetoothSco: 开启Sco");
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The SCO flag is set before startBluetoothSco starts the link, and stopBluetoothSco below
        // clears it in the same order before stopping.
        mAudioManager.setBluetoothScoOn(true); //打开SCO
        mAudioManager.startBluetoothSco();
    }

    /**
     * 关闭掉Sco，断开蓝牙
     */
    public void stopBluetoothSco() {
        Log.d(TAG, "stopBluetoothSco: 停止Sco");
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setBluetoothScoOn(false); //关闭SCO
        mAudioManager.stopBluetoothSco();
    }
}
