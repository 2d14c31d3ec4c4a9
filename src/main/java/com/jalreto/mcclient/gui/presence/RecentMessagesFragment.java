package com.jalreto.mcclient.gui.presence;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.im.ChatController;
import com.jalreto.mcclient.im.ChatListener;
import com.jalreto.mcclient.service.CursorLoaderBase;

/**
 * The chat tab: one row per conversation from RecentMessagesStore, newest first. A row opens its
 * conversation; the header row opens ConversationActivity with the contact picker for a new one.
 */
public final class RecentMessagesFragment
    extends ListFragment
    implements LoaderManager.LoaderCallbacks,
               View.OnClickListener,
               ChatListener
{
    private static final int LOADER_ID = 0;

    private CursorLoaderBase loader;
    private RecentMessagesAdapter adapter;

    /**
     * Reloads the conversations on the UI thread; chat callbacks may come from other threads.
     */
    private void reload()
    {
        getActivity().runOnUiThread(new Runnable() {
            public void run()
            {
                if (loader != null) {
                    loader.onContentChanged();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.recent_messages, container, false);
        rootView.findViewById(R.id.recent_messages_list_header).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        adapter = new RecentMessagesAdapter(getActivity());
        setListAdapter(adapter);
        getLoaderManager().initLoader(LOADER_ID, null, this);
        ChatController.addListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Messages sent or read in a conversation while this tab was hidden show up on return.
        if (loader != null) {
            loader.onContentChanged();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ChatController.removeListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.recent_messages_list_header) {
            // Without ARGUMENT_USER_ID the conversation screen asks for the contact.
            startActivity(new Intent(getActivity(), ConversationActivity.class));
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        Intent intent = new Intent(getActivity(), ConversationActivity.class);
        intent.putExtra(ConversationFragment.ARGUMENT_USER_ID, adapter.getUserId(position));
        startActivity(intent);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args)
    {
        // Kept so new messages can force a reload.
        loader = new RecentMessagesLoader(getActivity());
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        adapter.swapCursor((android.database.Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
        adapter.swapCursor(null);
    }

    @Override
    public void onUnreadCountChanged(int newCount)
    {
        // Ignored
    }

    @Override
    public void onContactChanged(Contact c)
    {
        // A presence change redraws the rows with the new icons.
        getActivity().runOnUiThread(new Runnable() {
            public void run()
            {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRemotePartyMessage(String sender)
    {
        reload();
    }
}
