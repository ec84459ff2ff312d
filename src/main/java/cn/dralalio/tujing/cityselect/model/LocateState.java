/*
 * Integer codes marking location as in progress, failed or succeeded.
 */
package cn.dralalio.tujing.cityselect.model;

public class LocateState {
    public static final int LOCATING = 111;
    public static final int FAILED = 666;
    public static final int SUCCESS = 888;
}
