/*
 * Tests the history tab of DialtactsActivity, reached by switching its TabHost to index 2. Each
 * test fills the shadow call log through DeviceProviders, starts the service and the activity,
 * then reads the rows from the ListView. The first test checks that a known number's name is found
 * and written back to the call log, and that the call icon dials the number. The second checks the
 * call-type filter dialog and the row for a hidden number. The entry times are offsets from the
 * current time, so the newest-first order is fixed.
 */
package com.jalreto.mcclient.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.DeviceProviders;
import com.ralvinix.amcplus.gui.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The history tab: the call log with the names looked up; the call icon calls back. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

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
    }

    /**
     * Reads the line1 text of each row currently laid out. getChildCount counts visible child
     * views, not adapter items, so it returns only the rows on screen, top to bottom.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.line1)).getText().toString());
        }
        return names;
    }

    @Test
    public void listsCallLogAndTapCallsBack() throws Exception {
        DeviceProviders.install();
        DeviceProviders.addContact("Anna Berg", "07111001");
        // Anna's outgoing call is a minute old and the missed 0800555 call is half a minute old,
        // so the missed call is the newest and is shown above Anna's.
        long now = System.currentTimeMillis();
        DeviceProviders.addCall("07111001", CallLog.Calls.OUTGOING_TYPE, now - 60000);
        DeviceProviders.addCall("0800555", CallLog.Calls.MISSED_TYPE, now - 30000);
        service = AppHost.startService();
        tabs = Robolectric.buildActivity(DialtactsActivity.class).setup();
        DialtactsActivity activity = tabs.get();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        ListView list = activity.findViewById(android.R.id.list);
        // Waits until both rows are laid out before any row is read by position.
        assertTrue(AppHost.waitFor(() -> list.getChildCount() == 2, 5000));
        // the name lookup starts a second after the list is drawn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // newest first; the worker looks the known number up in the contacts
        AppHost.waitFor(() -> names(list).contains("Anna Berg"), 5000);
        // Index 1, not 0: the row on top is the newer 0800555 call, which has no contact.
        assertEquals("Anna Berg", names(list).get(1));
        // the name found is kept in the call log
        try (Cursor calls = AppHost.app().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] {CallLog.Calls.CACHED_NAME}, CallLog.Calls.NUMBER + " = ?", new String[] {"07111001"}, null)) {
            // moveToFirst is false when no call-log row has this number, so this fails before
            // getString could read an empty cursor.
            assertTrue(calls.moveToFirst());
            assertEquals("Anna Berg", calls.getString(0));
        }

        // Row 1 is the call to Anna's number, so clicking its call icon should dial 07111001.
        View callBack = list.getChildAt(1).findViewById(R.id.call_icon);
        callBack.performClick();
        // The result of the wait is ignored because the assertion on the next line reports the
        // failure with the dialed value.
        AppHost.waitFor(() -> "07111001".equals(SipService.lastDialed), 5000);
        assertEquals("07111001", SipService.lastDialed);
    }

    @Test
    public void choiceShowsOneCallTypeAndHiddenNumbersCannotBeCalled() throws Exception {
        DeviceProviders.install();
        long now = System.currentTimeMillis();
        DeviceProviders.addCall("07111001", CallLog.Calls.OUTGOING_TYPE, now - 90000);
        // The "-2" entry is the hidden number: later it must be shown with the private_num text
        // and have no call button.
        DeviceProviders.addCall("-2", CallLog.Calls.MISSED_TYPE, now - 60000);
        DeviceProviders.addCall("0800555", CallLog.Calls.MISSED_TYPE, now - 30000);
        service = AppHost.startService();
        tabs = Robolectric.buildActivity(DialtactsActivity.class).setup();
        DialtactsActivity activity = tabs.get();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        ListView list = activity.findViewById(android.R.id.list);
        assertTrue(AppHost.waitFor(() -> list.getChildCount() == 3, 5000));

        // the header opens the choice; "missed" (CallLog type 3) leaves the missed calls
        activity.findViewById(R.id.callType).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The CallLog type constant is used as the list position, so this relies on the choice
        // list having "missed" at position 3. The header text is checked against the same position
        // in history_types.
        shadowOf(choice).clickOnItem(CallLog.Calls.MISSED_TYPE);
        TextView header = activity.findViewById(R.id.callTypeText);
        assertEquals(activity.getResources().getTextArray(R.array.history_types)[CallLog.Calls.MISSED_TYPE],
                header.getText());
        // The outgoing 07111001 call is filtered out, leaving the two missed calls.
        assertTrue(AppHost.waitFor(() -> list.getChildCount() == 2, 5000));
        // Newest first: 0800555 (30 s ago) is shown formatted as 080-0555, then the -2 entry (60 s
        // ago) as the private-number text.
        assertEquals(List.of("080-0555", activity.getString(R.string.private_num)), names(list));
        // a private number has no call button
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.call_icon).getVisibility());
        // INVISIBLE rather than GONE, so the hidden number's row keeps the same layout as the
        // other rows.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.call_icon).getVisibility());
    }
}
