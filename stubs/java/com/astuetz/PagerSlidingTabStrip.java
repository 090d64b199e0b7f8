// Stand-in for the icon tab strip (com.astuetz.PagerSlidingTabStrip), written from its callers:
// one tab a page with the adapter's icon, the selected page's tab with its DOWN icon, a tap on a
// tab selects its page, and the pager's events reach the listener set here.
package com.astuetz;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Unlike the library's HorizontalScrollView, which draws an indicator, this is a fixed row of
 * equal-width icon buttons.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    public interface IconTabProvider {
        int getPageIconResId(int position);

        int getPageIconDOWNResId(int position);
    }

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(final ViewPager pager) {
        this.pager = pager;
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabIcons();
                if (delegatePageListener != null) {
                    delegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });

        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            ImageButton tab = new ImageButton(getContext());
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabIcons();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    private void updateTabIcons() {
        // This cast is unchecked, so an adapter without icons throws ClassCastException, where the
        // library adds text tabs instead.
        IconTabProvider provider = (IconTabProvider) pager.getAdapter();
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageButton) getChildAt(i)).setImageResource(i == pager.getCurrentItem()
                    ? provider.getPageIconDOWNResId(i) : provider.getPageIconResId(i));
        }
    }
}
