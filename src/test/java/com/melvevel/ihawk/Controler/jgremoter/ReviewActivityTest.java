/*
 * Runs ReviewActivity under Robolectric against a temporary folder that takes the place of
 * Singleton.SAVE_ROOT_PATH. It checks that files in the root and its subfolders are listed and
 * that a click starts the screen that fits the file's extension. It also checks that the context
 * menu deletes a file and that refresh hands each JPEG to the media scanner. A last test records
 * two MJPEG frames through MjpegInputStream and plays the file in MjpegSample. setUp swaps the
 * root in, and tearDown restores it and tears down whichever activity the test opened. openReview
 * polls, idling the main looper, until the list has an adapter.
 */
package com.melvevel.ihawk.Controler.jgremoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvevel.ihawk.Singleton;
import com.melvevel.ihawk.communicate.MjpegInputStream;
import com.zh_weir.videoplayer.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest {
	/**
	 * TemporaryFolder gives each test a fresh, empty directory that JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String root;
	/**
	 * The root value before the test, put back in tearDown because SAVE_ROOT_PATH is a static
	 * shared by every test in the run.
	 */
	private String savedRoot;
	/**
	 * The last activity controller opened, by openReview or the MJPEG test; tearDown drives it
	 * through pause, stop and destroy, and skips this when a test opened none.
	 */
	private ActivityController<?> controller;

	@Before
	public void setUp() {
		savedRoot = Singleton.SAVE_ROOT_PATH;
		// The trailing slash matters: expected paths are built as root plus name, e.g. root +
		// "clip.mjpg".
		root = tmp.getRoot().getAbsolutePath() + "/";
		Singleton.SAVE_ROOT_PATH = root;
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		Singleton.SAVE_ROOT_PATH = savedRoot;
	}

	@Test
	public void filesUnderRootAndSubFoldersAreListedAndMjpgOpensPlayer() throws Exception {
		tmp.newFile("clip.mjpg");
		tmp.newFolder("sub");
		tmp.newFile("sub/photo.jpeg");
		// The nested photo.jpeg shows the listing walks subfolders; rows show bare names, so the
		// set holds names, not paths.
		ReviewActivity review = openReview();

		assertEquals(new HashSet<String>(Arrays.asList("clip.mjpg", "photo.jpeg")), shownNames(listView(review)));
		shadowOf(listView(review)).clickFirstItemContainingText("clip.mjpg");
		// The click's intent is the next started activity: MJPEG files go to MjpegSample with the
		// absolute path in the "file" extra.
		Intent started = shadowOf(review).getNextStartedActivity();
		assertEquals(MjpegSample.class.getName(), started.getComponent().getClassName());
		assertEquals(root + "clip.mjpg", started.getStringExtra("file"));
	}

	@Test
	public void videosGoToThePlayerAndImagesToAViewer() throws Exception {
		tmp.newFile("film.mp4");
		tmp.newFile("shot.jpeg");
		ReviewActivity review = openReview();
		ShadowListView list = shadowOf(listView(review));

		// Each click's intent is read before the next click, so each assertion sees its own
		// intent.
		list.clickFirstItemContainingText("film.mp4");
		Intent started = shadowOf(review).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
		// VideoPlayerActivity gets its path under "CHOOSE", not under "file" as MjpegSample does.
		assertEquals(root + "film.mp4", started.getStringExtra("CHOOSE"));

		list.clickFirstItemContainingText("shot.jpeg");
		started = shadowOf(review).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("image/*", started.getType());
		assertEquals(Uri.fromFile(new File(root + "shot.jpeg")), started.getData());
	}

	@Test
	public void deleteFromContextMenuRemovesFileAndRow() throws Exception {
		File keep = tmp.newFile("keep.mjpg");
		File gone = tmp.newFile("gone.mjpg");
		ReviewActivity review = openReview();
		ListView view = listView(review);
		// The index is the position among the list's child views, which is the child the context
		// menu is shown for.
		int row = shadowOf(view).findIndexOfItemContainingText("gone.mjpg");

		view.showContextMenuForChild(view.getChildAt(row));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The first entry of the context dialog must be the delete label, so clicking item 0
		// deletes.
		assertEquals(review.getString(R.string.main_list_menu_option_del), shadowOf(menu).getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		// Idling runs the work the menu click posted before the folder and the rows are checked.
		idle();

		assertFalse(gone.exists());
		assertTrue(keep.exists());
		assertEquals(Collections.singleton("keep.mjpg"), shownNames(view));
	}

	@Test
	public void refreshHandsSavedPhotosToTheMediaScanner() throws Exception {
		// Built before the activity opens so that the provider is registered under "media" when
		// refresh runs.
		MediaStoreStandIn media = Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media").get();
		tmp.newFolder("sub");
		tmp.newFile("sub/photo.jpeg");
		ReviewActivity review = openReview();
		review.findViewById(R.id.refresh).performClick();
		// Scans are reported off the test thread, so the test sleeps and polls for up to five
		// seconds.
		long end = System.currentTimeMillis() + 5000;
		while (media.scanned.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		// Only sub/photo.jpeg exists, so exactly one path, the absolute one, must reach the
		// scanner.
		assertEquals(Collections.singletonList(root + "sub/photo.jpeg"), media.scanned);
	}

	@Test
	public void refreshHandsEveryPhotoToTheMediaScanner() throws Exception {
		MediaStoreStandIn media = Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media").get();
		tmp.newFile("a.jpeg");
		tmp.newFile("b.jpeg");
		openReview().findViewById(R.id.refresh).performClick();
		long end = System.currentTimeMillis() + 5000;
		// Waits for two entries; their order is not fixed, so they are compared as sets.
		while (media.scanned.size() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(new HashSet<String>(Arrays.asList(root + "a.jpeg", root + "b.jpeg")), new HashSet<String>(media.scanned));
	}

	@Test
	public void recordedMjpgIsPlayedFrameByFrame() throws Exception {
		ByteArrayOutputStream parts = new ByteArrayOutputStream();
		// Two frames of different widths, 8 and 16, so the player's screen can tell which frame it
		// showed last.
		for (int w : new int[] { 8, 16 }) {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			// Each part is the boundary line, a content type, a Content-Length with the JPEG's
			// byte count, a blank line, the JPEG bytes and a CRLF.
			parts.write(("--myboundary\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.size() + "\r\n\r\n").getBytes("US-ASCII"));
			jpeg.writeTo(parts);
			parts.write("\r\n".getBytes("US-ASCII"));
		}
		MjpegInputStream camera = new MjpegInputStream(new ByteArrayInputStream(parts.toByteArray()));
		// The path is given without an extension; the player below expects the recording at root +
		// "clip.mjpg".
		camera.startVideo(root + "clip");
		// Both frames are read while recording is on, and only then does stopVideo end it.
		assertNotNull(camera.readMjpegFrame());
		assertNotNull(camera.readMjpegFrame());
		camera.stopVideo();

		Intent intent = new Intent().putExtra("file", root + "clip.mjpg");
		ActivityController<MjpegSample> player = Robolectric.buildActivity(MjpegSample.class, intent).setup();
		controller = player;
		// The first child of the content view is taken as the ImageView that shows frames.
		ImageView screen = (ImageView) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
		long end = System.currentTimeMillis() + 5000;
		// A width of 16 means the second frame reached the screen; each pass idles the looper so
		// posted drawing runs.
		while (shownWidth(screen) != 16 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(16, shownWidth(screen));
	}

	// Stands in for the phone's media provider: MediaScannerConnection.scanFile calls it with "scan_file" and the path.
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Synchronized because call may run off the test thread while the test polls this list.
		 */
		final List<String> scanned = Collections.synchronizedList(new ArrayList<String>());
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		/**
		 * Every call records its arg, whatever the method name, and returns an empty Bundle.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			scanned.add(arg);
			return new Bundle();
		}
	}

	/**
	 * Reads the text of each child row view; only rows laid out as views count, and each must be a
	 * TextView.
	 */
	private static Set<String> shownNames(ListView v) {
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < v.getChildCount(); i++) {
			names.add(((TextView) v.getChildAt(i)).getText().toString());
		}
		return names;
	}

	/**
	 * The width of the shown bitmap, or 0 while the view holds no BitmapDrawable, e.g. before the
	 * first frame.
	 */
	private static int shownWidth(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
	}

	private ReviewActivity openReview() throws InterruptedException {
		// setup takes the activity through create, start, resume and visible.
		ActivityController<ReviewActivity> c = Robolectric.buildActivity(ReviewActivity.class).setup();
		controller = c;
		long end = System.currentTimeMillis() + 5000;
		while (listView(c.get()).getAdapter() == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			idle();
		}
		// One more idle runs the work posted once the adapter was set, so rows exist before the
		// test reads them.
		idle();
		return c.get();
	}

	private static ListView listView(ReviewActivity a) {
		return (ListView) a.findViewById(R.id.listView1);
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, which otherwise wait while the test thread
		// runs.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
