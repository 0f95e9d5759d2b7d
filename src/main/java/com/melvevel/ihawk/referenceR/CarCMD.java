/*
 * String constants for the car model, with no state or logic; a caller picks a value and sends it
 * unchanged.
 */
package com.melvevel.ihawk.referenceR;

/**
 * 
 * 汽车模型操作指令集合
 * 
 */
public class CarCMD implements BaseCMD {
    public static final String CMD_RESET = "LI"; //恢复默认设置
    public static final String CMD_GEAR = "g";

    /**
     * Each drive code is four characters made of the digits 1 and 2; TankCMD assigns the same four
     * strings to different directions.
     */
    public static final String CMD_FORWARD = "1121"; //前进指令(固定)
    public static final String CMD_BACK = "1222"; //后退指令(固定)
    public static final String CMD_LEFT = "1221"; //左转指令(固定)
    public static final String CMD_RIGHT = "1122"; //右转指令(固定)
    public static final String CMD_STOP = "ss"; //停止指令(固定)
    /**
     * Wheel codes come in pairs, each the letter t plus one character: the ON form lowers a wheel
     * and the OFF form raises it.
     */
    public static final String CMD_BL_ON = "t1"; //左后轮下降
    public static final String CMD_BL_OFF = "ta"; //左后轮上升
    public static final String CMD_FL_ON = "t4"; //左前轮下降
    public static final String CMD_FL_OFF = "td"; //左前轮上升
    public static final String CMD_FR_ON = "t8"; //右前轮下降
    public static final String CMD_FR_OFF = "th"; //右前轮上升
    public static final String CMD_BR_ON = "t2"; //右后轮下降
    public static final String CMD_BR_OFF = "tb"; //右后轮上升
    public static final String CMD_ALL_ON = "t?"; //全部落下(固定)
    public static final String CMD_ALL_OFF = "to"; //全部抬起(固定)

    /**
     * Several reset codes share a string: front, motor 1 and back are all "10", while motor 2,
     * left and right are all "20", so a receiver cannot tell them apart.
     */
    public static final String CMD_FRONT_RESET = "10";
    public static final String CMD_MOTOR1_RESET = "10";
    public static final String CMD_MOTOR2_RESET = "20";
    public static final String CMD_BACK_RESET = "10";
    public static final String CMD_LEFT_RESET = "20";
    public static final String CMD_RIGHT_RESET = "20";
}
