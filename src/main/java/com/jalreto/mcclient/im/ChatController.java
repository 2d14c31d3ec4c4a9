/*
 * Records, announces and sends instant messages, and publishes the user's presence. Outgoing text
 * goes out through the SIP stack helper and is then saved as read. Incoming messages arrive
 * through onInstantMessageReceived and are saved as unread. A notification is raised unless the
 * sender is the conversation marked active. The static listener list is shared with MarkReadTask,
 * and both take the static lock around reading the unread count and telling listeners. This keeps
 * the count they report from being interleaved with another update.
 */
package com.jalreto.mcclient.im;

import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.contacts.ContactsHandler;
import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.notification.Notifier;
import com.jalreto.mcclient.sip.CallUtils;
import com.jalreto.mcclient.sip.MessageRequest;
import com.jalreto.mcclient.sip.RegistrationStateMachine;
import com.jalreto.mcclient.sip.SipStackHelper;
import com.jalreto.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ChatController {

    private static final String TAG = "FmcChatController";
    /**
     * Remote party whose conversation is open. Incoming messages from it, compared
     * case-insensitively, get no notification. The empty start value matches no sender.
     */
    private static String activeRemoteId = "";
    /**
     * A copy-on-write list, so the loops here walk a snapshot and listeners may add or remove
     * themselves during a callback without a ConcurrentModificationException.
     */
    static List listeners = new CopyOnWriteArrayList();
    /**
     * Shared with MarkReadTask so unread-count reads and listener updates from the message path
     * and the mark-read thread run one at a time.
     */
    static Object lock = new Object();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Starts at 5, which setPresenceState maps to closed/Offline.
     */
    private int presenceState = 5;
    private final String localId = ContactsHandler.getUserName();

    public ChatController()
    {
        // On creation the unread notification is brought in line with the store: shown with the
        // count when above zero, otherwise cancelled.
        RecentMessagesStore recentMessagesStore = RecentMessagesStore.getInstance(SipService.getContext());
        int unreadMessages = recentMessagesStore.getUnreadCount();
        Notifier notifier = new Notifier(SipService.getInstance());
        if (unreadMessages > 0)
            notifier.showUnreadMessages(unreadMessages);
        else
            notifier.cancelNotification(14);
    }

    public static void removeListener(ChatListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Sends first, then stores the text as an outgoing, already-read message stamped with the
     * current time, then tells each listener about the party. If sending throws a
     * RuntimeException, nothing is stored or announced and the error is only logged.
     */
    public static void sendInstantMessage(String body, String remoteParty)
    {
        try
        {
            MessageRequest request = new MessageRequest();
            com.jalreto.mcclient.sip.SipStackHelper sipHelper = SipService.getInstance().sipStackHelper;
            com.jalreto.mcclient.sip.RegistrationStateMachine registrationStateMachine = SipService.getInstance().registrationStateMachine;
            sipHelper.sendMessage(registrationStateMachine, request, remoteParty, body);
            RecentMessagesStore.getInstance(SipService.getInstance()).saveMessage(remoteParty, body, System.currentTimeMillis(), false);
            for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
                ChatListener listener = (ChatListener)iterator.next();
                listener.onRemotePartyMessage(remoteParty);
            }
        } catch (RuntimeException e) {
            StringUtils.logException("FmcChatController", "Error sending IM: ", e);
        }
    }

    public static void addListener(ChatListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Set by the conversation view. Pass a value no sender matches to get notifications for every
     * party again.
     */
    public static void setActiveRemoteId(String remoteId)
    {
        activeRemoteId = remoteId;
    }

    private int getPresenceState()
    {
        return presenceState;
    }

    private static void doNothing()
    {
    }

    private static void notifyIfNotInCall()
    {
        if (CallUtils.isCallActiveOrIncoming())
            FileLogger.logInfo("FmcChatController", "VoIP call in progress => don't play notification for new IM message");
    }

    /**
     * Publishes a presence status over SIP and, only if the publish call returns without a
     * RuntimeException, stores the new state in memory and in settings. On failure the previous
     * state is kept.
     */
    public final void setPresenceState(int newState)
    {
        try
        {
            MessageRequest request = new MessageRequest();
            String presence = "";
            String show = "";
            String statusMessage = "";
            // Example: 3 publishes presence "open", show "dnd", text "Do not disturb". Any value
            // outside 1 to 4 publishes the same closed/Offline status as 5, yet the raw value is
            // still stored.
            switch (newState)
            {
            case 1:
                presence = "open";
                show = "unknown";
                statusMessage = "Online";
                break;

            case 2:
                presence = "open";
                show = "away";
                statusMessage = "Sorry, I am currently away";
                break;

            case 3:
                presence = "open";
                show = "dnd";
                statusMessage = "Do not disturb";
                break;

            case 4:
                presence = "open";
                show = "xa";
                statusMessage = "Sorry, I am not available";
                break;

            case 5:
            default:
                presence = "closed";
                show = "unknown";
                statusMessage = "Offline";
                break;
            }
            SipStackHelper sipHelper = SipService.getInstance().sipStackHelper;
            RegistrationStateMachine registrationStateMachine = SipService.getInstance().registrationStateMachine;
            sipHelper.publishStatus(registrationStateMachine, request, presence, show, statusMessage);
            presenceState = newState;
            // Saved as a decimal string under the IMSettings group, key last_im_status.
            SettingsConfig.putString(SipService.getContext(), "IMSettings", "last_im_status", String.valueOf(newState));
        } catch (RuntimeException e) {
            StringUtils.logException("FmcChatController", "Error setting presence state: ", e);
        }
    }

    /**
     * Runs on a new thread per call and returns at once. Listeners hear of the new unread count
     * from that thread, not the caller's.
     */
    public final void markMessagesRead(String userId)
    {
        (new Thread(new MarkReadTask(this, userId))).start();
    }

    /**
     * A null message is ignored. The stored timestamp is the local receive time, not anything
     * carried in the message.
     */
    public static void notifyIncomingMessage(InstantMessage instantMessage)
    {
        FileLogger.logInfo("FmcChatController", "FmcChatController.notifyIncomingMessage() invoked");
        if (instantMessage != null)
        {
            FileLogger.logDebug("FmcChatController", (new StringBuilder("remoteParty=")).append(instantMessage.getRemoteParty()).append(", remoteId = ").append(activeRemoteId).toString());
            String remoteParty = instantMessage.getRemoteParty();
            RecentMessagesStore recentMessagesStore = RecentMessagesStore.getInstance(SipService.getInstance());
            recentMessagesStore.saveMessage(remoteParty, instantMessage.getContent(), System.currentTimeMillis(), true);
            synchronized (lock)
            {
                // Read after the insert and inside the lock, so the count includes this message
                // and is not mixed with a concurrent MarkReadTask update.
                int numUnread = recentMessagesStore.getUnreadCount();
                if (!remoteParty.equalsIgnoreCase(activeRemoteId))
                {
                    Notifier notifier = new Notifier(SipService.getInstance());
                    // The second argument is false while a VoIP call is active or incoming.
                    notifier.showUnreadMessagesNotification(numUnread, !CallUtils.isCallActiveOrIncoming());
                }
                // Each listener gets the party first, then the new unread total.
                for (Iterator iterator = listeners.iterator(); iterator.hasNext();)
                {
                    ChatListener listener = (ChatListener)iterator.next();
                    listener.onRemotePartyMessage(remoteParty);
                    listener.onUnreadCountChanged(numUnread);
                    FileLogger.logDebug("FmcChatController", (new StringBuilder("notifyListeners - new unread messages=")).append(numUnread).append(", listener=").append(listener).toString());
                }

            }
            if (CallUtils.isCallActiveOrIncoming())
                FileLogger.logInfo("FmcChatController", "VoIP call in progress => don't play notification for new IM message");
        }
    }

    /**
     * Forwards the contact to every registered listener, on the caller's thread.
     */
    public static void notifyContactUpdated(Contact contact)
    {
        for (Iterator iterator = listeners.iterator(); iterator.hasNext(); )
        {
            ChatListener listener = (ChatListener)iterator.next();
            listener.onContactChanged(contact);
        }

    }

    public static void onInstantMessageReceived(Object content)
    {
    	if (5285738339349636328L == 5285738339349636328L)
        {
    		 {
    	            try {
    	                FileLogger.logInfo("FmcChatController", "FmcChatController: received global event: INSTANT_MESSAGE_RECEIVED_GUID");
    	                // A content object that is not an InstantMessage throws ClassCastException
    	                // here. That exception, and any from notifyIncomingMessage, is logged, not
    	                // propagated.
    	                InstantMessage instantMessage = (InstantMessage)content;
    	                notifyIncomingMessage(instantMessage);
    	            } catch (Exception e) {
    	                StringUtils.logException("FmcChatController", "FmcChatController: Exception while handling event: ", e);
    	            }
    	        }
        }
    }

    protected final void finalize()
    {
        try
        {
            FileLogger.logDebug("FmcChatController", "FmcChatController destroyed");
        } catch (RuntimeException e) {
            StringUtils.logException("FmcChatController", "Exception in FmcChatController.finalize(), Exception: ", e);
            throw e;
        }
    }

}
