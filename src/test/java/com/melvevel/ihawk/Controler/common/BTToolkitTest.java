/*
 * Tests BTToolkit against Robolectric's shadow Bluetooth adapter. checkEquipment must see an
 * enabled adapter before connect can open an RFCOMM socket to MAC, and whatever send writes is
 * read back from the shadow socket's output sink. The tests cover the disabled-adapter toast,
 * send's length check against unLockSend, connects that fail, and a dropped link that reconnects
 * when auto-connect is on.
 */
package com.melvevel.ihawk.Controler.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.melvevel.ihawk.communicate.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class BTToolkitTest {
	private static final String MAC = "00:11:22:33:44:55";

	/**
	 * The default adapter is a shadow; each test sets its enabled state through shadowOf.
	 */
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final BTToolkit bt = new BTToolkit(RuntimeEnvironment.getApplication());

	private static DeviceInfo device() {
		DeviceInfo d = new DeviceInfo();
		d.mac = MAC;
		return d;
	}

	/** The socket Robolectric hands to every createRfcommSocketToServiceRecord. */
	private BluetoothSocket socket() throws IOException {
		return adapter.getRemoteDevice(MAC).createRfcommSocketToServiceRecord(DeviceInfo.BT_UUID);
	}

	private static String readAll(InputStream in) throws IOException {
		// available() sizes the buffer to just what is queued, and Math.max keeps a -1
		// end-of-stream result from becoming a negative length.
		byte[] b = new byte[in.available()];
		int n = in.read(b);
		return new String(b, 0, Math.max(n, 0));
	}

	@Test
	public void checkConnectSendAndLock() throws Exception {
		shadowOf(adapter).setEnabled(false);
		assertFalse(bt.checkEquipment());
		assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());

		shadowOf(adapter).setEnabled(true);
		assertTrue(bt.checkEquipment());
		bt.connect(device());
		assertTrue(bt.isConnect());
		assertEquals("Ready GO ^_^!", ShadowToast.getTextOfLatestToast());

		InputStream sink = shadowOf(socket()).getOutputStreamSink();
		// Four characters arrive unchanged, while the three-character and empty strings leave the
		// sink empty, so send drops strings that fail its length check.
		bt.send("1121");
		assertEquals("1121", readAll(sink));
		bt.send("112");
		bt.send("");
		assertEquals(0, sink.available());

		// lock's result for these arguments is pinned to this exact string.
		assertEquals("67", bt.lock("A", 2));
		bt.close();
	}

	@Test
	public void failedConnectsLeaveItUnconnected() throws Exception {
		// connect before checkEquipment finds no adapter and leaves isConnect false.
		bt.connect(device()); // before checkEquipment: no adapter yet
		assertFalse(bt.isConnect());

		shadowOf(adapter).setEnabled(true);
		bt.checkEquipment();
		// Closing the socket BTToolkit will be handed makes its connect fail, and a later send
		// then writes nothing.
		socket().close(); // a closed socket refuses to connect
		bt.connect(device());
		assertFalse(bt.isConnect());
		bt.send("1121");
		assertEquals(0, shadowOf(socket()).getOutputStreamSink().available());
	}

	@Test
	public void unLockSendSkipsLengthCheckAndBrokenLinkReconnects() throws Exception {
		shadowOf(adapter).setEnabled(true);
		bt.checkEquipment();
		bt.connect(device());
		InputStream sink = shadowOf(socket()).getOutputStreamSink();
		bt.unLockSend("112");
		assertEquals("112", readAll(sink));

		// Closing the sink makes the next write throw, and with auto-connect enabled that failure
		// takes the reconnect path.
		sink.close(); // the link drops: the next write throws
		ShadowBluetoothDevice.reset(); // the reconnect gets a new socket, as on a device
		bt.enableAutoCon(true);
		bt.send("1121");
		assertTrue(ShadowToast.showedToast("Reconnecting..."));
		// After reconnecting, the toolkit still targets the same MAC.
		assertEquals(device().mac, bt.getAddress().mac);
		assertTrue(bt.isConnect());
	}
}
