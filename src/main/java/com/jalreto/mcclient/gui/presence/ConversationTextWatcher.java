package com.jalreto.mcclient.gui.presence;

import android.text.Editable;
import android.text.TextWatcher;

import com.jalreto.util.StringUtils;

final class ConversationTextWatcher implements TextWatcher
{
    final ConversationFragment fragment;

    ConversationTextWatcher(ConversationFragment f)
    {
        fragment=f;
    }

    @Override
    public final void afterTextChanged(Editable s)
    {
        // Send is enabled only with non-empty text and a chosen contact. Typing before a contact
        // is picked leaves it disabled.
        if(!StringUtils.isEmpty(s.toString()) && fragment.contact != null) {
            fragment.sendButton.setEnabled(true);
        } else {
            fragment.sendButton.setEnabled(false);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // This is not used, but implementation of this interface is mandatory
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // This is not used, but implementation of this interface is mandatory
    }
}
