/*
 * Manages one camera connection through the p2ptransdk library and turns the frames it receives
 * into Android Handler messages. Create builds the SDK reader, client and search session, sends
 * the login, starts the stream, speak and playback helpers, and launches a worker thread whose run
 * loop keeps calling HandleCamera. HandleCamera takes one frame per call. Frames with request ID 0
 * are connection-level system events that update the connect status, NAT addresses, login status,
 * buffer sizes and user count; all others are command replies decoded into the Msg payload
 * classes. Each result is posted to the handler given to Create, and Delete stops the worker
 * before it releases the helpers and SDK objects.
 */
package p2p.tran.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melvevel.ihawk.Singleton;

import renvirex.sdk.p2ptransdk;

import tcp.tran.network.BufferIn;

public class CameraItem implements Runnable 
{
	private String		    m_strCameraID;
	private String	        m_strCameraName;
	private String			m_strPassword;
	private String			m_strLocalNATAddr = null;
	private String			m_strRemoteNATAddr = null;
	private String			m_strRelayNATAddr = null;
	private Handler			m_msgHandler = null;
	/**
	 * Connect status from the last accepted system connect event, reported with MSG_CONNECT.
	 */
	private int				m_nStatus = 1;
	private int				m_nLoginStatus = 1;
	/**
	 * Frame buffer sizes passed when starting live and playback streams; 130 stays unless the
	 * login event carries a value from 1 to 1000.
	 */
	private short			m_nLiveBufferSize = 130;  
	private short			m_nPlaybackBufferSize = 130;  
	private int				m_nUserCount = 0;
	/**
	 * m_isEnd asks the worker loop to stop and m_isRunning tells Delete the loop has exited; both
	 * are volatile because one thread writes them and another reads them.
	 */
	private volatile boolean	m_isRunning = false;
	private volatile boolean m_isEnd = true;   
	private Thread			m_thread = null;
	
	
    public StreamItem       m_streamItem = new StreamItem();  
    private PlaybackItem	m_playbackItem = new PlaybackItem();
    public SpeakItem        m_speakItem = new SpeakItem(); 
    
	
	/**
	 * Shared buffer for system event payloads, used only on the worker thread; system frames
	 * longer than its 100000 bytes are dropped before any copy.
	 */
	BufferIn 	m_bufferIn = new BufferIn(100000);
	
	/**
	 * SDK handles: the reader is created first and the client and search session are created on
	 * it; 0 in m_client means Create has not run, which Delete checks.
	 */
	private int					m_reader = 0;
	private int					m_client = 0;
	private int					m_hSearchSession = 0;

	/**
	 * Values of Message.what posted to the handler; most carry one of the Msg classes below in
	 * Message.obj, while MSG_GETRECORD carries null because the file list goes to FileList.
	 */
	public static final int MSG_CONNECT  = 1;
	public static final int MSG_LOGIN = 2;
	public static final int MSG_USERCOUNT = 3;
	public static final int MSG_GETDEVICEINFO = 10;
	public static final int MSG_GETENCODERPARAM = 11;
	public static final int MSG_GETRECORDMODE = 12;
	public static final int MSG_GETMOTIONINFO = 13;
	public static final int MSG_GETBDINFO = 14;
	public static final int MSG_GETRECORD = 15;
	public static final int MSG_STARTPLAYBACK = 16;
	public static final int MSG_STOPPLAYBACK = 17;
	public static final int MSG_PAUSEPLAYBACK = 18;
	public static final int MSG_GETWIFIINFO = 19;
	public static final int MSG_GETTIMEZONE = 20;
	public static final int MSG_GETLOSTRATE = 21;	
	

