package p2p.tran.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import renvirex.sdk.p2ptransdk;

import tcp.tran.network.BufferIn;

public class CameraManagerReader implements Runnable {
	public static final int MSG_SCAN = 10000;
	
	/**
	 * Payload of a MSG_SCAN message: device ID and IP of one device found by LAN search.
	 */
	public class MsgScanResult
	{
		public String strID;
		public String strIP;
	};
	
	private Handler m_msgHandler = null;
	/**
	 * Reused for every frame, so frame data must fit in 100000 bytes and is overwritten by the
	 * next frame.
	 */
	BufferIn m_bufferIn = new BufferIn(100000);
	private int m_hReader = 0;  //native reader handle
	private volatile boolean m_isRunning = false;  //set while the thread is running
	private volatile boolean m_isEnd = true;  //set to ask the thread to stop
	private Thread m_thread = null;  //reader thread
	/**
	 * Starts at 1 (Block) until a type-7 frame or SetNATType changes it.
	 */
	private int m_nNATType = 1;
	public CameraManagerReader()
	{
		
	}
	
	public int Start(int hReader, Handler handler)
	{
		m_msgHandler = handler;
		m_hReader = hReader;
		m_isRunning = true;
		m_isEnd = false;
		m_thread = new Thread(this);
		m_thread.start();
		return 0;
	}
	
	/**
	 * Sets the end flag, then waits for the thread; the run loop polls at most every 10 ms, so the
	 * join returns soon after. Throws if Start was never called.
	 */
	public int Stop()
	{
		m_isEnd = true;
		try
		{
			m_thread.join();
			while(m_isRunning)
			{
				Thread.sleep(10);
			}
		}
		catch(java.lang.InterruptedException e)
		{
			while(m_isRunning)
				Thread.yield();	// the worker still uses what is deleted after this
			Thread.currentThread().interrupt();
		}
		return 0;
	}
	
	//pass a scanned device to the Handler
	public void SendScanResult(int nWhat, String strID, String strIP)
	{
		MsgScanResult scanResult = new MsgScanResult();
		scanResult.strID = strID;
		scanResult.strIP = strIP;
		Message msg = new Message();
		msg.what = nWhat;
		msg.obj=scanResult;
		m_msgHandler.sendMessage(msg);  //send msg to Handler
	}
	
	//handle one frame from the reader; returns 0 when none is waiting
	public int HandleCameraList()
	{
		int hFrame = p2ptransdk.P2PReaderGetFrame(m_hReader);
		if(hFrame == 0)
			return 0;
		int nMsg = p2ptransdk.P2PFrameGetMsg(hFrame);  //get msg type
		switch(nMsg)
		{
		case 3:  //Send scan msg result to Handler
		{
			int nLength = p2ptransdk.P2PFrameGetLength(hFrame);
			// Reset after the copy puts the read position at the start of the new data.
			p2ptransdk.P2PFrameGetData(hFrame, m_bufferIn.m_pBuffer, nLength);  //get data in a frame and put in m_bufferIn
			m_bufferIn.Reset();
			// Scan payload layout: a 64-byte ID field followed by a 32-byte IP field.
			String strID = m_bufferIn.GetStringFromByteBuffer(64);
			String strIP = m_bufferIn.GetStringFromByteBuffer(32);
			SendScanResult(MSG_SCAN, strID, strIP);
			Log.d("Search", strID);
		}
			break;
		// Message 4 and unknown types are consumed and freed without action.
		case 4:
			break;
		case 7:   //get NATType
			{
				int nLength = p2ptransdk.P2PFrameGetLength(hFrame);
				p2ptransdk.P2PFrameGetData(hFrame, m_bufferIn.m_pBuffer, nLength);
				m_bufferIn.Reset();
				// NAT type payload is a single int, read as the first field.
				m_nNATType = m_bufferIn.GetIntFromByteBuffer();
				Log.d("CameraItem", "NATType="+m_nNATType);
			}
			break;
		}	
		// Every non-null frame is freed here whatever its type, so cases must not keep hFrame.
		p2ptransdk.P2PReaderFreeFrame(hFrame);  //P2PFrame clear
		return 1;
	}
	
	public void run()
	{
		
		while(!m_isEnd)
		{
			try {
				int nRet = HandleCameraList();
				// Sleeps only when no frame was waiting, so queued frames are drained back to
				// back.
				if(nRet <= 0)
				{
					Thread.sleep(10);
				}
			} catch (InterruptedException e) {
			
			}
		}
		m_isRunning = false;
	}
	
	//always resets the type to unknown (0); the argument is not used
	public int SetNATType(int type)
	{
		m_nNATType = 0;
		return 0;
	}
	
	public int GetNATType()
	{
		return m_nNATType;
	}
}
