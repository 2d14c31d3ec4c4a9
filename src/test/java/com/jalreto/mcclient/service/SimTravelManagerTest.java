/*
 * Sends a travel SIM number through SimTravelManager to the operator stub, then checks the
 * sim-change request and the number stored in Settings2. setUp uses the RalvinixSettings
 * preferences to point the AMC client's callback-server host and port at the stub. It also sets
 * the user's call number and the two dial prefixes that shape the reported number. The stub is
 * started once for the class and stopped after it, while each test gets its own started
 * SipService.
 */
package com.jalreto.mcclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.stubs.operator.OperatorConfig;
import com.jalreto.stubs.operator.OperatorServer;
import com.jalreto.testsupport.AppHost;

import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Travel SIM: the new phone number is reported to the operator's callback (MTS) server. */
@RunWith(RobolectricTestRunner.class)
public class SimTravelManagerTest {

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
            operator = AppHost.startOperator(new OperatorConfig());
        }
        service = AppHost.startService();
        // the MTS server is the AMC client's
        MCClient.clientName = "AMC";
        // commit writes synchronously, so the values are in place before the test reads them
        // through the service.
        AppHost.app().getSharedPreferences("RalvinixSettings", Context.MODE_PRIVATE).edit()
                .putString("ralvinix_settings_mcconfig_cbserverhost_settings", "127.0.0.1")
                .putString("ralvinix_settings_mcconfig_cbserverport_settings", String.valueOf(operator.getPort()))
                .putString("ralvinix_settings_usercallnumber_settings", "0891000")
                .putString("ralvinix_settings_pbxexchangeaccessbuisneddcode_settings", "0")
                .putString("ralvinix_settings_pbxinternationalaccesscode_settings", "00")
                .commit();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.waitFor(() -> true, 0);
        service.destroy();
    }

    @Test
    public void simChangeReachesServerAndIsStored() throws Exception {
        new SimTravelManager("+4917012345", false).startTravel("+4917012345");

        Map<String, String> request = operator.waitForRequest("sim-change", 10000);
        assertNotNull(request);
        // '+' becomes exchange code + international access code
        assertEquals("0004917012345", request.get("newphonenum"));
        // The dir field carries the configured user call number.
        assertEquals("0891000", request.get("dir"));
        // The stored number keeps its plus, unlike the one reported to the server.
        assertTrue(AppHost.waitFor(() -> "+4917012345".equals(Settings2.getSimNumber()), 10000));
    }
}
