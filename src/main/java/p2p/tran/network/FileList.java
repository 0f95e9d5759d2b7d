/*
 * Process-wide singleton that holds the playback-file search result for one device.
 * SetSearchResult accumulates batches: a result code of 0 or less starts over by clearing the list
 * and recording the device, while positive codes append. GetSearchResult returns a copy built
 * under the same lock, so callers can iterate while batches keep arriving. The copies are shallow,
 * and FileTime objects and handle arrays stay shared.
 */
package p2p.tran.network;

import java.util.ArrayList;
import java.util.List;

public class FileList {
	static FileList m_fileList = new FileList();
	
	public static FileList Instant()
	{
		return m_fileList;
	}
	
	public static class FileTime
	{
		public int year;
		public int month;
		public int day;
		public int hour;
		public int minute;
		public int second;
		public int millisecond;
		/**
		 * Needs at least seven ints in the order year, month, day, hour, minute, second,
		 * millisecond; a shorter array throws ArrayIndexOutOfBoundsException.
		 */
		public FileTime(int[] time)
		{
			year = time[0];
			month = time[1];
			day = time[2];
			hour = time[3];
			minute = time[4];
			second = time[5];
			millisecond = time[6];
		}
	}
	
	public static class FileItem
	{
		public FileTime fileBeginTime;
		public FileTime fileEndTime;
		public int nFileSize;
		public int[] handle;
	}
	
	public static class SearchResult
	{
		public String strDeviceID = null;
		public List<FileItem> fileItem = new ArrayList<FileItem>();
	}
	
	SearchResult m_searchResult = new SearchResult();
	
	/**
	 * Reads the first nFileNumber entries of fileItem. For example, a call with code 0 and 3
	 * files, then one with code 1 and 2 files, leaves 5 items. strDeviceID is stored only on a
	 * reset.
	 */
	public int SetSearchResult(String strDeviceID,short sResult,short nFileNumber, FileItem[] fileItem)
	{
		synchronized(this)
		{
			if(sResult <= 0)
			{
				m_searchResult.fileItem.clear();
				m_searchResult.strDeviceID = strDeviceID;
			}
			
			for(int i=0; i<nFileNumber; i++)
			{
				FileItem fileItemNew = new FileItem();
				fileItemNew.fileBeginTime = fileItem[i].fileBeginTime;
				fileItemNew.fileEndTime = fileItem[i].fileEndTime;
				fileItemNew.nFileSize = fileItem[i].nFileSize;
				fileItemNew.handle = fileItem[i].handle;
				m_searchResult.fileItem.add(fileItemNew);
			}
		}
		return 0;
	}
	
	public String GetSelectDevice()
	{
		synchronized(this)
		{
			// Null before any reset call and after ClearSearchResult.
			if(m_searchResult.strDeviceID == null)
				return null;
			return new String(m_searchResult.strDeviceID);
		}
	}
	
	public SearchResult GetSearchResult()
	{
		SearchResult searchResult = new SearchResult();
		synchronized(this)
		{
			searchResult.strDeviceID = m_searchResult.strDeviceID;
			for(int i=0; i<m_searchResult.fileItem.size(); i++)
			{
				FileItem fileItem = m_searchResult.fileItem.get(i);
				FileItem fileItemNew = new FileItem();
				fileItemNew.fileBeginTime = fileItem.fileBeginTime;
				fileItemNew.fileEndTime = fileItem.fileEndTime;
				fileItemNew.nFileSize = fileItem.nFileSize;
				fileItemNew.handle = fileItem.handle;
				searchResult.fileItem.add(fileItemNew);
			}
		}
		return searchResult;
	}
	
	public int ClearSearchResult()
	{
		synchronized(this)
		{
			m_searchResult.fileItem.clear();
			m_searchResult.strDeviceID = null;
		}
		return 0;
	}
	
}
