// Stand-in for the vendor's native library libp2ptransdk.so behind renvirex.sdk.p2ptransdk (P2P
// camera client: readers, sessions, frame decoders, MP4 writer). This plain device has no network:
// every object is an int handle (> 0, from a counter); a live (kind 1) or playback (kind 3) session
// feeds its reader about 25 grey 320x240 I420 video frames a second until the session is deleted;
// P2PClientSend / P2PSessionSend only log what they are handed (android.util.Log.i, tag "p2ptransdk").
// Only the natives that src/main/java calls are here.
package renvirex.sdk;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = p2ptransdk.class, isInAndroidSdk = false)
public class ShadowP2ptransdk {
	private static final String TAG = "p2ptransdk";
	private static final int WIDTH = 320;
	private static final int HEIGHT = 240;
	private static final int PICTURE_SIZE = WIDTH * HEIGHT * 3 / 2;
	/** Video frame header and decode result header are both 28 bytes. */
	private static final int HEADER_SIZE = 28;

	private static class Frame {
		int nMsg;
		int nUserData;
		byte[] data;
	}

	private static class Decoder {
		int nMode;		// nBufferSize of P2PCreateFrameDecoder: 101 gives RGB, otherwise YUV
		byte[] result;	// decoded I420 picture, null when released
		int nDataSize;
	}

	/**
	 * handle -> reader (ArrayDeque of frame handles), Frame, Decoder, FileOutputStream or a String for other objects.
	 * Held in a nested class: this shadow sits in the instrumented package renvirex.sdk, where its own static
	 * initializer would be renamed to __staticInitializer__ and clash with the one below.
	 */
	private static class Handles {
		static int s_nNext = 0;
		static final Map<Integer, Object> s_objects = new HashMap<>();
	}

	/** Skips the missing System.loadLibrary. */
	@Implementation protected static void __staticInitializer__() {}

	private static synchronized int put(Object object) {
		Handles.s_objects.put(++Handles.s_nNext, object);
		return Handles.s_nNext;
	}

	@SuppressWarnings("unchecked")
	private static ArrayDeque<Integer> reader(int nHandle) {
		Object object = Handles.s_objects.get(nHandle);
		return object instanceof ArrayDeque ? (ArrayDeque<Integer>) object : null;
	}

	private static Frame frame(int nHandle) { return (Frame) Handles.s_objects.get(nHandle); }

	private static Decoder decoder(int nHandle) { return (Decoder) Handles.s_objects.get(nHandle); }

