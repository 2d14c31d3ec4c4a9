/*
 * Refreshes bogus contacts from FMCNumberSettings on a separate thread. It deletes all of them,
 * then creates the MTC one.
 */
package com.jalreto.mcclient.gui.settings;

import com.jalreto.mcclient.contacts.BogusContactHelper;

final class NumberSettingsSyncThread extends Thread {
  NumberSettingsSyncThread(final FMCNumberSettings settings2) {
    this.settings = settings2;
  }

  @Override
  public final void run() {
    // The delete runs before the create, so the contact just created is not removed in the same
    // pass.
    BogusContactHelper.deleteAllBogusContacts2(this.settings);
    BogusContactHelper.createMTCBogusContact2(this.settings);
  }

  final FMCNumberSettings settings;
}
