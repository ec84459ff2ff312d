/*
 * Serializable summary of one message: id, title, category, send time and image URL. Wrapper types
 * let every field be null when absent, and the allowed category values are listed on the field.
 */
package cn.dralalio.tujing.model.msg;

import java.io.Serializable;
import java.util.Date;

public class Msg implements Serializable {
    private Long msgId;
    private String msgTitle;
    /**
     * 1:政府 2:活动 3:系统
     */
    private Byte msgCategory;
    /**
     * Getter and setter pass the same Date instance around, so a caller mutating it changes this
     * Msg too.
     */
    private Date sendTime;
    private String imgUrl;

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public Byte getMsgCategory() {
        return msgCategory;
    }

    public void setMsgCategory(Byte msgCategory) {
        this.msgCategory = msgCategory;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
