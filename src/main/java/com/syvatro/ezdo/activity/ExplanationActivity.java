/*
 * Shows a new ExplanationFragment in R.id.content once the views are ready, pointing it at the
 * terms page when the page_type extra equals PAGE_TERMS.
 */
package com.syvatro.ezdo.activity;

import android.os.Bundle;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.fragment.ExplanationFragment;
import com.syvatro.ezdo.fragment.ExplanationFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity
public class ExplanationActivity
        extends BaseActivity
{
    public static final String PAGE_TYPE = "page_type";

    public static final int PAGE_TERMS = 1;

    private final static String TERMS_URL = "http://www.app-site.example/TermsOfUsage";

    @AfterViews
    public void injectFragment(){
        ExplanationFragment f = ExplanationFragment_.builder().build();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // When the key is missing it defaults to 0, which matches no case, so the fragment is
            // shown with no page set.
            int pageType = bundle.getInt(PAGE_TYPE, 0);
            switch (pageType){
                case PAGE_TERMS:
                    f.setPage(TERMS_URL);
                    break;
            }
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content, f).commit();
    }
}
