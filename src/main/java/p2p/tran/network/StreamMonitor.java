/*
 * Buffers decoded audio and YUV image frames that producer threads push in, and hands them to an
 * IStreamNotify callback on a worker thread of its own. Each push copies the caller's bytes into a
 * block from one of two preallocated pools, and wraps the block and its pool index in a frame
 * placed on a single FIFO queue. The worker loop pops one frame at a time, passes the pooled array
 * to the callback, then returns the block to its pool. Start clears leftovers, stores the callback
 * and launches the thread; End stops the loop, joins it and empties the queue.
 */
package p2p.tran.network;

import java.util.LinkedList;
import java.util.Queue;

// 视频流分析器
public class StreamMonitor implements Runnable
{
	/**
	 * Every image block is 1280*720*3/2 = 1,382,400 bytes, which is the same width*height*3/2
	 * formula PushImage uses, so larger pictures are refused.
	 */
	CFrameMemoryFactory m_imageMemoryFactory = new CFrameMemoryFactory(1280*720*3/2);
	/**
	 * Audio blocks are 1024 bytes, so PushAudio drops any buffer longer than that.
	 */
	CFrameMemoryFactory m_audioMemoryFactory = new CFrameMemoryFactory(1024);
	
	private IStreamNotify	m_notify = null;
	/**
	 * m_isEnd is the stop request that run() polls, and m_isRunning is cleared by the worker as it
	 * exits; volatile makes writes from one thread visible to the other.
	 */
	private volatile boolean	m_isRunning = false;
	private volatile boolean	m_isEnd = true;
	private Thread			m_thread = null;
	
    /**
     * Audio and image frames share this one FIFO, and it is read and changed only while holding
     * this object's lock.
     */
    public Queue<IAVFrame>	m_queuePicture = new LinkedList<IAVFrame>();
    
    /**
     * All buffers are allocated here (5 image blocks, 10 audio blocks), so pushing later allocates
     * only the small frame wrappers.
     */
    StreamMonitor()
    {
    	m_imageMemoryFactory.Create(5);
    	m_audioMemoryFactory.Create(10);
    }
    
    /**
     * Returns 0 when the queue is empty so run() sleeps, and 1 after handling a frame so the loop
     * tries again at once; type 0 is audio and 1 is image.
     */
    int HandleDisplay()
    {
    	IAVFrame frame = null;

    	frame = Pop();
    	if (frame == null) return 0;
    	
    	switch(frame.GetType())
    	{
    	case 0:	// audio
    		if (m_notify!=null)
    		{
				CAudioFrame audioFrame = (CAudioFrame)frame;
				m_notify.OnAudioData(audioFrame.m_data, audioFrame.m_nLength, audioFrame.m_nUserID);
								
				// The callback gets the pool's own array, so it must finish with the bytes before
				// this free lets a later push overwrite them.
				m_audioMemoryFactory.FreeMemory(audioFrame.m_nIndex);
    		}
    		break;
    	case 1:	// image
    		if (m_notify!=null)
    		{
				CImageFrame imageFrame = (CImageFrame)frame;
				m_notify.OnYUVData(imageFrame.m_data, imageFrame.m_nWidth, imageFrame.m_nHeight, imageFrame.m_nUserID);

				m_imageMemoryFactory.FreeMemory(imageFrame.m_nIndex);
    		}
    		break;
    	}
    	
    	return 1;
    }
    
	/**
	 * Interrupts are swallowed, so the loop ends only when End sets m_isEnd.
	 */
	public void run()
	{
		while(m_isEnd == false)
		{
			int nRet = HandleDisplay();
			
			try
			{
				if (nRet <= 0) Thread.sleep(10);
			}
			catch(InterruptedException e)
			{
				
			}
		}
		
		// Cleared last so End's wait sees the loop has really finished.
		m_isRunning = false;
	}

	public interface IAVFrame
	{
		int GetType();
	}
	
