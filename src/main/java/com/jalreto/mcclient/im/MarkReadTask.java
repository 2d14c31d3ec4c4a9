/*
 * Background job behind ChatController.markMessagesRead. Under the shared ChatController lock it
 * marks every stored message of one user read. Only if at least one row was updated does it
 * refresh the unread notification and give each listener the new total, so a user with no stored
 * rows causes no notification or listener traffic.
 */
package com.jalreto.mcclient.im;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.notification.Notifier;

import java.util.Iterator;

final class MarkReadTask
    implements Runnable
{

    final ChatController owner;
    final String userId;
    final boolean markRead;

    MarkReadTask(ChatController controller, String userId)
    {
        owner = controller;
        this.userId = userId;
        // Always true for this constructor, so the task only ever marks messages read.
        markRead = true;
    }

    public final void run()
    {
        synchronized (ChatController.lock)
        {
            RecentMessagesStore recentMessagesStore = RecentMessagesStore.getInstance(SipService.getInstance());
            if (recentMessagesStore.setReadByUser(userId, markRead))
            {
                int unreadMessages = recentMessagesStore.getUnreadCount();
                Notifier notifier = new Notifier(SipService.getInstance());
                notifier.showUnreadMessages(unreadMessages);
                for (Iterator iterator = ChatController.listeners.iterator(); iterator.hasNext();)
                {
                    ChatListener chatListener = (ChatListener)iterator.next();
                    chatListener.onUnreadCountChanged(unreadMessages);
                }

            }
        }
    }
}
