/*
 * Manages a remote-control socket link and an MJPEG video feed for an image view. doConnectRc and
 * resumeRemoteControl create a SockToolkit and connect it to a DeviceInfo. resumeRemoteControl
 * then opens the stream from devRc and starts a ReadDataThread that keeps the newest frame in
 * curBm and a copy in curBm2. pauseRemoteControl and releaseRc clear isPlay and close the stream
 * before dropping rc, and releaseRc also stops the AsynSendCMD thread that runCheck starts on rc.
 * Commands go out through the two sendCMD overloads only while rc is set.
 */
package com.melvevel.ihawk.Controler.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.melvevel.ihawk.Controler.jgremoter.AsynSendCMD;
import com.melvevel.ihawk.Singleton;
import com.melvevel.ihawk.communicate.DeviceInfo;
import com.melvevel.ihawk.communicate.IToolkit;
import com.melvevel.ihawk.communicate.MjpegInputStream;
import com.melvevel.ihawk.communicate.SockToolkit;

import java.io.IOException;

public class RCBaseImageView extends BaseImageView
{

	protected static final float SensitivityValue = 2.0f;
	protected IToolkit			 rc				  = null;
	
	private AsynSendCMD			 checkLiveThread  = null;
	protected DeviceInfo		 devRc			  = new DeviceInfo(Singleton.DEVICE_IP, "8150", "8196", "7070");
	protected float				 ix, iy, iz;
	public boolean				 isEnabelGsensor  = false;
	
	public RCBaseImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
	}
	
	public RCBaseImageView(Context context)
	{
		super(context);
		
	}
	
	protected volatile boolean	isPlay	     = true;
	public Handler	    contextHandler	= null;
	protected MjpegInputStream	mIn	= null;
	Bitmap	curBm	= null;
	Bitmap	curBm2	= null;
	
	protected ReadDataThread	readThread;
	protected void initVideo()
	{
		// Without a device connection no stream is opened and no message goes to contextHandler.
		if (!CommonHelper.isConnectDevice(getContext())) return;
		mIn = MjpegInputStream.read("http://" + devRc.ip + ":" + devRc.videoPort);
		
		if (mIn == null)
		{
			// contextHandler must be set before this point, since the failure path uses it;
			// message code 1 carries the error text.
			contextHandler.sendMessage(contextHandler.obtainMessage(1, "Can't connect camara!"));
			
			return;
		}
		readThread = new ReadDataThread();
		readThread.start();
	}
	
	// Reads MJPEG frames while playing and keeps a copy of the latest one.
	protected class ReadDataThread extends Thread
	{
		// Its own stream: a resume opens a new one for a new reader.
		private final MjpegInputStream in = mIn;
		
		@Override
		public void run()
		{
			// The loop ends when isPlay turns false, or when a read throws: the stream is closed
			// (pause, release) or dropped.
			while (isPlay)
			{
				try
				{
					curBm = in.readMjpegFrame();
					if (curBm != null)
					{
						// Only non-null frames are copied, so curBm2 keeps the last good frame
						// when a read returns null.
						curBm2=Bitmap.createBitmap(curBm);
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					break;
				}
			}
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		super.surfaceDestroyed(holder);
		
	}
	
	private boolean doCreateRc()
	{
		// A connected rc is closed before it is replaced; a disconnected one is replaced without a
		// close.
		if (rc != null && rc.isConnect())
		{
			rc.close();
			rc = null;
		}
		rc = new SockToolkit(getContext());
		return (rc != null);
	}
	
	private boolean runCheck()
	{
		if (checkLiveThread != null && checkLiveThread.isRun())
		{
			checkLiveThread.stop();
			checkLiveThread = null;
		}
		// Any running checker is stopped first, so repeated calls do not leave two running.
		checkLiveThread = new AsynSendCMD(rc, 1000);
		checkLiveThread.setPriority(7);
		checkLiveThread.start();
		return checkLiveThread.isRun();
	}
	
	public boolean doConnectRc(DeviceInfo dev)
	{
		doCreateRc();
		if (dev == null) dev = devRc;
		// A null dev falls back to devRc, the device address from Singleton.DEVICE_IP.
		if ((rc != null && dev != null)) rc.connect(dev);
		return rc.isConnect();
	}
	
	public boolean pauseChecking()
	{
		if (checkLiveThread == null) return true;
		// The reference is kept; resumeChecing goes through runCheck, which builds a new thread.
		if (checkLiveThread.isRun()) checkLiveThread.destroy();
		return true;
	}
	
	public boolean resumeChecing()
	{
		return runCheck();
	}
	
	public boolean pauseRemoteControl()
	{
		// Clearing isPlay and closing the stream lets the frame reader leave its loop.
		isPlay = false;
		closeVideo();
		if (rc == null) return true;
		if (rc.isConnect()) rc.close();
		rc = null;
		return true;
	}
	
	public boolean resumeRemoteControl()
	{
		if (rc == null) doCreateRc();
		// The control link connects before initVideo, so the method's result reports only the
		// control link, not the video.
		if (!rc.isConnect()) rc.connect(devRc);
		isPlay = true;
		initVideo();
		return rc.isConnect();
	}
	
	public void releaseRc()
	{
		if (rc != null) rc.close();
		// The checker is stopped before the stream closes and the references are cleared.
		if (checkLiveThread != null && checkLiveThread.isRun()) checkLiveThread.destroy();
		isPlay=false;
		closeVideo();
		rc = null;
		checkLiveThread = null;
		readThread=null;
		System.gc();
	}
	
	private void closeVideo()
	{
		if (mIn == null) return;
		// Setting mIn to null afterwards makes a second call return at the null check.
		mIn.stopVideo();
		try
		{
			mIn.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		mIn = null;
	}
	
	public void sendCMD(String cmd)
	{
		if (rc != null) rc.send(cmd);
	}
	
	public boolean isEnableControl = false;
	
	public void connectLEDOFF()
	{}
	
	public void connectLEDON()
	{}
	
	public void controlByGSensor(float x, float y, float z)
	{}
	
	public void sendCMD(int cmd[])
	{
		
		if (rc != null)
		{
			// A command needs exactly four ints; for example {1, 0, 0x20, 5} is sent, while {1, 0,
			// 0, 5} is dropped because cmd[2] must be positive.
			if (cmd == null || cmd.length != 4) return;
			// The log runs before the range check, so rejected commands are still logged.
			Log.i("HCMD", String.format("HCMD:%d %d %x %d", cmd[0], cmd[1], cmd[2], cmd[3]));
			if (cmd[1] < 0 || cmd[2] <= 0 || cmd[3] <= 0) return;
			rc.send(cmd);
		}
		
	}

}
