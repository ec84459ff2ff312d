// Stand-in for the iFlytek speech SDK (not served here): parameter names and values.
package com.iflytek.cloud;

/**
 * Parameter keys, plus TYPE_CLOUD, an engine-type value, as plain string constants.
 */
public class SpeechConstant {
    public static final String PARAMS = "params";
    public static final String RESULT_TYPE = "result_type";
    public static final String VAD_BOS = "vad_bos";
    public static final String VAD_EOS = "vad_eos";
    public static final String ASR_PTT = "asr_ptt";
    public static final String AUDIO_FORMAT = "audio_format";
    public static final String SPEECH_TIMEOUT = "speech_timeout";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String TYPE_CLOUD = "cloud";
    public static final String REQUEST_AUDIO_FOCUS = "request_audio_focus";
}
