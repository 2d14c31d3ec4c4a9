package com.jalreto.mcclient.gui.presence;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class ConversationEditorActionListener implements TextView.OnEditorActionListener
{
    final ConversationFragment fragment;

    ConversationEditorActionListener(ConversationFragment f)
    {
        fragment=f;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // The keyboard's send action works like the send button, and only while the button is
        // enabled, that is with text typed and a contact chosen.
        if(actionId == EditorInfo.IME_ACTION_SEND && fragment.sendButton.isEnabled()) {
            fragment.sendMessage();
            return true;
        }
        return false;
    }
}
