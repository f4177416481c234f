package com.valredor.rider;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;

/**
 * Base activity that shows fragments in action bar tabs.
 */
public abstract class TabbedActivity extends BaseActivity
{
  /**
   * -1 means no tab is waiting to be reselected.
   */
  private int pendingTab = -1;

  @Override
  public void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    // The saved index is applied in onResume rather than here, because subclasses add their tabs
    // after calling super.onCreate.
    if (savedInstanceState != null)
      pendingTab = savedInstanceState.getInt("tab", -1);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    ActionBar actionBar = getSupportActionBar();
    // Skips an index outside the tabs that currently exist. The saved tab is selected once.
    if ((pendingTab >= 0) && (actionBar.getTabCount() > pendingTab))
      actionBar.setSelectedNavigationItem(pendingTab);
    pendingTab = -1;
  }

  /**
   * Add a content tab using a fragment to the action bar.
   *
   * @param title      Title identifier for the new tab.
   * @param fragment   Class of the fragment to be attached.
   * @param savedState Saved instance state.
   * @return The new tab.
   */
  protected final ActionBar.Tab addTab(final int title, final Class fragment, final Bundle savedState)
  {
    ActionBar actionBar = getSupportActionBar();
    final String content = getString(title);
    // The listener receives the saved state so the fragment can be restored with it.
    ActionBar.TabListener listener = new FragmentTabListener(this, this, content, fragment, savedState);
	ActionBar.Tab tab = actionBar.newTab().setText(content).setTabListener(listener);
    actionBar.addTab(tab);
    return tab;
  }

  /**
   * Called when a fragment is attached.
   *
   * @param fragment Fragment being attached.
   */
  protected void onFragmentAttached(final Fragment fragment)
  {
  }

  /**
   * Called when a fragment is detached.
   *
   * @param fragment Fragment being detached.
   */
  protected void onFragmentDetached(final Fragment fragment)
  {
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // onCreate reads this back as pendingTab.
    outState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());
  }
}
