package com.jalreto.mcclient.gui.settings;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.ralvinix.SettingsSaver;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

/**
 * Shows the outcome of an OTA download (OtaSettings.messageHandler) on the main thread.
 */
final class OtaResultHandler extends Handler {
	final OtaSettings owner;

	OtaResultHandler(OtaSettings owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		FileLogger.logDebug(OtaSettings.TAG, "OTA message " + msg.what);
		switch (msg.what) {
		case 0:
			// download succeeded: AboutInfo shows this time as the last configuration update
			SettingsConfig.setLastOtaDownload(owner.context,
					String.valueOf(System.currentTimeMillis()));
			StringUtils.showToast(msg.obj != null ? (String) msg.obj
					: owner.context.getString(R.string.ota_download_succeed));
			break;
		case 1:
			StringUtils.showToast(msg.obj != null ? (String) msg.obj
					: owner.context.getString(R.string.ota_download_failed));
			break;
		case 2:
			// the restart prompt; OK closes the client
			new SettingsSaver(owner.context, MCClient.getSipService()).show(true);
			break;
		case 3:
			FileLogger.logDebug(OtaSettings.TAG, "OTA download changed no setting");
			break;
		case 4:
			FileLogger.logDebug(OtaSettings.TAG, "OTA download cancelled or without licence");
			break;
		default:
			break;
		}
	}
}
