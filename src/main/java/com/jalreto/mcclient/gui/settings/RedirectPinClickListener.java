package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.EditText;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

/**
 * OK handler for the PIN dialog. It sends the PIN with the original number and token on a worker
 * thread, then acts on the reply.
 */
final class RedirectPinClickListener implements DialogInterface.OnClickListener, Runnable {

	final RedirectPinDialogTask task;

	final EditText editText;

	String pin;

	String url;

	RedirectPinClickListener(RedirectPinDialogTask task, EditText editText) {
		this.task = task;
		this.editText = editText;
		pin = "";
		url = "";
	}

	public final void onClick(DialogInterface dialog, int which) {
		pin = editText.getText().toString();
		dialog.cancel();
		// The redirect server is not asked on the UI thread.
		new Thread(this).start();
	}

	public final void run() {
		url = task.owner.getOtaUrlFromPin2(pin, task.number, task.token);
		// The reply is either a URL or a case-insensitive marker. "PIN-CLOSE" only shows a
		// wrong-PIN message, while "WRONG-PIN" offers a retry.
		if (StringUtils.isEmpty(url)) {
			StringUtils
					.log(
							"OtaSettingsActivity",
							"useRedirectServer(): getting ota url from server failed!",
							LogLevel.WARNING);
		} else if ("PIN-CLOSE".equalsIgnoreCase(url)) {
			final Resources res = task.owner.appContext.getResources();
			StringUtils.showMessage(task.context,
					res.getString(R.string.redirect_server_wrong_pin) + "! ",
					task.owner.uiHandler);
		} else if ("WRONG-PIN".equalsIgnoreCase(url)) {
			task.owner.uiHandler.post(new WrongPinDialogTask(this));
		} else {
			try {
				// The URL is stored before the download, so it is kept even if the download
				// throws.
				SettingsConfig.setOtaUrl(task.owner.appContext, url);
				task.owner.downloadOtaFile(url);
			} catch (Exception e) {
				StringUtils.logException("OtaSettingsActivity", e);
			}
		}
	}

}
