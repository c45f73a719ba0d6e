/*
 * Handles a back press by popping this activity's fragment back stack down through the entry named
 * by the stored tag.
 */
package com.app.strim.fenrelio.base;

import android.app.Activity;
import android.app.FragmentManager;

import com.app.strim.fenrelio.util.OnBackPressedListener;

/**
 * Always use this class as a listener for back pressed when performing local
 * popback stack operation under this activity
 */
public class BaseBackPressedListener implements OnBackPressedListener{

    private String TAGNAME = null;
	
	private final Activity activity;
	 
    public BaseBackPressedListener(Activity activity, String tagName) {
        this.activity = activity;
        this.TAGNAME = tagName;
    }
 
    @Override
    public void doBack() {
        // The inclusive flag removes the tagged entry as well; a null tag pops only the top entry.
        activity.getFragmentManager().popBackStack(TAGNAME, 
            FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
