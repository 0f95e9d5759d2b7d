package tcp.tran.network;

/**
 * Writes little-endian fields into m_pBuffer; m_nPos is the number of bytes written so far.
 */
public class BufferOut {
	public byte[] m_pBuffer;
	public int m_nPos = 0;

	public BufferOut(int size){
		m_pBuffer = new byte[size];
	}

	public void SetIntToByteBuffer(int value){
		// Low byte first, matching BufferIn: 0x12345678 is written as 78 56 34 12.
		m_pBuffer[m_nPos++] = (byte)value;
		m_pBuffer[m_nPos++] = (byte)(value >> 8);
		m_pBuffer[m_nPos++] = (byte)(value >> 16);
		m_pBuffer[m_nPos++] = (byte)(value >> 24);
	}
}
