/*
 * Checks the one-time import the service performs at start. A config.xml is placed in the app's
 * files directory, built from the bundled default config with registrar, port and account filled
 * in. Its values must land in the SipSettings preferences, the file must be gone both there and at
 * its backup path under SDCardHandler.getAppStoragePath(), and the account must register with the
 * local SIP server. The second test covers a config.xml written by the service's own flush: after
 * a restart, the registrar stored before the flush is still in the preferences.
 */
package com.jalreto.mcclient.gui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalreto.mcclient.service.ISipServiceStub;
import com.jalreto.mcclient.service.SDCardHandler;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.Peers;
import com.ralvinix.amcplus.gui.R;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** A config.xml left by an older version is taken into the preferences at the service start. */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdaterTest {

    private static String legacyConfig() throws Exception {
        try (InputStream in = AppHost.app().getResources().openRawResource(R.raw.default_config)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("<Registrar host=\"\" port=\"5060\" />", "<Registrar host=\"127.0.0.1\" port=\"" + Peers.SERVER_PORT + "\" />")
                    .replace("<Name value=\"\" />\n      <Password value=\"\" />",
                            "<Name value=\"1002\" />\n      <Password value=\"secret1002\" />");
        }
    }

    @Test
    public void legacyConfigIsMigratedIntoThePreferencesAndDeletedAndTheAccountRegisters() throws Exception {
        File internal = new File(AppHost.app().getFilesDir(), "config.xml");
        // The file has to exist before the service starts, because the import runs at service
        // start.
        Files.write(internal.toPath(), legacyConfig().getBytes(StandardCharsets.UTF_8));

        Process server = Peers.startSipServer();
        ServiceController<SipService> service = AppHost.startService();
        try {
            // The preferences are read right after startService returns, so the import must be
            // finished by then.
            SharedPreferences sip = AppHost.app().getSharedPreferences("SipSettings", Context.MODE_PRIVATE);
            assertEquals("127.0.0.1", sip.getString("registrar", ""));
            assertEquals("1002", sip.getString("username", ""));
            assertEquals("secret1002", sip.getString("password", ""));
            assertFalse("internal config.xml deleted", internal.exists());
            assertFalse("backup config.xml deleted", new File(SDCardHandler.getAppStoragePath() + "config.xml").exists());

            // The port is stored as a string, so the int constant is converted for the comparison.
            assertEquals(String.valueOf(Peers.SERVER_PORT), sip.getString("port", ""));
            // Registering with the imported account shows that the stored values work together.
            ISipServiceStub.asInterface(service.get().onBind(null)).start();
            assertTrue("registered", AppHost.waitFor(service.get()::isRegistered, 15000));
        } finally {
            service.destroy();
            Peers.stop(server);
        }
    }

    /** A settings save writes config.xml; the next start must not take it for an old one. */
    @Test
    public void configWrittenByTheClientItselfIsNotMigrated() throws Exception {
        // The first service instance serves only to write config.xml from the current preferences,
        // and it is destroyed before the second start.
        ServiceController<SipService> first = AppHost.startService();
        AppHost.app().getSharedPreferences("SipSettings", Context.MODE_PRIVATE).edit()
                .putString("registrar", "127.0.0.1:5062").commit();
        // flush writes config.xml, whose existence the next line checks.
        ISipServiceStub.asInterface(first.get().onBind(null)).flush();
        assertTrue(new File(AppHost.app().getFilesDir(), "config.xml").exists());
        first.destroy();

        ServiceController<SipService> second = AppHost.startService();
        try {
            // After the second start the registrar must still be the value stored before the
            // flush.
            assertEquals("127.0.0.1:5062", AppHost.app().getSharedPreferences("SipSettings", Context.MODE_PRIVATE)
                    .getString("registrar", ""));
        } finally {
            second.destroy();
        }
    }
}
