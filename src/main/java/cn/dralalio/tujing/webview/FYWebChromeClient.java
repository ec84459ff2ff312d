/*
 * Empty WebChromeClient subclass that keeps all default chrome callbacks unchanged.
 */
package cn.dralalio.tujing.webview;

import android.webkit.WebChromeClient;

public class FYWebChromeClient extends WebChromeClient {
}
