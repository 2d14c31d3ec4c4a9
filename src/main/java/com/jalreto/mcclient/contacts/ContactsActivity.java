/*
 * Shows a ContactsFragment filling the whole activity content area and hands it the launching
 * intent's extras as its arguments.
 */
package com.jalreto.mcclient.contacts;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class ContactsActivity extends FragmentActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the earlier fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState != null) return;

        ContactsFragment contactsFragment = new ContactsFragment();
        contactsFragment.setArguments(getIntent().getExtras());

        getSupportFragmentManager().beginTransaction().add(android.R.id.content, contactsFragment).commit();
    }
}
