/*
 * Runs SipService and NetworkManagerService under Robolectric against one real SIP server started
 * for the whole class. Each network change is faked in two steps: the shadow ConnectivityManager's
 * network info is set, then the connectivity broadcast is sent. Most tests begin with
 * registerOver, which registers account 1001 and then clears the recorded states, so later checks
 * see only what the change caused. A StateRecorder added to SipService.contactCallLog collects
 * each state number the service reports. The tests poll that list and isRegistered with
 * AppHost.waitFor, and teardown removes the recorder and destroys whichever controllers were
 * created.
 */
package com.jalreto.RadioManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.jalreto.RadioManager.Service.NetworkManagerService;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.gui.settings.RoamingReminderActivity;
import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.ServiceCallback;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.model.CallStateSnapshot;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.Peers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * A move from the mobile network to Wi-Fi goes from the platform's connectivity broadcast through
 * NetworkManagerService's receiver and the package's NETWORK_TYPE_CHANGED broadcast to this
 * receiver, and the service registers again over Wi-Fi. Losing every network is reported as "no
 * connection" (state 16) and the registration comes back with the network.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkEventReceiverTest {

    /**
     * One server process, shared by every test in the class; the tests register account 1001
     * against it.
     */
    private static Process kamailio;

    @BeforeClass
    public static void startServer() throws Exception {
        kamailio = Peers.startSipServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Peers.stop(kamailio);
    }

    /** The registration states the service reports, as the client's callbacks see them. */
    private static final class StateRecorder implements ServiceCallback {
        /**
         * A CopyOnWriteArrayList lets states be added while a waitFor predicate iterates the list
         * with contains, without a ConcurrentModificationException.
         */
        final List<Integer> states = new CopyOnWriteArrayList<>();

        @Override
        public void onStateChanged(int newState, String reason) {
            // Only the state number is kept and the reason text is dropped, so tests assert on
            // numbers alone.
            states.add(newState);
        }

        @Override
        public void onStatusChanged(CallStateSnapshot snapshot) {
        }

        @Override
        public void onSaveResult(boolean failed) {
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onSettingsSaved() {
        }

        @Override
        public void onSmsReceived() {
        }

        @Override
        public IBinder asBinder() {
            // The recorder is only handed to contactCallLog.addListener here and is never passed
            // through a binder, so no binder is returned.
            return null;
        }
    }

    private static NetworkInfo connected(int type) {
        // A connected, available NetworkInfo of the given type with subtype 0, built through
        // Robolectric's shadow factory.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    private ConnectivityManager connectivity;
    private ServiceController<SipService> service;
    private ServiceController<NetworkManagerService> monitor;
    private final StateRecorder recorder = new StateRecorder();

    /** The platform reports a connected network of the type as the active one. */
    private void connect(int type) {
        NetworkInfo info = connected(type);
        // Both the per-type entry and the active network are set, so code that asks either way
        // sees the same info.
        shadowOf(connectivity).setNetworkInfo(type, info);
        shadowOf(connectivity).setActiveNetworkInfo(info);
    }

    /** Registers over the given network with the network monitor running, as the service starts it. */
    private void registerOver(int type) throws Exception {
        // connect and the tests read this field, so registerOver must run before either; the
        // roaming test never sets it.
        connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is set before the service starts, so the first registration goes over this
        // type.
        connect(type);
        AppHost.useSipAccount("1001", "secret1001");
        service = AppHost.startService();
        // Only create is run on the monitor, so it exists to handle the broadcasts without going
        // through onStartCommand.
        monitor = Robolectric.buildService(NetworkManagerService.class).create();
        // The recorder is attached before start, so states from the first registration are
        // recorded too and then cleared below.
        SipService.contactCallLog.addListener(recorder);
        ((ISipService) service.get().onBind(null)).start();
        // Allows up to 15 seconds for the first REGISTER against the server.
        assertTrue("registered", AppHost.waitFor(service.get()::isRegistered, 15000));
        // After this clear, a contains check finds only states reported after the network change.
        recorder.states.clear();
    }

    @After
    public void stopServices() {
        SipService.contactCallLog.removeListener(recorder);
        // The null checks cover the roaming test, which builds no monitor, and a registerOver that
        // failed before creating the controllers.
        if (monitor != null) {
            monitor.destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void changeToWifiMakesTheServiceRegisterAgain() throws Exception {
        registerOver(ConnectivityManager.TYPE_MOBILE);
        // Registered over the mobile network, so the stack is not on WLAN before the change.
        assertFalse(service.get().registrationStateMachine.sipStack.isUsingWlan());
        // a smoothing factor left empty in the handover settings takes its default
        AppHost.app().getSharedPreferences("HandoverSettings", Context.MODE_PRIVATE).edit()
                .putString("alpha", "").commit();

        // Wi-Fi becomes the active network, and the broadcast carries that same info as
        // EXTRA_NETWORK_INFO.
        connect(ConnectivityManager.TYPE_WIFI);
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connectivity.getActiveNetworkInfo()));

        // The wait ends only when state 2 has been recorded since the clear and the service also
        // reports itself registered, within 15 seconds.
        assertTrue("registered again over Wi-Fi", AppHost.waitFor(
                () -> recorder.states.contains(2) && service.get().isRegistered(), 15000));
        assertTrue(service.get().registrationStateMachine.sipStack.isUsingWlan());
        // a scan result over Wi-Fi reaches the signal monitor
        AppHost.app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Only checks that wifiSignalMonitor gets set within 5 seconds of the scan broadcast.
        assertTrue("Wi-Fi signal monitored", AppHost.waitFor(() -> service.get().wifiSignalMonitor != null, 5000));
    }

    @Test
    public void wifiLostWhileMobileStillConnectsRegistersOverMobileOnceItIsUp() throws Exception {
        registerOver(ConnectivityManager.TYPE_WIFI);
        // Mobile is only CONNECTING, so when Wi-Fi drops there is no connected network to register
        // over yet.
        NetworkInfo connecting = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, connecting);
        shadowOf(connectivity).setActiveNetworkInfo(connecting);
        // The broadcast names the Wi-Fi network as DISCONNECTED, while the active network is the
        // mobile one that is still connecting.
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.DISCONNECTED)));
        // Idling runs the handling of the Wi-Fi loss before the clear, so its states cannot be
        // taken for the later registration over mobile.
        ShadowLooper.idleMainLooper();
        recorder.states.clear();

        // Mobile is now connected, and this second broadcast is the one expected to lead to state
        // 2.
        connect(ConnectivityManager.TYPE_MOBILE);
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connectivity.getActiveNetworkInfo()));
        assertTrue("registered again over the mobile network", AppHost.waitFor(
                () -> recorder.states.contains(2) && service.get().isRegistered(), 15000));
        assertFalse(service.get().registrationStateMachine.sipStack.isUsingWlan());
    }

    /** The device joins the access point of the given SSID. */
    private static void joinSsid(String ssid) {
        // A fresh WifiInfo with only the SSID set, installed as the WifiManager's connection info.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) AppHost.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void ssidChangeRegistersAgainAtOnce() throws Exception {
        // The SSID is set before registering, so the switch to office-b is a change away from a
        // known access point.
        joinSsid("office-a");
        registerOver(ConnectivityManager.TYPE_WIFI);

        joinSsid("office-b");
        // Only NETWORK_IDS_CHANGED_ACTION is sent, with no connectivity broadcast, so the
        // connectivity info stays on Wi-Fi throughout.
        AppHost.app().sendBroadcast(new Intent(WifiManager.NETWORK_IDS_CHANGED_ACTION));

        // Here only state 2 is awaited, within 5 seconds; isRegistered is not checked.
        assertTrue("the server took a new REGISTER", AppHost.waitFor(() -> recorder.states.contains(2), 5000));
    }

    @Test
    public void lostConnectivityReportsNoConnectionAndWifiBringsTheRegistrationBack() throws Exception {
        registerOver(ConnectivityManager.TYPE_WIFI);
        // The current Wi-Fi info is kept so it can be sent as the network that was lost.
        NetworkInfo lost = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With EXTRA_NO_CONNECTIVITY set to true and no active network, the broadcast says that no
        // network is left at all.
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        assertTrue("no connection reported", AppHost.waitFor(() -> recorder.states.contains(16), 5000));
        assertFalse(service.get().isRegistered());

        // Cleared so that the wait below needs a fresh state 2 after the no-connection report.
        recorder.states.clear();
        connect(ConnectivityManager.TYPE_WIFI);
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connectivity.getActiveNetworkInfo()));
        assertTrue("registered again", AppHost.waitFor(
                () -> recorder.states.contains(2) && service.get().isRegistered(), 15000));
    }

    @Test
    public void roamingWithAutoHandoverOnRemindsAndYesTurnsItOff() throws Exception {
        // The service is started without registerOver, so no SIP account is set, no monitor exists
        // and connectivity stays null.
        service = AppHost.startService();
        // Auto handover is switched on before the roaming broadcast, since the reminder is
        // expected only when it is on.
        AppHost.app().getSharedPreferences("HandoverSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("auto_handover", true).commit();
        NetworkInfo roaming = connected(ConnectivityManager.TYPE_MOBILE);
        roaming.setRoaming(true);
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, roaming));
        // Runs the broadcast's handling so that the reminder activity has been started before it
        // is read.
        ShadowLooper.idleMainLooper();

        Intent reminder = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(RoamingReminderActivity.class.getName(), reminder.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its dialog is showing when
        // the latest dialog is fetched.
        RoamingReminderActivity screen = Robolectric.buildActivity(RoamingReminderActivity.class, reminder).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled again so the positive button's handling finishes before the setting and the
        // finishing state are read.
        ShadowLooper.idleMainLooper();
        assertFalse(Settings2.isAutoHandoverEnabled());
        assertTrue(screen.isFinishing());
    }
}
