/*
 * Tests the RecordActionService singleton's record cycle. createRecord opens a record, pushAction
 * appends to it, closeRecord names it and adds it to the shared list, saveAll writes the list out,
 * and a fresh instance loads it back. The instance and the list are static, so forgetService
 * resets them before and after each test. freshService calls it mid-test to act as a restart. The
 * cases cover odd keys and commands, a null action, cleaning, and a shorter save replacing a
 * longer one.
 */
package com.melvevel.ihawk.Controler.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.melvevel.ihawk.Controler.jgremoter.Action;
import com.melvevel.ihawk.Controler.jgremoter.ActionRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordActionServiceTest {

	@Before
	@After
	public void forgetService() throws Exception {
		// ra is private, so it is reached by reflection; once it is null, the next getInstance
		// builds a new instance.
		Field ra = RecordActionService.class.getDeclaredField("ra");
		ra.setAccessible(true);
		ra.set(null, null);
		RecordActionService.setActionRecordT(new ArrayList<ActionRecord>());
		RecordActionService.curActionRecord = null;
		RecordActionService.context = RuntimeEnvironment.getApplication();
	}

	private RecordActionService freshService() throws Exception {
		forgetService();
		// The new instance comes back holding what saveAll last wrote, as the tests assert.
		return RecordActionService.getInstance();
	}

	@Test
	public void savedRecordLoadsBackInFreshService() throws Exception {
		RecordActionService rs = RecordActionService.getInstance();
		rs.createRecord();
		rs.pushAction(new Action("1121"));
		rs.pushAction(new Action("1020"));
		rs.closeRecord("loop");
		rs.saveAll();
		assertEquals("save record ok!", ShadowToast.getTextOfLatestToast());

		RecordActionService fresh = freshService();
		// This is a different instance, yet the list holds the one saved record, so getInstance
		// loaded it.
		assertNotSame(rs, fresh);
		assertEquals(1, RecordActionService.getActionRecordT().size());
		ActionRecord ar = fresh.selectRecord("loop");
		assertNotNull(ar);
		// Selecting by name and selecting by index return the same object, and each makes it
		// curActionRecord.
		assertSame(ar, fresh.selectRecord(0));
		assertSame(ar, RecordActionService.curActionRecord);
		List<Action> actions = ar.getActions();
		assertEquals(2, actions.size());
		assertEquals("1121", actions.get(0).cmd);
		assertEquals("1020", actions.get(1).cmd);
		// the first action was stamped when the second came; the last one never is
		assertNotNull(actions.get(0).otherStartTime);
		assertNull(actions.get(1).otherStartTime);
		assertNull(fresh.selectRecord("other"));
	}

	@Test
	public void keysWithSeparatorsSurviveAndShorterSaveDropsOldRecords() throws Exception {
		RecordActionService rs = RecordActionService.getInstance();
		// The key mixes separator-like characters, a newline, a space, a non-ASCII letter and a
		// percent sign, and it must come back exactly as written.
		String odd = "a|b\nc 二%";
		Action only = new Action("x|y\nz");
		rs.createRecord();
		rs.pushAction(only);
		// A null push adds no action, yet only.otherStartTime must end up set, since the assertion
		// below reads it.
		rs.pushAction(null);
		rs.closeRecord(odd);
		rs.createRecord();
		rs.closeRecord("second");
		rs.saveAll();

		RecordActionService fresh = freshService();
		assertEquals(2, RecordActionService.getActionRecordT().size());
		ActionRecord ar = fresh.selectRecord(0);
		assertEquals(odd, ar.getKeyName());
		assertEquals(1, ar.getActions().size());
		Action back = ar.getActions().get(0);
		assertEquals("x|y\nz", back.cmd);
		// Both timestamps survive the save and load to the millisecond.
		assertEquals(only.startTime.getTimeInMillis(), back.startTime.getTimeInMillis());
		assertEquals(only.otherStartTime.getTimeInMillis(), back.otherStartTime.getTimeInMillis());
		assertEquals("second", fresh.selectRecord(1).getKeyName());

		// After removing the first record, saving again and reloading leaves only "second", so no
		// trace of the removed record remains in what saveAll writes.
		RecordActionService.getActionRecordT().remove(0);
		fresh.saveAll();
		freshService();
		assertEquals(1, RecordActionService.getActionRecordT().size());
		assertEquals("second", RecordActionService.getActionRecordT().get(0).getKeyName());
	}

	@Test
	public void cleanedRecordsStayGoneAfterTheNextSave() throws Exception {
		RecordActionService rs = RecordActionService.getInstance();
		rs.createRecord();
		rs.closeRecord("old");
		rs.saveAll();
		// Records cleaned after a save must not reappear after the next save.
		rs.cleanAllRecord();
		assertEquals("clean all record ok!", ShadowToast.getTextOfLatestToast());
		rs.createRecord();
		rs.closeRecord("new");
		rs.saveAll();

		RecordActionService fresh = freshService();
		assertEquals(1, RecordActionService.getActionRecordT().size());
		assertNull(fresh.selectRecord("old"));
	}
}
