/*
 * Hosts a ConversationFragment as the whole content view and hands it the launching intent's
 * extras as arguments, so it can read ARGUMENT_USER_ID.
 */
package com.jalreto.mcclient.gui.presence;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class ConversationActivity extends FragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the existing fragment, so adding another
		// would stack a second one.
		if (savedInstanceState != null) return;
		
        ConversationFragment fragment = new ConversationFragment();
        fragment.setArguments(getIntent().getExtras());

        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
	}

}
