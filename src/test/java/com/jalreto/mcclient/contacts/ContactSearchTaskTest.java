/*
 * Brings up a stub operator server with a semicolon-separated directory file, fake device
 * providers holding one contact, and a SipService pointed at the operator over Wi-Fi. It then
 * drives the contacts tab of DialtactsActivity by setting the search text and reading the list
 * adapter. The search popup and the ContactsSettings preferences are then checked for the chosen
 * source. tearDown pauses, stops and destroys the activity, then destroys the service, then stops
 * the operator, each only if it was created.
 */
package com.jalreto.mcclient.contacts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.stubs.operator.OperatorConfig;
import com.jalreto.stubs.operator.OperatorServer;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.DeviceProviders;
import com.ralvinix.amcplus.gui.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The contacts tab's corporate search: a pause in typing searches the operator's directory and
 * lists the entries next to the device's contacts; the next query replaces them; the search popup
 * switches between the sources and the choice is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSearchTaskTest {

    private OperatorServer operator;

    private ServiceController<SipService> service;

    private ActivityController<DialtactsActivity> tabs;

    @After
    public void tearDown() {
        if (tabs != null) {
            tabs.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        if (operator != null) {
            operator.stop();
        }
    }

    /**
     * Each adapter item's string form is trimmed, so the checks compare bare display names.
     */
    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(String.valueOf(list.getAdapter().getItem(i)).trim());
        }
        return names;
    }

    @Test
    public void pauseInTypingSearchesTheDirectoryAndPopupChoosesTheSources() throws Exception {
        // The second field of each line is the name the list is expected to show, such as "Carol
        // Jones".
        Path directory = Files.createTempDirectory("directory").resolve("directory.txt");
        Files.write(directory, ("carol;Carol Jones;carol@example.org;;;+4930123457;;\n"
                + "dave;Dave Smith;;;;+4940111;;\n").getBytes(StandardCharsets.UTF_8));
        // The operator accepts user 1001 with its secret and serves the directory file.
        operator = AppHost.startOperator(new OperatorConfig().user("1001", "secret1001").directory(directory));
        DeviceProviders.install();
        DeviceProviders.addContact("Anna Berg", "07111001");
        AppHost.useWifi();
        service = AppHost.startService();
        // The operator account is applied only after the service has started.
        AppHost.useOperator(operator, "1001", "secret1001");
        // search the device's contacts and the corporate directory
        AppHost.app().getSharedPreferences("ContactsSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("searchLocal", true).putBoolean("searchCorp", true).commit();
        // Waits up to 10 seconds for ContactsHandler to be running before the activity is built.
        assertTrue(AppHost.waitFor(ContactsHandler::isRunning, 10000));
        tabs = Robolectric.buildActivity(DialtactsActivity.class).setup();
        DialtactsActivity activity = tabs.get();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ListView list = activity.findViewById(R.id.contactList);
        EditText search = activity.findViewById(R.id.editTextSearch);

        // "jones" matches only Carol's directory entry, so Anna Berg must be missing even though
        // local search is on.
        search.setText("jones");
        assertTrue("directory entry listed", AppHost.waitFor(() -> shown(list).contains("Carol Jones"), 10000));
        assertFalse(shown(list).contains("Anna Berg"));

        // The second query replaces the first results: Dave is listed and Carol is gone.
        search.setText("smith");
        assertTrue("second query listed", AppHost.waitFor(() -> shown(list).contains("Dave Smith"), 10000));
        assertFalse(shown(list).contains("Carol Jones"));

        // the search popup: local contacts only; the choice is kept
        search.setText("");
        activity.findViewById(R.id.contactSearchIco).performClick();
        PopupWindow modes = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(modes.isShowing());
        // Choosing the local source must close the popup.
        modes.getContentView().findViewById(R.id.contactSearchLocal).performClick();
        assertFalse(modes.isShowing());
        assertTrue(AppHost.waitFor(() -> shown(list).equals(List.of("Anna Berg")), 5000));
        // After the pause, the choice is polled for up to 5 seconds; the getBoolean defaults are
        // the opposite of the expected values, so a missing key fails.
        tabs.pause();
        SharedPreferences saved = AppHost.app().getSharedPreferences("ContactsSettings", Context.MODE_PRIVATE);
        assertTrue(AppHost.waitFor(() -> !saved.getBoolean("searchCorp", true), 5000));
        assertTrue(saved.getBoolean("searchLocal", false));
    }
}