	/**
	 * Non-static inner class: its private fields are written directly by the enclosing push
	 * methods.
	 */
	public class CAudioFrame implements IAVFrame
	{
		private int			m_nLength;
		private byte[]		m_data;
		private int			m_nUserID;
		private int			m_nIndex;
		
		CAudioFrame()
		{
		}
		
		public int GetType()
		{
			return 0;
		}
	}
	
	public class CImageFrame implements IAVFrame
	{
		private int			m_nWidth;
		private int			m_nHeight;
		private byte[]		m_data;
		private int			m_nUserID;
		private int			m_nIndex;

		CImageFrame()
		{
		}

		public int GetType()
		{
			return 1;
		}
	}

	/**
	 * Fixed set of equal-size byte blocks handed out by index; a frame keeps that index so its
	 * block can be released once consumed.
	 */
	public class CFrameMemoryFactory
	{
		public class CMemory
		{
			public byte[] m_buffer = null;
			public int  m_size = 0;
			public boolean m_bUsed = false;
			
			int Create(int nSize)
			{
				m_buffer = new byte[nSize];
				
				return 0;
			}
			
			int Delete()
			{
				m_buffer = null;

				return 0;
			}
		};
		
		private CMemory[] m_memory = null;
		private int m_size = 0;
		private int m_nMemoryCount;
		
		CFrameMemoryFactory(int nSize)
		{
			m_size = nSize;
		}
		
		/**
		 * Replaces any earlier array with nCount fresh blocks of m_size bytes each.
		 */
		int Create(int nCount)
		{
			int i;
			
			m_nMemoryCount = nCount;
			m_memory = new CMemory[m_nMemoryCount];
			
			for(i=0; i<m_nMemoryCount; i++)
			{
				m_memory[i] = new CMemory();
				m_memory[i].Create(m_size);
			}
			
			return 0;
		}
		
		int Delete()
		{
			int i;

			for(i=0; i<m_nMemoryCount; i++)
			{
				m_memory[i].Delete();
			}
			
			m_nMemoryCount = 0;
			m_memory = null;
			
			return 0;
		}
		
		/**
		 * First-fit scan returning the first free index, or -1 when the request is too large or
		 * all blocks are taken; e.g. with blocks 0–4 of the image pool in use it returns -1 and
		 * the push drops the frame.
		 */
		int GetMemory(int nSize)
		{
			int i;

			// requests larger than a block cannot be served
			if (nSize > m_size) return -1;

			for(i=0; i<m_nMemoryCount; i++)
			{
				if (m_memory[i].m_bUsed == false)
				{
					m_memory[i].m_bUsed = true;
					
					return i;
				}
			}
			
			return -1;
		}
		
		/**
		 * Indices out of range and blocks that are already free are ignored; the result is 0 in
		 * every case.
		 */
		int FreeMemory(int nIndex)
		{
			if ((nIndex>=0) && (nIndex<m_nMemoryCount))
			{
				if (m_memory[nIndex].m_bUsed == false)
				{
					return 0;
				}

				m_memory[nIndex].m_bUsed = false;
			}
			
			return 0;
		}
		
		/**
		 * Marks every block free, including any still referenced by frames that have not been
		 * consumed.
		 */
		int FreeAllMemory()
		{
			int i;

			for(i=0; i<m_nMemoryCount; i++)
			{
				m_memory[i].m_bUsed = false;
			}
			
			return 0;
		}
	};
	
	public interface IStreamNotify
	{
		int OnRGBData(int[] argb, int nWidth, int nHeight, int nUserID); 		// 输出RGB图像
		int OnYUVData(byte[] yuv, int nWidth, int nHeight, int nUserID);		// 输出YUV图像
		int OnAudioData(byte[] data, int nLength, int nUserID);					// 输出音频
	}
	
