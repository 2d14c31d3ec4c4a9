/*
 * Drives the license activation prompts as a small state machine: currentStep picks which
 * AlertDialog is shown and state records the user's choice. applyStep and the public entry points
 * (showLicenseExpired, startKeyEntry, resetToActivatePrompt) inflate a view, then showDialog wires
 * its buttons and keys to listener objects that are handed this instance. saveState and
 * restoreState carry the step, choice and typed key across a rebuild. restoreState only stores
 * them, so reapplyState must follow to show the matching dialog again. Outcomes reach the caller
 * through ActivationListener.onResult via notifyActivated and notifyDeactivated.
 */
package com.jalreto.mcclient.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

public final class ActivationDialog {
	private String TAG = "ActivationDialog";
	private boolean loggingEnabled=true;
	private Context context;
	ActivationListener listener;
	ISipService licenseInfo;
	/**
	 * Set to EXIPIRED_TRAIL by the constructor; the switch statements in applyStep and saveState
	 * throw on null, so it has to stay set.
	 */
	ActivationState currentStep;
	/**
	 * Null until showLicenseExpired, startKeyEntry, resetToActivatePrompt or restoreState assigns
	 * it; applyStep never changes it.
	 */
	ActivationChoice state;
	/**
	 * Holds only the most recently built dialog; showDialog replaces the reference without
	 * dismissing an earlier one.
	 */
	AlertDialog activationDialog;
	/**
	 * Assigned only by showKeyEntryDialog; saveState reads it in the key-entry step, so that
	 * dialog must have been built before saving in that step.
	 */
	EditText keyEditText;
	private TelephonyManager telephonyManager;
	/**
	 * Key carried over from a snapshot; it prefills the entry box and is what getActivationKey
	 * returns, not the text currently typed in the box.
	 */
	String activationKey = "";

	/** Listen for keys on the dialogs. */
	private DialogInterface.OnKeyListener keyListener = new ActivationKeyListener(this);

	/** Listen for the positive button. */
	private DialogInterface.OnClickListener positiveClickListener = new LicenseOkListener(this);

	/** Listen for the negative button. */
	DialogInterface.OnClickListener negativeClickListener = new LicenseCancelListener(this);
	
	
	public ActivationDialog(Context ctx, ISipService lic, ActivationListener listener){
		context = ctx;
		this.listener = listener;
		licenseInfo = lic;
		currentStep = ActivationState.EXIPIRED_TRAIL;
	}
	
	// Builds and shows a dialog; -1 leaves out the title or a button.
	private void showDialog(View v, int titleId, int okStringId, int cancelStringId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(v);
		// Handlers are chosen by slot, not by label: an OK placed in the cancel slot runs
		// negativeClickListener.
		if (okStringId != -1) {
			builder.setPositiveButton(okStringId, positiveClickListener);
		}
		if (cancelStringId != -1) {
			builder.setNegativeButton(cancelStringId, negativeClickListener);
		}
		builder.setOnKeyListener(keyListener);
		builder.setView(v);
		// The title is applied to the created dialog rather than the builder, so a -1 title leaves
		// the dialog untitled.
		activationDialog = builder.create();
		if (titleId != -1) {
			activationDialog.setTitle(titleId);
		}
		activationDialog.show();
	}

	/**
	 * Makes targetStep current and shows its dialog; a step the switch does not handle only
	 * updates currentStep. Success and failure reuse the result layout with OK as the positive
	 * button and no negative one.
	 */
	void applyStep(ActivationState targetStep) {
		currentStep = targetStep;
		switch (currentStep) {
		
		case ACTIVATION_SUCCESS:
			View view1 = LayoutInflater.from(context).inflate(R.layout.activation_result_dialog, null);
			TextView textView1 = (TextView) view1.findViewById(R.id.TextView01);
			textView1.setText(R.string.activation_result_title_success_message);
			showDialog(view1, R.string.activation_result_title_success, android.R.string.ok, -1);
			break;
		case ACTIVATION_FAILED:
			View view2 = LayoutInflater.from(context).inflate(R.layout.activation_result_dialog, null);
			TextView textView2 = (TextView) view2.findViewById(R.id.TextView01);
			textView2.setText(R.string.activation_result_title_fail_message);
			showDialog(view2,R.string.activation_result_title_failed, android.R.string.ok, -1);
			break;
		case ACTIVATE_NOW_OR_LATER:
			showTrialDialog();
			break;
		case EXIPIRED_TRAIL:
			showLicenseExpired();
			break;
		case ENTERING_ACTIVATION_KEY:
			showKeyEntryDialog();
			break;
		
		}

	}

