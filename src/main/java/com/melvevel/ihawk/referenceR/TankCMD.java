/*
 * String constants for the tank model, with no state or logic. The drive codes use the same four
 * strings as CarCMD, assigned to other directions, and some reset codes are built by
 * concatenation.
 */
package com.melvevel.ihawk.referenceR;

/**
 * 
 * 坦克模型操作指令集合
 * 
 */
public class TankCMD implements BaseCMD {
	public static final String CMD_RESET = "LI"; // 恢复默认设置
	public static final String CMD_GEAR = "g";

	/**
	 * Forward here is the car's right code, back is the car's left code, left is the car's back
	 * code and right is the car's forward code.
	 */
	public static final String CMD_FORWARD = "1122"; // 前进指令(固定)
	public static final String CMD_BACK = "1221"; // 后退指令(固定)
	public static final String CMD_LEFT = "1222"; // 左转指令(固定)
	public static final String CMD_RIGHT = "1121"; // 右转指令(固定)
	public static final String CMD_STOP = "ss"; // 停止指令(固定)

	public static final String CMD_BL_ON = "t1"; // 左后轮下降
	public static final String CMD_BL_OFF = "ta"; // 左后轮上升

	public static final String CMD_FL_ON = "t4"; // 左前轮下降
	public static final String CMD_FL_OFF = "td"; // 左前轮上升

	public static final String CMD_FR_ON = "t8"; // 右前轮下降
	public static final String CMD_FR_OFF = "th"; // 右前轮上升

	public static final String CMD_BR_ON = "t2"; // 右后轮下降
	public static final String CMD_BR_OFF = "tb"; // 右后轮上升

	public static final String CMD_ALL_ON = "t?"; // 全部落下(固定)
	public static final String CMD_ALL_OFF = "to"; // 全部抬起(固定)

	public static final String CMD_MOTOR1_RESET = "10";
	/**
	 * Evaluates to "10bs": the motor 1 code followed by a two-letter suffix.
	 */
	public static final String CMD_BACK_RESET = CMD_MOTOR1_RESET + "bs";

	public static final String CMD_MOTOR2_RESET = "20";
	/**
	 * Evaluates to "20ls".
	 */
	public static final String CMD_LEFT_RESET = CMD_MOTOR2_RESET + "ls";

    public static final String CMD_FRONT_RESET = "2010";
	/**
	 * Evaluates to "1020", the two halves of CMD_FRONT_RESET in reverse order.
	 */
	public static final String CMD_RIGHT_RESET = "10" + CMD_MOTOR2_RESET;

	public static final String CMD_TRIM_L = "l";// 修正左
	public static final String CMD_TRIM_R = "r";// 修正右
}
