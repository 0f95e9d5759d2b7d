/*
 * Runs the same reader, worker-thread and decoder pipeline as playback, and also feeds an owned
 * RecordItem. For each frame the worker first opens or closes the recording according to
 * m_nRecordFlag, then parses the header. It decodes video or audio and dispatches results to the
 * shared StreamMonitor or to m_notify, depending on m_nRenderMode. Create must precede Start,
 * which drains the reader, builds decoders and buffers, opens the session and starts run. Stop
 * waits for the worker before freeing decoders, session and recording.
 */
package p2p.tran.network;

import android.util.Log;

import renvirex.sdk.p2ptransdk;

import tcp.tran.network.BufferIn;
import tcp.tran.network.BufferOut;

public class StreamItem implements Runnable  {
	BufferIn m_bufferIn = new BufferIn(1024*1024);
    private static StreamMonitor m_streamMonitor = new StreamMonitor();
    
    /**
     * Written by SetRecordFlag and read by the worker on every frame; 1 keeps recording, any other
     * value stops it.
     */
    private int m_nRecordFlag = 0;
	private boolean m_bWaitForIFrame = true;
    private byte []m_bufferByte = null;
    private int []m_bufferInt = null;	
    private volatile boolean   m_isRunning = false;
    private volatile boolean   m_isEnd = true; 
    private Thread             m_thread = null;
	private int                m_frameVideoDecoder = 0;
	private int                m_frameAudioDecoder = 0;
	public StreamItem()
	{
		m_bWaitForIFrame     = true;
		m_session = 0;
		m_client = 0;
		m_reader = 0;
	}	
	private int HandleStream(){
		int frame = p2ptransdk.P2PReaderGetFrame(m_reader);
		if(frame == 0){
			return 0;
		}
		int nReceiveCache = p2ptransdk.P2PReaderGetSize(m_reader);
	    int nReceiveRate = p2ptransdk.P2PGetReceiveRate();
	    Log.d("CameraItem","nReceiveRate " + Integer.toString(nReceiveRate));
	    // Checked before the frame is parsed, so even a frame later dropped switches recording on
	    // or off; StopRecord is a no-op when no file is open.
	    if(m_nRecordFlag == 1){
			if(!m_recordItem.IsStarted()){
				m_recordItem.StartRecord();
			}
	    }else{
	    	m_recordItem.StopRecord();
	    }
		// Clamped so a negative length copies nothing and an oversized frame is cut to the buffer
		// size.
		int nLength = Math.max(0, Math.min(p2ptransdk.P2PFrameGetLength(frame), m_bufferIn.m_pBuffer.length));
	    m_bufferIn.Reset();
		p2ptransdk.P2PFrameGetData(frame,m_bufferIn.m_pBuffer, nLength);
		m_bufferIn.GetShortFromByteBuffer();  //curVersion
		short  nType = m_bufferIn.GetShortFromByteBuffer();
		m_bufferIn.GetIntFromByteBuffer();  //nTimeHigh
		m_bufferIn.GetIntFromByteBuffer();  //nTimeLow
		
		if(nType == 1)
		{
				// With 30 or more frames queued the video frame is skipped undecoded and the wait
				// flag set; decoding resumes once the cache is under 30 and a frame with type
				// field 1 arrives.
				if(nReceiveCache >= 30)
				{
					m_bWaitForIFrame = true;
				}
				else
				{
				    short nFrameType = m_bufferIn.GetShortFromByteBuffer();
				    short nReserved1 = m_bufferIn.GetShortFromByteBuffer();
				    int nWidth = m_bufferIn.GetIntFromByteBuffer();
				    int nHeight = m_bufferIn.GetIntFromByteBuffer();
				    int nReserved2= m_bufferIn.GetIntFromByteBuffer();
				    
					if(nFrameType == 1){
						m_bWaitForIFrame = false;
					}
					if(!m_bWaitForIFrame)
					{
						// The raw handle goes to the recorder before decoding and only while not
						// waiting, so frames dropped for backlog are never recorded.
						m_recordItem.OnVideo(nFrameType,frame);
						p2ptransdk.P2PSetYOffset(m_frameVideoDecoder,  0);
						int resultSize = p2ptransdk.P2PFrameDecode(m_frameVideoDecoder, frame);
						if(resultSize > 0)
						{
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
							// Last field read from the result header; it sizes the copy below.
							int nDataSize = m_bufferIn.GetIntFromByteBuffer(); // nDataSize
							switch(m_nRenderMode)
							{
							case 0:
								if(nDataSize >= 0 && nDataSize <= m_bufferByte.length){
									p2ptransdk.P2PGetResultByteData(m_frameVideoDecoder, m_bufferByte, nDataSize);
									m_streamMonitor.PushImage(m_bufferByte, nWidth, nHeight,m_nUserID);
								}
								break;
							case 1:
								// Here modes 1 and 2 also require m_notify, which is public and
								// may be null; for ints the byte size is divided by 4.
								if(m_notify != null && nDataSize >= 0 && nDataSize/4 <= m_bufferInt.length)
								{
									p2ptransdk.P2PGetResultIntData(m_frameVideoDecoder, m_bufferInt, nDataSize/4);
									m_notify.OnRGBData(m_bufferInt, nWidth, nHeight, m_nUserID);
								}
								break;
							case 2:
								if(m_notify != null && nDataSize >= 0 && nDataSize <= m_bufferByte.length){
									p2ptransdk.P2PGetResultByteData(m_frameVideoDecoder, m_bufferByte, nDataSize);
									m_notify.OnYUVData(m_bufferByte, nWidth, nHeight, m_nUserID);
								}
								break;
							}

							p2ptransdk.P2PReleaseResultData(m_frameVideoDecoder);
						}
					}
				}
		}
		else if(nType == 2) {
		        m_bufferIn.GetShortFromByteBuffer(); //nFrameType
		        m_bufferIn.GetShortFromByteBuffer(); //nChannelId
		        m_bufferIn.GetIntFromByteBuffer(); //nChannelDataLen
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
		    		// A negative size suppresses both the copy and the dispatch.
		    		boolean bAudioFits = nDataSize >= 0 && (m_bufferByte == null || nDataSize <= m_bufferByte.length);
		    		if(bAudioFits){
		    			p2ptransdk.P2PGetResultByteData(m_frameAudioDecoder, m_bufferByte, nDataSize);
		    			m_recordItem.OnAudio(m_bufferByte,nDataSize);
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
	    // Freed last because both the recorder and the decoders used this handle.
	    p2ptransdk.P2PReaderFreeFrame(frame);
	    return 1;
	}
	
	/**
	 * An idle poll sleeps 10 ms, a consumed frame loops at once; only m_isEnd stops it, since
	 * interrupts are swallowed.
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
	public int Create()
	{
		m_reader =  p2ptransdk.P2PCreateReader();
		return 0;
	}
	public int Delete()
	{
		if(m_reader != 0)
		{
			p2ptransdk.P2PDeleteObject(m_reader);
			m_reader = 0;
		}
		return 0;
	}
     /**
      * Must follow Create; a second Start without Stop overwrites the decoder, session and thread
      * handles.
      */
     public int Start(int client,int nSubChannelId,int nPlayMode,int nUserId,int nRequestStreamType, StreamMonitor.IStreamNotify _notify)
     {
     	m_nUserID = nUserId;
     	m_notify = _notify;
     	m_client = client;
     	
     	// Three ints, 12 bytes, matching the length passed to the session.
     	BufferOut requestInfo = new BufferOut(12);
     	requestInfo.SetIntToByteBuffer(2);
     	requestInfo.SetIntToByteBuffer(0);
     	requestInfo.SetIntToByteBuffer(0);
     	
     	// drain whatever the reader still holds
     	int frame = p2ptransdk.P2PReaderGetFrame(m_reader);
     	while(frame != 0)
         {
     		p2ptransdk.P2PReaderFreeFrame(frame);
     		frame = p2ptransdk.P2PReaderGetFrame(m_reader);
         }
     	
		 // Modes 0 and 2 use a 3 MiB byte buffer, mode 1 an int buffer of 1,048,576; only mode 0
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

    	// Opens no file; recording begins only when the worker sees the record flag.
    	m_recordItem.Create();
    	
     	m_session = p2ptransdk.P2PCreateSession(m_client, 1, m_reader,requestInfo.m_pBuffer, 12, 1,nRequestStreamType);
 		m_isRunning = true;
		m_isEnd     = false;
		m_thread    = new Thread(this);
		m_thread.start();

		return 0;
     }
     public int Stop()
     {
     	if(m_session == 0)
     		return 0;
		// The worker sees this at its next loop check; join plus the m_isRunning wait keep the
		// decoders alive until it has left run.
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
 	    if(m_nRenderMode == 0)
 	    {
 	    	m_streamMonitor.End();
 	    }
 	    if(m_frameAudioDecoder != 0)
 	    {
			p2ptransdk.P2PDeleteFrameDecoder(m_frameAudioDecoder);
			m_frameAudioDecoder = 0;
		}
 	    if(m_frameVideoDecoder != 0)
 	    {
			p2ptransdk.P2PDeleteFrameDecoder(m_frameVideoDecoder);
			m_frameVideoDecoder = 0;
		}

  	    if(m_session != 0)
  	    {
			p2ptransdk.P2PDeleteObject(m_session);
			m_session = 0;
		}
 	    // Closed after the worker has ended, so no OnVideo can run during the close.
 	    m_recordItem.StopRecord();
 	    m_recordItem.Delete();
 	 	m_bWaitForIFrame     = true;
 	 	return 0;
     }

     /**
      * Takes effect at the next frame the worker reads.
      */
     public int SetRecordFlag(int nRecordFlag){
    	 m_nRecordFlag = nRecordFlag;
    	 return 0;
     }
     
 	private RecordItem m_recordItem = new RecordItem();
     private int                 m_session = 0;
     private int                m_client = 0;
 	 private int m_reader = 0;  
 	 public StreamMonitor.IStreamNotify m_notify = null;
 	 private int m_nUserID = 0;
 	private int m_nRenderMode = 0;
}
