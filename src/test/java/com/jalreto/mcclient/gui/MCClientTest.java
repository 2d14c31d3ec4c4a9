/*
 * Tests how the client starts and how it reacts to the service. launch starts SipService, resolves
 * the one launcher activity of the package from the manifest, follows the intent it forwards, and
 * waits until MCClient's serviceHelper holds the service. launchRegistered adds a local SIP server
 * and an account, and waits for registration. serverKnowsNoBinding asks the server over SIP
 * whether it still holds a registration. The tests cover the tab labels and the dial page, the
 * expired trial's activation dialogs and their state across recreation, Exit and Connect against
 * the server's registrations, and the tab chosen by an intent extra.
 */
package com.jalreto.mcclient.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalreto.mcclient.contacts.TwelveKeyDialerFragment;
import com.jalreto.mcclient.service.LicenseManager;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.sip.RegistrationStateMachine;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.Peers;
import com.ralvinix.amcplus.gui.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start: the launcher activity from the manifest forwards to MCClient, which shows
 * its tabs, binds the SIP service and runs the licence decisions on connection.
 */
@RunWith(RobolectricTestRunner.class)
public class MCClientTest {

    /** kamailio, started per test so that no binding outlives its test. */
    private Process server;

    /**
     * Started by launch, or directly in tabExtraSelectsTab, and destroyed in tearDown after the
     * activity.
     */
    private ServiceController<SipService> service;

    /**
     * A wildcard type because launch builds the class named by the forwarded intent, not a fixed
     * class.
     */
    private ActivityController<? extends Activity> client;

