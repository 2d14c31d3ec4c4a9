package com.jalreto.mcclient.gui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * Pager adapter that keeps a TabHost and a ViewPager in sync.
 */
public final class TabPagerAdapter extends FragmentPagerAdapter
        implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {

    private final Context context;

    private final TabHost tabHost;

    private final ViewPager viewPager;

    /**
     * Array of TabInfo where all tabs are stored
     */
    private final ArrayList tabs = new ArrayList();

    /**
     * Creates a new instance of this
     *
     * @param activity The context
     * @param tabHost The tabHost
     * @param viewPager The viewPager
     */
    public TabPagerAdapter(FragmentActivity activity, TabHost tabHost, ViewPager viewPager) {
        super(activity.getSupportFragmentManager());
        context = activity;
        this.tabHost = tabHost;
        this.viewPager = viewPager;
        // Wired both ways: a tab change moves the pager, and a page change selects the tab.
        this.tabHost.setOnTabChangedListener(this);
        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);
    }

    /**
     * Hides soft key board, if one is visible
     */
    private static void hideKeyboard() {
        try {
            // Only NullPointerException is caught, which covers a missing focused view. Other
            // failures propagate.
            final InputMethodManager inputManager =
                    (InputMethodManager) MCClient.getInstance().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(
                    MCClient.getInstance().getCurrentFocus().getWindowToken(), 0);
        }
        catch (NullPointerException e) {
            // no focused window, nothing to hide
        }
    }

    /**
     * Adds a tab to this adapter
     *
     * @param tab The TabHost.TabSpec of the new tab
     * @param clss The content of that tab (a Fragment)
     */
    public final void addTab(TabHost.TabSpec tab, Class clss) { addTab(tab, clss, false); }

    /**
     * Adds a tab to this adapter
     *
     * @param tab The TabHost.TabSpec of the new tab
     * @param clss The content of that tab (a Fragment)
     * @param keepInputOnSwipe allow a permanent keyboard on swipe
     */
    public final void addTab(TabHost.TabSpec tab, Class clss, Boolean keepInputOnSwipe) {
        // TabHost needs content for every tab. The page shown by the pager comes from getItem().
        tab.setContent(new TabContentCreator(context));
        final String tag = tab.getTag();
        // The Boolean is unboxed here, so a null keepInputOnSwipe throws NullPointerException.
        final TabInfo tabInfo = new TabInfo(tag, clss, keepInputOnSwipe);
        // tabs and the tab widget must stay in the same order, because one position indexes both.
        tabs.add(tabInfo);
        tabHost.addTab(tab);
        notifyDataSetChanged();
    }

    /**
     * Removes a tab
     *
     * @param tag The tab to remove
     */
    public final void removeTab(String tag) {
        TabWidget widget = tabHost.getTabWidget();
        for (int cnt = 0; cnt < tabs.size(); cnt++) {
            if (((TabInfo)tabs.get(cnt)).tag.equals(tag)) {
                // The list index is also used as the widget child index. Only the first tab with a
                // matching tag is removed.
                tabs.remove(cnt);
                widget.removeView(widget.getChildTabViewAt(cnt));
                // Selecting tab 0 triggers onTabChanged, which moves the pager as well.
                tabHost.setCurrentTab(0);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Returns the tag under which FragmentPagerAdapter adds the page of a tab
     * to the fragment manager
     *
     * @param tag The tag of the tab
     * @return "android:switcher:&lt;pager id&gt;:&lt;position&gt;", or null if no tab has that tag
     */
    public final String getFragmentTag(String tag) {
        for (int cnt = 0; cnt < tabs.size(); cnt++) {
            if (((TabInfo)tabs.get(cnt)).tag.equals(tag)) {
                return "android:switcher:" + viewPager.getId() + ":" + cnt;
            }
        }
        return null;
    }

    @Override
    public final int getCount() {
        return tabs.size();
    }

    @Override
    public final Fragment getItem(int position) {
        TabInfo info = (TabInfo)tabs.get(position);
        // args is always null from TabInfo, so fragments are created without arguments.
        return Fragment.instantiate(context, info.contentClass.getName(), info.args);
    }

    @Override
    public final void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public final void onPageSelected(int index) {
        TabWidget widget = tabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        // Blocks focus inside the tab widget while switching, so the selected tab does not take
        // focus from the page. The previous setting is restored right after.
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Triggers onTabChanged, which sets the pager to the index it already shows.
        tabHost.setCurrentTab(index);
        widget.setDescendantFocusability(oldFocusability);

        /* Hide keyboard, if not wanted */
        if (!((TabInfo)tabs.get(index)).keepsInput) {
            hideKeyboard();
        }
    }

    @Override
    public final void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public final void onTabChanged(String arg0) {
        int position = tabHost.getCurrentTab();
        viewPager.setCurrentItem(position);
    }
}
