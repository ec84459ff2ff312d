/*
 * Plain mutable chat item whose fields are public and set directly.
 */
package cn.dralalio.tujing.msg;

import android.support.annotation.NonNull;

/**
 * One chat item: who sent it, to whom, when, and its content.
 */
public class Message {

    @NonNull
    public Content content;
    public String fromUserId;
    public String toUserId;
    public long createdTime;

    public Message(@NonNull Content content, String fromUserId, String toUserId) {
        this.content = content;
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        // Stamped at construction in milliseconds since the epoch, so it records when the object
        // was built.
        this.createdTime = System.currentTimeMillis();
    }
}
