/*
 * Keeps the list of recorded action sequences in memory and stores it in the private
 * "operatorRecord" preferences, one string per record under keys "0", "1" and so on. The static
 * context must be set before the first getInstance call, because the constructor loads saved
 * records through it. A record is started by createRecord, filled by pushAction and added to the
 * list by closeRecord; only saveAll and cleanAllRecord write storage.
 */
package com.melvevel.ihawk.Controler.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.melvevel.ihawk.Controler.jgremoter.Action;
import com.melvevel.ihawk.Controler.jgremoter.ActionRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordActionService {
	private static List<ActionRecord> actionRecordT = new ArrayList<ActionRecord>();
	public static ActionRecord curActionRecord = null;
	public static Context context;
	private static RecordActionService ra = null;

	public static RecordActionService getInstance() {
		if (ra == null) {
			ra = new RecordActionService(context);
		}
		return ra;
	}

	private RecordActionService(Context c) {
		context = c;
		this.loadAll();
	}

	public static List<ActionRecord> getActionRecordT() {
		return actionRecordT;
	}

	public static void setActionRecordT(List<ActionRecord> actionRecordT) {
		RecordActionService.actionRecordT = actionRecordT;
	}

	public void cleanAllRecord() {
		// Clears both storage and the in-memory list, so records added since the last save are
		// lost as well.
		SharedPreferences operatorRecord = getContext().getSharedPreferences("operatorRecord", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = operatorRecord.edit();
		e.clear();
		e.commit();
		actionRecordT.clear();
		Toast.makeText(getContext(), "clean all record ok!", Toast.LENGTH_LONG).show();
	}

	/**
	 * Reads records stored under keys "0", "1", ... and stops when a key is missing, which returns
	 * "EOF". saveAll writes keys without gaps so this loop reads them all; a record that cannot be
	 * read is skipped, not the ones after it.
	 */
	private void loadAll() {
		try {
			SharedPreferences operatorRecord = getContext().getSharedPreferences("operatorRecord", Context.MODE_PRIVATE);
			String data = "";
			int recordIndex = 0;
			while (!data.equals("EOF")) {
				data = operatorRecord.getString("" + recordIndex++, "EOF");
				ActionRecord ar = new ActionRecord();
				try {
					ar = ar.parseStringData(data);
					actionRecordT.add(ar);
				} catch (Throwable e) {
				}
			}
		} catch (Throwable e) {

		}
	}

	public void saveAll() {
		SharedPreferences operatorRecord = getContext().getSharedPreferences("operatorRecord", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = operatorRecord.edit();
		// Clearing first removes keys beyond the new count, keeping the keys contiguous from "0"
		// for loadAll.
		e.clear();
		int recordIndex = 0;
		for (ActionRecord ar : actionRecordT) {
			e.putString("" + recordIndex++, ar.generalStringData());
		}
		e.commit();
		Toast.makeText(getContext(), "save record ok!", Toast.LENGTH_LONG).show();
	}

	private Context getContext() {
		return context;
	}

	public void createRecord() {
		curActionRecord = new ActionRecord(Calendar.getInstance());
	}

	/**
	 * Requires createRecord first; the record joins the in-memory list only and is persisted by
	 * saveAll.
	 */
	public void closeRecord(String keyName) {
		curActionRecord.setEntTime(Calendar.getInstance());
		curActionRecord.setKeyName(keyName);
		actionRecordT.add(curActionRecord);
	}

	public void pushAction(Action action) {
		// Stamps the previous action's otherStartTime with the current time, so each action's
		// otherStartTime is when the next push happened; a null action only stamps.
		if (curActionRecord.getActions().size() > 0) {
			curActionRecord.getActions().get(curActionRecord.getActions().size() - 1).otherStartTime = Calendar.getInstance();
		}
		if (action != null) {
			curActionRecord.getActions().add(action);
		}
	}

	public ActionRecord selectRecord(String keyName) {
		for (ActionRecord ar : actionRecordT) {
			// Returns the first record with that key name and makes it current; returns null if
			// none matches, leaving the current record as it was.
			if (ar.getKeyName().equals(keyName)) {
				curActionRecord = ar;
				return ar;
			}
		}
		return null;
	}
	public ActionRecord selectRecord(int index) {
		// Throws IndexOutOfBoundsException for an index outside the list.
		curActionRecord = actionRecordT.get(index);
		return curActionRecord;
	}
}
