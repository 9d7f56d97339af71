/*
 * Holds public static, non-final default strings for camera settings; none is final, so any code
 * can reassign one and every later reader then sees the new value.
 */
package com.quademex.camera.constant;

public class DefaultSettings {

    public static String defaultMovieSize = "720P60fps";

    public static String defaultPhotoSize = "5M";

    public static String defaultExposure = "EV0";

    public static String defaultOffSetting = "Off";

    public static String defaultFlicker = "50Hz";

    public static String defaultWhiteBalance = "Auto";

    public static String defaultEmptyText = "";

    public static String defaultDateTime = "2014/01/01 00:00:00";

    public static String defaultNote = "";
}
