/*
 * Implements IToolkit over a Bluetooth RFCOMM socket. checkEquipment must run before connect,
 * since it sets the adapter that connect uses; with no adapter, connect fails and closes. connect
 * drops any earlier socket, finds the device by MAC, opens the socket and then takes its streams;
 * any failure closes it, so isConnect reports false. send writes the string's bytes to the output
 * stream, optionally shifted by lock with a key taken from the clock, and on a write failure may
 * reconnect.
 */
package com.melvevel.ihawk.Controler.common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.melvevel.ihawk.communicate.DeviceInfo;
import com.melvevel.ihawk.communicate.IToolkit;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class BTToolkit implements IToolkit {

	// Member fields
    private BluetoothAdapter mBluetoothAdapter = null;  //蓝牙设备适配器
    private StringBuffer mOutStringBuffer;              //返回文本
    private Context context = null;						//上下文
    /**
     * The last DeviceInfo passed to connect, kept even when that connect fails; getAddress returns
     * it and auto-reconnect reuses it.
     */
    public DeviceInfo conParam = null;					//设备连接参数

    /**
     * Both streams are set only after a connect succeeds.
     */
    private InputStream mmInStream = null;				//蓝牙输入流
    private OutputStream mmOutStream = null;			//蓝牙输出流
    private BluetoothSocket socket = null;				//蓝牙Socket
    private BluetoothDevice device = null;				//蓝牙设备
    
    //是否允许自动重连
	private boolean enableAutoCon = false;
    
	public BTToolkit(Context context) {
		this.context = context;
	}

	public BTToolkit(Activity activity) {
		this.context = activity;
	}

	/**
	 * @Annotation 蓝牙连接
	 * @param conParam
	 */
	@Override
	public void connect(DeviceInfo conParam) {

		MyLog.i(this.getClass().getSimpleName(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...");

		// Any previous socket is dropped before a new one replaces it.
		close();
		this.conParam = conParam;

		try {

			// If checkEquipment has not set the adapter, this throws and the catch closes and
			// returns.
			device = mBluetoothAdapter.getRemoteDevice(this.conParam.mac);//获取设备信息

			socket = device.createRfcommSocketToServiceRecord(DeviceInfo.BT_UUID);
		} catch (Throwable e) {
			MyLog.i(this.getClass().getSimpleName(), "\ufffd\ucce3\ufffd\ufffd" + e.getMessage()
					+ e.getStackTrace());
			close();
			return;
		}

		try {
			// Blocks until the link is up or fails.
			socket.connect();
		} catch (Throwable e) {
			MyLog.i(this.getClass().getSimpleName(), "\ufffd\ucce3\ufffd\ufffd" + e.getMessage()
					+ e.getStackTrace());
			// The socket is closed and cleared so that isConnect reports false.
			close();
			return;
		}

		mBluetoothAdapter.cancelDiscovery();//关闭扫描

		InputStream tmpIn = null;
		OutputStream tmpOut = null;

		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch (Throwable e) {
			MyLog.i(this.getClass().getSimpleName(), "\ufffd\ucce3\ufffd\ufffd" + e.getMessage()
					+ e.getStackTrace());
			close();
			return;
		}

		mmInStream = tmpIn;
		mmOutStream = tmpOut;

		MyLog.i(this.getClass().getSimpleName(), "\ufffd\ufffd\ufffd\u04f3\u0279\ufffd\ufffd\ufffd");
		Toast.makeText(context, "Ready GO ^_^!", Toast.LENGTH_LONG).show();
	}

	@Override
	public void close() {
		if (mBluetoothAdapter != null)
			mBluetoothAdapter.cancelDiscovery();
		try {
			if (socket != null) {
				// isConnect is true whenever socket is non-null, so any existing socket is closed.
				if (isConnect())
					socket.close();
			}
			// If close throws, this is skipped, so socket stays set and isConnect stays true.
			socket = null;
		} catch (Throwable e) {
			MyLog.i(this.getClass().getSimpleName(), "\ufffd\ucce3\ufffd\ufffd" + e.getMessage()
					+ e.getStackTrace());
		}
	}

	@Override
	public DeviceInfo getAddress() {
		return conParam;
	}

	@Override
	public boolean isConnect() {
		// True from the moment the socket is created at 243, even before socket.connect finishes.
		return socket != null ? true : false;
	}

	@Override
	public boolean checkEquipment() {

		// Sets the adapter that connect and close use.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBluetoothAdapter == null) {
			Toast.makeText(context, "Bluetooth is not available", Toast.LENGTH_LONG).show();
			return false;
		}
		// A disabled adapter gets the same message as a missing one.
		if (!mBluetoothAdapter.isEnabled()) {
			Toast.makeText(context, "Bluetooth is not available", Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;

	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public void send(int[] buffer) {

	}

	@Override
	public void reConnect(DeviceInfo devInfo) {
		// connect also calls close first, so the net effect is one fresh connect attempt.
		close();
		connect(devInfo);
	}
	
    @Override
    public void enableAutoCon(boolean enabled){
    	enableAutoCon = enabled;
    }
	
    @Override
    public String lock(String content,int key){
    	// Each default-charset byte plus key wraps as a byte and is appended as decimal text: "A"
    	// (65) with key 3 gives "68", and byte 126 with key 5 gives -125.
    	byte[] temp = content.getBytes();
    	String value = "";
		for(int i=0,length=temp.length;i<length;i++){
			value += (byte)(temp[i]+key);
		}
		return value;
    }
    
    @Override
    public String unlock(String content,int key){
    	// Each byte minus key, wrapped as a byte and appended as decimal text: "D" (68) with key 3
    	// gives "65".
    	byte[] temp = content.getBytes();
    	String value = "";
    	for(int i=0,length=temp.length;i<length;i++){
    		value += (byte)(temp[i]-key);
    	}
		return value;
    }

	private void send(String data, boolean isLock) {

		Log.i("BT_CMD", data);

		// Data sent while not connected is dropped silently.
		if (!isConnect())
			return;

		try {
			if (isLock) {
				Calendar cal = Calendar.getInstance();
				
				//动态密码 = 当前分钟/10
				int key = cal.get(Calendar.MINUTE);
				// Minutes 0 to 59 give a key from 0 to 5; at minute 47 the key is 4.
				key=key/10;
				
				data = lock(data, key);
			}
			mmOutStream.write(data.getBytes());
		} catch (Throwable e) {
			//自动重连
			if (conParam != null&&enableAutoCon) {
				// Runs only when a conParam was saved and auto-reconnect is on; connect runs
				// synchronously inside this catch.
				Toast.makeText(context, "Reconnecting...", Toast.LENGTH_LONG).show();
				connect(conParam);
			}
			MyLog.i(this.getClass().getSimpleName(),"\ufffd\ucce3\ufffd\ufffd" + e.getMessage() + e.getStackTrace());
			e.printStackTrace();
		}

	}

	@Override
	public void send(String data) {
		// Rejects null, empty and odd-length strings: "A1B" is dropped and "A1B2" is sent, without
		// lock.
		if (data == null || data.length() <= 0 || data.length() % 2 != 0)
			return;

		send(data, false);
	}

	@Override
	public String read() {
		return null;
	}
	
	@Override
	public void unLockSend(String data){
		// Sends without lock and skips the length check that send(String) applies.
		send(data, false);
	}

}
