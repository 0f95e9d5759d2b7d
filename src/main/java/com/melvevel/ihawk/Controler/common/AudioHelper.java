package com.melvevel.ihawk.Controler.common;

import android.app.Activity;
import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * 声音播放类
 * 
 */
public class AudioHelper {

	public static Activity runContext;
	public static Map<Integer, MediaPlayer> loadedMusic = new HashMap<Integer, MediaPlayer>();
	
	/**
	 * @Annotation	同步停止播放
	 * @param wavID	声音文件ID
	 */
	public static void SynStop(int wavID){
		synchronized (loadedMusic) {
			if(loadedMusic.containsKey(wavID)){
				// A player not playing is left alone here; one that played to its end is released
				// by its completion listener (SynPlay).
				if(loadedMusic.get(wavID) != null && loadedMusic.get(wavID).isPlaying()){
					loadedMusic.get(wavID).stop();
					loadedMusic.get(wavID).release();
					loadedMusic.remove(wavID);
				}
			}
		}
	}
	
	/**
	 * @Annotation	同步立即播放
	 * @param wavID	声音文件ID
	 */
	public static void SynPlay(final int wavID){
		
		if(runContext == null)return;
		
		// Created outside the lock, so a slow create does not block stop calls.
		MediaPlayer mp = MediaPlayer.create(runContext, wavID);
		synchronized (loadedMusic) {
			// A null player is stored too; an earlier player for the same ID plays on and is
			// released when it ends.
			loadedMusic.put(wavID, mp);
		}
		
		// create returns null when the resource cannot be played, so start must be skipped.
		if(mp == null)return ;
		
		// A player that has played to its end is released, and leaves the map if still there.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer done) {
				synchronized (loadedMusic) {
					if (loadedMusic.get(wavID) == done) {
						loadedMusic.remove(wavID);
					}
				}
				done.release();
			}
		});
		mp.setLooping(false);
		mp.start();
	}
	
	/**
	 * @Annotation	异步立即播放
	 * @param wavID	声音文件ID
	 */
	public static void AsynPlay(int wavID){
		
		// Each call starts a new low-priority thread, so playback never blocks the caller.
		class PlayThread extends Thread{

			private int wavID;
			
			public PlayThread(int wavID) {
				this.wavID = wavID;
				this.setPriority(Thread.MIN_PRIORITY);
			}

			@Override
			public void run() {
				super.run();
				SynPlay(wavID);
			}
			
		}
		
		new PlayThread(wavID).start();
		
	}
	
	/**
	 * @Annotation	异步立即停止播放
	 * @param wavID	声音文件ID
	 */
	public static void AsynStop(int wavID){
		// Stopping runs on its own thread, so it can finish before a pending AsynPlay for the same
		// ID.
		class StopThread extends Thread{
			
			private int wavID;
			
			public StopThread(int wavID) {
				this.wavID = wavID;
				this.setPriority(Thread.MIN_PRIORITY);
			}
			
			@Override
			public void run() {
				super.run();
				AudioHelper.SynStop(wavID);
			}
			
		}
		
		new StopThread(wavID).start();//启动线程
	}
}