	/**
	 * Payloads for Message.obj; as inner classes they are created through a CameraItem instance,
	 * and SendStatus leaves MsgConnect's address fields as empty strings.
	 */
	public class MsgConnect
	{
		public String strID;
		public int		nStatus;
		public String	strLocalNATAddr = new String();
		public String	strRemoteNATAddr = new String();
	}
	public class MsgLogin
	{
		public String	strID;
		public int		nStatus;
	}
	public class MsgPunchResult
	{
		public String strID = new String();
		public String strLocalNATAddr = new String();
		public String strRemoteNATAddr = new String();
	}
	public class MsgUserCount
	{
		public String	strID;
		public int		nUserCount;
		public int		nMaxUserCount;
	}

	public class MsgCameraName
	{
		public String	strName;
	}
	public class MsgDeviceInfo
	{
		public String	strModel;
		public String	strFirmware;
		public String	strVendor;
		public int		nTotalSpace;
		public int		nFreeSpace;
	}
	public class MsgEncoderParam
	{
		public int		nResolution;
		public int		nFrameRate;	
	}
	public class MsgRecordMode
	{
		public int		nRecordMode;
	}
	public class MsgMotionInfo
	{
		public int		nSensivity;	
	}
	public class MsgBDInfo
	{
		public int		nSensivity;	
	}
	public class MsgPlayback
	{
		public int	 result;
		
	}
	
	public class MsgWIFIInfo
	{
		public String sSID;
	}

	public class MsgTimeZoneInfo
	{
		public int	 nGMTDiff;
		public String szDisplayname;
	}
	
	public class MsgLostRate
	{
		public int nLostRate;
	}
	
	/**
	 * Login status starts at 0 here and becomes 1 in Create and Reconnect, before any reply
	 * arrives.
	 */
	public CameraItem()
	{
		m_nStatus = 1;
		m_nLoginStatus = 0;
	}
	
	public int	GetUserCount()			{	return m_nUserCount;		}
	
	public int GetCameraLoginStatus()
	{
		return m_nLoginStatus;
	}
	
	public int GetCameraStatus()
	{
		return m_nStatus;
	}
	
	public String  GetCameraID()
	{
		return m_strCameraID;
	}
	
	public String  GetCameraName()
	{
		return m_strCameraName;
	}

	// send camera message
	public void	SendUserCount( int nMsg, String strID, int nUserCount, int nMaxUserCount )
	{
		// Each Send method wraps its values in a payload and posts it with what set to nMsg;
		// m_msgHandler must already be set by Create, and the receiver runs on the handler's
		// thread, not on the worker.
		MsgUserCount obj = new MsgUserCount();
		obj.strID = strID;
		obj.nUserCount = nUserCount;
		obj.nMaxUserCount = nMaxUserCount;
		
		Message m = new Message();
		m.what= nMsg;
		m.obj= obj;
		m_msgHandler.sendMessage(m);
	}
	public void	SendStatus( int nMsg, String strID, int nStatus )
	{
		MsgConnect obj = new MsgConnect();
		obj.strID = strID;
		obj.nStatus = nStatus;
				
		Message m = new Message();
		m.what= nMsg;
		m.obj= obj;
		m_msgHandler.sendMessage(m);
	}

	public void SendLogin( int nMsg, String strID, int nStatus )
	{
		MsgLogin obj = new MsgLogin();
		obj.strID = strID;
		obj.nStatus = nStatus;
		
		Message m = new Message();
		m.what= nMsg;
		m.obj= obj;
		m_msgHandler.sendMessage(m);
	}
	public void	SendPunch( int nMsg, String strID, String strLocalNATAddr, String strRemoteNATAddr )
	{
		MsgPunchResult obj = new MsgPunchResult();
		obj.strID = strID;
		obj.strLocalNATAddr = strLocalNATAddr;
		obj.strRemoteNATAddr = strRemoteNATAddr;
		
		Message m = new Message();
		m.what= nMsg;
		m.obj= obj;
		m_msgHandler.sendMessage(m);
	}
	/**
	 * Used for command replies; obj may be null, as for MSG_GETRECORD.
	 */
	public void	 	SendObject( int nMsg, Object obj )
	{
		Message m = new Message();
		m.what= nMsg;
		m.obj= obj;
		m_msgHandler.sendMessage(m);
	}

