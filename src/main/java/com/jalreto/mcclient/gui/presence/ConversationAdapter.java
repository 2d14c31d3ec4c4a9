/*
 * Binds rows of a message cursor to conversation list items: sender name, timestamp, message text
 * and a background that marks incoming messages. Columns are looked up by name ("_id", "incoming",
 * "time", "content"), so the cursor from the fragment's loader must expose them. The fragment
 * supplies both display names through its fields.
 */
package com.jalreto.mcclient.gui.presence;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvinix.amcplus.gui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ConversationAdapter
    extends SimpleCursorAdapter
{
    final ConversationFragment fragment;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("kk:mm");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM d, kk:mm");
    /**
     * Used only to compare calendar days; in the other two formats "kk" gives hours 1-24.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

    private Context context;
    private int layoutId;
    private LayoutInflater inflater;

    public ConversationAdapter(ConversationFragment f, Context context, String[] from, int[] to)
    {
        // The cursor starts null and arrives later through swapCursor; flag 2 asks the adapter to
        // register a content observer on it.
        super(context, R.layout.conversation_list_item, null, from, to, 2);
        fragment = f;
        this.context = context;
        this.layoutId = R.layout.conversation_list_item;
        inflater = LayoutInflater.from(context);
    }

    private void bindMessageView(View view, Cursor cursor)
    {
        // the row id is kept as tag for the context menu
        view.setTag(Long.valueOf(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID))));
        int incomingEvent = cursor.getColumnIndex("incoming");
        // Zero means the local user sent the message, so myDisplayName is shown; any other value
        // shows the contact's name.
        int incoming  = cursor.getInt(incomingEvent);

        TextView textView = (TextView) view.findViewById(R.id.conversationSenderName);
        textView.setText(incoming == 0
                ? fragment.myDisplayName
                : fragment.contact.getDisplayName()
        );

        int timeIndex = cursor.getColumnIndex("time");
        // The time column holds epoch milliseconds stored as text, so a non-numeric value throws
        // here.
        Date itemTime = new Date(Long.parseLong(cursor.getString(timeIndex)));

        String itemTimeFormatted;
        Date currentTime = new Date();
        // A message from today shows only the time, such as 14:05; an older one also gets the
        // month and day in front.
        if(dayFormat.format(itemTime).equals(dayFormat.format(currentTime))) {
            itemTimeFormatted = timeFormat.format(itemTime);
        } else {
            itemTimeFormatted = dateTimeFormat.format(itemTime);
        }

        textView = (TextView) view.findViewById(R.id.conversationSenderTime);
        textView.setText(itemTimeFormatted);

        // The background is cleared for other rows because list views reuse row views, and a
        // recycled incoming row would keep its tint.
        if(incoming == 1) {
            view.setBackgroundResource(R.color.translucent_white);
        } else {
            view.setBackgroundDrawable(null);
        }

        int contentIndex = cursor.getColumnIndex("content");
        textView = (TextView) view.findViewById(R.id.conversationSenderText);
        textView.setText(cursor.getString(contentIndex));
    }


    @Override
    public final void bindView(View view, Context context, Cursor cursor)
    {
        bindMessageView(view,cursor);
    }
	
	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        Cursor c = getCursor();
        View v = inflater.inflate(layoutId, parent, false);

        bindMessageView(v, c);

        return v;
	}
	
}
