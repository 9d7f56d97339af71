/* Stand-in for iFlytek's speech SDK (not served here): the error codes the stand-in reports. */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** Nothing was said. */
    public static final int MSP_ERROR_NO_DATA = 10118;
}
