package com.melvevel.ihawk.Controler.jgremoter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import p2p.tran.network.CameraManager;

/**
 * Starts the app in its host: StartPage (or the activity named by -Dlaunch.activity), lets the
 * splash pass and prints each screen that opens. Left out of the default test run; run it with
 * mvn test -Dtest=Launcher [-Dlaunch.activity=com.melvevel.ihawk.Controler.jgremoter.RemoteControlActivity]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		String name = System.getProperty("launch.activity", StartPage.class.getName());
		Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name)).setup().get();
		System.out.println("Opened " + activity.getClass().getName());
		// Waits in real time past the 3 s splash timer, then idle() runs whatever that timer
		// posted to the main looper.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		// Follows the chain: each screen is built from the intent the previous one started, until
		// one starts nothing.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			System.out.println("Opened " + next.getComponent().getClassName());
			activity = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
		}
		// FindCamera gives -1 when no such camera is registered; only then is the SDK teardown
		// skipped.
		if (CameraManager.FindCamera("8888888888888888") != -1) {
			CameraManager.DeleteAllCamera();
			CameraManager.DeInit();
		}
	}
}
