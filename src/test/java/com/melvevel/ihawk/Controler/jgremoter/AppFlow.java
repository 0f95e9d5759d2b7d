package com.melvevel.ihawk.Controler.jgremoter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import p2p.tran.network.CameraManager;

/**
 * The app's own way to its screens, for the tests: StartPage sets the SDK up, its touch release
 * opens the selection page, a release on a menu item opens that item's screen.
 */
public class AppFlow {
	public ActivityController<StartPage> start;
	public ActivityController<SelectTonPage> select;

	public SelectTonPage openSelectPage() {
		start = Robolectric.buildActivity(StartPage.class).setup();
		long t = SystemClock.uptimeMillis();
		// Sent straight to the activity, since StartPage reacts to the release itself.
		start.get().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		// next is the first started activity. The empty loop below drains any further one, so
		// later getNextStartedActivity calls see only new starts.
		Intent next = shadowOf(start.get()).getNextStartedActivity();
		// on a slow first run the 3 s timer may have fired before the touch cancelled it
		while (shadowOf(start.get()).getNextStartedActivity() != null) {
		}
		// SelectTonPage is built from the intent StartPage started, as the app would open it.
		select = Robolectric.buildActivity(SelectTonPage.class, next).setup();
		return select.get();
	}

	/** A release on the menu item; returns the intent it starts, or null. */
	public Intent release(String cmd) {
		tap(select.get().baseImageView, select.get().baseImageView.getButton(cmd).rect);
		// Gives null when the release opened nothing.
		return shadowOf(select.get()).getNextStartedActivity();
	}

	public void close() {
		// The pages close in reverse order of opening. The cameras are deleted before DeInit, so
		// the next openSelectPage sets the SDK up afresh.
		select.pause().stop().destroy();
		start.pause().stop().destroy();
		CameraManager.DeleteAllCamera();
		CameraManager.DeInit();
	}

	public static void setWifiAddress(Context context, String ip) throws Exception {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName(ip));
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	public static void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A touch of several fingers: ids[i] at (xy[2i], xy[2i+1]). */
	public static void touch(View view, int action, int[] ids, float... xy) {
		// ids are pointer ids, not indexes, and xy must hold two values per id.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// For POINTER_DOWN and POINTER_UP, the caller puts the changing pointer's index in the
		// action's index bits.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Press and release at the rect's centre. */
	public static void tap(View view, RectF r) {
		touch(view, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		touch(view, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
	}
}
