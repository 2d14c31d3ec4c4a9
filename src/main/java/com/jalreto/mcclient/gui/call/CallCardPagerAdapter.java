package com.jalreto.mcclient.gui.call;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.util.StringUtils;

/**
 * Pages of the call card: 0 dial pad, 1 call, 2 features. Without features (no feature list) the
 * features page is left out of the pager. Each page is inflated once and kept, so CallCard can
 * instantiate the pages itself before the pager first lays them out.
 */
final class CallCardPagerAdapter extends PagerAdapter {

    private static final int[] PAGE_LAYOUTS = { R.layout.call_card_dialpad,
            R.layout.call_card_main, R.layout.call_card_features };

    /** Page titles for the indicator; the same texts as the card's menu items for the pages. */
    private static final int[] PAGE_TITLES = { R.string.menu_showDialpad,
            R.string.call_card_menu_call_details, R.string.tab_features };

    private final CallCard card;

    private final View[] pages = new View[PAGE_LAYOUTS.length];

    /** Fixed when the card is built, as CallCard.initViews decides about the features page. */
    private final int count;

    CallCardPagerAdapter(CallCard card) {
        this.card = card;
        count = StringUtils.isFeaturesDisabled() ? 2 : 3;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages[position];
        if (page == null) {
            page = card.getLayoutInflater().inflate(PAGE_LAYOUTS[position], container, false);
            pages[position] = page;
        }
        if (page.getParent() == null) {
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page itself is kept for the next instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return card.getString(PAGE_TITLES[position]);
    }
}
