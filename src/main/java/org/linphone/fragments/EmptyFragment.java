package org.linphone.fragments;

import androidx.fragment.app.Fragment;

/**
 * A blank pane, shown in the older main screens' second pane when it has nothing to show.
 */
public class EmptyFragment extends Fragment {
}
