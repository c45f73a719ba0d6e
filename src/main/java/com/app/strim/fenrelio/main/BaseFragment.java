package com.app.strim.fenrelio.main;

import android.app.Fragment;

/**
 * Base of the screens that MainActivity shows in its content frame. They use the framework
 * (android.app) fragment API, so MainActivity hosts them with getFragmentManager().
 */
public abstract class BaseFragment extends Fragment {
}
