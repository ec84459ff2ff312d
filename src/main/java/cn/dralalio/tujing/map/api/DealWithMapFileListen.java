/*
 * Callback that receives the map image's install path.
 */
package cn.dralalio.tujing.map.api;

public interface DealWithMapFileListen {
    void getInstallPath(String path);
}
