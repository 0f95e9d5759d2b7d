/*
 * Holds a remote device's name, MAC and IP, plus its control, video and audio ports, all kept as
 * strings.
 */
package com.melvevel.ihawk.communicate;

import java.util.UUID;

public class DeviceInfo {
	public String name;
	public String mac;
	public String ip;
	public String port;
	public String videoPort;
	public String audioPort;
	public DeviceInfo(){}
	public DeviceInfo(String ip,String port,String videoPort,String audioPort){
		this.ip = ip;
		this.port = port;
		this.videoPort = videoPort;
		this.audioPort = audioPort;
	}
	/**
	 * The standard Bluetooth Serial Port Profile UUID, used for RFCOMM socket connections.
	 */
	public static final UUID BT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
}
