package com.jalreto.RadioManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.jalreto.RadioManager.Service.NetworkManagerService;
import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.ServiceCallback;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.model.CallStateSnapshot;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.Peers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A move from the mobile network to Wi-Fi goes from the platform's connectivity broadcast through
 * NetworkManagerService's receiver and the package's NETWORK_TYPE_CHANGED broadcast to this
 * receiver, and the service registers again over Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkEventReceiverTest {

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
        final List<Integer> states = new CopyOnWriteArrayList<>();

        @Override
        public void onStateChanged(int newState, String reason) {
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
            return null;
        }
    }

    private static NetworkInfo connected(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void changeToWifiMakesTheServiceRegisterAgain() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connected(ConnectivityManager.TYPE_MOBILE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(connectivity).setActiveNetworkInfo(mobile);

        AppHost.useSipAccount("1001", "secret1001");
        ServiceController<SipService> service = AppHost.startService();
        // the network monitor the service starts
        ServiceController<NetworkManagerService> monitor = Robolectric.buildService(NetworkManagerService.class).create();
        StateRecorder recorder = new StateRecorder();
        SipService.contactCallLog.addListener(recorder);
        try {
            ((ISipService) service.get().onBind(null)).start();
            assertTrue("registered over the mobile network", AppHost.waitFor(service.get()::isRegistered, 15000));
            assertFalse(service.get().registrationStateMachine.sipStack.isUsingWlan());
            recorder.states.clear();

            NetworkInfo wifi = connected(ConnectivityManager.TYPE_WIFI);
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            shadowOf(connectivity).setActiveNetworkInfo(wifi);
            AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));

            assertTrue("registered again over Wi-Fi", AppHost.waitFor(
                    () -> recorder.states.contains(2) && service.get().isRegistered(), 15000));
            assertTrue(service.get().registrationStateMachine.sipStack.isUsingWlan());
        } finally {
            SipService.contactCallLog.removeListener(recorder);
            monitor.destroy();
            service.destroy();
        }
    }
}
