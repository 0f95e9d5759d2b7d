package com.melvevel.ihawk.communicate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a multipart MJPEG stream part by part; each part's headers end in a blank line and give
 * the JPEG size in Content-Length. While recording, every frame read is also written to a
 * ".mjpg" file in the same part format, so this class can read that file back.
 */
public class MjpegInputStream extends DataInputStream {

    private static final String BOUNDARY = "--myboundary";
    private FileOutputStream videoOut = null;

    public MjpegInputStream(InputStream in) {
        super(new BufferedInputStream(in));
    }

    // Opens the camera's HTTP stream; null when it cannot connect.
    public static MjpegInputStream read(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(3000);
            return new MjpegInputStream(conn.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Reads the next part; null at the end of the stream.
    public Bitmap readMjpegFrame() throws IOException {
        int length = -1;
        String line;
        // Blank lines before any Content-Length (the CRLF after the previous JPEG) are skipped.
        while ((line = readHeaderLine()) != null) {
            if (line.length() == 0) {
                if (length >= 0) {
                    break;
                }
                continue;
            }
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(line.substring(colon + 1).trim());
            }
        }
        if (line == null) {
            return null;
        }
        byte[] jpeg = new byte[length];
        readFully(jpeg);
        writeFrame(jpeg);
        return BitmapFactory.decodeByteArray(jpeg, 0, length);
    }

    // From now on every frame read is also written to path + ".mjpg"; false when it cannot be made.
    public synchronized boolean startVideo(String path) {
        try {
            videoOut = new FileOutputStream(path + ".mjpg");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return videoOut != null;
    }

    public synchronized void stopVideo() {
        if (videoOut == null) {
            return;
        }
        try {
            videoOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        videoOut = null;
    }

    private synchronized void writeFrame(byte[] jpeg) throws IOException {
        if (videoOut == null) {
            return;
        }
        String head = BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n";
        videoOut.write(head.getBytes("US-ASCII"));
        videoOut.write(jpeg);
        videoOut.write("\r\n".getBytes("US-ASCII"));
    }

    // One line without its CR LF; null at the end of the stream.
    private String readHeaderLine() throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = read()) != -1 && c != '\n') {
            if (c != '\r') {
                buf.write(c);
            }
        }
        if (c == -1 && buf.size() == 0) {
            return null;
        }
        return buf.toString("US-ASCII");
    }
}
