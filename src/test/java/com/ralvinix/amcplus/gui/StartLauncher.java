/*
 * Robolectric runs queued work and started services only when told to, so the test drives them
 * itself. Each pass idles the main looper, then creates the services whose start requests piled up
 * on the shadow application. Passes repeat until SipServiceWrapper reports registration or
 * RUN_MILLIS passes. The finally block tears everything down even if a step in the try block
 * throws. It uses the services collected in started, the sipService controller, the activity and
 * both external processes. Results go only to standard output.
 */
package com.ralvinix.amcplus.gui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.SipServiceWrapper;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.Peers;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (mvn -B test -Dtest=StartLauncher): runs the program with Robolectric
 * as its host. It starts kamailio and sipp on 127.0.0.1 (stubs/sip-server, account 1001), points
 * the SIP settings at them, starts the manifest's launcher activity, follows it to MCClient, plays
 * Android's part for the services (builds SipService, hands its binder to the bind, creates the
 * services that are started), runs the main looper until registered (at most 10 s), then prints
 * what the screen shows and the registration state. It asserts nothing and is left out of the
 * default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

    /**
     * The polling loop stops after this many milliseconds, or earlier once registration is
     * reported.
     */
    private static final long RUN_MILLIS = 10000;

    /**
     * Holds the services built by createStartedServices, so the finally block can destroy them.
     */
    private final List<ServiceController<? extends Service>> started = new ArrayList<>();

    /**
     * A start intent aimed at SipService goes to this existing controller instead of creating a
     * second SipService.
     */
    private ServiceController<SipService> sipService;

    /**
     * Incremented for every startCommand, for SipService and other services alike, so each start
     * gets a distinct id.
     */
    private int startId;

    @Test
    public void start() throws Exception {
        Process server = Peers.startSipServer();
        Process peer = Peers.startAnsweringPeer();
        ActivityController<? extends Activity> client = null;
        try {
            AppHost.useSipAccount("1001", "secret1001");
            sipService = AppHost.startService();

            // the activity the launcher shows: ACTION_MAIN / CATEGORY_LAUNCHER of this package
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(AppHost.app().getPackageName());
            // Takes the first match; get(0) throws if the package declares no launcher activity.
            ResolveInfo launcherInfo = AppHost.app().getPackageManager().queryIntentActivities(main, 0).get(0);
            Activity launcher = Robolectric.buildActivity(
                    Class.forName(launcherInfo.activityInfo.name).asSubclass(Activity.class), main).setup().get();
            // The launcher hands over by starting another activity, which this reads back from the
            // shadow and builds next. If the launcher started nothing, next is null and the
            // following line throws.
            Intent next = shadowOf(launcher).getNextStartedActivity();
            client = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            Activity shown = client.get();

            long end = System.currentTimeMillis() + RUN_MILLIS;
            while (System.currentTimeMillis() < end && !isRegistered()) {
                ShadowLooper.idleMainLooper();
                createStartedServices();
                Thread.sleep(50);
            }
            // One last pass runs the work queued by the final loop pass, or by registration
            // itself, before anything is printed.
            ShadowLooper.idleMainLooper();
            createStartedServices();

            print(launcherInfo, shown);
        } finally {
            if (client != null) {
                // Unwinds the activity in Android's lifecycle order: pause, then stop, then
                // destroy.
                client.pause().stop().destroy();
            }
            for (ServiceController<? extends Service> controller : started) {
                controller.destroy();
            }
            if (sipService != null) {
                sipService.destroy();
            }
            // Peers.stop also ends each process's child processes and force-kills them after five
            // seconds without exit.
            Peers.stop(peer);
            Peers.stop(server);
        }
    }

    /**
     * Any NullPointerException, such as one from a wrapper or service that does not exist yet,
     * counts as not registered.
     */
    private static boolean isRegistered() {
        try {
            return SipServiceWrapper.getInstance().isRegistered();
        } catch (NullPointerException e) {
            return false;
        }
    }

    /** Creates each service the program started, as Android would; the SIP service exists already. */
    private void createStartedServices() throws Exception {
        Intent intent;
        // Drains the shadow application's queue of started-service intents, so each intent is
        // handled once.
        while ((intent = shadowOf(AppHost.app()).getNextStartedService()) != null) {
            ResolveInfo info = AppHost.app().getPackageManager().resolveService(intent, 0);
            // An explicit component wins; otherwise the package manager resolves the intent. If
            // neither yields a name, the intent is reported and skipped.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : info != null ? info.serviceInfo.name : null;
            if (name == null) {
                System.out.println("[host] no service answers " + intent);
            } else if (name.equals(SipService.class.getName())) {
                // SipService was created by AppHost already, so only onStartCommand runs, with
                // this intent.
                sipService.withIntent(intent).startCommand(0, ++startId);
            } else {
                // Every other intent creates a new instance, even for a class started before, then
                // starts it and keeps it for teardown.
                started.add(Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent)
                        .create().startCommand(0, ++startId));
            }
        }
    }

    private static void print(ResolveInfo launcherInfo, Activity shown) {
        System.out.println("==== AMCplus start ====");
        System.out.println("launcher activity: " + launcherInfo.activityInfo.name);
        System.out.println("activity shown: " + shown.getClass().getName());
        // An activity without a TabHost gets no tab lines, only its texts.
        TabHost tabs = shown.findViewById(android.R.id.tabhost);
        if (tabs != null) {
            // Robolectric's TabHost keeps the tab specs without drawing the tab bar's indicators
            List<String> labels = new ArrayList<>();
            // Labels are printed in this fixed tag order; tags that have no spec are left out.
            for (String tag : new String[] {MCClient.tabDial, MCClient.tabContacts, MCClient.tabHistory,
                    MCClient.tabFeatures, MCClient.tabPresence}) {
                TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tag);
                if (spec != null) {
                    labels.add(shadowOf(spec).getIndicatorLabel());
                }
            }
            System.out.println("tabs: " + labels);
            TabHost.TabSpec current = shadowOf(tabs).getSpecByTag(tabs.getCurrentTabTag());
            System.out.println("selected tab: " + tabs.getCurrentTabTag()
                    + (current != null ? " (" + shadowOf(current).getIndicatorLabel() + ")" : ""));
        }
        System.out.println("visible texts of the activity:");
        printTexts(shown.getWindow().getDecorView());
        // Only dialogs still showing are printed; the title is added when it is not empty.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                CharSequence title = shadowOf(dialog).getTitle();
                System.out.println("dialog shown" + (title != null && title.length() > 0 ? ": " + title : "") + ":");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        String state;
        try {
            SipService service = SipService.getInstance();
            state = service.isRegistered() ? "registered" : "not registered";
            state += " (mode " + SipServiceWrapper.getInstance().getService().getState() + ", 2 = full)";
        } catch (Exception e) {
            // Any failure while reading the state, such as a missing service, is printed instead
            // of ending the run.
            state = "unknown: " + e;
        }
        System.out.println("registration state: " + state);
        System.out.println("=======================");
    }

    /**
     * Walks the views depth first. A view that is not shown cuts off its whole subtree, and blank
     * texts are skipped. Line breaks become spaces, so each text takes one output line.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
