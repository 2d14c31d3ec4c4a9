/*
 * Shows the factory reset confirmation dialog, built from the settings_factoryreset layout. OK
 * goes to FactoryResetConfirmListener, Cancel goes to FactoryResetCancelListener, and Home or Back
 * keys go to FactoryResetKeyListener. All three listeners are created when this object is
 * constructed, each with this dialog as its owner. The key listener reaches the cancel listener
 * through the package-visible cancelListener field.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

public final class FactoryResetDialog {
  /**
   * Holds the dialog most recently shown; each call to showFactoryReset replaces it.
   */
  private AlertDialog dialog;
  private final Context context;
  private final SipService service;
  
  private static final String logTag = "FactoryReset";
  
  /**
   * Builds and shows a dialog around the given layout, with the same two buttons and key listener
   * as showFactoryReset.
   */
  private void showDialog(View layout) {
      StringUtils.log(logTag, "about to show dialog", LogLevel.DEBUG);
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setView(layout);
      builder.setPositiveButton(android.R.string.ok, positiveListener);
      builder.setNegativeButton(android.R.string.cancel, cancelListener);
      builder.setOnKeyListener(keyListener);
      builder.setView(layout);
      dialog = builder.create();
      dialog.show();    	
  }
  
  public FactoryResetDialog(Context context) {
      this.context = context;
      // The service comes from SipService's singleton at construction time and is only used in the
      // log line below.
      this.service = SipService.getInstance();
  }
  
  /**
   * Show the factory reset confirmation dialog.
   * 
   */
  public void showFactoryReset() {
      StringUtils.log(logTag, "reset the client; mContext= "
              + context + "mService=" + service, LogLevel.DEBUG);

      final LayoutInflater inflater = LayoutInflater.from(context);
      // The layout is inflated with no parent; the dialog builder attaches it through setView.
      View layout = inflater.inflate(R.layout.settings_factoryreset, null);

      StringUtils.log(logTag, "about to show dialog", LogLevel.DEBUG);
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setView(layout);
      builder.setPositiveButton(android.R.string.ok, positiveListener);
      builder.setNegativeButton(android.R.string.cancel, cancelListener);
      builder.setOnKeyListener(keyListener);
      builder.setView(layout);
      dialog = builder.create();
      dialog.show();
  }

  /**
   * If the OK button is clicked, reset the client to factory defaults
   *
   */
  private final DialogInterface.OnClickListener positiveListener = new FactoryResetConfirmListener(this);
  
  /**
   * If the cancel button is clicked, nothing is done and the dialog closes
   */
  DialogInterface.OnClickListener cancelListener = new FactoryResetCancelListener(this);

  /**
   * If the home or back key is pressed, handle it like cancel
   */
  private final DialogInterface.OnKeyListener keyListener = new FactoryResetKeyListener(this);
}