	synchronized IAVFrame Pop()
	{
		IAVFrame frame;
		
    	if (m_queuePicture.size() > 0)
    	{
    		frame = m_queuePicture.poll();
    	}
    	else
    	{
    		frame = null;
    	}
    	
    	return frame;
	}
    
	/**
	 * Returns 0 whether or not the frame was queued; data must hold at least nLength bytes or
	 * arraycopy throws.
	 */
	synchronized int PushAudio(byte[] data, int nLength, int nUserID)
    {
    	int index;
    	
    	index = m_audioMemoryFactory.GetMemory(nLength);
    	if (index == -1) return 0;

    	CAudioFrame frame = new CAudioFrame();
    	frame.m_nLength = nLength;
    	frame.m_nUserID = nUserID;
    	frame.m_data = m_audioMemoryFactory.m_memory[index].m_buffer; 		
    	frame.m_nIndex = index;

    	System.arraycopy(data, 0, frame.m_data, 0, nLength);
    	
    	m_queuePicture.offer(frame);

    	return 0;
    }
    
    // 更新画面
	synchronized int PushImage(byte[] data, int nWidth, int nHeight, int nUserID)
    {
    	int len, index;
    	
    	// Counts queued frames of both types: with 6 or more waiting, the image is dropped and 0
    	// returned.
    	if (m_queuePicture.size() > 5) 
    	{
    		return 0;
    	}
    	
    	// Integer arithmetic: 640x480 gives 460,800 bytes and fits; 1920x1080 gives 3,110,400,
    	// exceeds the block size, so GetMemory returns -1.
    	len = nWidth * nHeight * 3 / 2;
    	index = m_imageMemoryFactory.GetMemory(len);
    	if (index == -1) return 0;

    	CImageFrame frame = new CImageFrame();
    	frame.m_nWidth = nWidth;
    	frame.m_nHeight = nHeight;
    	frame.m_nUserID = nUserID;
    	frame.m_nIndex = index;
    	frame.m_data = m_imageMemoryFactory.m_memory[index].m_buffer;

    	System.arraycopy(data, 0, frame.m_data, 0, len);
    	
    	m_queuePicture.offer(frame);

    	// 1 means the image was queued; each rejection path above returns 0.
    	return 1;
    }
    
    /**
     * ClearAll runs before the new thread starts, so frames left from a previous run are not
     * delivered to the new callback.
     */
    int Start(IStreamNotify notify)
    {
    	ClearAll();

    	m_notify = notify;
    	
    	m_isRunning = true;
    	m_isEnd = false;
		m_thread = new Thread(this);
		m_thread.start();

		return 0;
    }
    
    int End()
    {
    	m_isEnd = true;

    	//等待线程结束
		try
		{
			m_thread.join();
			
			while(m_isRunning==true)
			{
				Thread.sleep(10);
			}
		}
		catch(InterruptedException e)
		{
			
		}
		
		// Locked because push methods may still be adding frames; their blocks stay marked used
		// until the next ClearAll.
		synchronized(this)
		{
			m_queuePicture.clear();
		}
		
    	return 0;
    }
    
    /**
     * Drains the queue freeing each frame's block, then FreeAllMemory also resets blocks held by
     * frames popped elsewhere.
     */
    int ClearAll()
    {
    	IAVFrame frame;
    	
    	while((frame=Pop())!=null)
    	{
        	switch(frame.GetType())
        	{
        	case 0:	// audio
        		CAudioFrame audioFrame = (CAudioFrame)frame;
    			m_audioMemoryFactory.FreeMemory(audioFrame.m_nIndex);
        		break;
        	case 1:	// image
				CImageFrame imageFrame = (CImageFrame)frame;
				m_imageMemoryFactory.FreeMemory(imageFrame.m_nIndex);
        		break;
        	}
    	}
    	
    	m_audioMemoryFactory.FreeAllMemory();
    	m_imageMemoryFactory.FreeAllMemory();
    	
    	return 0;
    }
}
