package com.melvevel.ihawk.Controler.jgremoter;

import static com.melvevel.ihawk.Controler.jgremoter.AppFlow.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;

import com.melvevel.ihawk.Controler.common.ImageButton;
import com.melvevel.ihawk.Controler.common.RCCarView;
import com.melvevel.ihawk.Singleton;
import com.melvevel.ihawk.communicate.DeviceInfo;
import com.melvevel.ihawk.communicate.MjpegInputStream;
import com.melvevel.ihawk.communicate.SockToolkit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ActivityController<RemoteControlActivity> controller;
	private ServerSocket cmdServer, videoServer;
	/**
	 * camera is assigned by the serving thread and read by the test and its waitFor lambdas, so
	 * these fields are volatile.
	 */
	private volatile Socket car, camera;

	@Before
	public void setUp() throws Exception {
		// This is an address that CommonHelperTest shows isConnectDevice accepts.
		AppFlow.setWifiAddress(RuntimeEnvironment.getApplication(), "172.16.10.2");
		Singleton.SAVE_ROOT_PATH = tmp.getRoot().getAbsolutePath() + "/";
	}

	@After
	public void tearDown() throws Exception {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		// Each test opens only some of these, so nulls are skipped.
		for (java.io.Closeable c : new java.io.Closeable[] { car, camera, cmdServer, videoServer }) {
			if (c != null) {
				c.close();
			}
		}
	}

	@Test
	public void ballAndTrimsSendCommandsAndPowerReadingReachesView() throws Exception {
		// The port listens before the activity is built, so the connect made at startup finds it;
		// the last test covers the other order.
		cmdServer = listen(8150);
		controller = Robolectric.buildActivity(RemoteControlActivity.class).setup();
		// accept, and later reads on car, give up after 5 s instead of hanging the run.
		cmdServer.setSoTimeout(5000);
		car = cmdServer.accept();
		car.setSoTimeout(5000);
		RCCarView view = controller.get().rcView;

		// With control off a drag does not drive; the release still stops.
		pushBall(view, 0.65f);
		assertEquals("1020", receive(4));
		tap(view, "ctrl");
		assertEquals("1020", receive(4));
		// A touch on the ball where it rests, moved 4 px as a finger does, stays in the stop band.
		ImageButton ball = view.getButton("car_fb");
		float x = ball.rect.centerX(), y = ball.rect.centerY();
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_MOVE, x, y - 4);
		touch(view, MotionEvent.ACTION_UP, x, y - 4);
		// A touch that moves only 4 px stays in the stop band, so both the move and the release
		// send a stop.
		assertEquals("10201020", receive(8));
		pushBall(view, 0.65f);
		// At 0.65 of the travel the ball is past the stop band upward, which sends "1121", and the
		// release then sends "1020".
		assertEquals("11211020", receive(8));
		// A fast swing skips the stop band: forward, back, forward again each go out.
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_MOVE, x, ballY(view, 0.9f));
		touch(view, MotionEvent.ACTION_MOVE, x, ballY(view, 0.1f));
		touch(view, MotionEvent.ACTION_MOVE, x, ballY(view, 0.9f));
		touch(view, MotionEvent.ACTION_UP, x, ballY(view, 0.9f));
		// The shares 0.9, 0.1 and 0.9 give forward, back and forward, and the release ends with a
		// stop, which makes 16 bytes in all.
		assertEquals("1121122211211020", receive(16));

		tap(view, "btntrimleft");
		// A trim is two bytes, 't' and one code char, so only two are read here.
		assertEquals("t" + (char) 24, receive(2));
		tap(view, "btntrimright");
		assertEquals("t" + (char) 25, receive(2));

		car.getOutputStream().write("420".getBytes("US-ASCII"));
		// pwV is private and is read by reflection.
		Field pwV = RCCarView.class.getDeclaredField("pwV");
		pwV.setAccessible(true);
		long end = System.currentTimeMillis() + 5000;
		// pwV stays 0 until the view's update runs, so the loop sleeps and idles the main looper
		// until it changes or 5 s pass.
		while (pwV.getFloat(view) == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// 420 / 1024 * 4.6 * 2 = 3.77 V, 52.6 % between 3.3 V and 4.2 V
		assertEquals(0.526f, pwV.getFloat(view), 0.002f);
	}

	@Test
	public void photoAndVideoSaveFramesOfCameraStream() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.RED);
		frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		videoServer = listen(8196);
		// The server is ready before the activity starts its reader, so the first request finds
		// it.
		serveMjpeg(jpeg.toByteArray());
		controller = Robolectric.buildActivity(RemoteControlActivity.class).setup();
		RCCarView view = controller.get().rcView;

		// Photo saves nothing until the reader has a frame, so tap until it does.
		long end = System.currentTimeMillis() + 5000;
		while (saved(".jpeg") == null && System.currentTimeMillis() < end) {
			tap(view, "photo");
			Thread.sleep(20);
		}
		// The saved photo is the served 32x24 red frame; the loose red and green bounds allow for
		// JPEG loss.
		Bitmap photo = BitmapFactory.decodeFile(saved(".jpeg").getPath());
		assertEquals(32, photo.getWidth());
		assertTrue(Color.red(photo.getPixel(16, 12)) > 200 && Color.green(photo.getPixel(16, 12)) < 50);

		tap(view, "video");
		// The .mjpg file exists as soon as recording starts, and frames fill it afterwards.
		File video = saved(".mjpg");
		assertNotNull(video);
		end = System.currentTimeMillis() + 5000;
		while (video.length() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		tap(view, "video");
		// The recording reads back with the stream's own reader.
		InputStream in = new FileInputStream(video);
		// The recording is in a format MjpegInputStream can parse back, and its first frame is 24
		// pixels high.
		Bitmap first = new MjpegInputStream(in).readMjpegFrame();
		in.close();
		assertEquals(24, first.getHeight());

		// Pause closes the stream the camera serves, and after a resume one reader reads the new one.
		Socket before = camera;
		// The second server thread waits for the connection the app makes after resume.
		serveMjpeg(jpeg.toByteArray());
		controller.pause().resume();
		before.setSoTimeout(5000);
		InputStream request = before.getInputStream();
		// Draining the old request side until -1 shows the app closed that socket on pause.
		while (request.read() != -1) {
		}
		waitFor(() -> camera != before && threads("$ReadDataThread") == 1);
		// A reset stream ends its reader instead of failing every read.
		camera.setSoLinger(true, 0);
		camera.close();
		waitFor(() -> threads("$ReadDataThread") == 0);
	}

	@Test
	public void closedLinkConnectsAgainAndResetLinkEndsItsReader() throws Exception {
		cmdServer = listen(8150);
		cmdServer.setSoTimeout(5000);
		// SockToolkit is driven directly here, with no activity.
		SockToolkit link = new SockToolkit(null);
		DeviceInfo dev = new DeviceInfo("127.0.0.1", "8150", "8196", "7070");
		link.connect(dev);
		car = cmdServer.accept();
		link.close();
		assertFalse(link.isConnect());
		// After close, reConnect opens a new connection, which the server accepts.
		link.reConnect(dev);
		car = cmdServer.accept();
		assertTrue(link.isConnect());
		car.setSoLinger(true, 0);
		car.close();
		// After the reset, the anonymous reader thread SockToolkit$1 must end.
		waitFor(() -> threads(SockToolkit.class.getName() + "$1") == 0);
		link.close();
	}

	@Test
	public void linkCheckConnectsOnceCarListens() throws Exception {
		controller = Robolectric.buildActivity(RemoteControlActivity.class).setup();
		// Nothing listens on 8150 yet, so the startup connect fails and shows this toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Can't connect camara!", ShadowToast.getTextOfLatestToast());

		cmdServer = listen(8150);
		cmdServer.setSoTimeout(5000);
		// accept returns within 5 s only if the activity tries the link again on its own.
		car = cmdServer.accept();
		// accept may return before the app's connect call does, so release the ball until its stop arrives
		car.setSoTimeout(100);
		String got = null;
		long end = System.currentTimeMillis() + 5000;
		while (got == null && System.currentTimeMillis() < end) {
			tap(controller.get().rcView, "car_fb");
			try {
				got = receive(4);
			} catch (SocketTimeoutException e) {
			}
		}
		assertEquals("1020", got);
	}

	// Another run on this machine may hold the port for a moment.
	private static ServerSocket listen(int port) throws Exception {
		// Bind is retried every 100 ms for up to 20 s, after which the last BindException is
		// thrown.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// The socket is created unbound and then bound, so a failed bind can still be closed;
			// it binds to loopback only.
			ServerSocket s = new ServerSocket();
			try {
				s.bind(new InetSocketAddress("127.0.0.1", port));
				return s;
			} catch (BindException e) {
				s.close();
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	private void serveMjpeg(final byte[] jpeg) {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					camera = videoServer.accept();
					InputStream in = camera.getInputStream();
					// request headers end in a blank line
					int last = 0, c;
					// Carriage returns are skipped when updating last, so both a blank LF line and
					// a blank CRLF line end the headers.
					while ((c = in.read()) != -1 && !(c == '\n' && last == '\n')) {
						if (c != '\r') {
							last = c;
						}
					}
					OutputStream out = camera.getOutputStream();
					// The part boundary is myboundary, and each part carries its own
					// Content-Length.
					out.write("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace;boundary=myboundary\r\n\r\n".getBytes("US-ASCII"));
					while (true) {
						out.write(("--myboundary\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes("US-ASCII"));
						out.write(jpeg);
						out.write("\r\n".getBytes("US-ASCII"));
						out.flush();
						// A frame goes out about every 30 ms until a write fails.
						Thread.sleep(30);
					}
				} catch (Exception e) {
				}
			}
		};
		// The server thread never ends on its own, so making it a daemon keeps it from holding the
		// JVM open.
		t.setDaemon(true);
		t.start();
	}

	private File saved(String ext) {
		// This returns the first match; listFiles gives no fixed order.
		for (File f : tmp.getRoot().listFiles()) {
			if (f.getName().endsWith(ext)) {
				return f;
			}
		}
		return null;
	}

	private String receive(int n) throws Exception {
		byte[] b = new byte[n];
		// readFully blocks until exactly n bytes arrive, or fails on the socket timeout or at end
		// of stream.
		new DataInputStream(car.getInputStream()).readFully(b);
		return new String(b, "UTF-8");
	}

	// Where a finger that grabbed the resting left ball at its centre puts the ball's bottom share of
	// the travel above the track's bottom.
	private static float ballY(RCCarView view, float share) {
		ImageButton ball = view.getButton("car_fb");
		RectF track = view.getButton("car_range_fb").rect;
		// travel is how far the ball's bottom can move inside the track. For a track with height
		// 400 and bottom 400, and a ball 100 high, travel is 300.
		float travel = track.height() - ball.orgRect.height();
		// This gives the ball's centre when its bottom sits share*travel above the track bottom.
		// For example 400-100-0.65*300+50 = 155, so the ball spans 105 to 205.
		return track.bottom - ball.orgRect.height() - share * travel + ball.orgRect.height() / 2;
	}

	// Drags the left ball from its rest place so its bottom sits share of the travel above the track's bottom.
	private static void pushBall(RCCarView view, float share) {
		ImageButton ball = view.getButton("car_fb");
		// The drag starts from the ball's current centre, where a finger would grab it.
		float x = ball.rect.centerX(), y = ball.rect.centerY();
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_MOVE, x, ballY(view, share));
		touch(view, MotionEvent.ACTION_UP, x, ballY(view, share));
	}

	// Live threads whose class name ends in suffix, e.g. the video reader "$ReadDataThread".
	private static int threads(String suffix) {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// This counts nested and anonymous thread classes by the suffix of their binary name.
			n += t.isAlive() && t.getClass().getName().endsWith(suffix) ? 1 : 0;
		}
		return n;
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			// After a 5 s deadline the test fails with "timed out".
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private static void tap(RCCarView view, String cmd) {
		// The tap lands at the centre of the named button's current rect.
		AppFlow.tap(view, view.getButton(cmd).rect);
	}
}
