/*
 * Contract for per-build branding: launcher logo, about texts, share IDs, update flag.
 */
package cn.dralalio.tujing.app;

public interface App {
    int getLauncherLogo();

    String getAboutSite();

    String getAboutCopyright();

    String getQQShareID();

    String getWeiXinShareId();

    boolean canUpdate();
}