	/**
	 * Handles at most one frame per call: returns 0 when the reader has none, so run sleeps, and 1
	 * after a frame was handled or dropped, so run polls again at once. Each return after taking a
	 * frame first frees it with P2PReaderFreeFrame.
	 */
	private int HandleCamera()
	{
		int	hFrame = p2ptransdk.P2PReaderGetFrame( m_reader );
		if ( hFrame == 0 )
			return 0;
					
		// User data 0 marks a system event from the client library; any other value is the request
		// ID of a command reply.
		int	nRequestID = p2ptransdk.P2PFrameGetUserData(hFrame);
		if (nRequestID == 0 )
		{
			// system messages from the client library
			int	length = p2ptransdk.P2PFrameGetLength(hFrame);
			if ( length < 0 || length > m_bufferIn.m_pBuffer.length )
			{
				// frame does not fit the receive buffer: drop it
				p2ptransdk.P2PReaderFreeFrame( hFrame );
				return 1;
			}
			{
				int	nMsg = p2ptransdk.P2PFrameGetMsg(hFrame);
				switch( nMsg )
				{
					case 1:
					{
						// only for lan search
						p2ptransdk.P2PClientSearch(m_hSearchSession);
						Log.d("CameraItem", "CLIENT_SYS_SEARCHLAN");
					}break;
					case 2:
					{
						// Hands the address found by the LAN search to the client.
						p2ptransdk.P2PFrameGetData(hFrame, m_bufferIn.m_pBuffer, length);
						m_bufferIn.Reset();
						String	strAddr = m_bufferIn.GetStringFromByteBuffer(64);
						p2ptransdk.P2PClientSetAddr(m_client, strAddr);	
						Log.d("CameraItem", "CLIENT_SYS_SEARCHRESULT=" + strAddr);
					}break;
					case 4:
					{
						p2ptransdk.P2PFrameGetData(hFrame, m_bufferIn.m_pBuffer, length);
						m_bufferIn.Reset();
						int nStatus = m_bufferIn.GetIntFromByteBuffer();
						// Statuses 1, 2 and 4 carry three addresses after the status int, 3
						// carries none, and any other value is dropped before m_nStatus changes,
						// so listeners never see it.
						switch (nStatus)
						{
							case 1:
							case 2:
							case 4:
								{
									String strLocalNATAddr = 
									(m_bufferIn.GetbyteFromByteBuffer()&0xff) + "." +
									(m_bufferIn.GetbyteFromByteBuffer()&0xff) + "." +
									(m_bufferIn.GetbyteFromByteBuffer()&0xff) + "." +
									(m_bufferIn.GetbyteFromByteBuffer()&0xff);
									
									String strRemoteNATAddr = 
									(m_bufferIn.GetbyteFromByteBuffer()&0xff) + "." +
									(m_bufferIn.GetbyteFromByteBuffer()&0xff) + "." +
									(m_bufferIn.GetbyteFromByteBuffer()&0xff) + "." +
									(m_bufferIn.GetbyteFromByteBuffer()&0xff);
									
									String strRelayNATAddr = 
										(m_bufferIn.GetbyteFromByteBuffer()&0xff) + "." +
										(m_bufferIn.GetbyteFromByteBuffer()&0xff) + "." +
										(m_bufferIn.GetbyteFromByteBuffer()&0xff) + "." +
										(m_bufferIn.GetbyteFromByteBuffer()&0xff);
									
									int nLocalPort = (m_bufferIn.GetShortFromByteBuffer()& 0xffff);
									int nRemotePort = (m_bufferIn.GetShortFromByteBuffer()& 0xffff);
									int nRelayPort = (m_bufferIn.GetShortFromByteBuffer()& 0xffff);
									
									strLocalNATAddr += "-" + nLocalPort;
									strRemoteNATAddr += "-" + nRemotePort;
									strRelayNATAddr += "-" + nRelayPort;
									// The addresses are kept for the package-private getters;
									// status 3 leaves the previous ones in place.
									SetNATAddr(strLocalNATAddr,strRemoteNATAddr,strRelayNATAddr);
								}
								break;
							case 3:
								break;
							default:
								// unknown status: drop the frame without updating the status
								p2ptransdk.P2PReaderFreeFrame( hFrame );
								return 1;
						}
						m_nStatus = nStatus;				
						SendStatus( MSG_CONNECT, m_strCameraID, m_nStatus );						
						Log.d( "CameraItem", "CLIENT_SYS_CONNECT=" + Integer.toString(m_nStatus) );						
					}break;
					case 5:
					{
						p2ptransdk.P2PFrameGetData(hFrame, m_bufferIn.m_pBuffer, length);
						m_bufferIn.Reset();
						
						int	nStatus = m_bufferIn.GetIntFromByteBuffer();
						// The status int is always read; audio channel count, capability and the
						// two buffer sizes are read only when length exceeds 12. A size of 0, a
						// negative one or one above 1000 keeps the old value, so 1500 leaves 130.
						if ( length > 12 )
						{							
							short nAudioChannelCount = m_bufferIn.GetShortFromByteBuffer();
							short nCapability = m_bufferIn.GetShortFromByteBuffer();
							
							short	nLiveBufferSize = m_bufferIn.GetShortFromByteBuffer();
							short	nPlaybackBufferSize = m_bufferIn.GetShortFromByteBuffer();
							StringBuilder str = new StringBuilder("Capability:");
							str.append(nAudioChannelCount);
							str.append(",");
							str.append(nCapability);
							
							Log.v( "CameraItem", str.toString() );
							
							if ( nLiveBufferSize >0 && nLiveBufferSize <= 1000 )
								m_nLiveBufferSize = nLiveBufferSize;
							
							if ( nPlaybackBufferSize >0 && nPlaybackBufferSize <= 1000 )
								m_nPlaybackBufferSize = nPlaybackBufferSize;
						}
						// Stored and posted whether or not the extra fields were present.
						m_nLoginStatus = nStatus;
						SendLogin( MSG_LOGIN, m_strCameraID, nStatus);							
					}break;
					case 6:
					{
						p2ptransdk.P2PFrameGetData(hFrame, m_bufferIn.m_pBuffer, length);
						m_bufferIn.Reset();
						
						// Both counts are read as signed shorts; only the current count is kept,
						// the maximum is only posted.
						short nUserCount = m_bufferIn.GetShortFromByteBuffer();
						short nMaxUserCount = m_bufferIn.GetShortFromByteBuffer();
						m_nUserCount = nUserCount;						
						SendUserCount( MSG_USERCOUNT, m_strCameraID, nUserCount, nMaxUserCount );
					}break;			
				}
				p2ptransdk.P2PReaderFreeFrame( hFrame );
				return 1;
			}
		}
		
		Log.i("SIJI_CMD:", String.format("nRequestID:%d m_nLoginStatus:%d", nRequestID, m_nLoginStatus));
		// Request ID 20015 also stores the payload's first byte in Singleton.isFlip; the frame
		// then goes on to the reply switch below as well.
		if (nRequestID == 20015) {
			int	length = p2ptransdk.P2PFrameGetLength( hFrame );
			if(length > 0) {
				BufferIn bufferIn = new BufferIn(length);
				p2ptransdk.P2PFrameGetData( hFrame, bufferIn.m_pBuffer, length );
				bufferIn.Reset();
				Singleton.isFlip = bufferIn.GetbyteFromByteBuffer();
			}
		}
		
		// Reply frames are not checked against m_bufferIn; each case allocates its own BufferIn
		// sized to the frame length.
		int 	length = p2ptransdk.P2PFrameGetLength( hFrame );
		int nMsg = p2ptransdk.P2PFrameGetMsg( hFrame );
		
		try {
		// The reply type comes from the frame's message code, not the request ID; a code with no
		// case is freed without a post.
		switch ( nMsg )
		{
		
			case CameraManager.P2PCMDRSP_DEVICEINFO: // device info
				{
					BufferIn	bufferIn = new BufferIn(length);
					p2ptransdk.P2PFrameGetData( hFrame, bufferIn.m_pBuffer, length );
									
					MsgDeviceInfo obj = new MsgDeviceInfo();
					obj.strModel = bufferIn.GetStringFromByteBuffer(64);
					obj.strFirmware = bufferIn.GetStringFromByteBuffer(64);
					obj.strVendor = bufferIn.GetStringFromByteBuffer(64);
					obj.nTotalSpace = bufferIn.GetIntFromByteBuffer();
					obj.nFreeSpace = bufferIn.GetIntFromByteBuffer();
					
					SendObject( MSG_GETDEVICEINFO, obj );
				}break;	
			// Layout: search ID and file count as shorts, a key string, then per file four handle
			// ints, start date and time, end date and time, and size, nine ints in all. A count
			// outside 0..1000 ends the case with no post, though the frame is still freed.
			case CameraManager.P2PCMDRSP_DEVICERECORD: // file list
				{
					BufferIn	bufferIn = new BufferIn(length);
					p2ptransdk.P2PFrameGetData( hFrame, bufferIn.m_pBuffer, length );
					short	nSearchID = bufferIn.GetShortFromByteBuffer();
					short	nFileCount = bufferIn.GetShortFromByteBuffer();
					if ( nFileCount < 0 || nFileCount > 1000 )
						break;
					
					String	strKey = bufferIn.GetStringFromByteBuffer(24);
					FileList.FileItem[]	fileItem = new	FileList.FileItem[nFileCount];
					for ( int ii=0; ii<nFileCount; ++ii )
					{
						int handle[] = new int[4]; // file handle, sent as four ints
						handle[0] = bufferIn.GetIntFromByteBuffer();
						handle[1] = bufferIn.GetIntFromByteBuffer();
						
						handle[2] = bufferIn.GetIntFromByteBuffer();
						handle[3] = bufferIn.GetIntFromByteBuffer();
						
						int nStartDate = bufferIn.GetIntFromByteBuffer();
						int nStartTime = bufferIn.GetIntFromByteBuffer();
						int nEndDate = bufferIn.GetIntFromByteBuffer();
						int nEndTime = bufferIn.GetIntFromByteBuffer();
						int nFileSize = bufferIn.GetIntFromByteBuffer();

						int	fileTime[] = new int[7];
						
						// HL2Time fills the seven-int fileTime array from each date and time pair;
						// the same array is passed for the begin and end times.
						p2ptransdk.HL2Time(nStartDate, nStartTime, fileTime); 
						fileItem[ii] = new FileList.FileItem();
						fileItem[ii].fileBeginTime = new FileList.FileTime(fileTime);
						
						p2ptransdk.HL2Time(nEndDate, nEndTime, fileTime); 
						fileItem[ii].fileEndTime = new FileList.FileTime(fileTime);
						
						fileItem[ii].nFileSize = nFileSize;
						fileItem[ii].handle = handle;
						
					}
					
					// Results go to the object returned by FileList.Instant, keyed by strKey and
					// nSearchID; the MSG_GETRECORD post only signals that they are ready.
					FileList filelist = FileList.Instant();	
					filelist.SetSearchResult( strKey, nSearchID, nFileCount, fileItem );
					SendObject( MSG_GETRECORD, null );
				}break;
			case CameraManager.P2PCMDRSP_GETENCODERPARAM: // encoder param
			{
				BufferIn	bufferIn = new BufferIn(length);
				p2ptransdk.P2PFrameGetData( hFrame, bufferIn.m_pBuffer, length );
								
				MsgEncoderParam obj = new MsgEncoderParam();
				// Four shorts arrive; only the second and third are kept.
				bufferIn.GetShortFromByteBuffer(); //max resolution
				obj.nResolution = bufferIn.GetShortFromByteBuffer();
				obj.nFrameRate = bufferIn.GetShortFromByteBuffer();
				bufferIn.GetShortFromByteBuffer(); //max rate				
				SendObject( MSG_GETENCODERPARAM, obj );
			}break;	
			case CameraManager.P2PCMDRSP_SETENCODERPARAM:
			{
				BufferIn	bufferIn = new BufferIn(length);
				p2ptransdk.P2PFrameGetData( hFrame, bufferIn.m_pBuffer, length );
				int nResult = bufferIn.GetShortFromByteBuffer();
				SendResult(nMsg, nResult );
			}break;			
			case CameraManager.P2PCMDRSP_GETRECORDMODE: // record mode
			{
				BufferIn	bufferIn = new BufferIn(length);
				p2ptransdk.P2PFrameGetData( hFrame, bufferIn.m_pBuffer, length );
								
				MsgRecordMode obj = new MsgRecordMode();
				// A leading short and a trailing byte are skipped around the one byte kept; the
				// motion, BD and lost-rate replies use the same layout.
				bufferIn.GetShortFromByteBuffer();			
				obj.nRecordMode = bufferIn.GetbyteFromByteBuffer();
				bufferIn.GetbyteFromByteBuffer();				
				SendObject( MSG_GETRECORDMODE, obj );
			}break;	
			case CameraManager.P2PCMDRSP_GETMOTIONINFO: // motion detection
			{
				BufferIn	bufferIn = new BufferIn(length);
				p2ptransdk.P2PFrameGetData( hFrame, bufferIn.m_pBuffer, length );
								
				MsgMotionInfo obj = new MsgMotionInfo();		
				bufferIn.GetShortFromByteBuffer();
				obj.nSensivity = bufferIn.GetbyteFromByteBuffer();
				bufferIn.GetbyteFromByteBuffer();				
				SendObject( MSG_GETMOTIONINFO, obj );
			}break;	

			case CameraManager.P2PCMDRSP_GETBDINFO:
			{
				BufferIn	bufferIn = new BufferIn(length);
				p2ptransdk.P2PFrameGetData( hFrame, bufferIn.m_pBuffer, length );
								
				MsgBDInfo obj = new MsgBDInfo();		
				bufferIn.GetShortFromByteBuffer();
				obj.nSensivity = bufferIn.GetbyteFromByteBuffer();
				bufferIn.GetbyteFromByteBuffer();				
				SendObject( MSG_GETBDINFO, obj );
			}break;	

			case CameraManager.P2PCMDRSP_STARTPLAYBACK: // start playback
			{
				BufferIn	bufferIn = new BufferIn(length);
				p2ptransdk.P2PFrameGetData( hFrame, bufferIn.m_pBuffer, length );
				// Each playback reply carries one int result, posted as MsgPlayback under the
				// matching message.
				int nResult = bufferIn.GetIntFromByteBuffer();
				
				MsgPlayback result = new MsgPlayback();
				result.result = nResult;
				SendObject(MSG_STARTPLAYBACK, result);
			}break;
			
			case CameraManager.P2PCMDRSP_PAUSEPLAYBACK: // pause playback
			{
				BufferIn	bufferIn = new BufferIn(length);
				p2ptransdk.P2PFrameGetData( hFrame, bufferIn.m_pBuffer, length );
				int nResult = bufferIn.GetIntFromByteBuffer();
				
				MsgPlayback result = new MsgPlayback();
				result.result = nResult;
				SendObject(MSG_PAUSEPLAYBACK, result);
			}break;

			case CameraManager.P2PCMDRSP_STOPPLAYBACK: // stop playback
			{
				BufferIn	bufferIn = new BufferIn(length);
				p2ptransdk.P2PFrameGetData( hFrame, bufferIn.m_pBuffer, length );
				int nResult = bufferIn.GetIntFromByteBuffer();

				MsgPlayback result = new MsgPlayback();
				result.result = nResult;
				SendObject(MSG_STOPPLAYBACK, result);
			}break;			
			case CameraManager.P2PCMDRSP_GETWIFI: // wifi info
			{
				BufferIn	bufferIn = new BufferIn(length);
				p2ptransdk.P2PFrameGetData( hFrame, bufferIn.m_pBuffer, length );
				
				MsgWIFIInfo obj = new MsgWIFIInfo();
				obj.sSID = bufferIn.GetStringFromByteBuffer(32);
				SendObject( MSG_GETWIFIINFO, obj );
			}break;			
				
			case CameraManager.P2PCMDRSP_GETTIMEZONE: // time zone
			{
				BufferIn	bufferIn = new BufferIn(length);
				p2ptransdk.P2PFrameGetData( hFrame, bufferIn.m_pBuffer, length );
								
				MsgTimeZoneInfo obj = new MsgTimeZoneInfo();		
				obj.nGMTDiff = bufferIn.GetIntFromByteBuffer();
				obj.szDisplayname = bufferIn.GetStringFromByteBuffer(256);				
				SendObject( MSG_GETTIMEZONE, obj );
			}break;	
			
			case CameraManager.P2PCMDRSP_GETLOSTRATEINFO: // lost rate
			{
				BufferIn	bufferIn = new BufferIn(length);
				p2ptransdk.P2PFrameGetData( hFrame, bufferIn.m_pBuffer, length );
								
				MsgLostRate obj = new MsgLostRate();		
				bufferIn.GetShortFromByteBuffer();
				obj.nLostRate = bufferIn.GetbyteFromByteBuffer();
				bufferIn.GetbyteFromByteBuffer();				
				SendObject( MSG_GETLOSTRATE, obj );
			}break;	
			
			case CameraManager.P2PCMDRSP_FORMATSDCARD:
			{
				BufferIn	bufferIn = new BufferIn(length);
				p2ptransdk.P2PFrameGetData( hFrame, bufferIn.m_pBuffer, length );
				int nResult = bufferIn.GetShortFromByteBuffer();
				SendResult(nMsg, nResult );
			}break;
		}
		} catch (IndexOutOfBoundsException | NegativeArraySizeException e) {
			// reply shorter than its fields or records, or of negative length: dropped
		}
				
		// Reached after both normal and caught-exception paths, so the reply frame is freed either
		// way.
		p2ptransdk.P2PReaderFreeFrame( hFrame );
		return 1;
	}
		