    /**
     * Closes the activity first so it unbinds before the service is destroyed, then stops the
     * server.
     */
    @After
    public void tearDown() throws Exception {
        if (client != null) {
            client.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        Peers.stop(server);
    }

    /**
     * Starts the manifest's launcher activity as Android does, follows its startActivity to
     * MCClient and waits until MCClient is bound to the service.
     */
    private MCClient launch() throws Exception {
        // The service is started before the activity, so the activity's binding finds it running.
        service = AppHost.startService();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(AppHost.app().getPackageName());
        List<ResolveInfo> found = AppHost.app().getPackageManager().queryIntentActivities(main, 0);
        // The package must declare exactly one MAIN/LAUNCHER activity, or the test cannot tell
        // which one Android would open.
        assertEquals(1, found.size());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), main).setup().get();
        // The launcher only forwards: it starts the next activity and finishes, as the assertion
        // after this checks.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertTrue(launcher.isFinishing());
        client = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        // The cast fails if the launcher forwarded to something other than MCClient.
        MCClient mc = (MCClient) client.get();
        // Waits until the bound connection has delivered the service to serviceHelper, which the
        // licence checks and menus need.
        assertTrue(AppHost.waitFor(() -> mc.serviceHelper.getService() != null, 5000));
        return mc;
    }

    /** Launches the client with the SIP account set and waits until it is registered. */
    private MCClient launchRegistered() throws Exception {
        server = Peers.startSipServer();
        AppHost.useSipAccount("1001", "secret1001");
        MCClient mc = launch();
        // Registration with the freshly started server may take up to 15 s.
        assertTrue(AppHost.waitFor(() -> mc.serviceHelper.isRegistered(), 15000));
        return mc;
    }

    /** Chooses the options menu item with the given label, as the user does. */
    private static void chooseMenuItem(MCClient mc, int labelId) throws Exception {
        mc.openOptionsMenu();
        // The condition never holds and the result is ignored, so the call is kept only for what
        // waitFor does during its zero-length wait, before the menu is read.
        AppHost.waitFor(() -> false, 0);
        Menu menu = shadowOf(mc).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Matches on the visible label, with the title trimmed, so a title with spaces around
            // it still matches; the item is then clicked through the shadow by its id.
            if (mc.getString(labelId).equals(String.valueOf(item.getTitle()).trim())) {
                assertTrue(shadowOf(mc).clickMenuItem(item.getItemId()));
                return;
            }
        }
        // No item with the label means the menu no longer offers the action.
        throw new AssertionError("no menu item " + mc.getString(labelId));
    }

    /** Whether kamailio answers 404 for the user: it holds no registration for it. */
    private static boolean serverKnowsNoBinding(String user) throws Exception {
        // Runs the options_unregistered.xml scenario against the user. An exit value of 0 means it
        // completed, i.e. got the 404 the javadoc describes.
        Process probe = Peers.startCaller("options_unregistered.xml", user);
        // The probe must end within 10 s, or exitValue below would throw on a running process.
        assertTrue(probe.waitFor(10, TimeUnit.SECONDS));
        return probe.exitValue() == 0;
    }

    /** Sets the install time back in the trial files LicenseManager reads: installed 31 days ago. */
    private static void expireTrial() {
        // Writes LicenseManager's two trial files in the app's files directory: the trial period
        // under INSTALL_FILE_PREFIX and the install time under INSTALL_TIME_FILE_NAME.
        File files = AppHost.app().getFilesDir();
        LicenseManager.writeEncryptedFile(new File(files, LicenseManager.INSTALL_FILE_PREFIX),
                Long.toString(LicenseManager.TRIAL_PERIOD_MS));
        // The L suffix keeps the arithmetic in long: 31 days is 2,678,400,000 ms, which is above
        // the int maximum of 2,147,483,647.
        LicenseManager.writeEncryptedFile(new File(files, LicenseManager.INSTALL_TIME_FILE_NAME),
                Long.toString(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000));
    }

    private static String label(TabHost tabs, String tag) {
        // getSpecByTag returns the TabSpec added under the tag, and its shadow gives the indicator
        // label.
        return shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorLabel();
    }

    @Test
    public void startShowsDialPadAndTabLabels() throws Exception {
        MCClient mc = launch();

        TabHost tabs = mc.findViewById(android.R.id.tabhost);
        // The dial tab is the current one when no tab extra is given.
        assertEquals(MCClient.tabDial, tabs.getCurrentTabTag());
        assertEquals(mc.getString(R.string.tab_dialer), label(tabs, MCClient.tabDial));
        assertEquals(mc.getString(R.string.tab_contacts), label(tabs, MCClient.tabContacts));
        assertEquals(mc.getString(R.string.tab_history), label(tabs, MCClient.tabHistory));
        assertEquals(mc.getString(R.string.tab_features), label(tabs, MCClient.tabFeatures));

        // the pager shows the dial pad page with its digits field
        Fragment dial = mc.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // "android:switcher:<pager id>:0" is the tag FragmentPagerAdapter gives the fragment of
        // page 0.
        assertTrue(dial instanceof TwelveKeyDialerFragment);
        assertTrue(dial.isVisible());
        assertNotNull(dial.getView().findViewById(R.id.digits));
        // isShown also requires every ancestor to be visible, not only the field itself.
        assertTrue(dial.getView().findViewById(R.id.digits).isShown());
    }

    @Test
    public void expiredTrialShowsActivationAndRefusesWrongKey() throws Exception {
        // The files are written before launch, so the licence decisions made once the service is
        // bound find the trial expired.
        expireTrial();
        MCClient mc = launch();

        AlertDialog expired = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(expired.isShowing());
        // The activation request is the dialog shown right after the service connects.
        assertEquals(mc.getString(R.string.activation_request), shadowOf(expired).getTitle().toString());

        // Activate -> key entry; a wrong key -> the failure page, nothing activated
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> false, 0);
        AlertDialog entry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mc.getString(R.string.licensing_settings_key), shadowOf(entry).getTitle().toString());
        ((EditText) entry.findViewById(R.id.dialogEditText)).setText("1234-WRONG-KEY");
        // The key entered is wrong, so the failure page must follow.
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> false, 0);

        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        assertEquals(mc.getString(R.string.activation_result_title_failed), shadowOf(result).getTitle().toString());
        assertEquals(mc.getString(R.string.activation_result_title_fail_message),
                ((TextView) result.findViewById(R.id.TextView01)).getText().toString());
        // Both outcomes are static flags on SipService: not activated and trial still expired.
        assertFalse(SipService.isActivated);
        assertTrue(SipService.isTrialPeriodExpired);
    }

    @Test
    public void exitDeregistersAndStopsService() throws Exception {
        MCClient mc = launchRegistered();
        // While registered, the server holds a binding for 1001, so the probe does not get its
        // 404.
        assertFalse(serverKnowsNoBinding("1001"));

        chooseMenuItem(mc, R.string.menu_exit);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mc.getString(R.string.menu_exit_dialog), shadowOf(confirm).getMessage().toString());
        // Confirming Exit finishes the client, stops the service and deregisters.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AppHost.waitFor(() -> mc.isFinishing(), 5000));
        // The stopped-service intent is resolved through the package manager to check that it is
        // SipService that was stopped.
        Intent stopped = shadowOf(AppHost.app()).getNextStoppedService();
        assertEquals(SipService.class.getName(),
                AppHost.app().getPackageManager().resolveService(stopped, 0).serviceInfo.name);
        assertTrue(AppHost.waitFor(() -> !service.get().isRegistered(), 5000));
        // After deregistration the server has dropped the binding and answers 404.
        assertTrue(serverKnowsNoBinding("1001"));
    }

    @Test
    public void connectRegistersAgain() throws Exception {
        MCClient mc = launchRegistered();
        // the registration ends (the call the Exit path makes) while the client stays open
        mc.serviceHelper.getService().register();
        // Waits until the service's registration state machine has reached notRegistered, then
        // checks the client's view and the server.
        assertTrue(AppHost.waitFor(() -> RegistrationStateMachine.notRegistered.equals(
                service.get().registrationStateMachine.getStateName()), 5000));
        assertFalse(mc.serviceHelper.isRegistered());
        assertTrue(serverKnowsNoBinding("1001"));

        chooseMenuItem(mc, R.string.menu_connect);
        // Connect registers again within 10 s, and the server holds a binding once more.
        assertTrue(AppHost.waitFor(() -> mc.serviceHelper.isRegistered(), 10000));
        assertFalse(serverKnowsNoBinding("1001"));
    }

    @Test
    public void laterOnExpiredTrialClosesClient() throws Exception {
        expireTrial();
        MCClient mc = launch();

        AlertDialog expired = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mc.getString(R.string.activation_request), shadowOf(expired).getTitle().toString());
        // The negative button ("later") on the expired-trial request closes the client and stops
        // the service.
        expired.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertTrue(AppHost.waitFor(() -> mc.isFinishing(), 5000));
        Intent stopped = shadowOf(AppHost.app()).getNextStoppedService();
        assertEquals(SipService.class.getName(),
                AppHost.app().getPackageManager().resolveService(stopped, 0).serviceInfo.name);
    }

    @Test
    public void activationKeyEntryComesBackAfterRecreation() throws Exception {
        expireTrial();
        MCClient mc = launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Result ignored, as in chooseMenuItem; the key-entry dialog is read afterwards.
        AppHost.waitFor(() -> false, 0);
        AlertDialog entry = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.dialogEditText)).setText("12345");

        // a configuration change (e.g. rotation) makes the activity anew
        client.recreate();
        // recreate gives a new MCClient instance, which has to bind to the service again.
        MCClient again = (MCClient) client.get();
        assertTrue(AppHost.waitFor(() -> again.serviceHelper.getService() != null, 5000));

        // the key entry shows again with what was typed (the expired trial's activation request
        // opens over it once the service is bound)
        AlertDialog shown = null;
        // Skips the dialog of the old instance and keeps the last showing key-entry dialog,
        // matched by its title.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog != entry && dialog.isShowing() && again.getString(R.string.licensing_settings_key)
                    .equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                shown = (AlertDialog) dialog;
            }
        }
        assertNotNull(shown);
        // The typed text must be carried into the new dialog.
        assertEquals("12345", ((EditText) shown.findViewById(R.id.dialogEditText)).getText().toString());
    }

    @Test
    public void tabExtraSelectsTab() throws Exception {
        // The service must be running for the activity to bind.
        service = AppHost.startService();
        ActivityController<MCClient> started = Robolectric.buildActivity(MCClient.class,
                new Intent(AppHost.app(), MCClient.class).putExtra(MCClient.extraTabNameKey, MCClient.tabHistory));
        client = started.setup();
        TabHost tabs = started.get().findViewById(android.R.id.tabhost);
        assertEquals(MCClient.tabHistory, tabs.getCurrentTabTag());

        // a later start of the running client (widget, notification) switches the tab
        started.newIntent(new Intent(AppHost.app(), MCClient.class)
                .putExtra(MCClient.extraTabNameKey, MCClient.tabFeatures));
        // newIntent reaches the running instance, which switches its tab without being recreated.
        assertEquals(MCClient.tabFeatures, tabs.getCurrentTabTag());
        ViewPager pager = started.get().findViewById(R.id.pager);
        // The features tab is page 3 of the pager, so pager and tabs stay in step.
        assertEquals(3, pager.getCurrentItem());
    }
}
