/*
 * Drives SelectTonPage through AppFlow helpers and checks which screen a release on each item
 * opens, with what "productid" extra. It covers how item 380 and the module check depend on the
 * Wi-Fi address AppFlow fakes, and what InfoActivity shows. The flow is shared by all helpers in a
 * test and closed in tearDown, which also destroys an InfoActivity if one was built.
 */
package com.melvevel.ihawk.Controler.jgremoter;

import static com.melvevel.ihawk.Controler.jgremoter.AppFlow.setWifiAddress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvetro.airtoplay.RTSPDemoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import p2p.tran.network.CameraManager;

@RunWith(RobolectricTestRunner.class)
public class SelectTonPageTest {
	private final AppFlow flow = new AppFlow();
	private ActivityController<InfoActivity> info;

	@After
	public void tearDown() {
		if (info != null) {
			info.pause().stop().destroy();
		}
		flow.close();
	}

	/**
	 * Checks the target class name and the "productid" extra; passing null asserts the extra is
	 * absent.
	 */
	private static void assertOpens(Class<?> screen, String productId, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(productId, intent.getStringExtra("productid"));
	}

	@Test
	public void releaseOnEachItemOpensItsScreen() {
		SelectTonPage page = flow.openSelectPage();
		// A tap on a 2 by 2 rect of the base image starts nothing; screens open only on a release
		// over an item.
		AppFlow.tap(page.baseImageView, new RectF(0, 0, 2, 2));
		assertNull(shadowOf(page).getNextStartedActivity());
		assertOpens(DemoActivity.class, "372", flow.release("372"));
		assertOpens(DemoActivity.class, "379", flow.release("379"));
		assertOpens(InfoActivity.class, null, flow.release("info"));
	}

	@Test
	public void item380OpensRtspOnlyOnTheRtspWifi() throws Exception {
		SelectTonPage page = flow.openSelectPage();
		setWifiAddress(page, "192.168.1.100");
		assertOpens(RTSPDemoActivity.class, "380", flow.release("380"));
		setWifiAddress(page, "172.16.10.2");
		assertOpens(DemoActivity.class, "380", flow.release("380"));
	}

	@Test
	public void moduleCheckNeedsTheDeviceWifiThenConnects() throws Exception {
		SelectTonPage page = flow.openSelectPage();
		// With no device address set, the release starts no screen, so it returns null, and an
		// alert is shown instead.
		assertNull(flow.release("320x240"));
		assertEquals("Please connect the device  at first!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		setWifiAddress(page, "172.16.10.2");
		try (ServerSocket device = new ServerSocket()) {
			device.setReuseAddress(true);
			device.bind(new InetSocketAddress("127.0.0.1", 8150));
			device.setSoTimeout(5000);
			assertNull(flow.release("640x480"));
			// sends nothing: the tool's reader would cast the page to RemoteControlActivity
			try (Socket link = device.accept()) {
				// Once the page has connected, the latest dialog's message is empty.
				assertEquals("", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			}
		}
	}

	@Test
	public void infoPageShowsVersionLocalIpAndNatType() throws Exception {
		setWifiAddress(RuntimeEnvironment.getApplication(), "172.16.10.2");
		flow.openSelectPage();
		// the SDK's network checker picks the address up on its thread; a new address resets the NAT type
		long end = System.currentTimeMillis() + 5000;
		// Waits, for up to five seconds, until the SDK reports both the faked address and the
		// "Unknown" NAT type.
		while (!("172.16.10.2".equals(CameraManager.GetLocalIP()) && "Unknown".equals(CameraManager.GetNATType()))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		info = Robolectric.buildActivity(InfoActivity.class, flow.release("info")).setup();
		String text = ((TextView) ((ViewGroup) info.get().findViewById(android.R.id.content)).getChildAt(0)).getText()
				.toString();
		// The text is also the failure message, so a miss shows what the page printed; it must
		// hold 1.0, the address and the NAT type.
		assertTrue(text, text.contains("1.0") && text.contains("172.16.10.2") && text.contains("Unknown"));
	}
}
