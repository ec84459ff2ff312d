/*
 * Shared string keys; each constant's value is its own name in lowercase.
 */
package cn.dralalio.tujing.api;

public class Param {
    public static final String LOGIN_SUCCESS_ACTION = "login_success_action";
    public static final String JUST_FINISH = "just_finish";
}
