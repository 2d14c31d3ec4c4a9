/*
 * Exercises QuickDialer with its badge editor ContactBadgeCreator. The tests cover making a badge
 * by hand, keeping it in the QuickDialer.PREFS_NAME preferences, listing it when the dialer
 * reopens and calling it on tap, what a tap does while no SipService runs, and the anonymous call
 * type from a badge's context menu. Results between the two activities are handed over with
 * receiveResult, and keys are an extra name followed by a slot index, index 0 being the first
 * badge. The last test registers against a local SIP server and an answering sipp peer and reads
 * the INVITE from sipp's message log.
 */
package com.jalreto.mcclient.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.sip.Call;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.Peers;
import com.ralvinix.amcplus.gui.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/** The quick dialer: a badge made in the badge editor is kept and listed, and a tap calls its number. */
@RunWith(RobolectricTestRunner.class)
public class QuickDialerTest {

    /**
     * Null in the test that runs without the service, so tearDown skips it.
     */
    private ServiceController<SipService> service;

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void badgeSavedInEditorIsListedAndTapCallsIt() throws Exception {
        // The service runs before the dialer is built, so a later tap on the badge can dial
        // through it.
        service = AppHost.startService();

        // a long press on the empty dialer opens the badge editor
        ActivityController<QuickDialer> first = Robolectric.buildActivity(QuickDialer.class).setup();
        // A long press on the empty pad starts the editor for a result instead of dialing.
        first.get().findViewById(R.id.quickdialPad).performLongClick();
        ShadowActivity.IntentForResult edit = shadowOf(first.get()).getNextStartedActivityForResult();
        assertEquals(ContactBadgeCreator.class.getName(), edit.intent.getComponent().getClassName());
        // Paused before the editor is built, as Android pauses an activity that another one
        // covers.
        first.pause();

        // the editor's manual tab: name and number, then Save
        ActivityController<ContactBadgeCreator> editor =
                Robolectric.buildActivity(ContactBadgeCreator.class, edit.intent).setup();
        ((TabHost) editor.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag(ContactBadgeCreator.TAB_MANUAL);
        ((EditText) editor.get().findViewById(R.id.textName2)).setText("Anna Berg");
        ((EditText) editor.get().findViewById(R.id.textNr)).setText("07111001");
        editor.get().findViewById(R.id.btnSave2).performClick();
        assertTrue(editor.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor.get()).getResultCode());
        // The editor's result intent is handed back to the dialer under the request intent it was
        // started with.
        shadowOf(first.get()).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor.get()).getResultIntent());
        editor.pause().stop().destroy();
        // On resume the dialer shows the new badge in its first slot.
        first.resume();
        assertEquals("Anna Berg", ((TextView) first.get().findViewById(R.id.textViewContact1)).getText().toString());

        // leaving the dialer keeps the badge
        first.pause();
        // The dialer finishes as soon as it is paused.
        assertTrue(first.get().isFinishing());
        // The badge is written under EXTRA_CONTACT_NAME plus index 0; the test polls up to 5 s
        // because the write need not be done when pause returns.
        assertTrue(AppHost.waitFor(() -> "Anna Berg".equals(AppHost.app()
                .getSharedPreferences(QuickDialer.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(QuickDialer.EXTRA_CONTACT_NAME + 0, null)), 5000));
        first.stop().destroy();

        // opened again, the dialer lists the badge; a tap calls its number
        ActivityController<QuickDialer> again = Robolectric.buildActivity(QuickDialer.class).setup();
        assertEquals("Anna Berg", ((TextView) again.get().findViewById(R.id.textViewContact1)).getText().toString());
        again.get().findViewById(R.id.contactLayoutButton1).performClick();
        // SipService.lastDialed is static, so the test reads the dialed number without going
        // through the service instance.
        assertTrue(AppHost.waitFor(() -> "07111001".equals(SipService.lastDialed), 5000));
        // After placing the call the dialer closes.
        assertTrue(again.get().isFinishing());
        again.pause().stop().destroy();
    }

    @Test
    public void withoutTheServiceATapStartsTheClient() throws Exception {
        // Seeds the badge straight into preferences with the same key scheme; no service is
        // started in this test.
        AppHost.app().getSharedPreferences(QuickDialer.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(QuickDialer.EXTRA_CONTACT_NAME + 0, "Anna Berg")
                .putString(QuickDialer.EXTRA_CONTACT_PHONE_NR + 0, "07111001").commit();
        ActivityController<QuickDialer> dialer = Robolectric.buildActivity(QuickDialer.class).setup();
        dialer.get().findViewById(R.id.contactLayoutButton1).performClick();
        // With no service running, the tap launches the MCClient activity instead of calling.
        assertEquals(MCClient.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        assertFalse("the dialer stays for the next tap", dialer.get().isFinishing());
        dialer.pause().stop().destroy();
    }

    @Test
    public void anonymousCallTypeFromTheBadgeMenuDialsWithThePrefix() throws Exception {
        // The started list is declared before try so the finally block can destroy whatever was
        // created.
        Process server = Peers.startSipServer();
        Process peer = Peers.startAnsweringPeer();
        List<ServiceController<?>> started = new ArrayList<>();
        try {
            AppHost.useSipAccount("1002", "secret1002");
            AppHost.useWifi();
            service = AppHost.startService();
            started = AppHost.createStartedServices();
            // WLAN only: calls go over VoIP; anonymous calls get the prefix
            AppHost.app().getSharedPreferences("NetworkSettings", Context.MODE_PRIVATE).edit()
                    .putString("settings_cellular_settings", "0").commit();
            // The anonymous prefix *31 must be in place before the menu item is chosen.
            AppHost.app().getSharedPreferences("MiscSettings", Context.MODE_PRIVATE).edit()
                    .putString("anonymous_call_prefix", "*31").commit();
            AppHost.app().getSharedPreferences(QuickDialer.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(QuickDialer.EXTRA_CONTACT_NAME + 0, "Anna Berg")
                    .putString(QuickDialer.EXTRA_CONTACT_PHONE_NR + 0, "07111001").commit();
            // The service is started after all preferences are committed.
            SipService sip = service.get();
            ((ISipService) sip.onBind(null)).start();
            assertTrue("registered", AppHost.waitFor(sip::isRegistered, 15000));

            // a long press on the badge: its menu offers the call types
            ActivityController<QuickDialer> dialer = Robolectric.buildActivity(QuickDialer.class).setup();
            // The context menu is built directly and filled by createContextMenu, as a long press
            // would fill it.
            ContextMenuBuilder menu = new ContextMenuBuilder(dialer.get());
            dialer.get().findViewById(R.id.contactLayoutButton1).createContextMenu(menu);
            MenuItem anonymous = null;
            // Finds the item by title; contentEquals is used because a menu title is a
            // CharSequence, and if two items match, the last one wins.
            for (int i = 0; i < menu.size(); i++) {
                if ("Anonymous".contentEquals(menu.getItem(i).getTitle())) {
                    anonymous = menu.getItem(i);
                }
            }
            assertNotNull("no call types in the badge menu", anonymous);
            // Selecting the item starts the call as the user's choice would.
            dialer.get().onContextItemSelected(anonymous);

            assertTrue("call up", AppHost.waitFor(() -> Call.STATE_CALL_IN_PROGRESS.equals(sip.call.getStateName()), 15000));
            // sipp logs the messages it receives to this file; ISO-8859-1 decodes any byte, so
            // reading cannot fail on encoding.
            File log = new File("target/sipp-uas-messages.log");
            // The request URI must hold the prefix directly before the badge number: *31 and
            // 07111001 give *3107111001.
            assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1)
                    .contains("INVITE sip:*3107111001@"));
            // Hangs up and waits for idle before the dialer is destroyed, so no call is left up
            // when the test ends.
            sip.hangUp();
            assertTrue(AppHost.waitFor(() -> Call.STATE_IDLE.equals(sip.call.getStateName()), 5000));
            dialer.pause().stop().destroy();
        } finally {
            // Other services go first, then the sipp peer, then the server; the SipService itself
            // is destroyed in tearDown.
            for (ServiceController<?> other : started) {
                other.destroy();
            }
            Peers.stop(peer);
            Peers.stop(server);
        }
    }
}
