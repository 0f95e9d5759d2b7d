/*
 * Writes raw video frame handles into an MP4 file under the save root, named from the local start
 * time. The file handle doubles as the started flag, so OnVideo writes only between StartRecord
 * and StopRecord.
 */
package p2p.tran.network;

import com.melvevel.ihawk.Singleton;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import renvirex.sdk.p2ptransdk;

public class RecordItem {
	private int m_nTimeStamp;
	private int m_hMP4File = 0;

	public int OnAudio(byte byData[],int nLength){
		// Only advances the timestamp; audio is never written to the file.
		m_nTimeStamp += 3600;
		return 0;
	}

	public int OnVideo(int nFrameType, int nFrame){
		if(m_hMP4File == 0){
			return 0;
		}
		p2ptransdk.MP4AddFrame(m_hMP4File, nFrame);
		// Flushed after every frame rather than only at close.
		p2ptransdk.MP4Flush(m_hMP4File);
		return 0;
	}

	public boolean IsStarted(){
		return m_hMP4File != 0;
		
	}
	
	public void StartRecord(){
		File file = new File(Singleton.SAVE_ROOT_PATH);
		if(!file.exists()){
			file.mkdirs();
		}
		m_nTimeStamp = 0;
		m_hMP4File = p2ptransdk.MP4Open(Singleton.SAVE_ROOT_PATH + getVideoName(), 400*1024);
	}
	
	public static String getVideoName() {
		// Names have second resolution, so two recordings started in the same second share one
		// name.
		DateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");
		String date2 = format.format(new Date());
		return date2 + ".mp4";
	}
	
	public void StopRecord(){
		// Zeroing the handle makes repeated calls a no-op.
		if(m_hMP4File != 0){
			p2ptransdk.MP4Close(m_hMP4File);
			m_hMP4File = 0;
		}
	}
	
	public int Create(){
		return 0;
	}
	public int Delete(){
		return 0;
	}
}
