/*
 * Row of equal-width tabs kept in step with a ViewPager. setViewPager builds one tab per adapter
 * page, tagged with its index; a tab click moves the pager to that index with smooth scrolling,
 * and a page selection checks that tab and unchecks the last one. The bar takes over the pager's
 * page change listener, so other code hears page events only through addPageChangeListner. The
 * adapter must be set on the pager first, and setShowSeparator only takes effect if called before
 * setViewPager.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.syvatro.ezdo.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class FixedTabsBar
    extends LinearLayoutWrapper
{

    private View.OnClickListener mClickListener;

    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    private ViewPager mViewPager;
    /**
     * Holds the tabs only, not the separators, so index i is page i even though the child views
     * include separators.
     */
    private List<View> mTabs = new ArrayList<View>();
    /**
     * -1 means no tab is checked.
     */
    private int mLastChecked = -1;
    private List<ViewPager.OnPageChangeListener> changeListeners = new ArrayList<ViewPager.OnPageChangeListener>();
    private boolean mShowSeparator;

    public FixedTabsBar(Context context) {
        super(context);
    }

    public FixedTabsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        init();
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    @SuppressWarnings("deprecation")
    private void init() {
        mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i2) {
                for (ViewPager.OnPageChangeListener onPageChangeListener : changeListeners) {
                    onPageChangeListener.onPageScrolled(i, v, i2);
                }
            }

            @Override
            public void onPageSelected(final int position) {
                setTab(position);
                for (ViewPager.OnPageChangeListener onPageChangeListener : changeListeners) {
                    onPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (ViewPager.OnPageChangeListener onPageChangeListener : changeListeners) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        };
        mClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Integer i = (Integer) v.getTag();
                if (i != null) {
                    mViewPager.setCurrentItem(i, true);
                }
            }
        };
        // The deprecated single-listener setter replaces any listener already on the pager, hence
        // the warning suppression and the forwarding list.
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        PagerAdapter adapter = mViewPager.getAdapter();

        // The pager needs an adapter here, and getPageTitle must return a non-null title for every
        // page.
        int pagerCount = adapter.getCount();
        mTabs.clear();
        // The previous selection refers to the tabs that were just removed
        setLastChecked(-1);
        // Removes every child, separators included, before the tabs are rebuilt.
        removeAllViews();
        for (int i = 0; i < pagerCount; i++) {
            TabItem item = TabItem_.build(getContext());
            String title = adapter.getPageTitle(i).toString();
            item.setTitle(title);

            item.setTag(i);
            item.setOnClickListener(mClickListener);
            mTabs.add(item);
            // Width 0 with weight 1 gives each tab an equal share of the width left after
            // separators; for 3 tabs each gets a third.
            addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // Separators go only between tabs: 3 pages give 2 separators.
            if (i + 1 < pagerCount && isShowSeparator()) {
                inflate(getContext(), R.layout.view_horizontal_separator, this);
            }
        }
        // The first tab starts checked whatever the pager's current item is; a pager without
        // pages has no tab to check.
        if (pagerCount > 0) {
            setTab(0);
        }
    }

    public List<View> getTabs() {
        return mTabs;
    }

    /**
     * position must be a valid tab index. Example: last checked 2, setTab(0) checks tab 0,
     * unchecks tab 2 and stores 0; calling setTab(0) again only re-checks tab 0.
     */
    public void setTab(int position) {
        List<View> tabs = getTabs();
        View child = tabs.get(position);
        if (child instanceof Checkable) {
            ((Checkable) child).setChecked(true);
        }
        // The tab checked last is unchecked, unless it is the one just checked.
        if (getLastChecked() != -1 && getLastChecked() != position) {
            child = tabs.get(getLastChecked());
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(false);
            }
        }
        setLastChecked(position);
    }

    private int getLastChecked() {
        return mLastChecked;
    }

    private void setLastChecked(int lastChecked) {
        mLastChecked = lastChecked;
    }

    public boolean isShowSeparator() {
        return mShowSeparator;
    }

    public void setShowSeparator(boolean showSeparator) {
        mShowSeparator = showSeparator;
    }

    /**
     * The view needs an Integer tag for the pager to move; without one only the given listener
     * runs. mClickListener exists only after setViewPager, so clicks must come after it.
     */
    public void setExtraViewClickListener(View view, final View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mClickListener.onClick(v);
                listener.onClick(v);
            }
        });
    }

    /**
     * Listeners run in the order added and are kept across setViewPager calls; adding one twice
     * makes it run twice.
     */
    public void addPageChangeListner(ViewPager.OnPageChangeListener listner) {
        changeListeners.add(listner);
    }

}
