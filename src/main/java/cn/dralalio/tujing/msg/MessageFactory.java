/*
 * Builder collects sender and receiver ids, and build fixes them in a factory whose newMessage
 * gives each new Message that pair and the current time. Ids that were never set stay null, and
 * MessageViewBinder treats a null sender as not the current user.
 */
package cn.dralalio.tujing.msg;

import android.support.annotation.NonNull;

/**
 * Makes messages between one fixed sender and receiver.
 */
public class MessageFactory {

    private final String fromUserId;
    private final String toUserId;

    private MessageFactory(String fromUserId, String toUserId) {
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
    }

    @NonNull
    public Message newMessage(@NonNull Content content) {
        return new Message(content, fromUserId, toUserId);
    }

    public static class Builder {
        private String fromUserId;
        private String toUserId;

        public Builder setFromUserId(String fromUserId) {
            this.fromUserId = fromUserId;
            return this;
        }

        public Builder setToUserId(String toUserId) {
            this.toUserId = toUserId;
            return this;
        }

        /**
         * The private constructor makes Builder the only way to create a factory.
         */
        public MessageFactory build() {
            return new MessageFactory(fromUserId, toUserId);
        }
    }
}
