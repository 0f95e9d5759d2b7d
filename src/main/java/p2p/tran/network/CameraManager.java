/*
 * Static front end over the native P2P library that owns one native reader handle, a frame-reader
 * thread, a network-checker thread and a list of cameras keyed by device ID. Init builds the
 * native session and starts both threads, and DeInit stops the threads before it tears down the
 * native layers. Between the two, each per-device call looks the camera up by ID and forwards to
 * that CameraItem. Scan results arrive later as MSG_SCAN messages on the Handler given to Init.
 */
package p2p.tran.network;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import renvirex.sdk.p2ptransdk;

public class CameraManager {
	/**
	 * Codes come in request/response pairs where each response code is its request code plus one,
	 * e.g. SETWIFI request 2004 is answered by 2005.
	 */
	public static final int	P2PCMDREQ_DEVICEINFO						= 2000;
	public static final int	P2PCMDRSP_DEVICEINFO						= 2001;

	public static final int	P2PCMDREQ_SETWIFI							= 2004;	//set wifi
	public static final int	P2PCMDRSP_SETWIFI							= 2005;

	public static final int	P2PCMDREQ_GETENCODERPARAM					= 2006;
	public static final int	P2PCMDRSP_GETENCODERPARAM					= 2007;

	public static final int	P2PCMDREQ_SETENCODERPARAM					= 2008;
	public static final int	P2PCMDRSP_SETENCODERPARAM					= 2009;

	public static final int	P2PCMDREQ_GETCAMRRANAME						= 2010;
	public static final int	P2PCMDRSP_GETCAMRRANAME						= 2011;

	public static final int	P2PCMDREQ_SETCAMRRANAME						= 2012;
	public static final int	P2PCMDRSP_SETCAMRRANAME						= 2013;

	public static final int	P2PCMDREQ_SETPASSWORD						= 2014;
	public static final int	P2PCMDRSP_SETPASSWORD						= 2015;

	public static final int	P2PCMDREQ_GETTIMEZONE						= 2016;
	public static final int	P2PCMDRSP_GETTIMEZONE						= 2017;

	public static final int	P2PCMDREQ_SETTIMEZONE						= 2018;
	public static final int	P2PCMDRSP_SETTIMEZONE						= 2019;

	public static final int	P2PCMDREQ_SETTIME							= 2020;
	public static final int	P2PCMDRSP_SETTIME							= 2021;

	public static final int	P2PCMDREQ_FORMATSDCARD						= 2022;
	public static final int	P2PCMDRSP_FORMATSDCARD						= 2023;

	public static final int	P2PCMDREQ_GETRECORDMODE						= 2024;
	public static final int	P2PCMDRSP_GETRECORDMODE						= 2025;
	
	public static final int	P2PCMDREQ_SETRECORDMODE						= 2026;
	public static final int	P2PCMDRSP_SETRECORDMODE						= 2027;
	
	public static final int	P2PCMDREQ_GETMOTIONINFO						= 2028;
	public static final int	P2PCMDRSP_GETMOTIONINFO						= 2029;
	
	public static final int	P2PCMDREQ_SETMOTIONINFO						= 2030;
	public static final int	P2PCMDRSP_SETMOTIONINFO						= 2031;
	
	public static final int	P2PCMDREQ_GETBDINFO							= 2032;
	public static final int	P2PCMDRSP_GETBDINFO							= 2033;
	
	public static final int	P2PCMDREQ_SETBDINFO							= 2034;
	public static final int	P2PCMDRSP_SETBDINFO							= 2035;
	
	public static final int	P2PCMDREQ_STARTPLAYBACK						= 2036;
	public static final int	P2PCMDRSP_STARTPLAYBACK						= 2037;
	
	public static final int	P2PCMDREQ_PAUSEPLAYBACK						= 2038;
	public static final int	P2PCMDRSP_PAUSEPLAYBACK						= 2039;
	
	public static final int	P2PCMDREQ_STOPPLAYBACK						= 2040;
	public static final int	P2PCMDRSP_STOPPLAYBACK						= 2041;
	
	public static final int	P2PCMDREQ_GETWIFI							= 2042;
	public static final int	P2PCMDRSP_GETWIFI							= 2043;
	
	public static final int	P2PCMDREQ_DEVICERECORD						= 2002;
	public static final int	P2PCMDRSP_DEVICERECORD						= 2003;
	
	public static final int	P2PCMDREQ_GETLOSTRATEINFO						= 11003;
	public static final int	P2PCMDRSP_GETLOSTRATEINFO						= 11004;

	public static final int	P2PCMDREQ_SETLOSTRATEINFO						= 11001;
	public static final int	P2PCMDRSP_SETLOSTRATEINFO						= 11002;
	
