package com.melvevel.ihawk.Controler.jgremoter;

import java.util.Calendar;

/**
 * One recorded command. startTime is when it was created; otherStartTime is set by
 * RecordActionService when the next action arrives and stays null for the last one.
 */
public class Action {
	public String cmd;
	public Calendar startTime = Calendar.getInstance();
	public Calendar otherStartTime;

	public Action(String cmd) {
		this.cmd = cmd;
	}
}
