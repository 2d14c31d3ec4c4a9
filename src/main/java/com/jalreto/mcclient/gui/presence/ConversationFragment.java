/*
 * Chat screen for one contact. When arguments carry ARGUMENT_USER_ID, onCreateView looks the
 * contact up and onActivityCreated starts the conversation. Otherwise an autocomplete picker lists
 * contacts, and onItemClick starts it. Starting marks the contact's messages read, starts
 * ConversationLoader to feed ConversationAdapter, and registers this fragment as a ChatListener so
 * new messages trigger reloads. While resumed, the fragment tells ChatController which remote id
 * is active. The package-private fields are read by the adapter, loader, text watcher and image
 * updater.
 */
package com.jalreto.mcclient.gui.presence;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.contacts.ContactsHandler;
import com.jalreto.mcclient.im.ChatController;
import com.jalreto.mcclient.im.ChatListener;
import com.jalreto.mcclient.service.CursorLoaderBase;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.StringUtils;

import java.util.ArrayList;

public final class ConversationFragment
    extends ListFragment
    implements LoaderManager.LoaderCallbacks,
               View.OnClickListener,
               View.OnCreateContextMenuListener,
               AdapterView.OnItemClickListener,
               ChatListener
{

    public static final String ARGUMENT_USER_ID="argument_user_id";
	private static final String TAG = "ConversationFragment";
    /**
     * Id of the single context menu item this fragment adds.
     */
    private static final int COPY_MENU_ID = 10;
    private static final int LOADER_ID = 0;
    /**
     * Bundle key under which unsent input survives recreation.
     */
    private static final String KEY_CONVERSATION_INPUT = "conversation_input";

    private CursorLoaderBase loader;
	private ConversationAdapter adapter;

    private View rootView;
    private ImageView userImage;
    ImageView presenceImage;
    private AutoCompleteTextView contactPicker;
    private ArrayList contactList;
    Contact contact;
    private EditText inputField;
    Button sendButton;

    /**
     * Set once a contact is known; it gates conversation start, the resume work and listener
     * removal in onDestroy.
     */
    private boolean hasContact = false;
    /**
     * While true, incoming messages still reload the list but stay unread until onResume marks
     * them.
     */
    private boolean paused = false;

    private String myUserId;
    String myDisplayName;
    /**
     * Holds the tag of the long-pressed row, which the adapter sets to the message's _id.
     */
    private long contactId;

    private void setCursor(Cursor cursor)
    {
        adapter.swapCursor(cursor);
    }

    /**
     * contact must already be set, since both markMessagesRead and the loader read its IM id.
     */
    private void initConversation()
    {
        SipService.getInstance().chatController.markMessagesRead(contact.getImId());
        getLoaderManager().initLoader(LOADER_ID, null, this);
        adapter = new ConversationAdapter(
                this,
                getActivity().getApplicationContext(),
                new String[]{},
                new int[]{});
        setListAdapter(adapter);
        getListView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
        getListView().setCacheColorHint(getResources().getColor(android.R.color.transparent));
        // Anchors the list at its bottom, so the newest messages stay in view.
        getListView().setStackFromBottom(true);
        registerForContextMenu(getListView());
        // Only registered here, so onDestroy removes the listener only when hasContact is true.
        ChatController.addListener(this);
    }

    private void showContactHeader()
    {
        contactPicker.setVisibility(View.GONE);
        TextView textView;
        textView = (TextView) rootView.findViewById(R.id.conversationUserName);
        textView.setText(contact.getDisplayName());
        textView.setVisibility(View.VISIBLE);
        userImage.setImageDrawable(contact.getIcon());
        presenceImage.setImageResource(contact.getPresenceIcon());
        presenceImage.setVisibility(View.VISIBLE);
        // Covers text typed before a contact was picked, which the text watcher left disabled
        // because contact was still null.
        if(StringUtils.isNotEmpty(inputField.getText().toString())) {
            sendButton.setEnabled(true);
        }
    }

    public void sendMessage()
    {
        // When the service is not registered, only a toast is shown and the typed text is kept.
        if(SipService.getInstance().isRegistered()) {
            ChatController.sendInstantMessage(inputField.getText().toString(),contact.getImId());
            // Clearing the field fires the text watcher, which disables the send button again.
            inputField.setText("");
        }
        else 
        {
            StringUtils.showToast(getResources().getString(R.string.im_msg_send_failure_not_registered));
        }
    }

    @Override
    public void onUnreadCountChanged(int newCount)
    {
        // Ignored
    }

	@Override
	public void onContactChanged(Contact c)
	{
		// The update is posted to the UI thread, and ContactImageUpdater skips contacts other than
		// the one shown.
		getActivity().runOnUiThread(new ContactImageUpdater(this, c));
	}

    @Override
    public void onRemotePartyMessage(String sender)
    {
        // Messages from other senders are ignored; onContentChanged makes the loader query again.
        if(contact != null && contact.getImId().equals(sender)) {
            loader.onContentChanged();
            // A paused screen leaves the message unread; onResume marks it once the user returns.
            if(!paused) {
                SipService.getInstance().chatController.markMessagesRead(contact.getImId());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        if (hasContact) {
            initConversation();
        }

        // Sending starts disabled until the text watcher sees input with a contact set.
        sendButton.setEnabled(false);
        contactPicker.requestFocus();

        // restore any input which the user was in the middle of typing.
        if(savedInstanceState != null) {
            // Restores the text saved in onSaveInstanceState under KEY_CONVERSATION_INPUT.
            String conversationInput = savedInstanceState.getString(KEY_CONVERSATION_INPUT);
            if(conversationInput != null) {
                inputField.setText(conversationInput);
            }
        }
    }

    @Override
    public void onClick(View v)
	{
		if (v.getId() == R.id.conversationSendBtn)
        {
			sendMessage();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
    {
        boolean ret;

        if (item.getItemId() == COPY_MENU_ID) {
            Cursor cursor = adapter.getCursor();
            // Moves the shared cursor to the long-pressed row so that row's content column is
            // copied.
            cursor.moveToPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
            ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(cursor.getString(cursor.getColumnIndex("content")));
            ret = true;
        } else {
            ret = super.onContextItemSelected(item);
        }
        return ret;
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
		super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        View targetView = info.targetView;
	    // This is the _id tag set in the adapter's bindMessageView.
	    contactId = (Long)targetView.getTag();

        if (contactId > 0) {
            menu.add(0, COPY_MENU_ID, 0, android.R.string.copy);
        }
	}
		
	@Override
	public Loader onCreateLoader(int id, Bundle args)
    {
        // The loader is kept so onRemotePartyMessage can trigger a reload.
        loader = new ConversationLoader(this, getActivity());
	    return loader;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.conversation, container, false);
        userImage = (ImageView) rootView.findViewById(R.id.conversationUserImg);
        presenceImage = (ImageView) rootView.findViewById(R.id.conversationUserPresence);
        contactPicker = (AutoCompleteTextView) rootView.findViewById(R.id.conversationContactPicker);
        sendButton = (Button) rootView.findViewById(R.id.conversationSendBtn);
        sendButton.setOnClickListener(this);
        inputField = (EditText) rootView.findViewById(R.id.conversationInput);
        inputField.addTextChangedListener(new ConversationTextWatcher(this));
        inputField.setOnEditorActionListener(new ConversationEditorActionListener(this));

        Bundle args = getArguments();

        // With arguments the contact comes from the user id and the picker is hidden; without them
        // a picker is shown instead.
        if (args != null) {
            contact = ContactsHandler.findContact(args.getString(ARGUMENT_USER_ID));
            showContactHeader();
            ChatController.setActiveRemoteId(contact.getImId());
            hasContact = true;
        } else {
            contactList = ContactsHandler.getContacts();
            ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, contactList);
            // Limits the dropdown to 2/5 of the screen height; a 1920-pixel display gives 768.
            contactPicker.setDropDownHeight(getActivity().getWindowManager().getDefaultDisplay().getHeight()*2/5);
            // Suggestions appear only after two typed characters.
            contactPicker.setThreshold(2);
            contactPicker.setOnItemClickListener(this);
            contactPicker.setAdapter(adapter);

            hasContact = false;
        }

        myUserId = ContactsHandler.getUserName();
        // The adapter shows myDisplayName on rows whose incoming value is zero.
        myDisplayName = ContactsHandler.getImOwner();

        return rootView;
	}

	@Override
	public void onDestroy()
    {
        super.onDestroy();

        // Matches the registration in initConversation, which runs only once hasContact is set.
        if (hasContact) {
            ChatController.removeListener(this);
        }
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
        // The picker's adapter holds the contacts list, so the clicked item is a Contact.
        contact = (Contact)parent.getItemAtPosition(position);
        ChatController.setActiveRemoteId(contact.getImId());

        showContactHeader();

        // The list is only needed while the picker is shown, and it is hidden now.
        contactList = null; // allow the GC to take this out
        
        // Must follow the assignment of contact, which initConversation and the loader depend on.
        initConversation();
        
        hasContact = true;
        inputField.requestFocus();
        FileLogger.logDebug(TAG, "Selected Contact: " + contact.getDisplayName() + ", " + contact.getImId());
    }

	@Override
	public void onLoadFinished(Loader loader, Object data)
    {
        Cursor cursor = (Cursor)data;
	    // Replaces the adapter's cursor with the freshly loaded messages.
	    adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader loader)
    {
        // Drops the adapter's reference to a cursor that is being released.
        adapter.swapCursor(null);
	}

    @Override
    public void onPause()
    {
        // An empty remote id tells ChatController that no conversation is in the foreground.
        ChatController.setActiveRemoteId("");
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume()
    {
        paused = false;
        if(hasContact) {
            // Marks messages read again, since any that arrived while paused were left unread.
            ChatController.setActiveRemoteId(contact.getImId());
            SipService.getInstance().chatController.markMessagesRead(contact.getImId());
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Keeps a half-typed message across rotation or process recreation.
        outState.putString(KEY_CONVERSATION_INPUT, inputField.getText().toString());
    }
}
