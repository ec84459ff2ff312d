/*
 * Plain holder for three String values of a scan record; the count and pay flag are kept as text
 * and never parsed.
 */
package cn.dralalio.tujing.bean;

public class ScanLog {

    private String scanId;
    private String scanCount;
    private String isPay;

    public String getScanId() {
        return scanId;
    }

    public void setScanId(String scanId) {
        this.scanId = scanId;
    }

    public String getIsPay() {
        return isPay;
    }

    public void setIsPay(String isPay) {
        this.isPay = isPay;
    }

    public String getScanCount() {
        return scanCount;
    }

    public void setScanCount(String scanCount) {
        this.scanCount = scanCount;
    }

    @Override
    public String toString() {
        // Lists all three fields with each value in single quotes; a null field prints as 'null'.
        return "ScanLog{" +
                "scanId='" + scanId + '\'' +
                ", scanCount='" + scanCount + '\'' +
                ", isPay='" + isPay + '\'' +
                '}';
    }
}
