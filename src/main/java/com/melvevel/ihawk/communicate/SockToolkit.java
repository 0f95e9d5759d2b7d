/*
 * Keeps one TCP command link to a device and relays what the device sends to the remote-control
 * screen. connect checks that the device is attached, opens a socket to the ip and port in
 * DeviceInfo and wraps its streams. It then starts a background thread that posts each chunk it
 * reads as message 3 to the activity's handler. send writes only while isConnect holds, close
 * stops the reader and closes the socket and streams, and reConnect runs close and then connect.
 * Failures are not thrown but stored in errorMessage.
 */
package com.melvevel.ihawk.communicate;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.melvevel.ihawk.Controler.common.CommonHelper;
import com.melvevel.ihawk.Controler.jgremoter.RemoteControlActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;

public class SockToolkit implements IToolkit {

    public DeviceInfo conParam = null;
    Socket cmdSocket = null;
    Socket videoSocket = null;
    BufferedReader in = null;
    DataOutputStream out = null;
    BufferedReader vin = null;
    DataOutputStream vout = null;
    boolean isEnableAutoCon = false;
    public String errorMessage = "";
    private Context context = null;
    /**
     * Volatile so the reader thread sees the false written by close; the loop checks it only
     * between reads, so a read already blocked ends when the closed socket makes it throw.
     */
    private volatile boolean isReading = false;

    public SockToolkit(Context context) {
        this.context = context;
    }

    @Override
    public void connect(DeviceInfo param) {
        // An existing link and its reader thread are kept as they are; reConnect calls close first
        // to force a fresh link.
        if (isConnect()) {
            return;
        }

        try {
            Log.i("WIFI", "connect");
            errorMessage = "";
            // The attached-device check is skipped when no context was given.
            if (this.context != null && !CommonHelper.isConnectDevice(context)) {
                errorMessage = "Please connect the device  at first!";
                return;
            }

            conParam = param;

            // The port is held as text: "8888" gives 8888, while a non-numeric port throws
            // NumberFormatException, which is caught below, so no socket is opened.
            Socket socket = new Socket(conParam.ip, Integer.parseInt(conParam.port));
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            out = new DataOutputStream(socket.getOutputStream());
            // Set once its streams are, so a send never finds it connected with no out.
            cmdSocket = socket;
            isReading = true;
            // 创建一个新的线程，通过此套接字接收服务端消息
            new Thread() {
                @Override
                public void run() {
                    while (isReading) {
                        // At most 99 chars come back per read, so 150 chars from the device arrive
                        // as at least two messages to the handler.
                        char[] buff = new char[100];

                        try {
                            // leave room for the terminating '\0'
                            int c = in.read(buff, 0, buff.length - 1);
                            // -1: the device closed the link, nothing more will come
                            if (c < 0) {
                                break;
                            }
                            if (c > 0) {
                                buff[c] = '\0';
                                ((RemoteControlActivity) context).handler.
                                        obtainMessage(3, String.valueOf(buff, 0, c)).sendToTarget();
                            }

                        } catch (IOException e) {
                            // the link is closed or broken: every later read fails too
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }.start();

        } catch (NumberFormatException e) {
            errorMessage = e.getMessage();
            e.printStackTrace();
        } catch (UnknownHostException e) {
            errorMessage = e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            errorMessage = e.getMessage();
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        if (!isConnect())
            return;
        try {
            Log.i("WIFI", "close");
            // Cleared before the socket closes, so the loop stops instead of starting another
            // read.
            isReading = false;
            cmdSocket.close();
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public DeviceInfo getAddress() {
        return conParam;
    }

    @Override
    public boolean isConnect() {
        // isConnected stays true after close, so isClosed is also needed; cmdSocket is null until
        // a connect succeeds.
        return cmdSocket != null && cmdSocket.isConnected() && !cmdSocket.isClosed();
    }

    @Override
    public void send(int[] commands) {
        try {
            // writeByte sends only the low 8 bits of each int, so 0x1FF goes out as 0xFF; arrays
            // whose length is not 4 are dropped silently.
            if (isConnect() && commands != null && commands.length == 4) {
                out.writeByte(commands[0]);
                out.writeByte(commands[1]);
                out.writeByte(commands[2]);
                out.writeByte(commands[3]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void send(String command) {
        try {
            // Only non-empty strings of even length are sent, so "A1B" is dropped; getBytes uses
            // the platform default charset.
            if (isConnect()&&command != null&&command.length()>0&&command.length()%2==0) {    // 发送消息
                out.write(command.getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    @Override
    public Activity getContext() {
        // Throws ClassCastException if the stored context is not an Activity.
        return (Activity)context;
    }

    @Override
    public void reConnect(DeviceInfo deviceInfo) {
        // close does nothing when not connected, so here reConnect just connects.
        this.close();
        this.connect(deviceInfo);
    }

    @Override
    public void enableAutoCon(boolean isEnable) {
        this.isEnableAutoCon = isEnable;
    }

    @Override
    public boolean checkEquipment() {
        return false;
    }

    @Override
    public String lock(String plainText, int nLockKey) {
        return null;
    }

    @Override
    public String unlock(String encription, int nLockKey) {
        return null;
    }

    @Override
    public void unLockSend(String command) {

    }

    @Override
    public void setContext(Context context) {

    }

    @Override
    public String read() {
        return null;
    }
}
