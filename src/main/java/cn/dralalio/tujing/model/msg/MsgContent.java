/*
 * Holds the body text of one message, which is null until setContent is called.
 */
package cn.dralalio.tujing.model.msg;

public class MsgContent {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
