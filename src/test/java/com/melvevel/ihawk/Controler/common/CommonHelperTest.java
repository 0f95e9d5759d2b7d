/*
 * Checks CommonHelper's static helpers: photo and video names stamped with the time, a Wi-Fi check
 * that compares the phone's address with a prefix, a ping, and an HTTP post to
 * Singleton.DEVICE_IP. The Wi-Fi state comes from Robolectric's shadow WifiManager and WifiInfo.
 */
package com.melvevel.ihawk.Controler.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.melvevel.ihawk.Singleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class CommonHelperTest {

	@Test
	public void photoAndVideoNamesRunToTheSecond() {
		// Both names carry the date and time to the second; the photo name ends in .jpeg and the
		// video name has no extension.
		assertTrue(CommonHelper.getPhotoName().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}_\\d{2}_\\d{2}\\.jpeg"));
		assertTrue(CommonHelper.getVideoName().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}_\\d{2}_\\d{2}"));
	}

	@Test
	public void deviceIsConnectedByTheWifiAddress() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi starts off so the test can show that isConnectDevice switches it on before it
		// reads the address.
		wifi.setWifiEnabled(false);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("172.16.10.2"));
		shadowOf(wifi).setConnectionInfo(info);
		assertTrue(CommonHelper.isConnectDevice(context));
		assertTrue(wifi.isWifiEnabled()); // reading the address turns Wi-Fi on
		assertTrue(CommonHelper.isConnectDevice(context, "172.16.10."));
		assertFalse(CommonHelper.isConnectDevice(context, "192.168.1."));

		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.5"));
		assertFalse(CommonHelper.isConnectDevice(context));
		assertTrue(CommonHelper.isConnectDevice(context, "192.168.1."));
	}

	@Test
	public void pingOfLoopbackSucceeds() {
		// A ping to loopback gives CommonHelper.SUC.
		assertEquals(CommonHelper.SUC, CommonHelper.pingHost("127.0.0.1"));
	}

	@Test
	public void httpPostFailsWhenNothingListensAtTheDevice() {
		// Surefire sets device.ip=127.0.0.1, where nothing listens on port 80; never post elsewhere
		assertEquals("127.0.0.1", Singleton.DEVICE_IP);
		// When nothing listens, the post returns a string starting with "Failed" instead of
		// throwing.
		assertTrue(CommonHelper.sendHttpPost("sysCmd=reboot").startsWith("Failed"));
	}
}
