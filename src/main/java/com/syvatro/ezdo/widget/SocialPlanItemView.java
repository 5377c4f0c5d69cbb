/*
 * Renders one social plan as a list row: bind stores the item, sets the user's name, and when the
 * item carries progress data, turns its per-event states into Event objects for the
 * DetailedPlanProgress view and writes the total, done and dismissed counts. The Event list is
 * rebuilt on every bind, and the view fields are assigned by a subclass after inflation, so they
 * must exist before bind.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.BaseUser;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.SocialPlanItem;
import com.syvatro.ezdo.model.SocialProgressItem;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.list_social_plan_item)
public class SocialPlanItemView
    extends LinearLayout {

    private SocialPlanItem mData;

    private List<Event> mEvents;

    @ViewById(R.id.name)
    protected TextView mNameView;

    @ViewById(R.id.progress)
    protected DetailedPlanProgress mProgress;

    @ViewById(R.id.counters)
    protected TextView mCountersView;

    public SocialPlanItemView(Context context) {

        super(context);

    }

    public SocialPlanItemView(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    public void bind(final SocialPlanItem data) {

        setData(data);

        // Clearing the list first means a null item leaves mEvents null rather than holding the
        // previous item's events.
        mEvents = null;

        if (data != null) {

            SocialProgressItem socialProgress = data.getData();

            createEvents(socialProgress);

            BaseUser user = data.getUser();

            getNameView().setText(user.getName());

            if (socialProgress != null) {

                DetailedPlanProgress progress = getProgress();

                progress.setEvents(mEvents);
                progress.notifyDatasetChanged();

                // With counts 5, 3 and 1 this reads: Events: 5 total, 3 done, 1 dismissed.
                getCountersView().setText(
                        String.format("Events: %s total, %s done, %s dismissed",
                                socialProgress.getTotalEventsCount(),
                                socialProgress.getDoneEventsCount(),
                                socialProgress.getDismissedEventsCount()));

            }
        }
    }

    private void createEvents(final SocialProgressItem socialProgress) {

        // A new list is made each time, and it stays empty when there is no progress data.
        mEvents = new ArrayList<Event>();

        if (socialProgress != null) {

            SocialProgressItem.EventState[] eventStates = socialProgress.getEventStates();

            for (SocialProgressItem.EventState eventState : eventStates) {

                Event event = new Event();

                // States map one to one, in order: [Finished, NotStarted, Dissmised] gives a
                // finished event, a plain one and a dismissed one; any state other than these two
                // leaves both flags false.
                if (eventState == SocialProgressItem.EventState.Dissmised) {

                    event.setDismissed(true);

                } else
                    if (eventState == SocialProgressItem.EventState.Finished) {

                    event.setFinished(true);

                }

                event.setUsersPlanId(-1L);

                mEvents.add(event);

            }

        }

    }

    protected ImageLoader getImageLoader() {

        return ImageLoader.getInstance();

    }

    public SocialPlanItem getData() {

        return mData;

    }

    public void setData(SocialPlanItem data) {

        mData = data;

    }

    public TextView getNameView() {

        return mNameView;

    }

    public DetailedPlanProgress getProgress() {

        return mProgress;

    }

    public TextView getCountersView() {

        return mCountersView;

    }

}
