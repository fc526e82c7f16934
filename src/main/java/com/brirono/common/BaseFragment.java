/*
 * Base fragment with a showToast that shows a short toast through the host activity and does
 * nothing while the fragment is detached.
 */
package com.brirono.common;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the app's fragments: what every page shares.
 */
public abstract class BaseFragment extends Fragment {

    public void showToast(String toast) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
        }
    }
}
