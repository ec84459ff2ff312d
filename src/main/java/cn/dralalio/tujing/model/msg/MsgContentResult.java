/*
 * Holds a single MsgContent under the name detail; it is null until set.
 */
package cn.dralalio.tujing.model.msg;

public class MsgContentResult {
    private MsgContent detail;

    public MsgContent getDetail() {
        return detail;
    }

    public void setDetail(MsgContent detail) {
        this.detail = detail;
    }
}
