/*
 * Checks that StartPage opens SelectTonPage either by itself after at least three seconds or at
 * once when a touch is released. It also checks that creating the page adds a camera that
 * CameraManager can find. tearDown destroys the page, deletes every camera and deinitializes
 * CameraManager, so the next test starts from an empty SDK state.
 */
package com.melvevel.ihawk.Controler.jgremoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import p2p.tran.network.CameraManager;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest {
	private ActivityController<StartPage> controller;

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		CameraManager.DeleteAllCamera();
		CameraManager.DeInit();
	}

	@Test
	public void splashOpensSelectionPageAfterThreeSecondsWithCameraAdded() throws Exception {
		long start = System.currentTimeMillis();
		controller = Robolectric.buildActivity(StartPage.class).setup();
		StartPage page = controller.get();
		// Creating the page must leave this id findable, with FindCamera returning 0.
		assertEquals(0, CameraManager.FindCamera("8888888888888888"));

		// Polled, so the first sight of the started page is when it opened.
		Intent next = null;
		while (next == null && System.currentTimeMillis() - start < 10000) {
			Thread.sleep(20);
			next = shadowOf(page).getNextStartedActivity();
		}
		assertNotNull(next);
		// start was read before setup, so the three seconds count from the page's creation.
		assertTrue(System.currentTimeMillis() - start >= 3000);
		assertEquals(SelectTonPage.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void touchReleaseOpensSelectionPageAtOnce() {
		controller = Robolectric.buildActivity(StartPage.class).setup();
		StartPage page = controller.get();
		long t = SystemClock.uptimeMillis();
		page.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A press alone starts nothing; only the ACTION_UP that follows opens the next page.
		assertNull(shadowOf(page).getNextStartedActivity());
		page.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(SelectTonPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