	/**
	 * Created by Init and stopped by DeInit; SetNATType, GetNATType and DeInit dereference it, so
	 * they need Init to have run first.
	 */
	static CameraManagerReader m_cameraManagerReader = null;
	/**
	 * Built once when the class loads and restarted by each Init.
	 */
	static NetworkChecker m_networkChecker = new NetworkChecker();
	static Handler	m_msgHandler = null;
	/**
	 * Read at call time by StartLive and StartPlayback, so setNotify only affects streams started
	 * after it.
	 */
	static StreamMonitor.IStreamNotify m_notify = null;
	static int m_hReader = 0;
	/**
	 * Positions shift when DeleteCamera removes an item, so an index from FindCamera is only good
	 * until the next removal.
	 */
	static private List<CameraItem> m_lstCamera = new ArrayList<CameraItem>();
	
	/**
	 * The reader handle is created first because the search client, NAT client and reader thread
	 * all use it. The network checker starts last because its thread calls SetNATType on
	 * m_cameraManagerReader, which must already exist.
	 */
	public static int Init(Handler msgHandler,StreamMonitor.IStreamNotify notify, Activity ctx)
	{
		m_msgHandler = msgHandler;
		m_notify = notify;
		m_hReader = p2ptransdk.P2PCreateReader();
		
		p2ptransdk.InitFrameDecoderLib();
		p2ptransdk.InitP2P("");
		p2ptransdk.P2PStartSearchClient(m_hReader,9000);
		p2ptransdk.P2PNATClientStart(m_hReader);
		
		p2ptransdk.P2PNATSetServerAddr("203.0.113.10", "203.0.113.11", 8600, 8601);
		m_cameraManagerReader = new CameraManagerReader();
		m_cameraManagerReader.Start(m_hReader,msgHandler);
		
		m_networkChecker.Start(ctx);
		
		return 0;
	}
	
	/**
	 * Leaves m_notify as it was, so streams started later get whatever setNotify last stored, or
	 * null.
	 */
	public static int Init(Handler msgHandler, Activity ctx)
	{
		m_msgHandler = msgHandler;
		m_hReader = p2ptransdk.P2PCreateReader();

		p2ptransdk.InitFrameDecoderLib();
		p2ptransdk.InitP2P("");
		p2ptransdk.P2PStartSearchClient(m_hReader,9000);
		p2ptransdk.P2PNATClientStart(m_hReader);
		
		p2ptransdk.P2PNATSetServerAddr("203.0.113.10", "203.0.113.11", 8600, 8601);
		m_cameraManagerReader = new CameraManagerReader();
		m_cameraManagerReader.Start(m_hReader, msgHandler);
		
		m_networkChecker.Start(ctx);
		return 0;
	}
	
	public static void setNotify(StreamMonitor.IStreamNotify notify)
	{
		m_notify = notify;
	}
	
	/**
	 * The reader thread is stopped before anything native is released because it keeps polling
	 * m_hReader until Stop has joined it, and the handle is deleted last. Cameras in m_lstCamera
	 * are left in place.
	 */
	public static int DeInit()
	{
		m_cameraManagerReader.Stop();
		m_networkChecker.End();
		p2ptransdk.P2PNATClientEnd();
		p2ptransdk.P2PStopSearchClient();
		p2ptransdk.DeInitP2P();
		p2ptransdk.DeInitFrameDecoderLib();
		p2ptransdk.P2PDeleteObject(m_hReader);
		return 0;
	}
	
	public static int GetCameraCount()
	{
		return m_lstCamera.size();
	}
	
	public static CameraItem GetCamera(int nIndex)
	{
		return m_lstCamera.get(nIndex);
	}
	
	/**
	 * Linear scan by exact, case-sensitive ID that returns the first match or -1. A null ID throws
	 * NullPointerException once the list holds an item.
	 */
	public static int FindCamera(String strDeviceID)
	{
		int nCount = m_lstCamera.size();
		for (int i=0; i<nCount; i++)
		{
			CameraItem item = m_lstCamera.get(i);
			if(strDeviceID.equals(item.GetCameraID()))
				return i;
		}
		return -1;
	}
	
	public static int DeleteAllCamera()
	{
		int nCount = m_lstCamera.size();
		for (int i=0; i<nCount; i++)
		{
			CameraItem item = m_lstCamera.get(i);
			item.Delete();
		}
		m_lstCamera.clear();
		return 0;
	}
	
	/**
	 * The per-device methods below return 1 when the ID is not in the list and 0 once the call is
	 * forwarded.
	 */
	public static int Reconnect(String strDevice,int nRCC)
	{
		int nIndex = FindCamera(strDevice);
		if(nIndex == -1)
			return 1;
		CameraItem item = m_lstCamera.get(nIndex);
		item.Reconnect(nRCC);
		return 0;
	}
	
	public static int SetNATAddr(String strDevice, String strLocalNATAddr, String strRemoteNATAddr, String strRelayNATAddr)
	{
		int nIndex = FindCamera(strDevice);
		if(nIndex == -1)
			return 1;
		CameraItem item = m_lstCamera.get(nIndex);
		item.SetNATAddr(strLocalNATAddr, strRemoteNATAddr, strRelayNATAddr);
		return 0;
	}
	
	public static String GetLocalNATAddr(String strDevice)
	{
		int nIndex = FindCamera(strDevice);
		if(nIndex == -1)
			return "";
		CameraItem item = m_lstCamera.get(nIndex);
		return item.GetLocalNATAddr();
	}
	
