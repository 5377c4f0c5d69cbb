/*
 * Hosts the social section of an event's friends tab. Once views are bound, a SocialEventFragment
 * is built from the event argument's plan and event ids and put into the social_fragment
 * container. A later setEvent replaces the event and pushes the new ids into that same child,
 * without replacing it.
 */
package com.syvatro.ezdo.fragment;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.Event;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment(R.layout.fragment_event_friends)
public class FriendsTabFragment extends BaseFragment
{

	@FragmentArg
	protected Event event;

	protected SocialEventFragment mSocialEventFragment;

	/**
	 * If the event argument is null, no child is added and later rebinding does nothing.
	 */
	@AfterViews
	protected void init()
	{
		//add social fragment
		final Event currentEvent = getEvent();
		if (currentEvent != null)
		{
			SocialEventFragment setFragment = SocialEventFragment_.builder()
					.PlanId(currentEvent.getPlanId())
					.EventId(currentEvent.getEventId())
			    .build();
			mSocialEventFragment = setFragment;
			getChildFragmentManager().beginTransaction().replace(R.id.social_fragment, setFragment).commit();
		}
	}

	public      Event getEvent()
	{
		return    event;
	}

	/**
	 * Setting a new event updates the existing child's ids at once, and no transaction is made.
	 */
	public void setEvent(Event event)
	{
		this.event = event;
		bind();
	}

	private void bind()
	{
		bindData();
	}

	/**
	 * Once a child exists, getEvent() must be non-null here, because its ids are read without a
	 * check.
	 */
	@AfterViews
	protected void bindData()
	{
		final SocialEventFragment socialEventFragment = getSocialEventFragment();
		if (socialEventFragment != null)
		{
			socialEventFragment.setPlanId(getEvent().getPlanId());
			socialEventFragment.setEventId(getEvent().getEventId());
		}
	}

	public SocialEventFragment getSocialEventFragment()
	{
		return            mSocialEventFragment;
	}
}
