/*
 * Drives the conversation screen under Robolectric, with a local SIP server started by the test
 * helpers for the first test. The first test registers account 1001, opens a conversation with
 * peer 1002, and sends text. It then checks that the input is cleared, that RecentMessagesStore
 * holds the message as outgoing, and that the list shows it. The second test sends without
 * registering and expects the text kept, a not-registered toast and no stored row. tearDown closes
 * the screen before destroying the service, then stops the server.
 */
package com.jalreto.mcclient.gui.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreto.mcclient.im.RecentMessagesStore;
import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.Peers;
import com.ralvinix.amcplus.gui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A conversation: the typed message is sent, stored and shown in the conversation's list. */
@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {

    /**
     * The first test reads its stored rows back by this user id, and the message store is shared
     * across the process, so the second test uses a different peer.
     */
    private static final String PEER = "1002@127.0.0.1";

    /**
     * Only the first test starts a server; in the second test this field stays null.
     */
    private Process server;

    /**
     * Each test sets this field and screen only for what it starts, which is why tearDown checks
     * both for null.
     */
    private ServiceController<SipService> service;

    private ActivityController<ConversationActivity> screen;

    @After
    public void tearDown() throws Exception {
        // The activity is paused, stopped and destroyed before the service it depends on is
        // destroyed.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        Peers.stop(server);
    }

    /**
     * Looks only at the list's current child views, not at its adapter, so it turns true only once
     * the row has been laid out. Rows without a conversationSenderText view are skipped, which is
     * why the caller polls this with waitFor.
     */
    private static boolean listShows(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.conversationSenderText);
            if (content != null && text.equals(content.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sentMessageIsStoredAndListed() throws Exception {
        server = Peers.startSipServer();
        AppHost.useSipAccount("1001", "secret1001");
        service = AppHost.startService();
        SipService sip = service.get();
        ((ISipService) sip.onBind(null)).start();
        // Registration completes asynchronously after start, so isRegistered is polled for up to
        // 15 seconds before the conversation is opened.
        assertTrue("registered", AppHost.waitFor(sip::isRegistered, 15000));

        // The peer goes in as the fragment's user-id argument, so the screen opens on this
        // conversation rather than on the contact picker.
        Intent open = new Intent(AppHost.app(), ConversationActivity.class)
                .putExtra(ConversationFragment.ARGUMENT_USER_ID, PEER);
        screen = Robolectric.buildActivity(ConversationActivity.class, open).setup();
        ConversationActivity activity = screen.get();
        EditText input = activity.findViewById(R.id.conversationInput);
        input.setText("Lunch at noon?");
        // The send button is expected to be enabled once the input holds text.
        assertTrue(activity.findViewById(R.id.conversationSendBtn).isEnabled());
        activity.findViewById(R.id.conversationSendBtn).performClick();
        // A successful send clears the input within the click itself, before any looper work runs.
        assertEquals("", input.getText().toString());

        // moveToLast takes the newest row stored for the peer, and COLUMN_INCOMING 0 marks it as
        // sent from this side. try-with-resources closes the cursor.
        try (Cursor stored = RecentMessagesStore.getInstance(activity).getMessagesForUser(PEER)) {
            assertTrue(stored.moveToLast());
            assertEquals("Lunch at noon?", stored.getString(stored.getColumnIndex(RecentMessagesStore.COLUMN_CONTENT)));
            assertEquals(0, stored.getInt(stored.getColumnIndex(RecentMessagesStore.COLUMN_INCOMING)));
        }
        ListView list = activity.findViewById(android.R.id.list);
        // The list refreshes asynchronously, so it is polled for up to five seconds.
        assertTrue(AppHost.waitFor(() -> listShows(list, "Lunch at noon?"), 5000));
    }

    @Test
    public void notRegisteredSendKeepsTheTextAndStoresNothing() throws Exception {
        // another peer: the message store is one per process, shared with the other test
        String peer = "1003@127.0.0.1";
        // The service is created but its binder's start is never called, so it is not registered
        // when the send is clicked.
        service = AppHost.startService();
        Intent open = new Intent(AppHost.app(), ConversationActivity.class)
                .putExtra(ConversationFragment.ARGUMENT_USER_ID, peer);
        screen = Robolectric.buildActivity(ConversationActivity.class, open).setup();
        ConversationActivity activity = screen.get();
        EditText input = activity.findViewById(R.id.conversationInput);
        input.setText("Lunch at noon?");
        activity.findViewById(R.id.conversationSendBtn).performClick();
        // Runs the pending main-looper tasks so the failure toast has been posted before it is
        // read.
        ShadowLooper.idleMainLooper();

        // On a failed send the input keeps the typed text.
        assertEquals("Lunch at noon?", input.getText().toString());
        assertEquals(activity.getString(R.string.im_msg_send_failure_not_registered), ShadowToast.getTextOfLatestToast());
        try (Cursor stored = RecentMessagesStore.getInstance(activity).getMessagesForUser(peer)) {
            // Zero rows for this peer show that the failed send stored nothing.
            assertEquals(0, stored.getCount());
        }
    }
}
