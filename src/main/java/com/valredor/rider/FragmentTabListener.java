package com.valredor.rider;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;

/**
 * Shows one tab's fragment in the screen's content while the tab is selected and detaches it while
 * another tab is, telling the screen both times.
 */
public class FragmentTabListener implements ActionBar.TabListener {
    private final TabbedActivity activity;
    private final String tag;
    private final Class fragmentClass;
    private final Bundle savedState;
    private Fragment fragment;

    public FragmentTabListener(TabbedActivity context, TabbedActivity activity, String tag, Class fragmentClass,
                               Bundle savedState) {
        this.activity = activity;
        this.tag = tag;
        this.fragmentClass = fragmentClass;
        this.savedState = savedState;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (fragment == null) {
            // A fragment the manager restored with the screen is reused, not added twice.
            fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        }
        if (fragment == null) {
            fragment = Fragment.instantiate(activity, fragmentClass.getName(), savedState);
            ft.add(android.R.id.content, fragment, tag);
        } else {
            ft.attach(fragment);
        }
        activity.onFragmentAttached(fragment);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (fragment != null) {
            // The screen is told first, while the fragment's views still exist.
            activity.onFragmentDetached(fragment);
            ft.detach(fragment);
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
