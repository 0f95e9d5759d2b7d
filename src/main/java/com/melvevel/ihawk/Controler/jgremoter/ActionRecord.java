package com.melvevel.ihawk.Controler.jgremoter;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A named list of recorded actions with its start and end time.
 * <p>
 * Text form (generalStringData): lines joined by '\n': "ActionRecord", the URL-encoded (UTF-8) key
 * name, start millis, end millis, then one line per action: URL-encoded cmd|start millis|other
 * start millis. A null time is written as an empty field. The key name and each cmd must not be
 * null.
 */
public class ActionRecord {
	private static final String HEADER = "ActionRecord";

	private String keyName;
	private Calendar startTime;
	private Calendar endTime;
	private List<Action> actions = new ArrayList<Action>();

	public ActionRecord() {
	}

	public ActionRecord(Calendar start) {
		this.startTime = start;
	}

	public void setEntTime(Calendar end) {
		this.endTime = end;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getKeyName() {
		return keyName;
	}

	public List<Action> getActions() {
		return actions;
	}

	public String generalStringData() {
		StringBuilder sb = new StringBuilder(HEADER);
		sb.append('\n').append(encode(keyName));
		sb.append('\n').append(millis(startTime));
		sb.append('\n').append(millis(endTime));
		for (Action a : actions) {
			sb.append('\n').append(encode(a.cmd)).append('|').append(millis(a.startTime)).append('|')
					.append(millis(a.otherStartTime));
		}
		return sb.toString();
	}

	/**
	 * Returns a new record read from text written by generalStringData; any other text (such as
	 * "EOF") throws IllegalArgumentException.
	 */
	public ActionRecord parseStringData(String data) {
		String[] lines = data.split("\n", -1);
		if (lines.length < 4 || !lines[0].equals(HEADER)) {
			throw new IllegalArgumentException("not an action record: " + data);
		}
		ActionRecord ar = new ActionRecord(calendar(lines[2]));
		ar.keyName = decode(lines[1]);
		ar.endTime = calendar(lines[3]);
		for (int i = 4; i < lines.length; i++) {
			String[] f = lines[i].split("\\|", -1);
			if (f.length != 3) {
				throw new IllegalArgumentException("bad action line: " + lines[i]);
			}
			Action a = new Action(decode(f[0]));
			a.startTime = calendar(f[1]);
			a.otherStartTime = calendar(f[2]);
			ar.actions.add(a);
		}
		return ar;
	}

	private static String millis(Calendar c) {
		return c == null ? "" : Long.toString(c.getTimeInMillis());
	}

	private static Calendar calendar(String s) {
		if (s.isEmpty()) return null;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Long.parseLong(s));
		return c;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
