/*
 * Hosts the category tab as a retained fragment that keeps one container view across view
 * recreation. On its first resume it pushes a CategoryFragment onto its child back stack through
 * the shared TabFragment logic. mCreated ensures that push is queued only until it has run once.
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
import com.bravetor.radio.view.fragment.CategoryFragment;

public class CategoryRootFragment extends TabFragment {

    public CategoryRootFragment() {
        super();
        // addFragment places child fragments into this id, and the id is written to and read back
        // from the saved state bundle.
        mFrameId = R.id.category_root_frame;
    }

    //===========================================================================
    // Lifecycle
    //===========================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps mCreated and mContainer across configuration changes, which
        // makes the container reuse below possible.
        setRetainInstance(true);
        if (!mCreated) {
            mContainer = new FrameLayout(mActivity);
        }
        FrameLayout parent = (FrameLayout) inflater.inflate(R.layout.fragment_category, container, false);
        // A reused container can still be attached to the previous view's parent, and Android
        // throws if a view that already has a parent is added again.
        if (mContainer.getParent() != null) {
            ((FrameLayout) mContainer.getParent()).removeView(mContainer);
        }
        parent.addView(mContainer);
        return parent;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreState(savedInstanceState);
    }

    //===========================================================================
    // Action
    //===========================================================================

    private void lazyLoad() {
        if (mCreated) {
            return;
        }
        // Posting defers the push until after onResume returns, and mCreated becomes true only
        // when the runnable runs.
        new Handler().post(() -> {
            addFragment(new CategoryFragment());
            mCreated = true;
        });
    }

    //===========================================================================
    // Overridden
    //===========================================================================

    @Override
    public void onResume() {
        super.onResume();
        lazyLoad();
    }

}
