/*
 * Declares the Java entry points of the native library p2ptransdk as static native methods and
 * loads that library once when the class is initialized. Native objects such as clients, sessions,
 * frames, decoders, readers, result sets and AVI or MP4 writers are passed around as plain int
 * handles, and the declared Delete, Release, Free and Close calls take those handles back. Bulk
 * data crosses in caller-supplied Java arrays with an explicit length argument.
 */
package renvirex.sdk;

public class p2ptransdk
{
	static
	{
		try
		{
			// System.loadLibrary maps the name to the platform file (for example libp2ptransdk.so
			// on Linux or Android) and searches java.library.path.
			System.loadLibrary("p2ptransdk");
			
			m_bLoaded = 1;
		}
		catch (UnsatisfiedLinkError e)
		{
			// The error is caught so class initialization still succeeds; any native method called
			// later then throws UnsatisfiedLinkError.
			e.printStackTrace(System.out);
			
			// m_bLoaded keeps the outcome, 1 for loaded and 0 for failed.
			m_bLoaded = 0;
		}
	}
	
	public static final int TIMEOUT_PUNCH = 6000;
	public static final int TIMEOUT_RELAY = 6000;
	
	/**
	 * These are compile-time constants, so callers' compiled code embeds their values; changing
	 * them means recompiling the code that uses them.
	 */
	public static final int BUFFERSIZE_CMDOUT = 200;
	public static final int BUFFERSIZE_CMDIN = 200;
	public static final int BUFFERSIZE_SPEAKOUT = 10;
	public static final int BUFFERSIZE_SPEAKIN = 1;	
	public static final int BUFFERSIZE_STREAMOUT = 1;
	
	private static int m_bLoaded;
	
	/**
	 * GetIPSet yields a handle that the next four calls take; the First/Next calls write into
	 * addr, bounded by nLength.
	 */
	public static native int GetIPSet();
	public static native int ReleaseIPSet(int nHandle);
	public static native int IPSetGetCount(int nHandle);
	public static native int IPSetGetFirst(int nHandle, byte[] addr, int nLength);
	public static native int IPSetGetNext(int nHandle, byte[] addr, int nLength);
	
	/**
	 * Neither call takes a length or an output array; the whole data array is passed with the key
	 * string.
	 */
	public static native int Encrypt(String strKey, byte[] data);
	public static native int Decrypt(String strKey, byte[] data);
	
	/*
	 * 
	 * P2P穿越接口
	 *  
	 */
	public static native int InitP2P(String strServerList);
	/**
	 * Counterpart of InitP2P, which takes a single server-list string.
	 */
	public static native int DeInitP2P();
	
	public static native int P2PGetReceiveRate();
	
	public static native int P2PSetLocalAddr(String host, int port);
	public static native int P2PSetYOffset(int nHandle, int nYOffset);
	
	public static native int P2PGetLive(String strID, String strAuth);
	public static native int P2PWakeup(String strID, String strAuth);
	
	/**
	 * Reader and frame calls exchange int handles; a frame obtained here has its own free call.
	 */
	public static native int P2PReaderGetFrame(int nDecoderHandle);
	public static native int P2PReaderGetSize(int nReaderHandle);
	public static native int P2PReaderFreeFrame(int nFrameHandle);
	
	/**
	 * These take any object handle, not one specific kind.
	 */
	public static native int P2PDeleteObject(int nObjectHandle);
	public static native int P2PGetObjectType(int nObjectHandle);

	public static native int P2PCreateClient(   int nHandle, int nTimeout, int nRetryCount, 
			                                    int nPowerMode,int nTimezone);
	public static native int P2PClientSetAddr(int nHandle, String strAddres);
	public static native int P2PClientScan();
	
	public static native int P2PCreateSession(int nHandle,
			int nType, 
			int nChannel, 
			byte[] data, 
			int nDataLen, 
			int nTimeout, 
			int nRetryCount);
	/**
	 * nDataLen lets the caller send only the leading part of a larger buffer.
	 */
	public static native int P2PSessionSend(int nSessionHandle, byte[] data, int nDataLen);

	public static native int P2PClientSend(int nHandle, int nSessionID, int nType, byte[] data, int nDataLen);
	public static native int P2PClientLogin(int nHandle, String strId, String strServer, String strSSO, String strDeviceModel);
	public static native int P2PClientIsLogined(int nHandle);
	public static native int P2PClientLogout(int nHandle);
	public static native int P2PClientSearch(int nHandle);
	public static native int P2PClientReconnect(int nHandle, int nSessionID, int nsuid);
	/**
	 * The remote ID is written into the caller's info array, limited to size bytes.
	 */
	public static native int P2PClientGetRemoteID(int nHandle, byte[] info, int size);
	
