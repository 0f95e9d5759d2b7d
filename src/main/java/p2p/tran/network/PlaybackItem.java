/*
 * Pulls frames from a native reader on a worker thread, parses each frame's header and decodes it
 * through a video or an audio decoder. Results go to the shared StreamMonitor or to the caller's
 * IStreamNotify, depending on m_nRenderMode. Create must run first, because Start drains the
 * reader handle and hands it to the session. Start then builds decoders and buffers, opens a
 * session feeding that reader and launches run. Stop ends the loop and waits for the worker before
 * deleting decoders and session, while Delete frees the reader, so one reader can serve several
 * Start/Stop pairs.
 */
package p2p.tran.network;

import android.util.Log;

import renvirex.sdk.p2ptransdk;

import tcp.tran.network.BufferIn;
import tcp.tran.network.BufferOut;

public class PlaybackItem implements Runnable  {
	BufferIn m_bufferIn = new BufferIn(1024*1024);
    /**
     * Static, so every PlaybackItem shares one monitor; only mode 0 calls its Start and End.
     */
    private static StreamMonitor m_streamMonitor = new StreamMonitor();
	/**
	 * Set while video is being dropped; only a video frame whose frame-type field is 1 clears it,
	 * and a backlog or Stop sets it again.
	 */
	private boolean m_bWaitForIFrame = true;
    private byte []m_bufferByte = null;
    private int []m_bufferInt = null;	
    /**
     * Volatile because Start and Stop write these on the caller's thread while run reads and
     * writes them on the worker thread.
     */
    private volatile boolean   m_isRunning = false;
    private volatile boolean   m_isEnd = true; 
    private Thread             m_thread = null;
	private int                m_frameVideoDecoder = 0;
	private int                m_frameAudioDecoder = 0;
	public PlaybackItem()
	{
		m_bWaitForIFrame     = true;
		m_session = 0;
		m_client = 0;
		m_reader = 0;
	}	
	/**
	 * Returns 0 when the reader has no frame, which makes run sleep, and 1 after consuming a frame
	 * of any type; every frame taken past the first check is freed at the end.
	 */
	private int HandleStream(){
		int frame = p2ptransdk.P2PReaderGetFrame(m_reader);
		if(frame == 0){
			return 0;
		}
		int nReceiveCache = p2ptransdk.P2PReaderGetSize(m_reader);
	    int nReceiveRate = p2ptransdk.P2PGetReceiveRate();
	    Log.d("CameraItem","nReceiveRate " + Integer.toString(nReceiveRate));
	    // Clamped so a negative length copies nothing and an oversized frame is cut to the buffer
	    // size.
	    int nLength = Math.max(0, Math.min(p2ptransdk.P2PFrameGetLength(frame), m_bufferIn.m_pBuffer.length));
	    m_bufferIn.Reset();
		p2ptransdk.P2PFrameGetData(frame,m_bufferIn.m_pBuffer, nLength);
		// The common header is read in order (version, type, two time words), and the
		// type-specific reads below continue from there.
		short  curVersion = m_bufferIn.GetShortFromByteBuffer();
		short  nType = m_bufferIn.GetShortFromByteBuffer();
		int  nTimeHigh = m_bufferIn.GetIntFromByteBuffer();
		int  nTimeLow = m_bufferIn.GetIntFromByteBuffer();
		if(nTimeHigh != 0 ){
			int nTime[] = new int[7];
			p2ptransdk.HL2Time(nTimeHigh, nTimeLow, nTime);
			
			Log.d("Playback", Integer.toString(curVersion) + "-" + Integer.toString(nTime[0]) + 
						"-" + Integer.toString(nTime[1]) + 
						"-" + Integer.toString(nTime[2])+ 
						"-" + Integer.toString(nTime[3])+ 
						"-" + Integer.toString(nTime[4])+ 
						"-" + Integer.toString(nTime[5])+ 
						"-" + Integer.toString(nTime[6]));
		}

	    // Type 1 goes to the video decoder and type 2 to the audio decoder; any other type is only
	    // freed.
	    if(nType == 1) {
			// With 30 or more frames queued the video frame is skipped undecoded and the wait flag
			// set. For example, a cache of 35 drops the frame, and decoding resumes only once the
			// cache is under 30 and a frame with type field 1 arrives.
			if(nReceiveCache >= 30){
				m_bWaitForIFrame = true;
			}else{
			    short nFrameType = m_bufferIn.GetShortFromByteBuffer();
			    short nReserved1 = m_bufferIn.GetShortFromByteBuffer();
			    int nWidth = m_bufferIn.GetIntFromByteBuffer();
			    int nHeight = m_bufferIn.GetIntFromByteBuffer();
			    int nReserved2= m_bufferIn.GetIntFromByteBuffer();
			    
				if(nFrameType == 1){
					m_bWaitForIFrame = false;
				}
				if(!m_bWaitForIFrame){
					p2ptransdk.P2PSetYOffset(m_frameVideoDecoder, 0);
					int resultSize = p2ptransdk.P2PFrameDecode(m_frameVideoDecoder, frame);
					if(resultSize > 0){
						// The result header is clamped like the frame; its last field read is the
						// byte size of the decoded data.
						int nHeaderLen = Math.max(0, Math.min(p2ptransdk.P2PGetResultHeaderLength(m_frameVideoDecoder), m_bufferIn.m_pBuffer.length));
						m_bufferIn.Reset();
						p2ptransdk.P2PGetResultHeader(m_frameVideoDecoder,m_bufferIn.m_pBuffer, nHeaderLen);
						m_bufferIn.GetShortFromByteBuffer();	//curVersion
						m_bufferIn.GetShortFromByteBuffer();	//0
						m_bufferIn.GetIntFromByteBuffer(); // nLength
						m_bufferIn.GetIntFromByteBuffer(); // nYOffset
						m_bufferIn.GetIntFromByteBuffer(); // nXOffset
						m_bufferIn.GetIntFromByteBuffer(); // nTargetField
						m_bufferIn.GetIntFromByteBuffer(); // nPId
						int nDataSize = m_bufferIn.GetIntFromByteBuffer(); // nDataSize
						switch(m_nRenderMode)
						{
						case 0:
							// A negative size or one larger than the buffer drops the picture
							// instead of copying.
							if(nDataSize >= 0 && nDataSize <= m_bufferByte.length){
								p2ptransdk.P2PGetResultByteData(m_frameVideoDecoder, m_bufferByte, nDataSize);
								m_streamMonitor.PushImage(m_bufferByte, nWidth, nHeight,m_nUserID);
							}
							break;
						case 1:
							// The size is in bytes but the buffer holds ints, so it is divided by
							// 4; 4,194,304 bytes gives 1,048,576 ints, exactly the buffer built in
							// Start.
							if(nDataSize >= 0 && nDataSize/4 <= m_bufferInt.length){
								p2ptransdk.P2PGetResultIntData(m_frameVideoDecoder, m_bufferInt, nDataSize/4);
								m_notify.OnRGBData(m_bufferInt, nWidth, nHeight, m_nUserID);
							}
							break;
						case 2:
							if(nDataSize >= 0 && nDataSize <= m_bufferByte.length){
								p2ptransdk.P2PGetResultByteData(m_frameVideoDecoder, m_bufferByte, nDataSize);
								m_notify.OnYUVData(m_bufferByte, nWidth, nHeight, m_nUserID);
							}
							break;
						}
						p2ptransdk.P2PReleaseResultData(m_frameVideoDecoder);
					}
				}
			}
	    }else if(nType == 2) {
	        short nFrameType = m_bufferIn.GetShortFromByteBuffer();
	        short nChannelId = m_bufferIn.GetShortFromByteBuffer();
	        int nChannelDataLen = m_bufferIn.GetIntFromByteBuffer();
	        int resultSize =  p2ptransdk.P2PFrameDecode(m_frameAudioDecoder, frame);
	        if (resultSize > 0){
	        	int nHeaderLen = Math.max(0, Math.min(p2ptransdk.P2PGetResultHeaderLength(m_frameAudioDecoder), m_bufferIn.m_pBuffer.length));
	        	m_bufferIn.Reset();
	        	p2ptransdk.P2PGetResultHeader(m_frameAudioDecoder,m_bufferIn.m_pBuffer, nHeaderLen);
	    		m_bufferIn.GetShortFromByteBuffer();		//curVersion
	    		m_bufferIn.GetShortFromByteBuffer();		//0
	    		m_bufferIn.GetIntFromByteBuffer(); 		// nLength
	    		m_bufferIn.GetIntFromByteBuffer(); 		// nTargetField
	    		m_bufferIn.GetShortFromByteBuffer();	 	// nLeftChannelCount
	    		m_bufferIn.GetShortFromByteBuffer();	   	// nRightChannelCount
	    		int nDataSize = m_bufferIn.GetIntFromByteBuffer();	// nDataSize
	    		// Computed once so the copy and the dispatch below always agree.
	    		boolean bAudioFits = nDataSize >= 0 && (m_bufferByte == null || nDataSize <= m_bufferByte.length);
	    		if(bAudioFits){
	    			p2ptransdk.P2PGetResultByteData(m_frameAudioDecoder, m_bufferByte, nDataSize);
	    		}
               	switch(m_nRenderMode){
                	case 0:
    	    			if(bAudioFits)
    	    				m_streamMonitor.PushAudio(m_bufferByte, nDataSize,m_nUserID);
               			break;
                	case 1:
    	    			if(bAudioFits)
    	    				m_notify.OnAudioData(m_bufferByte, nDataSize, m_nUserID);
               			break;
                }	        	
	    		p2ptransdk.P2PReleaseResultData(m_frameAudioDecoder);
	        }
	    }
	    // Freed only after decoding, since the decoders read from this frame handle.
	    p2ptransdk.P2PReaderFreeFrame(frame);
	    return 1;
	}
	/**
	 * An idle poll sleeps 10 ms, while a consumed frame loops at once so a queue drains quickly;
	 * interrupts are swallowed, so only m_isEnd ends the loop.
	 */
	public void run() {
    	while(!m_isEnd){
    		int ret = HandleStream();
    		if(ret <= 0){
    			try {
    				Thread.sleep(10);
    			} catch (InterruptedException e) {
    			}
    		}
    	}
    	m_isRunning = false;
	}
	public int Create(){
		m_reader =  p2ptransdk.P2PCreateReader();
		return 0;
	}
	public int Delete(){
		if(m_reader != 0){
			p2ptransdk.P2PDeleteObject(m_reader);
			m_reader = 0;
		}
		return 0;
	}
     /**
      * Calling it twice without Stop overwrites the decoder, session and thread handles.
      */
     public int Start(int client, int nChannelId,int nSubChannelId,int nUserId,int nRequestStreamType, StreamMonitor.IStreamNotify notify){
     	m_nUserID = nUserId;
     	m_notify = notify;
     	m_client = client;
     	
     	// Three ints, 12 bytes, matching the length passed to the session.
     	BufferOut requestInfo = new BufferOut(12);
     	requestInfo.SetIntToByteBuffer(3);
     	requestInfo.SetIntToByteBuffer(0);
     	requestInfo.SetIntToByteBuffer(0);
     	
     	// drain whatever the reader still holds
     	int frame = p2ptransdk.P2PReaderGetFrame(m_reader);
     	while(frame != 0){
     		p2ptransdk.P2PReaderFreeFrame(frame);
     		frame = p2ptransdk.P2PReaderGetFrame(m_reader);
     	}
     	
		 // Modes 0 and 2 decode into a 3 MiB byte buffer, mode 1 into 1,048,576 ints; only mode 0
		 // starts the shared monitor.
		 switch(m_nRenderMode)
		 {
		 case 0:
			 m_frameVideoDecoder = p2ptransdk.P2PCreateFrameDecoder(1,100, 512000);
			 m_bufferByte = new byte[3*1024*1024];
			 m_streamMonitor.Start(m_notify);
			 break;
		 case 1:
			 m_frameVideoDecoder = p2ptransdk.P2PCreateFrameDecoder(1,101, 512000);
			 m_bufferInt = new int[1024*1024];
			 break;
		 case 2:
			 m_frameVideoDecoder = p2ptransdk.P2PCreateFrameDecoder(1,100, 512000);
			 m_bufferByte = new byte[3*1024*1024];
			 break;
		 }

		 m_frameAudioDecoder = p2ptransdk.P2PCreateFrameDecoder(20,0, 1024);
		 
     	// The worker starts only after the decoders and session exist.
     	m_session = p2ptransdk.P2PCreateSession(m_client, 3, m_reader,requestInfo.m_pBuffer, 12, 1,nRequestStreamType);
 		m_isRunning = true;
		m_isEnd     = false;
		m_thread    = new Thread(this);
		m_thread.start();
		return 0;
     }
     /**
      * Without an open session it returns at once, so Stop before Start or a second Stop does
      * nothing.
      */
     public int Stop(){
     	if(m_session == 0)
     		return 0;

		// The worker sees this at its next loop check; join and the m_isRunning wait make sure it
		// has left run before its decoders are freed.
		m_isEnd     = true;
		try {
			 m_thread.join();
			 while(m_isRunning){	 
				 Thread.sleep(10);
			 }
		} catch (InterruptedException e) {
			while(m_isRunning)
				Thread.yield();	// the worker still uses what is deleted below
			Thread.currentThread().interrupt();
		}
 	    if(m_nRenderMode == 0){
 	    	m_streamMonitor.End();
 	    }

 	    if(m_frameVideoDecoder != 0){
			p2ptransdk.P2PDeleteFrameDecoder(m_frameVideoDecoder);
			m_frameVideoDecoder = 0;
		}
 	    if(m_frameAudioDecoder != 0){
			p2ptransdk.P2PDeleteFrameDecoder(m_frameAudioDecoder);
			m_frameAudioDecoder = 0;
		}

  	    if(m_session != 0){
			p2ptransdk.P2PDeleteObject(m_session);
			m_session = 0;
		}
     	
 	 	// Reset so the next Start drops video until a frame with type field 1.
 	 	m_bWaitForIFrame     = true;
 	 	return 0;
     }
     private int                 m_session = 0;
     private int                m_client = 0;
 	 private int m_reader = 0;  
 	 private StreamMonitor.IStreamNotify m_notify = null;
 	 private int m_nUserID = 0;
 	private int m_nRenderMode = 0;
}
