// Stand-in for the iFlytek speech SDK (not served here): result codes.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** Nothing was said before the front end-point timeout. */
    public static final int MSP_ERROR_NO_DATA = 10118;
}
