/*
 * Callback interface that reports bytes read so far, the total length, and whether the transfer is
 * done.
 */
package cn.dralalio.tujing.download;

/**
 *   下载监听器
 */
public interface ProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
