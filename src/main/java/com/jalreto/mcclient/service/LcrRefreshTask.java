package com.jalreto.mcclient.service;

import com.jalreto.util.LcrTable;

import java.util.TimerTask;

/**
 * A simple task that initiates LCR refresh.
 */
final class LcrRefreshTask extends TimerTask {
	LcrRefreshTask(LcrDownloader owner) {
		this.owner = owner;
	}

	private final LcrDownloader owner;

	@Override
	public final void run() {
		owner.download(null);

		// reload the LCR table
		LcrTable.loadTable();
	}
}
