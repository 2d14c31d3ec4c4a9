/*
 * Builds a three-tab screen (dial pad, contacts, history) whose tabs are bound to a swipeable
 * ViewPager through TabPagerAdapter. It keeps the launching intent's action and data URI so they
 * can be taken once, and publishes the live activity through a static instance for other code to
 * reach.
 */
package com.jalreto.mcclient.contacts;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.gui.TabPagerAdapter;
import com.jalreto.util.StringUtils;

public class DialtactsActivity extends FragmentActivity {
	
	public static final String dialTabTag = "dial";	
	public static final String contactsTabTag = "contacts";	
	public static final String historyTabTag = "history";
	public static boolean initialized = false;
	
    static final String ignoreStateKey = "ignore-state";

    private TabHost tabHost;
    private ViewPager viewPager;
    private TabPagerAdapter tabPagerAdapter;
    private String pendingAction;
    private Uri pendingUri;
    
    /**
     * Set at the end of onCreate and cleared in onDestroy, so it is null before the first creation
     * and after destruction.
     */
    private static DialtactsActivity instance = null;
    
    public static DialtactsActivity getInstance() {
        return instance;
    }
    
    /**
     * Hands out the action once: a second call returns null until a new onCreate stores another.
     */
    private String takePendingAction() {
        String action = pendingAction;
        pendingAction = null;
        return action;
    }

    public final Uri takePendingUri() {
        Uri uri = pendingUri;
        pendingUri = null;
        return uri;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// a DIAL or VIEW intent's number, for the dial pad to show
		pendingAction = getIntent().getAction();
		pendingUri = getIntent().getData();

		// The theme has to be applied before setContentView inflates the layout, or the views keep
		// the earlier theme.
		setTheme(StringUtils.getThemeResource());

		setContentView(R.layout.main);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        if (StringUtils.isEdTheme()) {
			tabHost.setBackgroundResource(R.drawable.background_ed);
		}
        // setup must run before any tab is added when the TabHost is looked up by id rather than
        // hosted in a TabActivity.
        tabHost.setup();
        
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setPageMargin(10);
        
        tabPagerAdapter = new TabPagerAdapter(this, tabHost, viewPager);

        // Tabs are added in this order, so the dial pad is index 0, contacts 1 and history 2,
        // which is why setCurrentTab(0) opens the dial pad.
        tabPagerAdapter.addTab(tabHost.newTabSpec(dialTabTag).setIndicator(getResources().getString(R.string.tab_dialer), getResources().getDrawable(R.drawable.ic_tab_dial)), TwelveKeyDialerFragment.class);
        tabPagerAdapter.addTab(tabHost.newTabSpec(contactsTabTag).setIndicator(getResources().getString(R.string.tab_contacts), getResources().getDrawable(R.drawable.ic_tab_contacts)), ContactsFragment.class);
        tabPagerAdapter.addTab(tabHost.newTabSpec(historyTabTag).setIndicator(getResources().getString(R.string.tab_history), getResources().getDrawable(R.drawable.ic_tab_history)), HistoryFragment.class);
        tabHost.setCurrentTab(0);

        instance = this;
    }
	
    @Override
    public void onDestroy() {
		super.onDestroy();
		instance = null;
    }

}
