package com.jalreto.mcclient.gui;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Creates the (empty) content of a tab. The real page of a tab is shown by
 * the ViewPager of {@link TabPagerAdapter}, but TabHost needs content for
 * every tab.
 */
final class TabContentCreator implements TabHost.TabContentFactory {

    private final Context context;

    /**
     * Creates a new instance for the given context
     * @param aContext The context
     */
    TabContentCreator(Context aContext) {
        context = aContext;
    }

    @Override
    public final View createTabContent(String tag) {
        View v = new View(context);
        v.setMinimumWidth(0);
        v.setMinimumHeight(0);
        return v;
    }
}
