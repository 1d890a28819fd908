/*
 * Base for the tab root fragments. It tracks the MainActivity it is attached to and keeps a child
 * fragment back stack inside the frame id chosen by the subclass. Subclasses set mFrameId and call
 * addFragment, and onSaveInstanceState and restoreState carry that id across recreation.
 * onBackPressed and clearStackFragment pop the same stack using the tags addFragment assigns.
 */
package com.bravetor.radio.view.fragment.root;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravetor.radio.view.activity.MainActivity;

public abstract class TabFragment extends Fragment {

    /**
     * Null unless the attached context is a MainActivity.
     */
    MainActivity mActivity;
    int mFrameId;
    FrameLayout mContainer;
    /**
     * Subclasses set this once their first child fragment has been pushed.
     */
    boolean mCreated = false;
    /**
     * True between onAttach and onDetach, and onBackPressed does nothing outside that window.
     */
    boolean mIsAttach = false;

    //===========================================================================
    // Lifecycle
    //===========================================================================

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mIsAttach = true;
        if (context instanceof MainActivity) {
            mActivity = (MainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mIsAttach = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in restoreState.
        outState.putInt("mFrameId", mFrameId);
    }

    //===========================================================================
    // Action
    //===========================================================================

    void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        mFrameId = savedInstanceState.getInt("mFrameId");
    }

    public void addFragment(Fragment fragment) {
        // Without an activity, or while not added, the fragment is dropped without being shown.
        if (mActivity == null || !isAdded()) {
            return;
        }
        // The tag is the stack depth before the push, so the first fragment gets "0" and the next
        // "1", and clearStackFragment relies on "0".
        String tag = String.valueOf(getChildFragmentManager().getBackStackEntryCount());
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(mFrameId, fragment, tag);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(tag);
        // commit throws IllegalStateException after state is saved, which the child manager
        // knows before the activity's flag is set. Then losing the transaction on restore is
        // accepted.
        if(!mActivity.getmIsOnSaveInstancePassed() && !getChildFragmentManager().isStateSaved()) {
            try {
                fragmentTransaction.commit();
            } catch (IllegalStateException e) {
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else {
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public void onBackPressed() {
        if (!mIsAttach) {
            return;
        }
        // A count of 1 means only the root child remains, so back goes to the activity's close()
        // instead of emptying the tab.
        if (getChildFragmentManager().getBackStackEntryCount() == 1) {
            mActivity.close();
        } else {
            getChildFragmentManager().popBackStack();
        }
    }

    public void clearStackFragment() {
        // Pops every entry down to and including the one named "0", which is the first fragment
        // pushed, so the stack ends empty.
        getChildFragmentManager().popBackStackImmediate("0", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

}
