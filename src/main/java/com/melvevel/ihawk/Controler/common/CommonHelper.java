/*
 * Static helpers for an app that works with a device over Wi-Fi. They check reachability with a
 * one-shot ping, read the phone's Wi-Fi IPv4 address and match it against a prefix, build
 * timestamped media file names, query Android connectivity state, and send form-encoded system
 * commands to the device's web form by authenticated HTTP POST. Both isConnectDevice overloads go
 * through getLocalIpAddress, which may switch Wi-Fi on and turns the raw address into text with
 * intToIp. Ping results come back as the SUC or FAL strings, while sendHttpPost returns an empty
 * string when it succeeds.
 */
package com.melvevel.ihawk.Controler.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.melvevel.ihawk.Singleton;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Common Methods
 */
public class CommonHelper {

    /** POST HTTP ADDRESS */
    private static String POST_HTTP_ADDRESS = "http://" + Singleton.DEVICE_IP + "/boafrm/formSysCmd";

    /** POST HTTP USER & PASS */
    private static String CREDENTIALS_USER = "USERNAME_PLACEHOLDER";
    private static String CREDENTIALS_PASS = "PASSWORD_PLACEHOLDER";

    /** HTML POST PARAM */
    /* PARAM FOR HD VIDEO & ST VIDEO & REFRESH ALL & REBOOT & KILLALL */
    private static String SYSCMD_HD_VIDEO_PARAM = "sysCmd=flash+set+UVC_RESOLUTION+640x480"
            + "&apply=Apply&submit-url=%2Fsyscmd.htm";
    private static String SYSCMD_ST_VIDEO_PARAM = "sysCmd=flash+set+UVC_RESOLUTION+320x240"
            + "&apply=Apply&submit-url=%2Fsyscmd.htm";
    private static String SYSCMD_REFRESH_ALL_PARAM = "";
    private static String SYSCMD_REBOOT_PARAM = "sysCmd=reboot"
            + "&apply=Apply&submit-url=%2Fsyscmd.htm";
    private static String SYSCMD_KILL_ALL_PARAM = "sysCmd=killall+uvc_stream"
            + "&apply=Apply&submit-url=%2Fsyscmd.htm";
    public static String SYSCMD_RESET_BUG = "";

    /** CMD Result */
    public static String SUC = "success";
    public static String FAL = "failed";

    /**
     * Ping
     *
     * @param ip
     * @return
     */
    public static String pingHost(String ip) {
        // Starts as FAL so that an IOException from exec, which is swallowed below, still reports
        // failure.
        String result = FAL;
        Process process = null;
        try {
            // Sends one packet with a 10-second deadline; waitFor blocks the calling thread until
            // ping exits, and exit status 0 means a reply came back.
            process = Runtime.getRuntime().exec("ping -c 1 -w 10 " + ip);
            int status = process.waitFor();
            if (status == 0) {
                result = SUC;
            } else {
                result = FAL;
            }
        } catch (IOException e) {

        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the result stays FAL.
            Thread.currentThread().interrupt();
        }
        return result;
    }

    /**
     * if Connect IHAWK
     *
     * @return
     */
    public static boolean isConnectDevice(Context context) {
        String ip = getLocalIpAddress(context);
        if (ip.startsWith("172.16.")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isConnectDevice(Context context, String ip) {
        String address = getLocalIpAddress(context);
        if (address.startsWith(ip)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 文件命名规则
     * 格式: yyyy-MM-dd HH_mm_ss.jpeg
     */
    public static String getPhotoName() {
        // Uses 24-hour time with underscores instead of colons in the time part; two calls within
        // the same second produce the same name.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss");
        String nowTime = df.format(new Date());
        return nowTime + ".jpeg";
    }

    /**
     * 文件命名规则
     * 格式: yyyy-MM-dd HH_mm_ss
     */
    public static String getVideoName() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss");
        String nowTime = df.format(new Date());
        return nowTime;
    }

    public static String getLocalIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // Side effect: calling this turns Wi-Fi on if it is off.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        int ipAddressInt = wifiinfo.getIpAddress();
        String ipAddress = intToIp(ipAddressInt);
        Log.i("ipaddress",ipAddress);
        return ipAddress;
    }

    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "."
                + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * 检查联网状态
     *
     * @param context
     * @return
     */
    public static boolean isConnectInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // There is no active network when the info is null, and that counts as not connected.
        return info != null && info.isAvailable();
    }

    /**
     * true if any network is in the CONNECTED state
     */
    public static boolean isNetworkAvailable(Activity activity) {
        Context context = activity.getApplicationContext();
        @SuppressWarnings("static-access")
        ConnectivityManager connect = (ConnectivityManager) context
                .getSystemService(context.CONNECTIVITY_SERVICE);
        if (connect == null) {
            return false;
        }

        NetworkInfo networkinfos[] = connect.getAllNetworkInfo();
        if (networkinfos != null) {
            for (int i = 0; i < networkinfos.length; i++) {
                // Returns on the first network found in the CONNECTED state; an empty or null
                // array falls through to false.
                if (networkinfos[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Functional Utils
     */
    public static String setVGA() {
        return "";
    }

    public static String setQVGA() {
        return "";
    }

    public static String sendHttpPost(String msg) {
        String streamFLAG = "";
        HttpPost method = new HttpPost(CommonHelper.POST_HTTP_ADDRESS);
        StringEntity stringEntity;
        // A new client is built for each call and shut down in finally, so no connections are
        // shared between calls.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            stringEntity = new StringEntity(msg);
            method.setEntity(stringEntity);
            UsernamePasswordCredentials credentials =
                    new UsernamePasswordCredentials(
                            CommonHelper.CREDENTIALS_USER,
                            CommonHelper.CREDENTIALS_PASS);
            // AuthScope.ANY offers these credentials to any host or realm that challenges the
            // request.
            httpClient.getCredentialsProvider().setCredentials(
                    AuthScope.ANY, credentials);
            HttpResponse response = httpClient.execute(method);
            int statusCode = response.getStatusLine().getStatusCode();
            // On 200 the response body is only logged and the empty flag means success; any other
            // status returns "Failed".
            if (statusCode == HttpStatus.SC_OK) {
                Log.i("HTML POST", EntityUtils.toString(response.getEntity()));
            } else {
                streamFLAG = "Failed";
            }
        } catch (Exception e) {
            // Appends the exception message to the flag, so callers can tell this case apart from
            // a plain non-200 "Failed".
            streamFLAG = "Failed" + e.getMessage();
        } finally {
            // releases the client's connections, also one left by a response not read
            httpClient.getConnectionManager().shutdown();
        }
        return streamFLAG;
    }

    public static void openEX(String method) {
    }

}
