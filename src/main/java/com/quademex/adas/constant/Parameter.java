/*
 * Defines the fixed value sets that describe device settings and hardware or feature states, each
 * as a nested enum with no fields or methods. Each value therefore carries only its name and the
 * ordinal given by its place in the declaration.
 */
package com.quademex.adas.constant;

/**
 * Holds only nested enums, which Java makes implicitly static, so callers refer to them as
 * Parameter.Level, Parameter.SDCardStatus and so on without an instance.
 */
public class Parameter {

    /**
     * 灵敏度级别
     * 
     */
    public static enum Level {

        /**
         * Declaration order runs from close to high, so ordinal() gives 0 to 3 and compareTo ranks
         * close lowest; inserting or reordering constants shifts these numbers.
         */
        close, low, middle, high;
    }

    /**
     * 锁车状态
     * 
     */
    public static enum SystemMode {

        /**
         * 正常行驶模式
         */
        normal,
        /**
         * 用户按遥控器锁车
         */
        userkey,
        /**
         * 车辆停车
         */
        vehiclestop,
        /**
         * 关机保电条件
         */
        shutdownprotect;
    }

    /**
     * 音频数据采集状态
     * 
     */
    public static enum AudioChipStatus {
        /**
         * 正常
         */
        normal,
        /**
         * 异常
         */
        error;
    }

    /**
     * 外部电源状态
     * 
     */
    public static enum ExtPowerStatus {
        /**
         * 已接入外部12V供电
         */
        access,
        /**
         * 未接入外部12V供电（电池供电）
         */
        not_access;
    }

    /**
     * 电池电量状态
     * 
     */
    public static enum BatteryStatus {
        /**
         * 电池电量正常
         */
        normal,
        /**
         * 低于电池低电量阈值
         */
        low,
        /**
         * 低于电池关机保电阈值
         */
        too_low;
    }

    /**
     * hal层摄像头状态
     * 
     */
    public static enum CameraStatus {
        /**
         * 摄像头可使用
         */
        normal,
        /**
         * 摄像头不可用
         */
        disconnec;
    }

    /*
     * sd卡状态
     */
    public static enum SDCardStatus {
        /**
         * 正常状态
         */
        normal,
        /**
         * 未插卡
         */
        not_insert,
        /**
         * 格式无效
         */
        format_error,
        /**
         * 剩余容量太低
         */
        space_too_small,
        /**
         * 读写失败
         */
        write_failed,
        /**
         * 正在格式化SD卡
         */
        formatting;
    }

    /**
     * 蓝牙连接状态
     * 
     */
    public static enum BlueToothStatus {
        /**
         * 蓝牙已关闭
         */
        close,
        /**
         * 蓝牙已打开，处于静音状态
         */
        open_silence,
        /**
         * 蓝牙已打开，传输原始数据
         */
        open_transmitting,
        /**
         * 未知异常状态
         */
        error;
    }

    /**
     * GPS状态
     * 
     */
    public static enum GPSStatus {
        /**
         * 已连接，信号正常
         */
        normal,
        /**
         * 未连接
         */
        disconnect,
        /**
         * 已连接，但信号差
         */
        signal_error;
    }

    /**
     * 陀螺仪状态
     * 
     */
    public static enum GSensorStatus {
        /**
         * 正常
         */
        normal,
        /**
         * 异常
         */
        error;
    }

    /**
     * ADAS部分状态
     * 
     */
    public static enum ADASStatus {
        /**
         * These four values have no comments of their own. Their ordinals follow the order shown,
         * from not_calibratted at 0 to calibrating at 3, and valueOf accepts only names spelled
         * exactly as written here.
         */
        not_calibratted, not_init, running, calibrating;
    }

    /**
     * HDR状态
     * 
     */
    public static enum HDRStatus {
        /**
         * 已关闭
         */
        close,
        /**
         * 已开启
         */
        open,
        /**
         * 出现错误
         */
        error;
    }

    /**
     * 开关类型
     * 
     */
    public static enum Switch {
        /**
         * Upper-case, unlike the other enums, so valueOf accepts only "OFF" or "ON"; OFF has
         * ordinal 0 and ON ordinal 1.
         */
        OFF, ON;
    }

    /**
     * 录像状态
     * 
     */
    public static enum RecordStatsus {
        /**
         * Declared as stopped, starting, start, stopping, giving ordinals 0 to 3. name() returns
         * these exact lower-case strings, so any text stored from them changes if a constant is
         * renamed.
         */
        stopped, starting, start, stopping;

    }

}
