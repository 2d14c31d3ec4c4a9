/*
 * Handles the cancel button of the received-settings dialog; its click method has an empty body,
 * so cancelling leaves the received settings unapplied.
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.content.DialogInterface;

 final class CancelClickListener implements DialogInterface.OnClickListener
 {
   final SettingsReceivedDialog owner;

   CancelClickListener(SettingsReceivedDialog paramSettingsReceivedDialog)
   {
     this.owner = paramSettingsReceivedDialog;
   }

   public final void onClick(DialogInterface paramDialogInterface, int paramInt)
   {
   }
 }
