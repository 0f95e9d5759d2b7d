package com.melvevel.ihawk.Controler.jgremoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import p2p.tran.network.CameraManager;

@RunWith(RobolectricTestRunner.class)
public class SelectTonPageTest {
	private ActivityController<StartPage> start;
	private ActivityController<SelectTonPage> select;
	private ActivityController<InfoActivity> info;

	@After
	public void tearDown() {
		if (info != null) {
			info.pause().stop().destroy();
		}
		select.pause().stop().destroy();
		start.pause().stop().destroy();
		CameraManager.DeleteAllCamera();
		CameraManager.DeInit();
	}

	// StartPage -> touch release -> the intent it starts -> SelectTonPage built with it
	private SelectTonPage openSelectPage() {
		start = Robolectric.buildActivity(StartPage.class).setup();
		long t = SystemClock.uptimeMillis();
		start.get().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent next = shadowOf(start.get()).getNextStartedActivity();
		// on a slow first run the 3 s timer may have fired before the touch cancelled it
		while (shadowOf(start.get()).getNextStartedActivity() != null) {
		}
		select = Robolectric.buildActivity(SelectTonPage.class, next).setup();
		return select.get();
	}

	private static void setWifiAddress(Context context, String ip) throws Exception {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName(ip));
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	private static Intent tap(SelectTonPage page, float x, float y) {
		long t = SystemClock.uptimeMillis();
		page.baseImageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		page.baseImageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		return shadowOf(page).getNextStartedActivity();
	}

	private static Intent release(SelectTonPage page, String cmd) {
		RectF r = page.baseImageView.getButton(cmd).rect;
		return tap(page, r.centerX(), r.centerY());
	}

	private static void assertOpens(Class<?> screen, String productId, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(productId, intent.getStringExtra("productid"));
	}

	@Test
	public void releaseOnEachItemOpensItsScreen() {
		SelectTonPage page = openSelectPage();
		assertNull(tap(page, 1, 1));
		assertOpens(DemoActivity.class, "372", release(page, "372"));
		assertOpens(DemoActivity.class, "379", release(page, "379"));
		assertOpens(InfoActivity.class, null, release(page, "info"));
	}

	@Test
	public void item380OpensRtspOnlyOnTheRtspWifi() throws Exception {
		SelectTonPage page = openSelectPage();
		setWifiAddress(page, "192.168.1.100");
		assertOpens(RTSPDemoActivity.class, "380", release(page, "380"));
		setWifiAddress(page, "172.16.10.2");
		assertOpens(DemoActivity.class, "380", release(page, "380"));
	}

	@Test
	public void moduleCheckNeedsTheDeviceWifiThenConnects() throws Exception {
		SelectTonPage page = openSelectPage();
		assertNull(release(page, "320x240"));
		assertEquals("Please connect the device  at first!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		setWifiAddress(page, "172.16.10.2");
		try (ServerSocket device = new ServerSocket()) {
			device.setReuseAddress(true);
			device.bind(new InetSocketAddress("127.0.0.1", 8150));
			device.setSoTimeout(5000);
			assertNull(release(page, "640x480"));
			// sends nothing: the tool's reader would cast the page to RemoteControlActivity
			try (Socket link = device.accept()) {
				assertEquals("", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			}
		}
	}

	@Test
	public void infoPageShowsVersionLocalIpAndNatType() throws Exception {
		setWifiAddress(RuntimeEnvironment.getApplication(), "172.16.10.2");
		SelectTonPage page = openSelectPage();
		// the SDK's network checker picks the address up on its thread; a new address resets the NAT type
		long end = System.currentTimeMillis() + 5000;
		while (!("172.16.10.2".equals(CameraManager.GetLocalIP()) && "Unknown".equals(CameraManager.GetNATType()))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		info = Robolectric.buildActivity(InfoActivity.class, release(page, "info")).setup();
		String text = ((TextView) ((ViewGroup) info.get().findViewById(android.R.id.content)).getChildAt(0)).getText()
				.toString();
		assertTrue(text, text.contains("1.0") && text.contains("172.16.10.2") && text.contains("Unknown"));
	}
}