	public void run()
	{
		// Loops until Delete sets m_isEnd, sleeping 10 ms only when no frame was waiting, so a
		// backlog is drained without pauses; an interrupt is swallowed and the loop goes on.
		while ( !m_isEnd )
		{
			int	nResult = 0;
			try {
				nResult = HandleCamera();
				if ( nResult <= 0 )
					Thread.sleep(10);
			} catch (InterruptedException e) {
			}	
		}
		// Cleared only after the loop exits, so Delete knows the worker no longer touches the SDK
		// handles.
		m_isRunning = false;
	}
		
	public int Create( String strID, String strName, String strPassword, String strAddr, Handler handle)
	{
		
		// Login status 1 is set before the worker starts; the login system event later replaces
		// it.
		m_nLoginStatus = 1;
		// Handler and ID are set before the thread starts, because every post from HandleCamera
		// uses both.
		m_msgHandler = handle;
		m_strCameraID = strID;
		m_strCameraName = strName;
		
		// The reader comes first because the client and the search session are created on it.
		m_reader = p2ptransdk.P2PCreateReader();
		m_client = p2ptransdk.P2PCreateClient( m_reader, 200, 200, 6000, 6000 );
		m_hSearchSession = p2ptransdk.P2PCreateSearchSession(m_reader, strID);
		
		// The login is sent before the worker starts; its answer is handled later by the worker as
		// a system login event.
		p2ptransdk.P2PClientLogin( m_client, strAddr, strID, "admin", strPassword );

		m_speakItem.Create();
		m_streamItem.Create();
		m_playbackItem.Create();
		
		// Both flags are set before start so the loop condition in run holds on entry.
		m_isRunning = true;
		m_isEnd = false;
		m_thread = new Thread( this );
		m_thread.start();	
		return 0;
	}
	