	private static String hex(byte[] data, int nDataLen) {
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < nDataLen; i++) {
			str.append(i == 0 ? "" : " ").append(String.format("%02x", data[i] & 0xff));
		}
		return str.toString();
	}

	/** One video frame in the layout StreamItem.HandleStream reads, then a grey I420 picture. */
	private static byte[] videoFrame() {
		Calendar now = Calendar.getInstance();
		int nTimeHigh = now.get(Calendar.YEAR) << 16 | (now.get(Calendar.MONTH) + 1) << 8 | now.get(Calendar.DAY_OF_MONTH);
		int nTimeLow = ((now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60 + now.get(Calendar.SECOND)) * 1000
				+ now.get(Calendar.MILLISECOND);
		byte[] data = new byte[HEADER_SIZE + PICTURE_SIZE];
		Arrays.fill(data, HEADER_SIZE, data.length, (byte) 128);
		ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)
				.putShort((short) 1).putShort((short) 1)		// version, type 1 = video
				.putInt(nTimeHigh).putInt(nTimeLow)
				.putShort((short) 1).putShort((short) 0)		// frame type 1 = I frame, reserved
				.putInt(WIDTH).putInt(HEIGHT).putInt(0);		// width, height, reserved
		return data;
	}

	/** Pushes a frame into the reader every 40 ms (while it holds fewer than 10) until the session or reader is deleted. */
	private static void feed(final int nSession, final int nReader, final int nKind) {
		Thread thread = new Thread(() -> {
			while (true) {
				synchronized (ShadowP2ptransdk.class) {
					ArrayDeque<Integer> reader = reader(nReader);
					if (!Handles.s_objects.containsKey(nSession) || reader == null) {
						return;
					}
					if (reader.size() < 10) {
						Frame frame = new Frame();
						frame.nMsg = nKind;
						frame.nUserData = nSession;
						frame.data = videoFrame();
						reader.add(put(frame));
					}
				}
				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "p2ptransdk-session-" + nSession);
		thread.setDaemon(true);
		thread.start();
	}

	// library setup, search and NAT: nothing to do
	@Implementation protected static int InitP2P(String strServerList) { return 0; }
	@Implementation protected static int DeInitP2P() { return 0; }
	@Implementation protected static int InitFrameDecoderLib() { return 0; }
	@Implementation protected static int DeInitFrameDecoderLib() { return 0; }
	@Implementation protected static int P2PGetReceiveRate() { return 0; }
	@Implementation protected static int P2PSetLocalAddr(String host, int port) { return 0; }
	@Implementation protected static int P2PSetYOffset(int nHandle, int nYOffset) { return 0; }
	@Implementation protected static int P2PClientSetAddr(int nHandle, String strAddres) { return 0; }
	@Implementation protected static int P2PClientScan() { return 0; }
	@Implementation protected static int P2PClientLogin(int nHandle, String strId, String strServer, String strSSO, String strDeviceModel) { return 0; }
	@Implementation protected static int P2PClientLogout(int nHandle) { return 0; }
	@Implementation protected static int P2PClientSearch(int nHandle) { return 0; }
	@Implementation protected static int P2PClientReconnect(int nHandle, int nSessionID, int nsuid) { return 0; }
	@Implementation protected static int P2PStartSearchClient(int nHandle, int nPort) { return 0; }
	@Implementation protected static int P2PStopSearchClient() { return 0; }
	@Implementation protected static int P2PNATSetLocalAddr(String strLocalIP) { return 0; }
	@Implementation protected static int P2PNATClientStart(int nNatIndex) { return 0; }
	@Implementation protected static int P2PNATClientEnd() { return 0; }
	@Implementation protected static int P2PNATDetect() { return 0; }
	@Implementation protected static int P2PNATSetDetectParam(int nNatIndex, int nPingType) { return 0; }
	@Implementation protected static int P2PNATSetServerAddr(String strNatHandle1, String strNatHandle2, int nPort1, int nPort2) { return 0; }

	// objects
	@Implementation protected static int P2PCreateReader() { return put(new ArrayDeque<Integer>()); }

	@Implementation
	protected static int P2PCreateClient(int nHandle, int nTimeout, int nRetryCount, int nPowerMode, int nTimezone) {
		return put("client");
	}

	@Implementation protected static int P2PCreateSearchSession(int nHandle, String strKey) { return put("search session"); }

	/** nChannel is the reader the session feeds; kinds 1 (live) and 3 (playback) get video frames. */
	@Implementation
	protected static synchronized int P2PCreateSession(int nHandle, int nType, int nChannel, byte[] data, int nDataLen, int nTimeout, int nRetryCount) {
		int nSession = put("session " + nType);
		if (nType == 1 || nType == 3) {
			feed(nSession, nChannel, nType);
		}
		return nSession;
	}

	/** Deleting a reader also forgets the frames still queued in it. */
	@Implementation
	protected static synchronized int P2PDeleteObject(int nObjectHandle) {
		Object object = Handles.s_objects.remove(nObjectHandle);
		if (object instanceof ArrayDeque) {
			for (Object frame : (ArrayDeque<?>) object) {
				Handles.s_objects.remove(frame);
			}
		}
		return 0;
	}

	// sending: logged for tests, "P2PClientSend <nSessionID> <nType> <hex>" / "P2PSessionSend <session> <hex>"
	@Implementation
	protected static int P2PClientSend(int nHandle, int nSessionID, int nType, byte[] data, int nDataLen) {
		Log.i(TAG, "P2PClientSend " + nSessionID + " " + nType + " " + hex(data, nDataLen));
		return 0;
	}

	@Implementation
	protected static int P2PSessionSend(int nSessionHandle, byte[] data, int nDataLen) {
		Log.i(TAG, "P2PSessionSend " + nSessionHandle + " " + hex(data, nDataLen));
		return 0;
	}

	// readers and frames
	@Implementation
	protected static synchronized int P2PReaderGetFrame(int nReaderHandle) {
		ArrayDeque<Integer> reader = reader(nReaderHandle);
		Integer frame = reader == null ? null : reader.poll();
		return frame == null ? 0 : frame;
	}

	@Implementation
	protected static synchronized int P2PReaderGetSize(int nReaderHandle) {
		ArrayDeque<Integer> reader = reader(nReaderHandle);
		return reader == null ? 0 : reader.size();
	}

	@Implementation protected static synchronized int P2PReaderFreeFrame(int nFrameHandle) { Handles.s_objects.remove(nFrameHandle); return 0; }
	@Implementation protected static synchronized int P2PFrameGetMsg(int nFrameHandle) { return frame(nFrameHandle).nMsg; }
	@Implementation protected static synchronized int P2PFrameGetUserData(int nFrameHandle) { return frame(nFrameHandle).nUserData; }
	@Implementation protected static synchronized int P2PFrameGetLength(int nFrameHandle) { return frame(nFrameHandle).data.length; }

	@Implementation
	protected static synchronized int P2PFrameGetData(int nFrameHandle, byte[] data, int nDataLen) {
		byte[] frameData = frame(nFrameHandle).data;
		int nLength = Math.min(nDataLen, frameData.length);
		System.arraycopy(frameData, 0, data, 0, nLength);
		return nLength;
	}

	// decoders: the "decoded" picture is the frame's I420 bytes after its 28-byte header
	@Implementation
	protected static int P2PCreateFrameDecoder(int nHandle, int nBufferSize, int nBufferCount) {
		Decoder decoder = new Decoder();
		decoder.nMode = nBufferSize;
		return put(decoder);
	}

	@Implementation protected static synchronized int P2PDeleteFrameDecoder(int nDecoderHandle) { Handles.s_objects.remove(nDecoderHandle); return 0; }

	/** Returns the result size in bytes: the I420 picture, or 4 bytes a pixel for an RGB (101) decoder. */
	@Implementation
	protected static synchronized int P2PFrameDecode(int nDecoderHandle, int nFrameHandle) {
		Decoder decoder = decoder(nDecoderHandle);
		byte[] frameData = frame(nFrameHandle).data;
		decoder.result = Arrays.copyOfRange(frameData, HEADER_SIZE, frameData.length);
		decoder.nDataSize = decoder.nMode == 101 ? WIDTH * HEIGHT * 4 : decoder.result.length;
		return decoder.nDataSize;
	}

	@Implementation protected static int P2PGetResultHeaderLength(int resultHandle) { return HEADER_SIZE; }

	/** version, 0, length, yOffset, xOffset, targetField, pId, dataSize */
	@Implementation
	protected static synchronized int P2PGetResultHeader(int resultHandle, byte[] ret, int length) {
		int nDataSize = decoder(resultHandle).nDataSize;
		byte[] header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
				.putShort((short) 1).putShort((short) 0).putInt(HEADER_SIZE + nDataSize)
				.putInt(0).putInt(0).putInt(0).putInt(0).putInt(nDataSize).array();
		int nLength = Math.min(length, HEADER_SIZE);
		System.arraycopy(header, 0, ret, 0, nLength);
		return nLength;
	}

	@Implementation
	protected static synchronized int P2PGetResultByteData(int resultHandle, byte[] ret, int length) {
		byte[] result = decoder(resultHandle).result;
		int nLength = Math.min(length, result.length);
		System.arraycopy(result, 0, ret, 0, nLength);
		return nLength;
	}

	/** ARGB from the Y plane alone, exact for the grey picture (U = V = 128). */
	@Implementation
	protected static synchronized int P2PGetResultIntData(int resultHandle, int[] ret, int length) {
		byte[] result = decoder(resultHandle).result;
		int nLength = Math.min(length, WIDTH * HEIGHT);
		for (int i = 0; i < nLength; i++) {
			int y = result[i] & 0xff;
			ret[i] = 0xff000000 | y << 16 | y << 8 | y;
		}
		return nLength;
	}

	@Implementation
	protected static synchronized int P2PReleaseResultData(int resultHandle) {
		Decoder decoder = decoder(resultHandle);
		decoder.result = null;
		decoder.nDataSize = 0;
		return 0;
	}

	// time: int1 = year<<16 | month<<8 | day, int2 = milliseconds since midnight
	@Implementation
	protected static int HL2Time(int int1, int int2, int[] time) {
		time[0] = int1 >>> 16;
		time[1] = (int1 >> 8) & 0xff;
		time[2] = int1 & 0xff;
		time[3] = int2 / 3600000;
		time[4] = int2 / 60000 % 60;
		time[5] = int2 / 1000 % 60;
		time[6] = int2 % 1000;
		return 0;
	}

	// MP4 recording: the frames' bytes are written to the file as they are
	@Implementation
	protected static int MP4Open(String fileName, int recordAudio) {
		try {
			return put(new FileOutputStream(fileName));
		} catch (IOException e) {
			return 0;
		}
	}

	@Implementation
	protected static synchronized int MP4AddFrame(int mp4Handle, int frameHandle) {
		try {
			((FileOutputStream) Handles.s_objects.get(mp4Handle)).write(frame(frameHandle).data);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	@Implementation
	protected static synchronized int MP4Flush(int mp4Handle) {
		try {
			((FileOutputStream) Handles.s_objects.get(mp4Handle)).flush();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	@Implementation
	protected static synchronized int MP4Close(int mp4Handle) {
		try {
			((FileOutputStream) Handles.s_objects.remove(mp4Handle)).close();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
