/*
 * Binds the calendar sync layout to a fragment with no behavior of its own.
 */
package com.syvatro.ezdo.fragment;

import com.syvatro.ezdo.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_sync_calendar)
public class SyncWithCalendarFragment extends BaseFragment {
}
