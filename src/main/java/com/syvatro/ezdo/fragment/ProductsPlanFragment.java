package com.syvatro.ezdo.fragment;

import org.androidannotations.annotations.EFragment;

/**
 * Products tab of a plan. PlanDetailsActivity builds it, but no tab shows it.
 */
@EFragment
public class ProductsPlanFragment extends BaseFragment {
}
