package com.melvevel.ihawk.Controler.jgremoter;

import static com.melvevel.ihawk.Controler.jgremoter.AppFlow.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.melvevel.ihawk.Controler.common.AircraftControlView;
import com.melvevel.ihawk.Singleton;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;


@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final AppFlow flow = new AppFlow();
	private ActivityController<DemoActivity> demo;
	private AircraftControlView panel;
	private String savedRoot;

	@Before
	public void setUp() {
		savedRoot = Singleton.SAVE_ROOT_PATH;
		// SAVE_ROOT_PATH is static, so photos and videos go to this test's temporary folder. The
		// value is restored in tearDown.
		Singleton.SAVE_ROOT_PATH = tmp.getRoot().getAbsolutePath() + "/";
	}

	@After
	public void tearDown() {
		Singleton.isOpeningReviewActivity = false;	// so that pause stops the live stream
		if (demo != null) {
			demo.pause().stop().destroy();
		}
		flow.close();
		Singleton.SAVE_ROOT_PATH = savedRoot;
	}

	/** StartPage sets the SDK up, SelectTonPage opens the drone screen on a release on "372". */
	private DemoActivity open372() throws Exception {
		flow.openSelectPage();
		Intent intent = flow.release("372");
		assertEquals(DemoActivity.class.getName(), intent.getComponent().getClassName());
		demo = Robolectric.buildActivity(DemoActivity.class, intent).setup();
		ViewGroup frame = (ViewGroup) ((ViewGroup) demo.get().findViewById(android.R.id.content)).getChildAt(0);
		// The panel is the second child of the content frame.
		panel = (AircraftControlView) frame.getChildAt(1);
		final DemoActivity activity = demo.get();
		// The checks below need the live video running first.
		waitFor(() -> activity.isPlayVideo);
		return activity;
	}

	private void click(String cmd) {
		AppFlow.tap(panel, panel.getButton(cmd).rect);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Latest drone frame sent with command 20080, or null. */
	private static String lastFrame() {
		// The frame is the space-separated hex bytes after this prefix.
		String last = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("p2ptransdk")) {
			if (item.msg.startsWith("P2PClientSend 20080 20081 ")) {
				last = item.msg.substring("P2PClientSend 20080 20081 ".length());
			}
		}
		return last;
	}

	private static boolean sent(String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("p2ptransdk")) {
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * "66 80 80" gives {0x66, 0x80, 0x80}.
	 */
	private static int[] bytes(String hex) {
		String[] parts = hex.split(" ");
		int[] b = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			b[i] = Integer.parseInt(parts[i], 16);
		}
		return b;
	}

	/** Throttle stick: press on the left half, push far up, then far down. */
	private void unlock() {
		touch(panel, MotionEvent.ACTION_DOWN, 200, 200);
		touch(panel, MotionEvent.ACTION_MOVE, 200, -400);
		// Reaching the top alone sends no unlock; the unlock command appears only after the stick
		// has also gone low.
		assertFalse(sent("P2PClientSend 20022 100 01 00 00 00"));
		touch(panel, MotionEvent.ACTION_MOVE, 200, 900);
		touch(panel, MotionEvent.ACTION_UP, 200, 900);
		assertTrue(sent("P2PClientSend 20022 100 01 00 00 00"));
	}

	/** Right stick: press on the right half, move right and a little up; the frame follows. */
	private int[] moveRightStick() throws Exception {
		touch(panel, MotionEvent.ACTION_DOWN, 600, 200);
		touch(panel, MotionEvent.ACTION_MOVE, 680, 160);
		// 0x80 is the centred value. Byte 1 rises as the stick goes right and byte 2 as it goes
		// up.
		waitFor(() -> bytes(lastFrame())[1] > 0x80 && bytes(lastFrame())[2] > 0x80);
		int[] moved = bytes(lastFrame());
		touch(panel, MotionEvent.ACTION_UP, 680, 160);
		return moved;
	}

	@Test
	public void liveVideoThenThrottleHighLowUnlocksAndSticksDriveTheFrame() throws Exception {
		open372();
		// the battery request (every 100 ms while video plays) goes out, the drone frame does not yet
		waitFor(() -> sent("P2PClientSend 20028 100 "));
		assertNull(lastFrame());
		unlock();
		waitFor(() -> lastFrame() != null);
		int[] rest = bytes(lastFrame());
		// The frame is 8 bytes: 0x66 first, 0x99 last, and 0x80 in bytes 1 and 2 while the sticks
		// are centred.
		assertEquals(8, rest.length);
		assertEquals(0x66, rest[0]);
		assertEquals(0x80, rest[1]);
		assertEquals(0x80, rest[2]);
		assertEquals(0x99, rest[7]);

		int[] moved = moveRightStick();
		// Byte 6 is the XOR of bytes 1 to 5, so moving a stick must change it.
		assertEquals(moved[1] ^ moved[2] ^ moved[3] ^ moved[4] ^ moved[5], moved[6]);
		assertTrue(moved[6] != rest[6]);
	}

	@Test
	public void fingersLiftInAnyOrderAndTheOthersKeepTheirSticks() throws Exception {
		open372();
		unlock();
		waitFor(() -> lastFrame() != null);
		// Pointer index 1 goes in the index bits: 5 | 1 << 8 = 0x105 for the down, and 6 | 1 << 8
		// = 0x106 for the up.
		int down2 = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int up2 = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// both thumbs on the sticks, the left one lifts: the right one alone still moves its stick
		touch(panel, MotionEvent.ACTION_DOWN, new int[] {0}, 200, 200);
		touch(panel, down2, new int[] {0, 1}, 200, 200, 600, 200);
		// The index bits are 0 here, so id 0, the left thumb, lifts.
		touch(panel, MotionEvent.ACTION_POINTER_UP, new int[] {0, 1}, 200, 200, 600, 200);
		touch(panel, MotionEvent.ACTION_MOVE, new int[] {1}, 680, 200);
		waitFor(() -> bytes(lastFrame())[1] > 0x80);
		touch(panel, MotionEvent.ACTION_UP, new int[] {1}, 680, 200);
		waitFor(() -> bytes(lastFrame())[1] == 0x80);

		// three fingers, the middle one lifts: ids 0 and 2 remain, and the first still drives the throttle
		touch(panel, MotionEvent.ACTION_DOWN, new int[] {0}, 200, 200);
		touch(panel, down2, new int[] {0, 1}, 200, 200, 600, 200);
		touch(panel, MotionEvent.ACTION_POINTER_DOWN | 2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				new int[] {0, 1, 2}, 200, 200, 600, 200, 400, 300);
		// Index 1, id 1, lifts, so the next move lists only ids 0 and 2.
		touch(panel, up2, new int[] {0, 1, 2}, 200, 200, 600, 200, 400, 300);
		// Byte 3 rises when the throttle finger moves up; the third finger at (400, 300) must not
		// take it over.
		touch(panel, MotionEvent.ACTION_MOVE, new int[] {0, 2}, 200, -200, 400, 300);
		waitFor(() -> bytes(lastFrame())[3] > 0x80);
	}

	@Test
	public void photoVideoAndReviewFromThePanel() throws Exception {
		DemoActivity activity = open372();
		final File root = tmp.getRoot();
		click("photo");
		// The photo is on disk as soon as click returns.
		assertEquals(1, root.listFiles((d, n) -> n.endsWith(".jpeg") && new File(d, n).length() > 0).length);

		click("video");
		// The .mp4 gains data only as frames arrive, so this waits for the first one.
		waitFor(() -> root.listFiles((d, n) -> n.endsWith(".mp4") && new File(d, n).length() > 0).length == 1);
		click("video");
		final File mp4 = root.listFiles((d, n) -> n.endsWith(".mp4"))[0];
		waitFor(() -> {	// recording stops: the file no longer grows with the frames (one each 40 ms)
			long before = mp4.length();
			Thread.sleep(120);
			return mp4.length() == before;
		});

		click("gsensor");
		assertTrue(panel.isEnabelGsensor);
		unlock();
		waitFor(() -> lastFrame() != null);
		click("review");
		ShadowActivity.IntentForResult review = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ReviewActivity.class.getName(), review.intent.getComponent().getClassName());
		assertEquals(100, review.requestCode);
		// Opening Review turns the g-sensor off; the check at 793 shows it back on after the
		// result.
		assertFalse(panel.isEnabelGsensor);
		// the window destroys the panel's surface while Review is in front and makes it again on return
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(panel).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceDestroyed(holder);
		}
		// the battery request stops with the command timer while Review is in front
		ShadowLog.clear();
		// 300 ms is three 100 ms battery periods, so a running timer would have logged a request.
		Thread.sleep(300);
		assertFalse(sent("P2PClientSend 20028 100 "));
		// Pausing with Review in front must not finish the activity.
		demo.pause();
		assertFalse(activity.isFinishing());
		shadowOf(activity).receiveResult(review.intent, Activity.RESULT_CANCELED, null);
		demo.resume();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
		}
		assertTrue(panel.isEnabelGsensor);
		assertFalse(Singleton.isOpeningReviewActivity);
		// drone frames and the battery request go out again, and the sticks still drive them
		ShadowLog.clear();
		waitFor(() -> lastFrame() != null && sent("P2PClientSend 20028 100 "));
		assertEquals(0x80, bytes(lastFrame())[1]);
		moveRightStick();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceDestroyed(holder);
		}
	}
}
