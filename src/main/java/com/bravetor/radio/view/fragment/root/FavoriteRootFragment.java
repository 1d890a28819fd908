/*
 * Hosts the favorite tab. A retained fragment keeps its container view between view recreations
 * and, on first resume, makes FavoriteFragment the root of its child back stack via TabFragment.
 * Unlike the other tab roots, lazyLoad is public, so code outside can also trigger the first push.
 */
package com.bravetor.radio.view.fragment.root;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.bravetor.radio.R;
import com.bravetor.radio.view.fragment.FavoriteFragment;

public class FavoriteRootFragment extends TabFragment {

    public FavoriteRootFragment() {
        super();
        // This id is the target of every replace done by addFragment for this tab.
        mFrameId = R.id.favorite_root_frame;
    }

    //===========================================================================
    // Lifecycle
    //===========================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With the instance retained, mCreated and mContainer outlive a configuration change, so
        // the second branch below reuses the container.
        setRetainInstance(true);
        if (!mCreated) {
            mContainer = new FrameLayout(mActivity);
        }
        FrameLayout parent = (FrameLayout) inflater.inflate(R.layout.fragment_favorite, container, false);
        // Android throws if a view that already has a parent is added, so the reused container is
        // removed from its old parent first.
        if (mContainer.getParent() != null) {
            ((FrameLayout) mContainer.getParent()).removeView(mContainer);
        }
        parent.addView(mContainer);
        return parent;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When there is no saved bundle, mFrameId keeps the value set in the constructor.
        restoreState(savedInstanceState);
    }

    //===========================================================================
    // Overridden
    //===========================================================================

    @Override
    public void onResume() {
        super.onResume();
        lazyLoad();
    }

    //===========================================================================
    // Action
    //===========================================================================

    public void lazyLoad() {
        // Once the root child has been queued and run, later resumes and external calls return
        // here.
        if (mCreated) {
            return;
        }
        // The posted runnable runs after the current lifecycle call finishes, and only then is
        // mCreated set.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                addFragment(new FavoriteFragment());
                mCreated = true;
            }
        });
    }

}
