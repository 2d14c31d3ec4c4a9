/*
 * Applies the received settings when the dialog's OK button is pressed. It refreshes the owner's
 * service handle, builds a config client over it, applies the settings and passes the success flag
 * to SettingsSaver to report the result.
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.content.DialogInterface;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.FileLogger;

 final class OkClickListener implements DialogInterface.OnClickListener
 {
   final SettingsReceivedDialog owner;

   OkClickListener(SettingsReceivedDialog paramSettingsReceivedDialog)
   {
     this.owner = paramSettingsReceivedDialog;
   }

   public final void onClick(DialogInterface paramDialogInterface, int paramInt)
   {
     try
     {
       // Overwrites the owner's shared config field; if the lookup throws, the handle given at
       // construction stays in use.
       this.owner.config = MCClient.getSipService();
     }
     catch (Exception localException)
     {
       localException.printStackTrace();
     }
     if (this.owner.verbose)
       FileLogger.logDebug(this.owner.tag, "OK key pressed");
     RalvinixConfigClient localRalvinixConfigClient = new RalvinixConfigClient(this.owner.context, this.owner.config);
     boolean bool = localRalvinixConfigClient.applySettings();
     new SettingsSaver(this.owner.context, this.owner.config).show(bool);
   }
 }