	public static String GetRemoteNATAddr(String strDevice)
	{
		int nIndex = FindCamera(strDevice);
		if(nIndex == -1)
			return "";
		CameraItem item = m_lstCamera.get(nIndex);
		return item.GetRemoteNATAddr();
	}
	
	public static String GetRelayNATAddr(String strDevice)
	{
		int nIndex = FindCamera(strDevice);
		if(nIndex == -1)
			return "";
		CameraItem item = m_lstCamera.get(nIndex);
		return item.GetRelayNATAddr();
	}
	
	/**
	 * A duplicate ID is rejected with 1, which keeps FindCamera's match unique. The item gets the
	 * Handler stored by Init, so adding a camera before Init gives it null.
	 */
	public static int AddCamera(int nID, String strDeviceID, String strUser, String strPassword, String strDes)
	{
		int nIndex = FindCamera(strDeviceID);
		if(nIndex != -1)
			return 1;
		CameraItem item = new CameraItem();
		item.Create( strDeviceID, strUser, strPassword, strDes,m_msgHandler);
		m_lstCamera.add(item);
		return 0;
	}
	
	/**
	 * Delete runs while the item is still in the list, and the removal then shifts later cameras
	 * down one place.
	 */
	public static int DeleteCamera(String strDeviceID)
	{
		int nIndex = FindCamera(strDeviceID);
		if(nIndex == -1)
			return 1;
		CameraItem item = m_lstCamera.get(nIndex);
		item.Delete();
		m_lstCamera.remove(nIndex);
		return 0;
	}
	
	public static int StartLive(String strDeviceID, int nSessionID, int nChannelID, int nStreamID)
	{
		int nIndex = FindCamera(strDeviceID);
		if(nIndex == -1)
			return 1;
		CameraItem item = m_lstCamera.get(nIndex);
		item.StartLive(nSessionID, nChannelID, nStreamID, m_notify);
		return 0;
	}
	
	public static int StopLive(String strDeviceID, int nSessionID, int nStreamID)
	{
		int nIndex = FindCamera(strDeviceID);
		if(nIndex == -1)
			return 1;
		CameraItem item = m_lstCamera.get(nIndex);
		item.StopLive(nSessionID, nStreamID);
		return 0;
	}
	
	public static int StartPlayback(String strDeviceID, int nSessionID, int nStreamID, int nSelectHandle)
	{
		int nIndex = FindCamera(strDeviceID);
		if(nIndex == -1)
			return 1;
		CameraItem item = m_lstCamera.get(nIndex);
		item.StartPlayback(nSessionID, nStreamID, nSelectHandle, m_notify);
		return 0;
	}
	
	public static int StopPlayback(String strDeviceID, int nSessionID, int nStreamID)
	{
		int nIndex = FindCamera(strDeviceID);
		if(nIndex == -1)
			return 1;
		CameraItem item = m_lstCamera.get(nIndex);
		item.StopPlayback(nSessionID, nStreamID);
		return 0;
	}
	
	/**
	 * Passes SendCMD's own result straight through, so a 1 from SendCMD looks the same as an
	 * unknown device.
	 */
	public static int SendCameraCMD(String strDeviceID, int nCMD,int nChannel, byte[] pPara, int nSize)
	{
		int nIndex = FindCamera(strDeviceID);
		if(nIndex == -1)
			return 1;
		CameraItem item = m_lstCamera.get(nIndex);
		return item.SendCMD(nCMD,nChannel, pPara, nSize);
	}
	
	public static String GetLocalIP()
	{
		return m_networkChecker.GetLocalIP();
	}
	
	/**
	 * This only triggers the search. Each device found later reaches the Init Handler as one
	 * MSG_SCAN message, built by the reader thread from a frame of message type 3.
	 */
	public static int Scan()
	{
		p2ptransdk.P2PClientScan();
		return 0;
	}
	
	/**
	 * The reader resets its type to 0 whatever value is passed, so GetNATType reports "Unknown"
	 * until the reader thread parses the next NAT-type frame.
	 */
	public static int SetNATType(int nNATType)
	{	
		return m_cameraManagerReader.SetNATType(nNATType);
	}
	
	/**
	 * Any code outside 0..5 yields an empty string. Before any detection the reader holds 1, so
	 * this reports "Block".
	 */
	public static String GetNATType()
	{
		String strNATType = "";
		int nType = m_cameraManagerReader.GetNATType();
		switch(nType)
		{
		case 0:
			strNATType = "Unknown";
			break;
		case 1:
			strNATType = "Block";
			break;
		case 2:
			strNATType = "Symmetric";
			break;
		case 3:
			strNATType = "Port Restricted cone";
			break;
		case 4:
			strNATType = "Address Restricted cone";
			break;
		case 5:
			strNATType = "Full cone";
			break;
		default:
			strNATType = "";
			break;
		}
		return strNATType;
	}
	
	public static int setRecordFlag(String strDeviceID, int nFlag){

		int nIndex = FindCamera(strDeviceID);
		if(nIndex == -1)
			return 1;
		CameraItem item = m_lstCamera.get(nIndex);
		item.setRecordFlag(nFlag);

		return 0;
	}
	
}
