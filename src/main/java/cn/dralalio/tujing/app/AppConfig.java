/*
 * Constant keys for external services; XUNFEI_APPID is passed to SpeechUtility during application
 * startup.
 */
package cn.dralalio.tujing.app;

public abstract class AppConfig {

    public static final String XUNFEI_APPID = "YOUR_XUNFEI_APPID";
    public static final String TURING_APIKEY = "YOUR_TURING_APIKEY";
    public static final String TURING_SECRET = "YOUR_TURING_SECRET";
}
