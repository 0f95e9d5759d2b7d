/*
 * Runs a background thread that, every two seconds, finds the local IPv4 address, taking the Wi-Fi
 * address first and otherwise the first non-loopback IPv4 address on any interface. When the
 * address changes, it passes the new address to the native library and restarts NAT-type
 * detection. It also reruns detection on a counter. End waits for the thread and then clears the
 * stored IP.
 */
package p2p.tran.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import renvirex.sdk.p2ptransdk;

public class NetworkChecker implements Runnable {
	
	/**
	 * Because the check is strictly greater-than and each pass sleeps 2 s, detection reruns every
	 * 17 passes, roughly 34 seconds.
	 */
	private int m_nDetectCycle = 15;  //检测周期
	private int m_nDetectCount = 0;
	private Context m_ctx = null;
	private String m_szIP = new String();
	private volatile boolean m_isRunning = false;
	private volatile boolean m_isEnd = true;
	private Thread m_thread = null;
	
	public NetworkChecker()
	{
		
	}
	
	private String getWifiIpAddress()
	{
		WifiManager wifiManager=(WifiManager)m_ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = String.format("%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
        return ip;
	}
	
	public String get3GIpAddress()
	{
		try
		{
			// Null when no such address exists or enumeration throws SocketException.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface networkInterface = en.nextElement();
			for (Enumeration<InetAddress> enIp = networkInterface.getInetAddresses(); enIp.hasMoreElements();)
			{
				InetAddress inetAddress = enIp.nextElement();
				if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
				{
					return inetAddress.getHostAddress();
				}
			}
			}
			} catch (SocketException e)
			{

			}
		return null;
		}
	
	public int HandleNetwork()  //处理逻辑
	{
		String szIP = getWifiIpAddress();
		if(szIP == null || szIP.equalsIgnoreCase("0.0.0.0") || szIP.equalsIgnoreCase(""))
		{
			szIP = get3GIpAddress();  
		}
		// m_szIP starts empty, so the first address found always counts as a change. SetNATType(0)
		// runs before detection, so the type reads as unknown until a new result arrives.
		if(szIP != null && !m_szIP.equalsIgnoreCase(szIP))  //ip已修改
		{
			m_szIP = szIP;
			p2ptransdk.P2PSetLocalAddr(szIP, 0);
			p2ptransdk.P2PNATSetLocalAddr(szIP);
			CameraManager.SetNATType(0);  //更新Wifi 检测NAT类型
			p2ptransdk.P2PNATSetDetectParam(2, 1000);
			p2ptransdk.P2PNATDetect();
			m_nDetectCount = 0;
		}
		
		if(m_nDetectCount > m_nDetectCycle)  //计数超过检测周期
		{
			CameraManager.SetNATType(0);  //准备检测NAT type
			p2ptransdk.P2PNATSetDetectParam(2, 1000);
			p2ptransdk.P2PNATDetect();
			m_nDetectCount = 0;  //计数清零开始计数
		}
		else
		{
			++m_nDetectCount;  //计数累加
		}
		return 0;
	}
	
	public void run()
	{
		
		while(!m_isEnd)
		{
			int nRet = HandleNetwork();
			if(nRet <= 0)
			{
				try {
					Thread.sleep(1000*2);  //每2秒检测网络
				} catch (InterruptedException e) {
					
				}
			}
		}
		m_isRunning = false;
	}
	
	public int Start(Context ctx)
	{
		m_ctx = ctx;
		m_isRunning = true;
		m_isEnd = false;
		m_thread = new Thread(this);
		m_thread.start();
		return 0;
	}
	
	public int End()
	{
		m_isEnd = true;
		try {
			m_thread.join();
			while(m_isRunning)
			{
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
		}
		// Cleared so that a later Start treats its first address as new and registers it again.
		m_szIP = "";
		return 0;
	}
	
	public String GetLocalIP()
	{
		return m_szIP;
	}
	
}