	void setLicenseInfo(ISipService lic) {
		licenseInfo = lic;
	}
	
	/**
	 * Forces the trial reminder whatever the saved step was; both state and step become
	 * ACTIVATE_NOW_OR_LATER.
	 */
	void resetToActivatePrompt(){
		state = ActivationChoice.ACTIVATE_NOW_OR_LATER;
		currentStep = ActivationState.ACTIVATE_NOW_OR_LATER;
		showTrialDialog();
	}
	
	//shows the activation key entry dialog
	private void showKeyEntryDialog() {
		
		View view1 = LayoutInflater.from(context).inflate(R.layout.settings_text_entry_dialog, null);
		if(telephonyManager == null){
			telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		TextView keyLabel = (TextView) view1.findViewById(R.id.dialogSubtitle);
		keyLabel.setText(R.string.licensing_settings_key_label);
		keyLabel.setVisibility(View.VISIBLE);
		TextView imeiLabel = (TextView) view1.findViewById(R.id.dialogTextBottom);
		// The device id from StringUtils.getDeviceId appears under the entry box, prefixed by the
		// IMEI label.
		String labelTxt = String.format("%s : %s",context.getResources().getString(R.string.licensing_settings_imei), 
				StringUtils.getDeviceId());
		imeiLabel.setText(labelTxt);
		imeiLabel.setVisibility(View.VISIBLE);
		keyEditText = (EditText) view1.findViewById(R.id.dialogEditText);
		// Prefills from activationKey so a key restored by restoreState reappears after a rebuild;
		// otherwise the box starts empty.
		keyEditText.setText(activationKey);
		showDialog(view1, R.string.licensing_settings_key, R.string.activation_request_activate, android.R.string.cancel);
	}

	//activation remainder dialog
	private void showTrialDialog() {
		View view1 = LayoutInflater.from(context).inflate(R.layout.activation_result_dialog, null);
		double daysToExpire;
		// The trial length is fixed at 30 days: 30 × 86,400,000 ms = 2,592,000,000 ms.
		long texpireDate = 30 * 86400000L; //in milis
		long curTime=0;
		long installDate=0;
		// The install time is stored as text under LicensingSettings/install. If it can't be
		// parsed as a long, the exception is logged and no reminder is shown.
		try {
			curTime = System.currentTimeMillis();
			installDate = Long.parseLong(SettingsConfig.getStringValue(
					context,
					"LicensingSettings",
					"install"));
		} catch (Exception e) {
			FileLogger.logException(e);
			return;
		}
		// Milliseconds left in the trial. For example, an install 10.2 days ago gives 30 − 10.2,
		// so daysToExpire is 19.8.
		long timeDelta =   texpireDate + installDate - curTime;
		daysToExpire = timeDelta / (86400000.0);
		if(loggingEnabled){
			FileLogger.logInfo(TAG, "texpireDate is :::: "+ texpireDate);
			FileLogger.logInfo(TAG, "installDate is :::: "+ installDate);
			FileLogger.logInfo(TAG, "Current Time is :::: "+ curTime);
			FileLogger.logInfo(TAG, "time Delta is :::: "+ timeDelta);
			FileLogger.logInfo(TAG, "daysToExpire is :::: "+ daysToExpire);
		}
		try {
			TextView textView1 = (TextView) view1.findViewById(R.id.TextView01);
			// Below one day, including a negative remainder after expiry, the text still reads 1.
			// Otherwise adding .5 and truncating rounds to the nearest day: 19.8 shows 20 and 19.4
			// shows 19.
			if( daysToExpire < 1 ){
				textView1.setText("1 " + context.getString(R.string.activation_remainder));
			}else{
				textView1.setText((int) (daysToExpire + .5) + " " + context.getString(R.string.activation_remainder));
			}
		} catch (Exception e) {
			FileLogger.logException(e);
		} 		
		// When activation is locked, only an OK in the negative slot is offered. Otherwise
		// activate/later buttons appear, unless suppressesActivation is true for the client name,
		// in which case no dialog is shown.
		if(StringUtils.isActivationLocked()){
			showDialog(view1, R.string.activation_trial_period, -1, android.R.string.ok);
		}else{
			if(StringUtils.suppressesActivation(MCClient.clientName)){
				FileLogger.logError(TAG, "do not show activate dialog!!!!");
			}else{
				showDialog(view1, R.string.activation_trial_period, R.string.activation_request_activate, R.string.activate_later);
			}
		}

	}

	private void showActivationSuccess() {
		View view1 = LayoutInflater.from(context).inflate(R.layout.activation_result_dialog, null);
		TextView textView1 = (TextView) view1.findViewById(R.id.TextView01);
		textView1.setText(R.string.activation_result_title_success_message);
		showDialog(view1, R.string.activation_result_title_success, android.R.string.ok, -1);

	}

	private void showActivationFailure() {
		View view2 = LayoutInflater.from(context).inflate(R.layout.activation_result_dialog, null);
		TextView textView2 = (TextView) view2.findViewById(R.id.TextView01);
		textView2.setText(R.string.activation_result_title_fail_message);
		showDialog(view2, R.string.activation_result_title_failed, android.R.string.ok, -1);
	}

	/**
	 * Forwards the result to the listener; with no listener set the result is dropped.
	 */
	void notifyActivated() {
		if(listener != null){
			listener.onResult(true);		
		}
	}
	
	void notifyDeactivated() {
		if(listener != null){
			listener.onResult(false);		
		}
	}	

	/**
	 * Marks the license expired and shows the activation request. When activation is locked, only
	 * an OK in the negative slot appears. When clientName equals the fixed literal (ignoring
	 * case), no dialog is shown.
	 */
	public final void showLicenseExpired() {
		state = ActivationChoice.LICENSE_EXPIRED;
		currentStep = ActivationState.EXIPIRED_TRAIL;
		View layout = LayoutInflater.from(context).inflate(R.layout.activation_request_dialog, null);	
		if(StringUtils.isActivationLocked()){
			showDialog(layout, R.string.activation_request, -1, android.R.string.ok);
		}else{
			if(!"MC Client".equalsIgnoreCase(MCClient.clientName)){
				showDialog(layout, R.string.activation_request, R.string.activation_request_activate, R.string.activate_later);
			}
				
		}
	}

	public final void setListener(ActivationListener listener) {
		this.listener = listener;
	}

	/**
	 * Copies step and choice without showing anything, and a null snapshot leaves the current
	 * values. The key is taken only for the key-entry step; other steps keep the previous
	 * activationKey.
	 */
	public final void restoreState(ActivationSnapshot activationSnapshot) {
		if (activationSnapshot != null) {
			state = activationSnapshot.getChoice();
			currentStep = activationSnapshot.getStep();
			switch (currentStep) {
			case ENTERING_ACTIVATION_KEY:
				activationKey = activationSnapshot.getActivationKey();
				break;

			}
		}

	}

	/**
	 * Records that key input started, makes key entry the current step and shows the entry box.
	 */
	public final void startKeyEntry() {
		state = ActivationChoice.KEY_INPUT_STARTED;		
		currentStep = ActivationState.ENTERING_ACTIVATION_KEY;
		showKeyEntryDialog();		
	}

	public final String getActivationKey() {
		return activationKey;
	}

	/**
	 * Captures step and choice, and in the key-entry step the text now in the box, for a later
	 * restoreState.
	 */
	public final ActivationSnapshot saveState() {
		ActivationSnapshot pulse = new ActivationSnapshot();
		pulse.setStep(currentStep);
		pulse.setChoice(state);
		switch (currentStep) {
		case ENTERING_ACTIVATION_KEY:
			pulse.setActivationKey(keyEditText.getText().toString());
			break;

		}
		return pulse;
	}

	/**
	 * Call after restoreState to show the dialog for the restored step.
	 */
	public final void reapplyState() {
		applyStep(currentStep);		
	}
}
