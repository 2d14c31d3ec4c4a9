package com.jalreto.mcclient.gui.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.Peers;
import com.ralvinix.amcplus.gui.R;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The features tab: a PBX feature picked from the list is sent as its DTMF code through the SIP
 * service to the PBX (sipp behind the SIP server).
 */
@RunWith(RobolectricTestRunner.class)
public class FeaturesMenuFragmentTest {

    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Peers.startSipServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Peers.stop(server);
    }

    @Test
    public void featureFromTheTabSendsItsCode() throws Exception {
        AppHost.useSipAccount("1001", "secret1001");
        ServiceController<SipService> service = AppHost.startService();
        // no operator HTTPS server: do not disturb is switched with its PBX code, not over HTTPS
        AppHost.app().getSharedPreferences("MiscSettings", Context.MODE_PRIVATE).edit()
                .putString("https_port", "").commit();
        ActivityController<MCClient> client = null;
        Process pbx = Peers.startCaller("pbx_feature_code.xml", "1001");
        try {
            SipService sip = service.get();
            ((ISipService) sip.onBind(null)).start();
            assertTrue(AppHost.waitFor(sip::isRegistered, 15000));

            Intent main = new Intent(AppHost.app(), MCClient.class);
            client = Robolectric.buildActivity(MCClient.class, main).setup();
            MCClient mc = client.get();
            assertTrue(AppHost.waitFor(() -> MCClient.getSipService() != null, 5000));

            TabHost tabs = mc.findViewById(android.R.id.tabhost);
            tabs.setCurrentTabByTag(MCClient.tabFeatures);
            // the tab pager's fragment for the page shown
            String page = "android:switcher:" + R.id.pager + ":" + tabs.getCurrentTab();
            assertTrue(AppHost.waitFor(() -> mc.getSupportFragmentManager().findFragmentByTag(page) != null, 5000));
            FeaturesMenuFragment features = (FeaturesMenuFragment) mc.getSupportFragmentManager()
                    .findFragmentByTag(page);
            ListView list = features.getListView();
            String dndOn = mc.getString(R.string.DTMF_ID_116);
            int row = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (dndOn.equals(list.getAdapter().getItem(i))) {
                    row = i;
                }
            }
            assertTrue("no " + dndOn + " in the features list", row >= 0);
            list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));

            Process request = pbx;
            assertTrue("the PBX got no feature code", AppHost.waitFor(() -> !request.isAlive(), 10000));
            assertEquals(0, pbx.exitValue());
        } finally {
            Peers.stop(pbx);
            if (client != null) {
                client.pause().stop().destroy();
            }
            service.destroy();
        }
    }
}
