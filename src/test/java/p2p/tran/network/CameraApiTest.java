/*
 * Robolectric tests of the camera API's static state: CameraManager's ID list and its answers for
 * unknown IDs, the NAT type label, FileList's search-result paging and its guard against a
 * concurrent clear, whether live and playback Start free the native frames they drain, and
 * StreamMonitor's queue limits. CameraManager and FileList are process-wide, so every test leans
 * on tearDown to empty them. The frame-counting helper relies on native handles rising from one
 * counter.
 */
package p2p.tran.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvirex.sdk.p2ptransdk;

@RunWith(RobolectricTestRunner.class)
public class CameraApiTest {
	/**
	 * Without this reset, cameras and search items from one test would leak into the next.
	 */
	@After
	public void tearDown() {
		CameraManager.DeleteAllCamera();
		FileList.Instant().ClearSearchResult();
	}

	@Test
	public void cameraManagerKeepsIdsUniqueAndAnswersUnknownIds() {
		assertEquals(0, CameraManager.AddCamera(0, "A", "111", "admin", "127.0.0.1-6800"));
		// Same ID "A" again is rejected with 1 and not added, so the count below is 3.
		assertEquals(1, CameraManager.AddCamera(0, "A", "222", "admin", "127.0.0.1-6800"));
		assertEquals(0, CameraManager.AddCamera(0, "B", "111", "admin", "127.0.0.1-6800"));
		assertEquals(0, CameraManager.AddCamera(0, "C", "111", "admin", "127.0.0.1-6800"));
		assertEquals(3, CameraManager.GetCameraCount());

		assertEquals(0, CameraManager.DeleteCamera("B"));
		assertEquals(1, CameraManager.DeleteCamera("B"));
		assertEquals(0, CameraManager.FindCamera("A"));
		// Indices shift down on delete: C was at 2 and is at 1 once B is gone.
		assertEquals(1, CameraManager.FindCamera("C"));
		assertEquals("C", CameraManager.GetCamera(1).GetCameraID());

		// Every call for an unknown ID answers 1, and the NAT address getters answer an empty
		// string.
		assertEquals(1, CameraManager.StartLive("B", 0, 0, 0));
		assertEquals(1, CameraManager.StopLive("B", 0, 0));
		assertEquals(1, CameraManager.StartPlayback("B", 0, 0, 0));
		assertEquals(1, CameraManager.StopPlayback("B", 0, 0));
		assertEquals(1, CameraManager.SendCameraCMD("B", 20022, 100, new byte[4], 4));
		assertEquals(1, CameraManager.setRecordFlag("B", 1));
		assertEquals(1, CameraManager.Reconnect("B", 0));
		assertEquals(1, CameraManager.SetNATAddr("B", "a", "b", "c"));
		assertEquals("", CameraManager.GetLocalNATAddr("B"));
		assertEquals("", CameraManager.GetRemoteNATAddr("B"));
		assertEquals("", CameraManager.GetRelayNATAddr("B"));
	}

	@Test
	public void natTypeLabels() {
		CameraManagerReader saved = CameraManager.m_cameraManagerReader;
		try {
			// The saved reader is restored in finally so later tests see the shared reader
			// unchanged.
			CameraManager.m_cameraManagerReader = new CameraManagerReader();
			assertEquals("Block", CameraManager.GetNATType());
			CameraManager.SetNATType(5);
			assertEquals("Unknown", CameraManager.GetNATType());
		} finally {
			CameraManager.m_cameraManagerReader = saved;
		}
	}

	private static FileList.FileItem[] files(int... sizes) {
		FileList.FileItem[] items = new FileList.FileItem[sizes.length];
		for (int i = 0; i < sizes.length; i++) {
			items[i] = new FileList.FileItem();
			items[i].nFileSize = sizes[i];
		}
		return items;
	}

	private static String sizes() {
		StringBuilder str = new StringBuilder();
		for (FileList.FileItem item : FileList.Instant().GetSearchResult().fileItem) {
			str.append(item.nFileSize).append(' ');
		}
		return str.toString().trim();
	}

	@Test
	public void searchResultStartsOverOnResultZeroOrLessAndAppendsOtherwise() {
		FileList list = FileList.Instant();
		assertNull(list.GetSelectDevice());
		list.SetSearchResult("dev1", (short) 0, (short) 2, files(10, 11));
		// A first short above zero appends, and the second short caps how many items are taken, so
		// only 12 of {12, 99} is kept and the selected device stays dev1.
		list.SetSearchResult("dev2", (short) 1, (short) 1, files(12, 99));
		assertEquals("10 11 12", sizes());
		assertEquals("dev1", list.GetSelectDevice());

		// Zero or less starts over: the list is replaced and the selected device becomes dev3.
		list.SetSearchResult("dev3", (short) -1, (short) 1, files(20));
		assertEquals("20", sizes());
		assertEquals("dev3", list.GetSelectDevice());
	}

