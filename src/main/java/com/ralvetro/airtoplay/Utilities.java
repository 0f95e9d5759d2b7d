package com.ralvetro.airtoplay;

import com.melvevel.ihawk.Controler.common.CommonHelper;
import com.melvevel.ihawk.Singleton;

import java.io.File;

/**
 * File paths for photos and videos taken from the RTSP stream, under Singleton.SAVE_ROOT_PATH.
 */
public class Utilities {

	/**
	 * Returns a new photo path (name from CommonHelper.getPhotoName()), or null when the save
	 * folder cannot be made.
	 */
	public static String getRandomPhotoFilePath() {
		File dir = getSaveDir();
		if (dir == null) {
			return null;
		}
		return new File(dir, CommonHelper.getPhotoName()).getPath();
	}

	/**
	 * Returns a new video path (name from CommonHelper.getVideoName() plus ".mp4"), or null when
	 * the save folder cannot be made.
	 */
	public static String getRandomVideoFilePath() {
		File dir = getSaveDir();
		if (dir == null) {
			return null;
		}
		return new File(dir, CommonHelper.getVideoName() + ".mp4").getPath();
	}

	private static File getSaveDir() {
		File dir = new File(Singleton.SAVE_ROOT_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (!dir.isDirectory()) {
			return null;
		}
		return dir;
	}
}
