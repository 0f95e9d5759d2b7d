/*
 * Drives RTSPDemoActivity from the intent SelectTonPage starts, and sends touches into
 * AircraftControlView. It watches the command frames the player receives and covers photo, video,
 * VR, back and the battery request polling. open builds the activity and fires the player's
 * surface callbacks by hand; tap and frame then act on the panel and wait for
 * player.lastRTCPCommand to match. tearDown clears isOpeningReviewActivity and destroys the
 * activity. It also closes the flow and restores SAVE_ROOT_PATH, which the photo step changes.
 */
package com.ralvetro.airtoplay;

import static com.melvevel.ihawk.Controler.jgremoter.AppFlow.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.melvevel.ihawk.Controler.jgremoter.AppFlow;
import com.melvevel.ihawk.Controler.jgremoter.R;
import com.melvevel.ihawk.Controler.jgremoter.SelectTonPage;
import com.melvevel.ihawk.Singleton;

import java.io.File;
import java.util.Arrays;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class RTSPDemoActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final AppFlow flow = new AppFlow();
	private ActivityController<RTSPDemoActivity> controller;
	private RTSPPlayerView player;
	private AircraftControlView control;
	/**
	 * Read when the test object is made, before any step changes the static root.
	 */
	private final String savePath = Singleton.SAVE_ROOT_PATH;

	@After
	public void tearDown() {
		Singleton.isOpeningReviewActivity = false;	// so that pause stops the live stream
		controller.pause().stop().destroy();
		flow.close();
		Singleton.SAVE_ROOT_PATH = savePath;
	}

	// StartPage -> SelectTonPage on a 192.168.1.1xx Wi-Fi address -> release on "380" -> the started
	// intent -> RTSPDemoActivity, with the player's surface created as the host would.
	private RTSPDemoActivity open() throws Exception {
		SelectTonPage select = flow.openSelectPage();
		AppFlow.setWifiAddress(select, "192.168.1.100");
		Intent intent = flow.release("380");
		// Confirms the flow reached the RTSP screen before the activity is built from that intent.
		assertEquals(RTSPDemoActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(RTSPDemoActivity.class, intent).setup();
		RTSPDemoActivity activity = controller.get();
		player = activity.findViewById(R.id.rtspPlayerView);
		control = activity.findViewById(R.id.controlSurface);
		ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) player.getHolder();
		// No real surface is created, so each callback is told the surface was created and then
		// sized 800 by 480.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void tap(String cmd) {
		// Taps inside the named button's rect, then runs what the tap posted to the main looper.
		AppFlow.tap(control, control.getButton(cmd).rect);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Waits (2 s at most) for a whole SiJieCMD2 frame handed to the player that passes the check.
	private int[] frame(Predicate<int[]> check) throws InterruptedException {
		// On top of the caller's check, a frame must start with 0x66, end with 0x99 and carry in
		// byte 6 the xor of bytes 1 to 5.
		check = check.and(f -> f[0] == 0x66 && f[7] == 0x99 && f[6] == (f[1] ^ f[2] ^ f[3] ^ f[4] ^ f[5]));
		long end = System.currentTimeMillis() + 2000;
		// Read again on each pass, since the field may be replaced off the test thread.
		int[] f = player.lastRTCPCommand;
		while ((f == null || !check.test(f)) && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			f = player.lastRTCPCommand;
		}
		assertTrue(f != null && check.test(f));
		return f;
	}

	private static boolean sentBatteryRequest() {
		// Looks for the exact message, trailing space included, among the entries logged under the
		// p2ptransdk tag since the last clear.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("p2ptransdk")) {
			if (item.msg.equals("P2PClientSend 20028 100 ")) {
				return true;
			}
		}
		return false;
	}

	// Waits (2 s at most) for a battery request to go out.
	private static void waitForBatteryRequest() throws InterruptedException {
		long end = System.currentTimeMillis() + 2000;
		while (!sentBatteryRequest() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertTrue(sentBatteryRequest());
	}

	@Test
	public void fingersLiftInAnyOrderAndReviewStopsThePolling() throws Exception {
		open();
		// Low, high, then low again on the left stick unlocks control; y 540 lies below the 480
		// high surface and -60 above it.
		touch(control, MotionEvent.ACTION_DOWN, 150, 240);
		touch(control, MotionEvent.ACTION_MOVE, 150, 540);
		touch(control, MotionEvent.ACTION_MOVE, 150, -60);
		touch(control, MotionEvent.ACTION_MOVE, 150, 540);
		touch(control, MotionEvent.ACTION_UP, 150, 540);
		assertTrue(control.isEnableControl);
		// Action codes for the second pointer, at index 1, going down and going up.
		int down2 = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int up2 = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// both thumbs on the sticks, the left one lifts: the right one alone still moves its stick
		touch(control, MotionEvent.ACTION_DOWN, new int[] { 0 }, 150, 240);
		touch(control, down2, new int[] { 0, 1 }, 150, 240, 600, 240);
		// Plain ACTION_POINTER_UP carries index 0, so the first, left-hand finger lifts.
		touch(control, MotionEvent.ACTION_POINTER_UP, new int[] { 0, 1 }, 150, 240, 600, 240);
		touch(control, MotionEvent.ACTION_MOVE, new int[] { 1 }, 900, 240);
		// Byte 1 above 128 shows the finger still down moved the right stick.
		frame(f -> f[1] > 128);
		touch(control, MotionEvent.ACTION_UP, new int[] { 1 }, 900, 240);
		// Once that last finger lifts, byte 1 drops back to 128.
		frame(f -> f[1] == 128);
		// three fingers, the middle one lifts: ids 0 and 2 remain, and the first still drives the throttle
		touch(control, MotionEvent.ACTION_DOWN, new int[] { 0 }, 150, 240);
		touch(control, down2, new int[] { 0, 1 }, 150, 240, 600, 240);
		touch(control, MotionEvent.ACTION_POINTER_DOWN | 2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				new int[] { 0, 1, 2 }, 150, 240, 600, 240, 400, 300);
		touch(control, up2, new int[] { 0, 1, 2 }, 150, 240, 600, 240, 400, 300);
		// Id 0 moves to y -60, above the panel, and byte 3 above 200 shows it still drives the
		// throttle.
		touch(control, MotionEvent.ACTION_MOVE, new int[] { 0, 2 }, 150, -60, 400, 300);
		frame(f -> f[3] > 200);

		// the battery request stops with the command timer while Review is in front, and starts
		// again when the panel's surface is made again
		waitForBatteryRequest();
		tap("review");
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(control).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceDestroyed(holder);
		}
		// Cleared after the surface is gone, so only requests sent later are seen during the 300
		// ms wait.
		ShadowLog.clear();
		Thread.sleep(300);
		assertFalse(sentBatteryRequest());
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
		}
		waitForBatteryRequest();
		// Takes the panel surface away again, as the Review step did.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceDestroyed(holder);
		}
	}

	@Test
	public void playsUnlocksSendsSticksTakesMediaVrAndBack() throws Exception {
		RTSPDemoActivity activity = open();
		// After open the player already decodes and the progress bar is hidden.
		assertEquals(RTSPPlayerView.RTSPPlayerStatus.DECODING, player.status);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());

		// Locked: nothing is handed to the player.
		Thread.sleep(100);
		assertFalse(control.isEnableControl);
		// Still null, so no frame has been handed to the player since open.
		assertNull(player.lastRTCPCommand);

		// Left stick: throttle low, high (still locked), then low unlocks; the frames then follow the sticks.
		touch(control, MotionEvent.ACTION_DOWN, 150, 240);
		touch(control, MotionEvent.ACTION_MOVE, 150, 540);
		touch(control, MotionEvent.ACTION_MOVE, 150, -60);
		assertFalse(control.isEnableControl);
		touch(control, MotionEvent.ACTION_MOVE, 150, 540);
		assertTrue(control.isEnableControl);
		// The first frames after unlocking carry 128 in byte 3.
		frame(f -> f[3] == 128);
		touch(control, MotionEvent.ACTION_MOVE, 150, -60);
		frame(f -> f[3] > 200);
		touch(control, MotionEvent.ACTION_UP, 150, -60);
		frame(f -> f[3] == 128);
		touch(control, MotionEvent.ACTION_DOWN, 600, 240);
		touch(control, MotionEvent.ACTION_MOVE, 900, 240);
		// Moving the right stick changes byte 1 while byte 3 stays at 128.
		frame(f -> f[1] > 128 && f[3] == 128);
		touch(control, MotionEvent.ACTION_UP, 900, 240);
		// With both sticks released, bytes 1 to 6 read 128, 128, 128, 128, 0, 0; the checksum is 0
		// because 128 ^ 128 ^ 128 ^ 128 ^ 0 is 0.
		assertArrayEquals(new int[] { 128, 128, 128, 128, 0, 0 }, Arrays.copyOfRange(frame(f -> f[1] == 128), 1, 7));

		// Photo: the fail text when the folder cannot be made; else a JPEG in it and the success text.
		Singleton.SAVE_ROOT_PATH = folder.newFile().getPath() + "/media/";
		tap("photo");
		assertEquals(activity.getString(R.string.control_panel_alert_save_photo_fail), ShadowToast.getTextOfLatestToast());
		File dir = new File(folder.getRoot(), "media");
		// This folder does not exist yet; the photo tap creates it, after which it holds exactly
		// one file.
		Singleton.SAVE_ROOT_PATH = dir.getPath() + "/";
		tap("photo");
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".jpeg") && files[0].length() > 0);
		// The success text is followed at once by the saved file's full path.
		assertEquals(activity.getString(R.string.control_panel_alert_save_photo_success) + files[0].getPath(),
				ShadowToast.getTextOfLatestToast());

		// Video: starts recording, stopping it shows the saved text.
		tap("video");
		assertEquals(RTSPPlayerView.RTSPPlayerStatus.RECORDING, player.status);
		assertEquals(activity.getString(R.string.control_panel_alert_start_record_video), ShadowToast.getTextOfLatestToast());
		tap("video");
		assertEquals(RTSPPlayerView.RTSPPlayerStatus.DECODING, player.status);
		// The recording is taken as the first .mp4 listed in the folder that also holds the photo.
		File video = new File(dir, dir.list((d, n) -> n.endsWith(".mp4"))[0]);
		assertEquals(activity.getString(R.string.control_panel_alert_record_video_success) + video.getPath(),
				ShadowToast.getTextOfLatestToast());

		// VR on hides the sticks.
		tap("vr");
		assertTrue(player.is3DView);
		// None of the four stick elements may stay visible while VR is on.
		assertFalse(control.getButton("car_fb").isVisible || control.getButton("car_lr").isVisible
				|| control.getButton("car_range_fb").isVisible || control.getButton("car_range_lr").isVisible);

		// Back stops live (and the g-sensor) and finishes.
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// A registered listener shows the g-sensor is on before back is pressed.
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
