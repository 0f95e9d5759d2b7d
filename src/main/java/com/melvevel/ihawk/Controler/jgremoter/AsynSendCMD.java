package com.melvevel.ihawk.Controler.jgremoter;

import com.melvevel.ihawk.communicate.IToolkit;

/**
 * Link checker: every ms milliseconds, reconnects rc to its own address when it is not connected.
 */
public class AsynSendCMD extends Thread {
	private IToolkit rc;
	private int ms;
	private volatile boolean isRun = false;

	public AsynSendCMD(IToolkit rc, int ms) {
		this.rc = rc;
		this.ms = ms;
	}

	/**
	 * Sets the running flag before the thread starts, so isRun() is true as soon as start returns.
	 */
	@Override
	public synchronized void start() {
		isRun = true;
		super.start();
	}

	public boolean isRun() {
		return isRun;
	}

	/**
	 * Ends the loop; a sleep in progress is interrupted.
	 */
	public void destroy() {
		isRun = false;
		interrupt();
	}

	@Override
	public void run() {
		try {
			// Checks first, then waits ms, until destroy is called.
			while (isRun) {
				if (!rc.isConnect() && rc.getAddress() != null) {
					rc.connect(rc.getAddress());
				}
				try {
					Thread.sleep(ms);
				} catch (InterruptedException e) {
				}
			}
		} finally {
			isRun = false;
		}
	}
}
