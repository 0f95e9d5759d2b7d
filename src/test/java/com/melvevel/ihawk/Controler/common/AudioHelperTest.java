/*
 * Tests AudioHelper's static player cache under Robolectric. setUp points runContext at a fresh
 * activity, empties loadedMusic and registers 500 ms of media info for the photo sound. Each test
 * then plays sounds and checks which MediaPlayer sits in loadedMusic and what state its shadow
 * reports. Both the synchronous and asynchronous play and stop pairs are covered, as are a sound
 * with no media info and a null context.
 */
package com.melvevel.ihawk.Controler.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.melvevel.ihawk.Controler.jgremoter.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioHelperTest {
	private ActivityController<Activity> controller;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so runContext is a live
		// activity context while the test runs.
		controller = Robolectric.buildActivity(Activity.class).setup();
		AudioHelper.runContext = controller.get();
		// loadedMusic is static and outlives each test, so it is emptied here to keep one test's
		// players out of the next.
		AudioHelper.loadedMusic.clear();
		// Robolectric plays only sources it has media info for; create() names a raw sound this way.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ controller.get().getPackageName() + "/" + R.raw.photo), new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	@After
	public void tearDown() {
		AudioHelper.runContext = null;
		controller.pause().stop().destroy();
	}

	@Test
	public void synPlayThenSynStop() {
		AudioHelper.SynPlay(R.raw.photo);
		MediaPlayer mp = AudioHelper.loadedMusic.get(R.raw.photo);
		assertNotNull(mp);
		assertEquals(R.raw.photo, shadowOf(mp).getSourceResId());
		assertTrue(mp.isPlaying());

		AudioHelper.SynStop(R.raw.photo);
		assertFalse(AudioHelper.loadedMusic.containsKey(R.raw.photo));
		// SynStop both removes the key and releases the player, which the shadow reports as
		// State.END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}

	@Test
	public void playersAreReleasedWhenTheirSoundEnds() {
		AudioHelper.SynPlay(R.raw.photo);
		MediaPlayer first = AudioHelper.loadedMusic.get(R.raw.photo);
		// A second play of the same id puts a new player under the key, and both keep playing; the
		// first is then reachable only through the local variable.
		AudioHelper.SynPlay(R.raw.photo);
		MediaPlayer second = AudioHelper.loadedMusic.get(R.raw.photo);
		assertTrue(first.isPlaying() && second.isPlaying());
		// Idling the main looper for 1 s moves the shadow clock past the 500 ms duration given in
		// setUp. Both completion callbacks then run, each releasing its player, and the key is
		// gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
		assertFalse(AudioHelper.loadedMusic.containsKey(R.raw.photo));
	}

	@Test
	public void asyncPlayAndStopAndUnplayableSound() throws Exception {
		AudioHelper.AsynPlay(R.raw.photo);
		// The asynchronous calls finish off the test thread, so each step polls against one shared
		// 5 s deadline instead of asserting at once.
		long limit = System.currentTimeMillis() + 5000;
		while (AudioHelper.loadedMusic.get(R.raw.photo) == null && System.currentTimeMillis() < limit) Thread.sleep(10);
		MediaPlayer mp = AudioHelper.loadedMusic.get(R.raw.photo);
		assertNotNull(mp);
		while (!mp.isPlaying() && System.currentTimeMillis() < limit) Thread.sleep(10);
		// Stop is asked for only after the player reports playing, so it acts on a started player.
		AudioHelper.AsynStop(R.raw.photo);
		while (AudioHelper.loadedMusic.containsKey(R.raw.photo) && System.currentTimeMillis() < limit) Thread.sleep(10);
		assertFalse(AudioHelper.loadedMusic.containsKey(R.raw.photo));

		// no media info for this one: create gives null, which is kept and not started
		AudioHelper.SynPlay(R.raw.plus);
		assertTrue(AudioHelper.loadedMusic.containsKey(R.raw.plus));
		assertNull(AudioHelper.loadedMusic.get(R.raw.plus));
		AudioHelper.SynStop(R.raw.plus);

		// With runContext null, SynPlay adds no entry at all. This differs from the sound with no
		// media info just above, whose key is kept with a null value.
		AudioHelper.runContext = null;
		AudioHelper.SynPlay(R.raw.center);
		assertFalse(AudioHelper.loadedMusic.containsKey(R.raw.center));
	}
}
