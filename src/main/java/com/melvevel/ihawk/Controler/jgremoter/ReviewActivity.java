/*
 * Shows every file under Singleton.SAVE_ROOT_PATH as a list, opens a tapped entry with a viewer
 * chosen by its extension, deletes entries from a context menu, and asks the media scanner to
 * index .jpeg files on refresh. displayFileList walks the tree on a background thread, stores the
 * File list in filesArrayList and posts a new MyAdapter to handler, which sets it on the list on
 * the main thread. MSG_INSERT and MSG_DELETE then edit that adapter in place. The scanner client
 * reads the same filesArrayList when its connection comes up, so a refresh uses whatever list the
 * last listing published.
 */
package com.melvevel.ihawk.Controler.jgremoter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvevel.ihawk.Controler.common.OpenFileHelper;
import com.melvevel.ihawk.Singleton;
import com.zh_weir.videoplayer.VideoPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ReviewActivity extends Activity {

	public static final int MSG_UPDATE = 1;
	public static final int MSG_INSERT = 6;
	public static final int MSG_DELETE = 8;
	ListView fileView;
	/**
	 * Written by the listing thread and read by the scanner callback; volatile so the scanner sees
	 * the newest published list. It is null until the first listing finishes, which
	 * onMediaScannerConnected checks.
	 */
	private volatile ArrayList<File> filesArrayList;
	public String root = Singleton.SAVE_ROOT_PATH;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LinearLayout linear = (LinearLayout) getLayoutInflater().inflate(R.layout.review_filelist, null);
		Button refresh = (Button) linear.findViewById(R.id.refresh);
		fileView = (ListView) linear.findViewById(R.id.listView1);
		setContentView(linear);
		fileView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Looks up the row's map through the adapter, using the row id as the index, and
				// takes its "path" entry, which displayFileList filled from File.getPath().
				HashMap<String, Object> item = (HashMap<String, Object>) ((MyAdapter) parent.getAdapter()).getItem((int) id);
				String path = (String) item.get("path");
				openPath(path);
			}

		});

		/*
		 * Context menu offering deletion of the selected file.
		 */
		fileView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("Edit");
				// onContextItemSelected recognises this entry by comparing the item's title with
				// the same string resource, so the two must stay the same text.
				menu.add(getString(R.string.main_list_menu_option_del));
			}
		});

		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The scanner connection is asynchronous, so the scans are asked for once it is
				// made (onMediaScannerConnected); the last one is closed first so each tap makes one.
				msc.disconnect();
				msc.connect();
			}
		});
		displayFileList(root);
	}

	/**
	 * The connection stays open while its scans run; the next refresh or onDestroy closes it.
	 */
	final MediaScannerConnection msc = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {

		@Override
		public void onScanCompleted(String path, Uri uri)
		{

		}

		@Override
		public void onMediaScannerConnected()
		{
			// Runs on the scanner callback once connect() succeeds. Only names ending in ".jpeg"
			// in any case are scanned, so "photo.JPEG" is sent but "photo.jpg" is not.
			if (filesArrayList != null && filesArrayList.size() > 0) {
				for (File f : filesArrayList) {
					if (f.getAbsolutePath().toLowerCase().endsWith(".jpeg")) {
						msc.scanFile(f.getAbsolutePath(), "image/jpeg");
					}
				}
			}
		}

	});

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the connection opened by the last refresh tap, if any.
		msc.disconnect();
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_UPDATE: {
					fileView.setAdapter((MyAdapter) msg.obj);
					break;
				}
				// MSG_INSERT and MSG_DELETE edit the adapter already on the list, so they must
				// follow at least one MSG_UPDATE; before that, getAdapter() returns null.
				case MSG_INSERT: {
					MyAdapter adapter = ((MyAdapter) fileView.getAdapter());
					adapter.insertItem((HashMap<String,Object>) msg.obj);
					break;
				}
				case MSG_DELETE: {
					MyAdapter adapter = ((MyAdapter) fileView.getAdapter());
					adapter.removeItem((HashMap<String,Object>) msg.obj);
					break;
				}
				default: {
					break;
				}
			}
		}
	};
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (item.toString().equals(getString(R.string.main_list_menu_option_del))) {
			// info.position is the long-pressed row, so the map removed is the same one that backs
			// that row.
			HashMap<String, Object> m = (HashMap<String, Object>) ((MyAdapter) fileView.getAdapter()).getItem(info.position);
			String path = (String) m.get("path");
			File f = new File(path);
			// The row is removed only once the file is gone from disk.
			if (f.delete() || !f.exists()) {
				((MyAdapter) fileView.getAdapter()).removeItem(m);
			}
		}
		return super.onContextItemSelected(item);
	}

	// open path or access to parent dir
	public void openPath(String path) {
		File newPath = new File(path);
		// Directories lead back to displayFileList, and files go to openFileWithSelectOpener.
		if (newPath.isDirectory()) {
			displayFileList(newPath.getAbsolutePath());
		} else {
			openFileWithSelectOpener(path);
		}
	}

	// list every file below root recursively, hidden files included
	protected void displayFileList(String path) {
		new Thread() {
			public void run() {
				// The walk always starts at root, whatever path the method is given.
				File rootDirectory = new File(root);
				// The list is filled before it replaces filesArrayList, so the refresh button never
				// iterates a list this thread is still filling.
				ArrayList<File> found = new ArrayList<File>();
				// Any Throwable from the walk is dropped, and whatever was found up to then is
				// still shown.
				try {
					gerAllFileBy(found, rootDirectory);
				} catch (Throwable e) {
				}
				filesArrayList = found;
				// convert filesfolders into listable content
				ArrayList<HashMap<String, Object>> files = new ArrayList<HashMap<String, Object>>();
				// Each row is a map with "name" (the file name only) and "path" (the path as built
				// from root); for example, root/a/b.mp4 gives the name b.mp4.
				for (int i = 0; i < filesArrayList.size(); i++) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("name", filesArrayList.get(i).getName());
					item.put("path", filesArrayList.get(i).getPath());
					files.add(item);
				}
				MyAdapter adapter = new MyAdapter(ReviewActivity.this, files);
				// The adapter is handed to the main thread rather than set here, because views may
				// only be changed on the thread that created them.
				handler.sendMessage(handler.obtainMessage(MSG_UPDATE, adapter));
			};
		}.start();
		
	}

	public void openFileWithSelectOpener(String path) {
		Intent intent = null;
		// The extension checks are case-sensitive and run in this order: "x.mjpg" opens
		// MjpegSample with extra "file", "x.mp4" or "x.avi" opens VideoPlayerActivity with extra
		// "CHOOSE", and anything else, including "x.MP4", goes to OpenFileHelper.
		if (path.endsWith(".mjpg")) {
			intent = new Intent(this, MjpegSample.class);
			intent.putExtra("file", path);
			startActivity(intent);
			return;
		}
		if (path.endsWith(".mp4") || path.endsWith(".avi")) {
			intent = new Intent(this, VideoPlayerActivity.class);
			intent.putExtra("CHOOSE", path);
			startActivity(intent);
			return;
		}
		OpenFileHelper.openFile(this, new File(path));

	}

	/**
	 * 递归获取目录下所有文件
	 * 
	 * @param result
	 * @param file
	 */
	public static void gerAllFileBy(ArrayList<File> result, File file) throws Throwable {
		// Only directories whose listing is readable are walked, so a plain file or an unreadable
		// directory adds nothing. Files are added in listFiles order, and each subdirectory is
		// walked fully, depth first, before the next entry.
		if (file.isDirectory() && file.listFiles() != null) {
			File[] files = file.listFiles();
			for (File f : files) {
				if (f.isFile()) {
					result.add(f);
				} else if (f.isDirectory()) {
					gerAllFileBy(result, f);
				}
			}
		}
	}





	public static String getFileUriString(String ss) {
		String[] MusicType = { ".mp3", ".wma", ".oga", ".mid", ".midi", ".wav" };
		String[] TextType = { ".txt", ".log", ".sh", ".ini", "js", ".xml" };
		String[] ImageType = { ".jpg", ".jpeg", ".gif", ".bmp", ".png" };
		String[] APKType = { ".apk" };
		String[] MovieType = { ".avi", ".mp4", ".3gp", ".wmv", ".rmvb", ".rm", ".mpeg", ".mov" };
		File tmp = new File(ss);
		for (String str : MusicType) {
			if (tmp.getAbsolutePath().toLowerCase().endsWith(str)) {
				return "audio/*";// 音乐
			}
		}
		for (String str : TextType) {
			if (tmp.getAbsolutePath().toLowerCase().endsWith(str)) {
				return "text/*";// 文本
			}
		}
		for (String str : ImageType) {
			if (tmp.getAbsolutePath().toLowerCase().endsWith(str)) {
				return "image/*";// 图片
			}
		}
		for (String str : MovieType) {
			if (tmp.getAbsolutePath().toLowerCase().endsWith(str)) {
				return "video/*";// 视频
			}
		}
		for (String str : APKType) {
			if (tmp.getAbsolutePath().toLowerCase().endsWith(str)) {
				return "application/vnd.android.package-archive";// APK
			}
		}
		return "*/*";

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen directly instead of going through the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
