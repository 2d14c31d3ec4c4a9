/*
 * Checks how ConfigManager behaves when reached through a started SipService. With no internal
 * config.xml it supplies the defaults, and writeConfig puts changes into that file. A fresh
 * ConfigManager built on the same service must then read those changes back. A truncated internal
 * file is expected to give the defaults instead of its own content.
 */
package com.jalreto.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalreto.callsettings.DeviceSettings;
import com.jalreto.callsettings.IFMCNumbersOptions;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** config.xml: loaded from the internal file (else the bundled default) and written back. */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private ServiceController<SipService> service;

    @After
    public void tearDown() throws Exception {
        AppHost.waitFor(() -> true, 0);
        service.destroy();
    }

    @Test
    public void configXmlRoundTrip() throws Exception {
        File configFile = new File(AppHost.app().getFilesDir(), "config.xml");
        service = AppHost.startService();
        // the service loaded the bundled default_config
        ConfigManager config = service.get().getConfigManager();
        // No file exists yet, so the values checked next come from the bundled default.
        assertFalse(configFile.exists());
        // getCount reads the value that setLevel writes, as the reload shows: setLevel(86400)
        // comes back from getCount as 86400.
        assertEquals(3600, config.getCallOptions().getCount());
        assertTrue(config.getCallOptions().isActive());

        IFMCNumbersOptions numbers = config.getUserProfile();
        numbers.setNumber1("0891111");
        numbers.setNumber5("0895555");
        DeviceSettings registration = config.getCallOptions();
        // a day in seconds and a local port above 32767 are read back as written
        registration.setLevel(86400);
        config.getUserInfo().setAge(40000);
        registration.setKey("pbx.example:5070");
        registration.setActive(false);
        // no SD card on this device: the internal file is written, the missing backup reported
        assertEquals(WriteStatus.EXTERNAL_WRITE_FAILURE, config.writeConfig(service.get()));
        // The status is a failure, yet the internal file exists; only the external write failed.
        assertTrue(configFile.exists());

        // A new ConfigManager on the same service reads the file just written rather than the
        // default.
        ConfigManager reloaded = new ConfigManager(service.get());
        assertEquals("0891111", reloaded.getUserProfile().getNumber1());
        assertEquals("0895555", reloaded.getUserProfile().getNumber5());
        assertEquals(86400, reloaded.getCallOptions().getCount());
        assertEquals(40000, reloaded.getUserInfo().getAge());
        // The value given to setKey comes back through getLabel.
        assertEquals("pbx.example:5070", reloaded.getCallOptions().getLabel());
        assertFalse(reloaded.getCallOptions().isActive());
    }

    @Test
    public void unreadableInternalFileFallsBackToDefault() throws Exception {
        FileOutputStream out = new FileOutputStream(new File(AppHost.app().getFilesDir(), "config.xml"));
        // The tags are opened and never closed, so the file cannot be parsed as XML.
        out.write("<MCClient><Config><FMCNumbers>".getBytes("UTF-8"));
        out.close();
        service = AppHost.startService();

        ConfigManager config = service.get().getConfigManager();

        assertEquals(3600, config.getCallOptions().getCount());
        // Number1 is empty in the default, so this shows the default took the place of the broken
        // file.
        assertEquals("", config.getUserProfile().getNumber1());
    }
}