	@Test
	public void clearingTheSearchResultNeverSplitsAPageBeingAdded() {
		FileList list = FileList.Instant();
		FileList.FileItem[] page = files(new int[100]);
		Thread pages = new Thread(() -> {
			for (int i = 0; i < 5000; i++) {
				list.SetSearchResult("dev", (short) 1, (short) 100, page);
			}
		});
		pages.start();
		while (pages.isAlive()) {
			list.ClearSearchResult();
			// Each add is 100 items, so any other remainder means a clear split an add.
			assertEquals(0, list.GetSearchResult().fileItem.size() % 100);
		}
	}

	/** Fills the item's reader from a session of the test's own, then counts that session's frames still held after start. */
	private static int framesLeftByStart(Object item, Runnable start) throws Exception {
		Field field = item.getClass().getDeclaredField("m_reader");
		field.setAccessible(true);
		int reader = field.getInt(item);
		// Type 1 starts a live session feeding the item's reader a frame every 40 ms.
		int session = p2ptransdk.P2PCreateSession(0, 1, reader, new byte[12], 12, 1, 0);
		// Waits at most 5 s (500 × 10 ms) for three frames.
		for (int i = 0; i < 500 && p2ptransdk.P2PReaderGetSize(reader) < 3; i++) {
			Thread.sleep(10);
		}
		// Stops the feed, so no new frames arrive while start runs.
		p2ptransdk.P2PDeleteObject(session);
		// Handles rise one at a time, so every frame of the session lies between session + 1 and
		// this handle.
		int end = p2ptransdk.P2PCreateReader();
		start.run();
		int count = 0;
		for (int frame = session + 1; frame < end; frame++) {
			try {
				count += p2ptransdk.P2PFrameGetUserData(frame) == session ? 1 : 0;
			} catch (RuntimeException e) {	// freed, or no frame
			}
		}
		p2ptransdk.P2PDeleteObject(end);
		return count;
	}

	@Test
	public void liveStartFreesTheFramesItDrains() throws Exception {
		StreamItem item = new StreamItem();
		item.Create();
		try {
			assertEquals(0, framesLeftByStart(item, () -> item.Start(0, 0, 0, 0, 0, null)));
		} finally {
			item.Stop();
			item.Delete();
		}
	}

	@Test
	public void playbackStartFreesTheFramesItDrains() throws Exception {
		PlaybackItem item = new PlaybackItem();
		item.Create();
		try {
			assertEquals(0, framesLeftByStart(item, () -> item.Start(0, 0, 0, 0, 0, null)));
		} finally {
			item.Stop();
			item.Delete();
		}
	}

	@Test
	public void streamMonitorDropsImagesPastItsPoolOrQueueAndLongAudio() {
		StreamMonitor monitor = new StreamMonitor();
		// One 320x240 I420 picture: 320 × 240 × 3 / 2 = 115200 bytes.
		byte[] yuv = new byte[320 * 240 * 3 / 2];
		for (int i = 0; i < 5; i++) {
			assertEquals(1, monitor.PushImage(yuv, 320, 240, 0));
		}
		assertEquals(0, monitor.PushImage(yuv, 320, 240, 0));	// five image blocks, all in use
		assertEquals(5, monitor.m_queuePicture.size());
		monitor.ClearAll();
		assertEquals(0, monitor.PushImage(yuv, 1920, 1080, 0));	// larger than a block

		// Audio over 1024 bytes is dropped, not queued.
		monitor.PushAudio(new byte[1025], 1025, 0);
		assertEquals(0, monitor.m_queuePicture.size());
		for (int i = 0; i < 6; i++) {
			monitor.PushAudio(new byte[1024], 1024, 0);
		}
		// Audio shares the picture queue, so six entries fill it past the five-image limit.
		assertEquals(6, monitor.m_queuePicture.size());
		assertEquals(0, monitor.PushImage(yuv, 320, 240, 0));	// more than five queued
		// Leaves five entries, so the next image is accepted and the queue is back to six.
		monitor.Pop();
		assertEquals(1, monitor.PushImage(yuv, 320, 240, 0));
		assertEquals(6, monitor.m_queuePicture.size());
	}
}
