package com.jalreto.mcclient.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreto.mcclient.contacts.DialtactsActivity;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.notification.Notifier;
import com.jalreto.mcclient.sip.Call;
import com.jalreto.stubs.operator.OperatorConfig;
import com.jalreto.stubs.operator.OperatorServer;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.Peers;
import com.ralvinix.amcplus.gui.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The widget's features screen: with the PBX's call-forwarding features loaded, the features
 * button opens it; a forwarding choice sends that feature's code through the SIP service to the PBX
 * (sipp behind the SIP server), a long press first asks for the number in the dial pad; the DND row
 * switches do not disturb on the operator's HTTPS server and shows the new state.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetFeaturesTest {

    /** The operator's feature file: call forwarding (109, 110, 160-168) and do not disturb (116, 117). */
    private static final String FEATURE_FILE = "# DTMFLIST\n"
            + "Call Forwarding,0,109,1,0,0,-,0,*20#,0\n"
            + "Cancel Call Forwarding,0,110,1,0,0,-,0,#21#,0\n"
            + "Do Not Disturb On,0,116,1,0,0,-,0,*26#,0\n"
            + "Do Not Disturb Off,0,117,1,0,0,-,0,#26#,0\n"
            + "Always,0,160,1,0,0,-,0,*21*,0\n"
            + "Always To Number,0,161,1,0,0,-,0,*21*NUMBER#,0\n"
            + "Always On,0,162,1,0,0,-,0,*21#,0\n"
            + "On Busy,0,163,1,0,0,-,0,*67*,0\n"
            + "On Busy To Number,0,164,1,0,0,-,0,*67*NUMBER#,0\n"
            + "On Busy On,0,165,1,0,0,-,0,*67#,0\n"
            + "On No Answer,0,166,1,0,0,-,0,*61*,0\n"
            + "On No Answer To Number,0,167,1,0,0,-,0,*61*NUMBER#,0\n"
            + "On No Answer On,0,168,1,0,0,-,0,*61#,0\n"
            + "# DTMFLIST\n";

    private Process server;

    private Process pbx;

    private ServiceController<SipService> service;

    private ServiceController<WidgetStatusService> widgetStatus;

    private ActivityController<MCClient> client;

    private ActivityController<WidgetFeatures> features;

    private List<ServiceController<?>> started = new ArrayList<>();

    /**
     * The operator's settings server (do not disturb over HTTPS). Started before anything in the
     * class uses TLS, as the client trusts the certificate it finds first.
     */
    private static OperatorServer operator;

    @Before
    public void startOperator() throws Exception {
        if (operator == null) {
            operator = AppHost.startOperator(new OperatorConfig().user("1001", "secret1001"));
        }
    }

    @AfterClass
    public static void stopOperator() {
        if (operator != null) {
            operator.stop();
        }
    }

    @After
    public void tearDown() throws Exception {
        if (features != null) {
            features.pause().stop().destroy();
        }
        if (client != null) {
            client.pause().stop().destroy();
        }
        for (ServiceController<?> other : started) {
            other.destroy();
        }
        if (widgetStatus != null) {
            widgetStatus.destroy();
        }
        if (service != null) {
            service.destroy();
        }
        Peers.stop(pbx);
        Peers.stop(server);
    }

    /**
     * The PBX (sipp with the scenario) and the SIP server run; the operator's feature file is in
     * place and chosen; the service registers 1001 on Wi-Fi and the client runs (it holds the
     * service connection the features screen sends through).
     */
    private void startRegisteredClientWithFeatures(String pbxScenario) throws Exception {
        server = Peers.startSipServer();
        pbx = pbxScenario == null ? Peers.startAnsweringPeer() : Peers.startCaller(pbxScenario, "1001");
        AppHost.useSipAccount("1001", "secret1001");
        AppHost.useWifi();
        service = AppHost.startService();
        started = AppHost.createStartedServices();
        Files.write(new File(AppHost.app().getFilesDir(), "feature_c.txt").toPath(),
                FEATURE_FILE.getBytes(StandardCharsets.UTF_8));
        AppHost.app().getSharedPreferences("MiscSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("customized_feature_file", true).commit();
        SipService sip = service.get();
        ((ISipService) sip.onBind(null)).start();
        assertTrue("registered", AppHost.waitFor(sip::isRegistered, 15000));
        client = Robolectric.buildActivity(MCClient.class, new Intent(AppHost.app(), MCClient.class)).setup();
        assertTrue(AppHost.waitFor(() -> MCClient.getSipService() != null, 5000));
    }

    @Test
    public void forwardingChoiceSendsItsFeatureCode() throws Exception {
        // a call first (to the answering peer): once it has ended, its dialog carries no code
        startRegisteredClientWithFeatures(null);
        SipService sip = service.get();
        sip.call("5550100");
        assertTrue("call up", AppHost.waitFor(() -> Call.STATE_CALL_IN_PROGRESS.equals(sip.call.getStateName()), 15000));
        sip.hangUp();
        assertTrue(AppHost.waitFor(() -> Call.STATE_IDLE.equals(sip.call.getStateName()), 5000));
        Thread.sleep(500);
        Peers.stop(pbx);
        pbx = Peers.startCaller("pbx_forwarding_code.xml", "1001");

        // the widget's features button (code 4) opens the features screen
        Intent press = new Intent(AppHost.app(), WidgetStatusService.class)
                .putExtra(WidgetStatusService.BUTTON_PRESSED_EXTRA, 4);
        widgetStatus = Robolectric.buildService(WidgetStatusService.class, press).create();
        widgetStatus.startCommand(0, 0);
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(WidgetFeatures.class.getName(), open.getComponent().getClassName());
        features = Robolectric.buildActivity(WidgetFeatures.class, open).setup();

        // call forwarding, always
        features.get().findViewById(R.id.linearLayoutCF).performClick();
        features.get().findViewById(R.id.frameLayoutCFAlways).performClick();

        assertTrue("the PBX got no feature code", AppHost.waitFor(() -> !pbx.isAlive(), 10000));
        assertEquals(0, pbx.exitValue());
    }

    @Test
    public void longPressAsksForTheNumberInTheDialPadAndSendsTheCodeWithIt() throws Exception {
        startRegisteredClientWithFeatures("pbx_forwarding_number.xml");
        features = Robolectric.buildActivity(WidgetFeatures.class).setup();

        // a long press on "always" opens the dial pad for the target number
        features.get().findViewById(R.id.linearLayoutCF).performClick();
        features.get().findViewById(R.id.frameLayoutCFAlways).performLongClick();
        Intent dialPad = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(DialtactsActivity.class.getName(), dialPad.getComponent().getClassName());
        features.pause();
        assertFalse("the features screen waits for the number", features.get().isFinishing());
        ActivityController<DialtactsActivity> numberPad = Robolectric.buildActivity(DialtactsActivity.class, dialPad).setup();
        try {
            assertEquals(View.VISIBLE, numberPad.get().findViewById(R.id.okButton).getVisibility());
            assertEquals(View.GONE, numberPad.get().findViewById(R.id.dialButton).getVisibility());
            for (int key : new int[] {R.id.zero, R.id.eight, R.id.nine, R.id.one, R.id.two, R.id.three, R.id.four}) {
                numberPad.get().findViewById(key).performClick();
            }
            numberPad.get().findViewById(R.id.okButton).performClick();

            assertTrue("the PBX got no feature code", AppHost.waitFor(() -> !pbx.isAlive(), 10000));
            assertEquals(0, pbx.exitValue());
        } finally {
            numberPad.pause().stop().destroy();
        }
    }

    @Test
    public void doNotDisturbRowSwitchesDndOnTheServerAndShowsIt() throws Exception {
        server = Peers.startSipServer();
        AppHost.useSipAccount("1001", "secret1001");
        AppHost.useWifi();
        service = AppHost.startService();
        started = AppHost.createStartedServices();
        AppHost.useOperator(operator, "1001", "secret1001");
        SipService sip = service.get();
        ((ISipService) sip.onBind(null)).start();
        assertTrue("registered", AppHost.waitFor(sip::isRegistered, 15000));
        runStartedServices();

        features = Robolectric.buildActivity(WidgetFeatures.class).setup();
        TextView dndRow = features.get().findViewById(R.id.textViewDNDToggle);
        assertEquals(features.get().getString(R.string.DTMF_ID_116), dndRow.getText().toString());
        features.get().findViewById(R.id.linearLayoutDND).performClick();

        assertTrue("DND on at the server", AppHost.waitFor(() -> operator.isDndEnabled("1001"), 10000));
        NotificationManager notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("DND notification", AppHost.waitFor(
                () -> shadowOf(notifications).getNotification(Notifier.ID_DO_NOT_DISTURB) != null, 5000));
        // the new state reaches the open screen through the widget status service
        assertTrue(AppHost.waitFor(() -> {
            runStartedServices();
            return features.get().getString(R.string.DTMF_ID_117).equals(dndRow.getText().toString());
        }, 5000));
        assertEquals(R.drawable.widget_do_not_disturb, shadowOf(((ImageView) features.get()
                .findViewById(R.id.imageViewFeature2)).getDrawable()).getCreatedFromResId());
    }

    /** Android's part: runs the services the app started, the widget status service as one instance. */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(AppHost.app()).getNextStartedService()) != null) {
            if (WidgetStatusService.class.getName().equals(intent.getComponent().getClassName())) {
                if (widgetStatus == null) {
                    widgetStatus = Robolectric.buildService(WidgetStatusService.class, intent).create();
                }
                widgetStatus.withIntent(intent).startCommand(0, 0);
            }
        }
    }
}
