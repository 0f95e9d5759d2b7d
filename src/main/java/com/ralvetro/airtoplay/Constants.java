/*
 * Holds fixed settings for the camera server link, with the stream address built from the server
 * address and port, plus a command interval, a preferences name and static control-state flags.
 */
package com.ralvetro.airtoplay;

public class Constants {
	/* WIFI */
	public static final String SERVER_ADDRESS = "192.168.1.1";
	public static final int SERVER_PORT = 7070;
	
	/* RTSP */
	public static final String RTSP_ADDRESS = "rtsp://" + SERVER_ADDRESS + ":" + SERVER_PORT + "/webcam";
	
	/* Task */
	public static final int SEND_COMMAND_INTERVAL = 40;
	
	/* Preferences */
	public static final String PREFS_NAME = "Prefs";
	
	
	/* Control state backup */
	public static boolean isOpeningReviewActivity = false;
	public static boolean controlSignBak;
	public static boolean gsensorSignBak;
	
	
}
