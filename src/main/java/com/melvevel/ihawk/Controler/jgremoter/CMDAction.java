package com.melvevel.ihawk.Controler.jgremoter;

/**
 * One step of a scripted move: the command to send and how long it lasts, in milliseconds.
 */
public class CMDAction {
	public String cmd;
	public int ms;

	public CMDAction(String cmd, int ms) {
		this.cmd = cmd;
		this.ms = ms;
	}
}
