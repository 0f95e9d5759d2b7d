package tcp.tran.network;

import java.nio.charset.StandardCharsets;

/**
 * Reads little-endian fields, laid out as the device's C structs, from m_pBuffer in order.
 */
public class BufferIn {
	public byte[] m_pBuffer;
	private int m_nPos = 0;

	public BufferIn(int size){
		m_pBuffer = new byte[size];
	}

	public void Reset(){
		m_nPos = 0;
	}

	public byte GetbyteFromByteBuffer(){
		return m_pBuffer[m_nPos++];
	}

	public short GetShortFromByteBuffer(){
		// Low byte first; the 0xff masks keep a negative byte from sign-extending into the other
		// bits. Bytes 34 12 read as 0x1234.
		short value = (short)((m_pBuffer[m_nPos] & 0xff) | (m_pBuffer[m_nPos + 1] & 0xff) << 8);
		m_nPos += 2;
		return value;
	}

	public int GetIntFromByteBuffer(){
		int value = (m_pBuffer[m_nPos] & 0xff) | (m_pBuffer[m_nPos + 1] & 0xff) << 8
				| (m_pBuffer[m_nPos + 2] & 0xff) << 16 | (m_pBuffer[m_nPos + 3] & 0xff) << 24;
		m_nPos += 4;
		return value;
	}

	/**
	 * Reads an n-byte field and returns its text up to the first 0 byte.
	 */
	public String GetStringFromByteBuffer(int n){
		int nEnd = m_nPos;
		// The scan stops at the first 0 byte or after n bytes, so a field with no 0 byte yields
		// all n bytes as text.
		while(nEnd < m_nPos + n && m_pBuffer[nEnd] != 0){
			nEnd++;
		}
		String str = new String(m_pBuffer, m_nPos, nEnd - m_nPos, StandardCharsets.UTF_8);
		// Always moves past the whole n-byte field, however short the text was.
		m_nPos += n;
		return str;
	}
}