	public int		Delete()
	{
		// Does nothing while no client exists, as before Create.
		if ( m_client == 0 )
			return 0;
			
		// The worker is stopped and joined before any helper or SDK object is released, so
		// HandleCamera never reads from a deleted reader.
		m_isEnd = true;
		try {
			m_thread.join();
			while (m_isRunning)
				Thread.sleep(10);
		} catch (InterruptedException e) {
			// If interrupted while waiting, it still spins until the worker exits, then restores
			// the interrupt flag for the caller.
			while(m_isRunning)
				Thread.yield();	// the worker still uses what is deleted below
			Thread.currentThread().interrupt();
		}	

		m_playbackItem.Delete();
		m_streamItem.Delete();
		m_speakItem.Delete();
		
		// Logout comes before the objects are deleted, and the reader goes last because the
		// session and client were created on it.
		p2ptransdk.P2PClientLogout(m_client);	
		p2ptransdk.P2PDeleteObject(m_hSearchSession);
		p2ptransdk.P2PDeleteObject(m_client);
		p2ptransdk.P2PDeleteObject(m_reader);
		
		return 0;
	}
	
	int 	SetNATAddr( String strLocalNATAddr, String strRemoteNATAddr, String strRelayNATAddr )
	{
		m_strLocalNATAddr = strLocalNATAddr;
		m_strRemoteNATAddr = strRemoteNATAddr;
		m_strRelayNATAddr = strRelayNATAddr;
		return 0;
	}
	String GetLocalNATAddr()
	{
		return m_strLocalNATAddr;
	}
	String GetRemoteNATAddr()
	{
		return m_strRemoteNATAddr;
	}
	String GetRelayNATAddr()
	{
		return m_strRelayNATAddr;
	}
	
