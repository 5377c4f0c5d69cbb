/*
 * Row view for one plan. It shows the title, short description, event and week counts, download
 * count, image, rating, progress and a play button. Clicks on trash, like, share and play are
 * forwarded to optional listeners along with the bound plan. The generated PlanItem_ fills in the
 * views and the image helper, so bind only works after that. bind stores the plan and fills every
 * view, and whether the plan has a users-plan id decides which controls appear. Each click handler
 * passes getPlan(), the plan from the most recent bind, which may be null.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.syvatro.ezdo.EzdoApplication_;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.util.ImageHelper;
import com.syvatro.ezdo.widget.extra.TypedClickListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.list_plan_item)
public class PlanItem extends RelativeLayout {

	protected String TAG = this.getClass().getName();

  
	@ViewById(R.id.title) protected TextView mTitle;
	@ViewById(R.id.descr) protected TextView mDesc;
	@ViewById(R.id.time) protected TextView  mTime;
	@ViewById(R.id.rating) protected RatingBar mRatingBarView; 
	@ViewById(R.id.progress) protected DetailedPlanProgress mDetailedPlanProgressView;
	@ViewById(R.id.share) protected View mShareView;
	@ViewById(R.id.downloads_counter)  protected TextView mDownloadsCounterView;
	@ViewById(R.id.bottom_bar_stroke) protected View mBottomBarView;
	@ViewById(R.id.like) protected View mLikeView;
	@ViewById(R.id.rating_separator) protected View mRatingSeparatorView;
	@ViewById(R.id.share_separator) protected View mShareSeparatorView;
	@ViewById(R.id.middle_line) protected View mMiddleLineView;
	@ViewById(R.id.middle_line2) protected View mMiddleLineView2;
	@ViewById(R.id.events_counter)  protected TextView  mEventsCounterView;
	@ViewById(R.id.img) protected ImageView mImage;
	@ViewById(R.id.play_pause) protected PlanStateButton mPlayView;
	@ViewById(R.id.trash) protected View mTrashView;

	/**
	 * This is injected by PlanItem_ and used only to turn the plan's picture URI into a loadable
	 * URL.
	 */
	@Bean
	protected ImageHelper mImageHelper;
	
	public ImageHelper getImageHelper() {
		return mImageHelper;
	}

	/**
	 * Every listener is optional. A null listener makes its click do nothing.
	 */
	private TypedClickListener<Plan> mDeleteClickListener;
	private TypedClickListener<Plan> mLikeClickListener;
	private TypedClickListener<Plan> mShareClickListener;
	private TypedClickListener<Plan> mPlayClickListener;

	public final static int LEVEL_EXPAND = 0;
	public final static int LEVEL_COLLAPSE = 1;
  
	/**
	 * This is the plan from the most recent bind and the value given to the click listeners.
	 */
	private Plan mPlan;

  
	public PlanItem(Context context) {
		super(context);
	}

	public PlanItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This hook is called by PlanItem_ after all views and click listeners are bound. It currently
	 * does nothing.
	 */
	@AfterViews
	protected void initViews() {
	}

	/**
	 * The plan is stored before the null check. bind(null) clears the plan that click handlers see
	 * but leaves the views showing the previous plan.
	 */
	public void bind(Plan aPlan) {
		setPlan(aPlan);
		if ( aPlan == null ) return;
		
		final TextView title = getTitle();
		title.setPaintFlags(title.getPaintFlags());
		final String planTitle = aPlan.getTitle();
		title.setText(planTitle);
    
		final TextView desc = getDesc();
 
		desc.setText(aPlan.getShortDescr());
 

		final TextView eventsCounterView = getEventsCounterView();
		
		// This throws if the events counter view is absent. The time description goes to the
		// events counter, not to getTime.
		eventsCounterView.setText(getTimeDescription(aPlan));

		// The download count is shown as a plain decimal number.
		getDownloadsCounterView().setText(String.valueOf(aPlan.getDownloaded()));
    
		String picture = makeImgUrl(aPlan);
		// The image is reset to white first so a reused row never keeps the previous plan's
		// picture while the new one loads. It stays white when the URL is empty.
		getImage().setImageResource(android.R.color.white);
		if (!TextUtils.isEmpty(picture) ) {
			// This is a copy of the application's default options with only the scale type
			// changed, so the defaults themselves are not altered.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cloneFrom(EzdoApplication_.getInstance().getDefaultImageOptions())
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.build();
			getImageLoader().displayImage(picture, getImage(), options);
		}
		// The plan's rating goes straight to the bar, with no clamping here.
		getRatingBarView().setRating(aPlan.getRating());
		final DetailedPlanProgress detailedPlanProgress = getDetailedPlanProgressView();
    
		// A zero users-plan id hides progress, trash and like. Only this branch sets the share
		// view; the separators and the second middle line it hides show again in the other, as a
		// reused row may come from this one.
		if (aPlan.getUsersPlanId() == 0) {
			detailedPlanProgress.setVisibility(View.GONE);
			getTrashView().setVisibility(View.INVISIBLE);
			getLikeView().setVisibility(View.INVISIBLE);
			getMiddleLineView2().setVisibility(View.GONE);
			getShareView().setVisibility(View.VISIBLE);
			getShareSeparatorView().setVisibility(View.INVISIBLE);
			getRatingSeparatorView().setVisibility(View.INVISIBLE);
		} else {
			detailedPlanProgress.setVisibility(View.VISIBLE);
			detailedPlanProgress.setUserPlanId(aPlan.getUsersPlanId());
			getTrashView().setVisibility(View.VISIBLE);
			getLikeView().setVisibility(View.VISIBLE);
			getMiddleLineView2().setVisibility(View.VISIBLE);
			getShareSeparatorView().setVisibility(View.VISIBLE);
			getRatingSeparatorView().setVisibility(View.VISIBLE);
		}
		// The play button gets the plan on every bind, whichever branch ran above.
		getPlayView().setPlan(aPlan);
	
	}

	/**
	 * The helper's result may be null or empty; bind checks that with TextUtils.isEmpty before
	 * loading.
	 */
	private String makeImgUrl(Plan plan) {
		final String absolutePictureUri = plan.getAbsolutePictureUri();
		return getImageHelper().makeImgUrl(absolutePictureUri);
	}

	/**
	 * Collapsed hides the bottom bar, rating, share and trash. Expanded shows the first three and
	 * shows trash only for a nonzero users-plan id. That case reads the plan, so a plan must be
	 * bound first.
	 */
	private void changeControlStates() {
		final int visible = View.VISIBLE;
		final int gone = View.GONE;
		State aState = getState();
		Plan aPlan = getPlan();
		if (aState == State.Collapsed) {
			getBottomBarView().setVisibility(gone);
			getRatingBarView().setVisibility(gone);
			getShareView().setVisibility(gone);
			getTrashView().setVisibility(gone);
		} else {
			getBottomBarView().setVisibility(visible);
			getRatingBarView().setVisibility(visible);
			getShareView().setVisibility(visible);
			getTrashView().setVisibility(aPlan.getUsersPlanId() != 0 ? visible : gone);
		}
	}
  
	public View getShareSeparatorView() {
		return mShareSeparatorView;
	}
 
	/**
	 * The result is built from the event and week plural resources, each upper-cased with the
	 * default locale. If those resources gave "3 events" and "2 weeks", the result would be "3
	 * EVENTS, 2 WEEKS". The text goes through Html.fromHtml, so markup in the resources is
	 * rendered. The result is null when resources are unavailable.
	 */
	private Spanned getTimeDescription(Plan plan) {
		Spanned result = null;
		Resources resources = getResources();
		int eventsNumber = plan.getEventsCount();
		int weekNumber = plan.getDuration();
		if (resources != null) {
			String eventsCountStr = resources.getQuantityString(R.plurals.event, eventsNumber, eventsNumber);
			String weekCountStr = resources.getQuantityString(R.plurals.week, weekNumber, weekNumber);
      
			String eventsAndDaysString = String.format("%s, %s", eventsCountStr.toUpperCase(), weekCountStr.toUpperCase());
			result = Html.fromHtml(eventsAndDaysString);
		}
		return result;
	}

	/**
	 * All four click handlers follow the same pattern: look up the listener and, if it is set,
	 * pass it the clicked view and the current plan.
	 */
	@Click(R.id.trash)
	public void onTrashClicked(View view) {
		final TypedClickListener<Plan> deleteClickListener = getDeleteClickListener();
		if (deleteClickListener != null) {
			deleteClickListener.onClick(view, getPlan());
		}
	}
  
	@Click(R.id.like)
	public void onLikeClicked(View view) {
		final TypedClickListener<Plan> likeClickListener = getLikeClickListener();
		if (likeClickListener != null) {
			likeClickListener.onClick(view, getPlan());
		}
	}
  
	@Click(R.id.share)
	public void onShareClicked(View view) {
		final TypedClickListener<Plan> shareClickListener = getShareClickListener();
		if (shareClickListener != null) {
			shareClickListener.onClick(view, getPlan());
		}
	}

	@Click(R.id.play_pause)
	public void onPlayClicked(View view){
		final TypedClickListener<Plan> playClickListener = getPlayClickListener();
		if (playClickListener != null) {
			playClickListener.onClick(view, getPlan());
		}
	}
  
	public View getMiddleLineView() { return mMiddleLineView; }
  
	public View getMiddleLineView2() { return mMiddleLineView2; }

	public View getRatingSeparatorView() { return mRatingSeparatorView; }
  
	public TextView getTitle() { return mTitle; }
	public TextView getDesc() { return mDesc; }
	public TextView getTime() { return mTime; }
	public ImageView getImage() { return mImage; }
  
	/**
	 * This always returns the library's shared singleton loader.
	 */
	protected ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	public TypedClickListener<Plan> getDeleteClickListener() {
		return mDeleteClickListener;
	}

	public void setDeleteClickListener(TypedClickListener<Plan> deleteClickListener) {
		this.mDeleteClickListener = deleteClickListener;
	}

	public TypedClickListener<Plan> getLikeClickListener() {
		return mLikeClickListener;
	}

	public void setLikeClickListener(TypedClickListener<Plan> likeClickListener) {
		this.mLikeClickListener = likeClickListener;
	}

	public TypedClickListener<Plan> getShareClickListener() {
		return mShareClickListener;
	}

	public void setShareClickListener(TypedClickListener<Plan> shareClickListener) {
		this.mShareClickListener = shareClickListener;
	}

	public Plan getPlan() {
		return mPlan;
	}

	private void setPlan(Plan plan) {
		this.mPlan = plan;
	}

	public TextView getEventsCounterView() {
		return mEventsCounterView;
	}

	public TextView getDownloadsCounterView() {
		return mDownloadsCounterView;
	}

	public RatingBar getRatingBarView() {
		return mRatingBarView;
	}

	public DetailedPlanProgress getDetailedPlanProgressView() {
		return mDetailedPlanProgressView;
	}

	public State getState() {
		return mState;
	}

	private void setState(State state) {
		this.mState = state;
	}

	/**
	 * The state starts Collapsed, and only the private setState changes it.
	 */
	private State mState = State.Collapsed;

	private enum State { Expanded, Collapsed; }

	public View getBottomBarView() {
		return mBottomBarView;
	}

	public View getShareView() {
		return mShareView;
	}
  
	public View getTrashView() {
		return mTrashView;
	}

	public TypedClickListener<Plan> getPlayClickListener() {
		return mPlayClickListener;
	}

	public void setPlayClickListener(TypedClickListener<Plan> playClickListener) {
		this.mPlayClickListener = playClickListener;
	}

	public PlanStateButton getPlayView() {
		return mPlayView;
	}

	public View getLikeView() {
		return mLikeView;
	}

}
