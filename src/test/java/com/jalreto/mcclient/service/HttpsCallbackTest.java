/*
 * Drives SipService's callback call type against a local operator stub and checks both the HTTPS
 * requests the stub receives and the static flags SipService keeps. Each test starts the service,
 * points it at the stub with a user and password, and calls the same number. It then polls,
 * because the requests and flag changes arrive on other threads. The stub is shared by the whole
 * class: the first setUp starts it, and it is stopped once after the class. Outcomes are read from
 * SipService's static fields callbackActive and callThroughActive, which setUp clears before every
 * test.
 */
package com.jalreto.mcclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalreto.mcclient.gui.call.CallCard;
import com.jalreto.stubs.operator.OperatorConfig;
import com.jalreto.stubs.operator.OperatorServer;
import com.jalreto.testsupport.AppHost;
import com.ralvinix.amcplus.gui.R;

import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** HTTPS callback: the service asks the operator's callback server to call back. */
@RunWith(RobolectricTestRunner.class)
public class HttpsCallbackTest {

    /**
     * Static so that one stub and its port serve every test in the class; it stays null until the
     * first setUp.
     */
    private static OperatorServer operator;

    private ServiceController<SipService> service;

    @AfterClass
    public static void stopOperator() {
        if (operator != null) {
            operator.stop();
        }
    }

    @Before
    public void setUp() throws Exception {
        if (operator == null) {
            operator = AppHost.startOperator(new OperatorConfig().user("1001", "secret1001"));
        }
        // These statics outlive a single test, so each test starts in callback mode with both
        // flags down and HttpsCallback.enabled false.
        SipService.callType = CallType.TYPE_CALLBACK;
        SipService.callbackActive = false;
        SipService.callThroughActive = false;
        HttpsCallback.enabled = false;
    }

    @After
    public void tearDown() throws Exception {
        // Puts the call type back to the dynamic type so tests elsewhere do not inherit the forced
        // callback type.
        SipService.callType = SipService.CALL_TYPE_DYNAMIC;
        if (service != null) {
            AppHost.waitFor(() -> true, 0);
            service.destroy();
        }
    }

    @Test
    public void callbackRequestReachesServer() throws Exception {
        service = AppHost.startService();
        AppHost.useOperator(operator, "1001", "secret1001");

        service.get().call("+4930123");

        // The result is not asserted here; this only gives the flag time to rise before the
        // request is fetched and checked.
        AppHost.waitFor(() -> SipService.callbackActive, 5000);
        Map<String, String> request = operator.waitForRequest("callback", 10000);
        assertNotNull(request);
        assertEquals("1001", request.get("user"));
        assertEquals("+4930123", request.get("target"));
        // the answer (200 OK) is handled: the call back is awaited, no call-through call is placed
        assertTrue(AppHost.waitFor(() -> service.get().callbackThread == null, 10000));
        assertTrue(SipService.callbackActive);
        assertFalse(SipService.callThroughActive);
    }

    @Test
    public void refusedCallbackFallsBackToCallThrough() throws Exception {
        service = AppHost.startService();
        // The stub knows user 1001 only with secret1001, so this password makes the callback fail,
        // and the service must switch to call-through.
        AppHost.useOperator(operator, "1001", "wrong");

        service.get().call("+4930123");

        assertTrue(AppHost.waitFor(() -> SipService.callThroughActive, 10000));
        assertFalse(SipService.callbackActive);
    }

    @Test
    public void endingTheCallbackWaitCancelsIt() throws Exception {
        service = AppHost.startService();
        AppHost.useOperator(operator, "1001", "secret1001");
        service.get().call("+4930123");
        assertNotNull(operator.waitForRequest("callback", 10000));

        Intent[] started = new Intent[1];
        // A one-element array lets the lambda hand back the intent it polled, since a lambda can
        // only capture effectively final locals.
        AppHost.waitFor(() -> (started[0] = shadowOf(service.get()).getNextStartedActivity()) != null, 5000);
        Intent waiting = started[0];
        assertEquals("com.jalreto.mcclient.service.CALLBACK_STARTED", waiting.getAction());
        ActivityController<CallCard> card = Robolectric.buildActivity(CallCard.class, waiting).setup();
        card.get().findViewById(R.id.call_card_end_btn).performClick();

        Map<String, String> cancel = operator.waitForRequest("callback-cancel", 10000);
        assertNotNull(cancel);
        // The cancel request names the user under the key u, not under user as the callback
        // request does.
        assertEquals("1001", cancel.get("u"));
        assertTrue(AppHost.waitFor(() -> !SipService.callbackActive, 5000));
        card.pause().stop().destroy();
    }
}
