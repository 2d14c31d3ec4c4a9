/*
 * Switches do-not-disturb through DndFeatureRunnable against a stub operator HTTPS server and
 * checks the state on both the server and the local DndSettings. One operator, with user 1001, is
 * started lazily for the whole class and stopped after it. The SIP service is started fresh for
 * each test before the operator account is applied. run() is called on the test thread and the
 * assertions follow at once, so each request must complete inside run().
 */
package com.jalreto.mcclient.gui.features;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalreto.callsettings.DndSettings;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.stubs.operator.OperatorConfig;
import com.jalreto.stubs.operator.OperatorServer;
import com.jalreto.testsupport.AppHost;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Do-not-disturb features (116 on, 117 off) switched on the operator's server over HTTPS. */
@RunWith(RobolectricTestRunner.class)
public class DndFeatureRunnableTest {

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
        // Started only for the first test; later tests reuse it, so they share the server's stored
        // DND state for 1001.
        if (operator == null) {
            operator = AppHost.startOperator(new OperatorConfig().user("1001", "secret1001"));
        }
        service = AppHost.startService();
        AppHost.useOperator(operator, "1001", "secret1001");
    }

    @After
    public void tearDown() throws Exception {
        AppHost.waitFor(() -> true, 0);
        service.destroy();
    }

    @Test
    public void dndTogglesAndReadsBack() {
        new DndFeatureRunnable(null, 116L).run();

        assertTrue(operator.isDndEnabled("1001"));
        assertTrue(new DndSettings().isEnabled());

        new DndFeatureRunnable(null, 117L).run();

        assertFalse(operator.isDndEnabled("1001"));
        assertFalse(new DndSettings().isEnabled());
    }

    @Test
    public void refusedRequestKeepsStoredState() {
        new DndFeatureRunnable(null, 116L).run();
        // From here on the operator refuses requests, so the switch to off must leave both the
        // server and the stored setting on.
        AppHost.useOperator(operator, "1001", "wrong");

        new DndFeatureRunnable(null, 117L).run();

        assertTrue(operator.isDndEnabled("1001"));
        assertTrue(new DndSettings().isEnabled());
    }
}
