/*
 * Receives the share panel's outcome: a chosen type, or cancellation.
 */
package cn.dralalio.tujing.share;

/**
 * 分享方式选择回调：0 微信好友，1 朋友圈，2 QQ
 */
public interface ShareActionCallback {
    void getChooseShareType(int shareType);
    void cancelShare();
}
