package com.jalreto.mcclient.gui.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalreto.mcclient.contacts.ContactsHandler;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.DeviceProviders;
import com.jalreto.testsupport.Peers;
import com.ralvinix.amcplus.gui.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The chat tab: a conversation that comes in is listed with the contact and the text; a tap opens
 * it; the header starts a new conversation, whose contact is picked first.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentMessagesFragmentTest {

    private Process server;

    /**
     * The scripted peer that sends the incoming IM; it is started partway through the test, after
     * the chat tab is open.
     */
    private Process sender;

    private ServiceController<SipService> service;

    private ActivityController<MCClient> client;

    @After
    public void tearDown() throws Exception {
        if (client != null) {
            client.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        Peers.stop(sender);
        Peers.stop(server);
    }

    @Test
    public void incomingConversationIsListedAndOpensAndHeaderStartsANewOne() throws Exception {
        server = Peers.startSipServer();
        // The contact providers are installed first so that the contact and its IM address can be
        // stored into them.
        DeviceProviders.install();
        long bob = DeviceProviders.addContact("Bob Stone", "0301234");
        DeviceProviders.addIm(bob, "1002@127.0.0.1");
        AppHost.useSipAccount("1001", "secret1001");
        // IM is switched on and pointed at the test host before the service starts. commit writes
        // synchronously, so the values are in place when the service reads them.
        AppHost.app().getSharedPreferences("IMSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("settings_im", true).putString("im_host", Peers.HOST).commit();
        service = AppHost.startService();
        SipService sip = service.get();
        ((ISipService) sip.onBind(null)).start();
        assertTrue("registered", AppHost.waitFor(sip::isRegistered, 15000));
        // The test waits for the contacts handler as well as for registration, before any message
        // is sent.
        assertTrue("contacts loaded", AppHost.waitFor(ContactsHandler::isRunning, 10000));

        // This extra selects the presence tab at launch, which the tab-tag assert below confirms.
        Intent chat = new Intent(AppHost.app(), MCClient.class).putExtra(MCClient.extraTabNameKey, MCClient.tabPresence);
        client = Robolectric.buildActivity(MCClient.class, chat).setup();
        TabHost tabs = client.get().findViewById(android.R.id.tabhost);
        assertEquals(MCClient.tabPresence, tabs.getCurrentTabTag());
        // The fragment is looked up by the tag FragmentPagerAdapter gives its pages:
        // android:switcher:, the pager id, a colon, and the page index. For pager id P and index 2
        // the tag reads android:switcher:P:2.
        RecentMessagesFragment tab = (RecentMessagesFragment) client.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tabs.getCurrentTab());
        assertNotNull("no chat tab", tab);
        ListView list = tab.getListView();

        // Bob writes
        sender = Peers.startCaller("im_message.xml", "1001");
        // Process.waitFor returns false if the peer is still running after 15 seconds, which fails
        // the assert.
        assertTrue(sender.waitFor(15, TimeUnit.SECONDS));
        assertEquals("the client answered 200", 0, sender.exitValue());
        ListView chats = list;
        // Exactly one row is expected, for the new conversation; polling covers the list's
        // asynchronous refresh.
        assertTrue(AppHost.waitFor(() -> chats.getChildCount() == 1, 5000));
        assertEquals("Bob Stone", ((TextView) list.getChildAt(0).findViewById(R.id.recent_messages_list_item_name)).getText().toString());
        // The message text is trimmed before comparing, so surrounding whitespace in the row does
        // not matter.
        assertEquals("Hello from 1002", ((TextView) list.getChildAt(0).findViewById(R.id.recent_messages_list_item_text)).getText().toString().trim());

        // The click passes the row view, position 0 and the adapter's id for that row, as a real
        // tap would.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        Intent open = shadowOf(AppHost.app()).getNextStartedActivity();
        // Other activities may have been started earlier, so the started-intent queue is drained
        // until the ConversationActivity intent turns up.
        while (open != null && !ConversationActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(AppHost.app()).getNextStartedActivity();
        }
        assertEquals("1002@127.0.0.1", open.getStringExtra(ConversationFragment.ARGUMENT_USER_ID));

        // the header starts a new conversation: the contact is picked first
        client.get().findViewById(R.id.recent_messages_list_header).performClick();
        // The header's intent is taken as the next one in the queue, right after the one found
        // above.
        Intent fresh = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), fresh.getComponent().getClassName());
        // With no user id, the new conversation opens with its contact picker instead of a peer.
        assertFalse(fresh.hasExtra(ConversationFragment.ARGUMENT_USER_ID));
        // This second activity is built from the header's intent, and the finally block always
        // tears it down, apart from the main client.
        ActivityController<ConversationActivity> conversation = Robolectric.buildActivity(ConversationActivity.class, fresh).setup();
        try {
            AutoCompleteTextView picker = conversation.get().findViewById(R.id.conversationContactPicker);
            picker.setText("Bo");
            // Typing Bo should narrow the suggestions to exactly one, Bob Stone. The adapter
            // filters asynchronously, so its count is polled.
            assertTrue("no suggestion", AppHost.waitFor(() -> picker.getAdapter().getCount() == 1, 3000));
            // the user taps the suggestion (Robolectric shows no drop-down window: its list is
            // played by a ListView over the picker's adapter)
            ListView suggestions = new ListView(conversation.get());
            suggestions.setAdapter(picker.getAdapter());
            // The picker's listener is called directly with position 0, the only suggestion.
            picker.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
            TextView name = conversation.get().findViewById(R.id.conversationUserName);
            // After a pick, the name label becomes visible with the contact's display name and the
            // picker is gone.
            assertEquals(View.VISIBLE, name.getVisibility());
            assertEquals("Bob Stone", name.getText().toString());
            assertEquals(View.GONE, picker.getVisibility());
        } finally {
            conversation.pause().stop().destroy();
        }
    }
}