	public int	Reconnect( int nMsg )
	{
		// Passes nMsg to the SDK reconnect and at once posts MSG_LOGIN with status 1, before any
		// reply; the next login event replaces that status.
		p2ptransdk.P2PClientReconnect( m_client, nMsg, 6000 );
		m_nLoginStatus = 1;
		SendLogin( MSG_LOGIN, m_strCameraID, m_nLoginStatus);	
		return 0;
	}

	/**
	 * Uses the playback buffer size taken from the login event, or 130 when none was accepted.
	 */
	public int	StartPlayback( int nRequestID, int nHandle_100ms, int nHandle, StreamMonitor.IStreamNotify notify)
	{
		m_playbackItem.Start(m_client, nRequestID, nHandle_100ms, nHandle, m_nPlaybackBufferSize, notify );
		return 0;
	}
	/**
	 * The arguments are not used; the single playback helper is stopped.
	 */
	public int	StopPlayback( int nRequestID, int nHandle)
	{
		m_playbackItem.Stop();
		return 0;
	}
	/**
	 * Starts the speak helper before the stream helper, and StopLive stops them in reverse order.
	 */
	public int	StartLive( int nRequestID, int nStreamType, int nMode, StreamMonitor.IStreamNotify notify)
	{
		m_speakItem.Start(m_client, nRequestID, nMode);
		m_streamItem.Start(m_client, nRequestID, nStreamType, nMode, m_nLiveBufferSize, notify );		
		return 0;
	}
	public int	StopLive( int nRequestID, int nStreamType)
	{
		m_streamItem.Stop();
		m_speakItem.Stop();
		return 0;
	}
	/**
	 * Returns the SDK result unchanged; the camera's reply comes back later through HandleCamera
	 * as a frame with this request ID.
	 */
	public int	SendCMD( int nType, int nRequestID, byte pBuffer[], int nLength )
	{
		return p2ptransdk.P2PClientSend(m_client, nType, nRequestID, pBuffer, nLength );
	}

	public void SendResult(int nWhat, Object obj) {
		
	}
	
	/**
	 * Forwards to the live stream helper only.
	 */
	public void setRecordFlag(int isRecord) {
		m_streamItem.SetRecordFlag(isRecord);
	}
}
