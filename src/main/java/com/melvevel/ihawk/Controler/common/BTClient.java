/*
 * Opens an RFCOMM connection to one Bluetooth device, looked up by the MAC in a DeviceInfo and
 * using DeviceInfo.BT_UUID. The constructor creates the socket, run stops discovery and connects
 * on this thread, and cancel closes the socket from any thread.
 */
package com.melvevel.ihawk.Controler.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.melvevel.ihawk.communicate.DeviceInfo;

import java.io.IOException;

public class BTClient extends Thread {

	private BluetoothAdapter mBluetoothAdapte;//蓝牙设备适配器
	
	private final BluetoothDevice device;//请求的设备
    private final BluetoothSocket socket;//建立连接使用的Socket对象

    public BTClient(BluetoothAdapter mBluetoothAdapte,DeviceInfo deviceInfo) {
        BluetoothSocket conSocket = null;//连接请求

        this.mBluetoothAdapte = mBluetoothAdapte;
        this.device = mBluetoothAdapte.getRemoteDevice(deviceInfo.mac);

        try {
            //连接请求...
            conSocket = this.device.createRfcommSocketToServiceRecord(DeviceInfo.BT_UUID);
        } catch (IOException e) { }
        // Stays null if socket creation failed; run and cancel then do nothing.
        socket = conSocket;
    }

    public void run() {

    	// Discovery is stopped first, because an ongoing scan slows a connection attempt.
    	mBluetoothAdapte.cancelDiscovery();
    	if (socket == null) return;

        try {
            //发送连接请求...
            socket.connect();
        } catch (IOException connectException) {

            try {
                //请求失败，关闭socket
                socket.close();
            } catch (IOException closeException) { }
            return;
        }
    }
    /** 停止客户端 */
    public void cancel() {
        // Null when the constructor could not create the socket.
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException e) { }
    }
}
