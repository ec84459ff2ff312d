/*
 * Runs on an executor thread to fill the write end of a pipe whose read end the WebView consumes
 * as a resource body. It asks Utils.loadImage for the image and, from the loader callbacks, writes
 * either the loaded bitmap or a placeholder drawable, then closes the stream so the reader sees
 * its end.
 */
package cn.dralalio.tujing.webview;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.FileUtil;
import cn.dralalio.tujing.util.Utils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tourjing.huangmei.R;

import java.io.InputStream;
import java.io.PipedOutputStream;

public class ResourceRequest implements Runnable {

    private static final String TAG = "ResourceRequest";
    /**
     * URL of the image to load, used both for the loader request and in log lines.
     */
    String reqUrl;
    /**
     * Write end of the pipe built in FYWebViewClient; the callbacks here are the ones that close
     * it.
     */
    PipedOutputStream mOut;

    public ResourceRequest(String url, PipedOutputStream outputStream) {
        this.reqUrl = url;
        this.mOut = outputStream;
    }

    @Override
    public void run() {
        try{
            // The stream is written from the listener callbacks, not from run itself.
            Utils.loadImage(reqUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    try{
                        InputStream inputStream;
                        FYLog.d(TAG, "url:" + reqUrl + " onLoadingFailed ");
                        // On failure a bundled placeholder is sent, so the reader gets image bytes
                        // instead of an empty body.
                        Drawable drawable = Utils.getContext().getResources().getDrawable(R.drawable.ic_load_image);
                        Bitmap bitmap = Utils.drawable2Bitmap(drawable);
                        inputStream = Utils.Bitmap2IS(bitmap);
                        FileUtil.copy(inputStream, mOut);
                        // Flushing and closing after the copy ends the pipe; without the close the
                        // WebView's read would keep blocking.
                        mOut.flush();
                        mOut.close();
                    }catch (Exception e) {
                        FYLog.e(TAG, e);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    try{
                        FYLog.d(TAG, "url:" + reqUrl + " onLoadingComplete ");
                        InputStream inputStream;
                        // The loaded bitmap is turned into a stream and copied whole into the
                        // pipe.
                        inputStream = Utils.Bitmap2IS(bitmap);
                        FileUtil.copy(inputStream, mOut);
                        mOut.flush();
                        mOut.close();
                    }catch (Exception e) {
                        FYLog.e(TAG, e);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // No image comes, so the stream is ended here for the reader.
                    try{
                        mOut.close();
                    }catch (Exception e) {
                        FYLog.e(TAG, e);
                    }
                }
            });
        }catch(Exception e){
            FYLog.e(TAG,e);
        }
    }
}
