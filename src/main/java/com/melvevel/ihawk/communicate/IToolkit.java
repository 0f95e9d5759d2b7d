/*
 * Declares the operations a connection implementation must offer: connecting to a DeviceInfo with
 * optional auto-reconnect, sending strings or int buffers, reading replies, closing, and
 * lock/unlock conversions of text keyed by an int.
 */
package com.melvevel.ihawk.communicate;

import android.content.Context;

public interface IToolkit {
	public void send(String msg);
	public void send(int[] iBuf);
	public void connect(DeviceInfo deviceInfo);
	public void enableAutoCon(boolean bEnable);
	public void reConnect(DeviceInfo deviceInfo);
	public boolean isConnect();
	public DeviceInfo getAddress();
	public String read();
	public void close();
	public String lock(String plainText,int nLockKey);
	public void unLockSend(String encription);
	public String unlock(String encription,int nLockKey);
	public boolean checkEquipment();
	public Context getContext();
	public void setContext(Context context);
}
