package com.melvevel.ihawk;

import android.os.Environment;

//定义全局的usage对象
public class Singleton {
	/**
	 * The path is computed once when the class loads, and it ends with a slash so file names can
	 * be appended directly.
	 */
	public static String SAVE_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Happy Caw/";//保存结果缓存目录
	public static boolean isOpeningReviewActivity = false;//标志，是否正在打开回放界面
	
	public static int screenW = 0;
	public static int screenH = 0;
	
	public static boolean controlSignBak = false;//遥控信号，备份，避免不必要的信息重复发送
	public static boolean gsensorSignBak = false;//重力感应信号
	
	/**
	 * Starts at -1, meaning no value has been set yet.
	 */
	public static int isFlip = -1;//0不翻转,1翻转

	/**
	 * Address of the car / camera module, from the system property device.ip.
	 */
	public static String DEVICE_IP = System.getProperty("device.ip", "10.10.1.1");
}
