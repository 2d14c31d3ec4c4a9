/*
 * Timer task that holds the shared SDCardHandler instance list's lock and asks each registered
 * handler to back up its log file if large.
 */
package com.jalreto.mcclient.service;

import java.util.Iterator;
import java.util.TimerTask;

final class SDCardBackupTask extends TimerTask {

	@Override
	public final void run() {
		// backup file if larger than 1MB
		if (null != SDCardHandler.instances) {
			synchronized (SDCardHandler.instances) {
				Iterator iterator = SDCardHandler.instances.iterator();
				while (iterator.hasNext()) {
					((SDCardHandler) iterator.next()).backupIfLarge();
				}
			}
		}
	}

}
