/*
 * Sends captured audio buffers out through a native session that Start opens with no reader and a
 * 4-byte parameter holding 1. Stop deletes that session and does nothing when none is open.
 */
package p2p.tran.network;

import renvirex.sdk.p2ptransdk;

import tcp.tran.network.BufferOut;

public class SpeakItem{
	public int OnAudioCapture(byte byAudioBuffer[], int nLength){
		p2ptransdk.P2PSessionSend(m_session, byAudioBuffer, nLength);
		return 0;
	}
	public int Start(int client,int nSubChannelId,int nUserId){
		m_nUserID = nUserId;
		m_client = client;
		BufferOut param = new BufferOut(4);
		param.SetIntToByteBuffer(1);
		m_session = p2ptransdk.P2PCreateSession(m_client, 2, 0, param.m_pBuffer, 4, 10,1);
		return 0;
	}
	public int Stop(){
		// A zero handle means no open session, so repeated Stop calls are harmless.
		if(m_session == 0)
			return 0;
		p2ptransdk.P2PDeleteObject(m_session);
		m_session = 0;
		return 0;
	}
	public int Create(){
		return 0;
	}
	public int Delete(){
		return 0;
	}
	public SpeakItem()
	{
		m_session = 0;
		m_client = 0;
	}
	private int            m_session = 0;
	private int            m_client = 0;
	private int m_nUserID = 0;		
}