	public static native int P2PCreateSearchSession(int nHandle, String strKey);
	
	public static native int P2PSSessionGetClient(int nHandle);
	public static native int P2PSSessionSend(int nHandle, byte[] data, int nDataLen);
	
	public static native int P2PStartSearchClient(int nHandle, int nPort);
	public static native int P2PStopSearchClient();
	
	public static native int P2PStartSearchServer(String mulHost, int mulPort);
	public static native int P2PStopSearchServer();
	
	/**
	 * The decoder is sized by buffer size and count at creation and released with
	 * P2PDeleteFrameDecoder.
	 */
	public static native int P2PCreateFrameDecoder(int nHandle, int nBufferSize, int nBufferCount);
	public static native int P2PFrameDecode(int nDecoderHandle, int nFrameHandle);
	public static native int P2PDeleteFrameDecoder(int nDecoderHandle);
	public static native int P2PFrameGetObject(int nFrameHandle);
	public static native int P2PFrameGetMsg(int nFrameHandle);
	/**
	 * Copies frame bytes into data, limited to nDataLen; P2PFrameGetLength reports the frame's
	 * length.
	 */
	public static native int P2PFrameGetData(int nFrameHandle, byte[] data,int nDataLen);
	public static native int P2PFrameGetLength(int nFrameHandle);
	public static native int P2PFrameGetUserData(int nFrameHandle);
	
	public static native int P2PCreateReader();
	
	public static native int P2PNATSetLocalAddr(String strLocalIP);
	public static native int P2PNATClientStart(int nNatIndex);
	public static native int P2PNATClientEnd();
	public static native int P2PNATDetect();
	
	public static native int P2PNATSetDetectParam(int nNatIndex, int nPingType);
	
	public static native int P2PNATSetServerAddr(String strNatHandle1,
			                                     String strNatHandle2,
                                                     int  nPort1,
                                                     int  nPort2);

	/**
	 * Each getter fills a caller array up to length; P2PReleaseResultData takes the handle back.
	 */
	public static native int P2PGetResultByteData(int resultHandle, byte[] ret, int length);
	public static native int P2PGetResultIntData(int resultHandle, int[]ret, int length);
	public static native int P2PGetResultHeaderLength(int resultHandle);
	public static native int P2PGetResultHeader(int resultHandle, byte[] ret, int length);
	public static native int P2PReleaseResultData(int resultHandle);
	
	public static native int P2PSClientSend(int nHandle,int nSessionID,int nType,byte[] data,int nDataLen);

	public static native int P2PSStart(int configHandle);
	public static native int P2PSStop();
			
	/**
	 * Library-wide setup and teardown pair for the frame decoder.
	 */
	public static native int InitFrameDecoderLib();
	public static native int DeInitFrameDecoderLib();
	
	/*
	**  将时间转换为hl整数 
	**  年月日为相应时间，精确到毫秒
    */
	public static native int Time2HL(int nYear, int nMonth, int nDay, int nHour, int nMin, int nSecond, int nMilliSecond, int[] int2);
	/**
	 * Inverse of Time2HL: the two ints go in, and the time fields are written into the time array.
	 */
	public static native int HL2Time(int int1, int int2, int[] time);
	
	/**
	 * AVIOpen returns the handle the other AVI calls take, until AVIClose.
	 */
	public static native int AVIOpen(String fileName);
	public static native int AVIClose(int aviHandle);
	public static native int AVIFlush(int aviHandle);
	public static native int AVISetImageSize(int aviHandle, int width, int height);
	public static native int AVISetBitRate(int aviHandle, int bitRate);
	public static native int AVITell(int aviHandle);
	public static native int AVIAddAudio(int aviHandle, byte[] audioData, int dataSize);
	/**
	 * Video takes both a frame handle and a raw byte array with its size.
	 */
	public static native int AVIAddVideo(int aviHandle, int frameHandle, byte[] data, int dataSize);
	
	/**
	 * recordAudio is passed as an int; MP4AddFrame takes only a frame handle, with no raw byte
	 * array.
	 */
	public static native int MP4Open(String fileName, int recordAudio);
	public static native int MP4Close(int mp4Handle);
	public static native int MP4Flush(int mp4Handle);
	public static native int MP4SetImageSize(int mp4Handle, int width, int height);
	public static native int MP4SetBitRate(int mp4Handle, int bitRate);
	public static native int MP4Tell(int mp4Handle);
	public static native int MP4AddFrame(int mp4Handle, int frameHandle);
	
	// YUV to RGB
	public static native int P2PYUV2RGB(byte[] carray, int[] iarray, int width, int height);
	
}
