package com.pritedex.moviereviewtrailer;

import android.support.v4.app.Fragment;

/**
 * The common parent of the app's list fragments that extend it.
 */
public class BaseFragment extends Fragment {
}
