package com.jalreto.mcclient.gui.presence;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.contacts.ContactsHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One row per conversation: the contact's picture, presence and name, and the time and text of
 * the latest message.
 */
final class RecentMessagesAdapter
    extends ResourceCursorAdapter
{
    /**
     * Same formats as ConversationAdapter: today's messages show the time only.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("kk:mm");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM d, kk:mm");
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

    RecentMessagesAdapter(Context context)
    {
        // Starts with no cursor until the loader swaps one in.
        super(context, R.layout.recent_messages_list_item, null, 0);
    }

    /**
     * @return the user id (IM id) of the conversation at the position
     */
    final String getUserId(int position)
    {
        Cursor cursor = (Cursor) getItem(position);
        return cursor.getString(cursor.getColumnIndex("user_id"));
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor)
    {
        // A user id that is not a known contact gives a temporary contact named by the id.
        Contact contact = ContactsHandler.findContact(cursor.getString(cursor.getColumnIndex("user_id")));

        ImageView imageView = (ImageView) view.findViewById(R.id.recent_messages_list_item_img);
        imageView.setImageDrawable(contact.getIcon());
        imageView = (ImageView) view.findViewById(R.id.recent_messages_list_item_presence);
        imageView.setImageResource(contact.getPresenceIcon());

        TextView textView = (TextView) view.findViewById(R.id.recent_messages_list_item_name);
        textView.setText(contact.getDisplayName());

        int timeIndex = cursor.getColumnIndex("time");
        Date itemTime = new Date(Long.parseLong(cursor.getString(timeIndex)));
        String itemTimeFormatted;
        if(dayFormat.format(itemTime).equals(dayFormat.format(new Date()))) {
            itemTimeFormatted = timeFormat.format(itemTime);
        } else {
            itemTimeFormatted = dateTimeFormat.format(itemTime);
        }
        textView = (TextView) view.findViewById(R.id.recent_messages_list_item_time);
        textView.setText(itemTimeFormatted);

        textView = (TextView) view.findViewById(R.id.recent_messages_list_item_text);
        textView.setText(cursor.getString(cursor.getColumnIndex("content")));
    }
}
