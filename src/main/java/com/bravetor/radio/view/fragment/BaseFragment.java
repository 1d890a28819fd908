/*
 * Keeps the host MainActivity and its Session from attach onward, and gives each subclass one
 * retained content container, mContainer, that survives view recreation. Each onCreateView wraps
 * that container in a new FrameLayout. Subclasses build into mContainer and then set mCreated.
 * Each resume registers the fragment as the activity's current one.
 */
package com.bravetor.radio.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.activity.MainActivity;

public class BaseFragment extends Fragment {

    MainActivity mActivity;
    Session mSession;
    FrameLayout mContainer;
    Boolean mIsAttach = false;
    Boolean mCreated = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mIsAttach = true;
        // Throws ClassCastException if the hosting activity is not a MainActivity.
        this.mActivity = (MainActivity) context;
        mSession = Session.getSession(mActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mIsAttach = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        Utils.hideKeyboard(mActivity);
        // The container is built only until a subclass marks it created; after that the same
        // instance and its children are reused.
        if (!mCreated) {
            mContainer = new FrameLayout(mActivity);
        }
        FrameLayout view = new FrameLayout(mActivity);
        // A view can have only one parent, so the container is detached from the previous wrapper
        // before it joins the new one.
        if (mContainer.getParent() != null) {
            ((FrameLayout) mContainer.getParent()).removeView(mContainer);
        }
        view.addView(mContainer);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.setCurrentFragment(this);
    }

    public Boolean getmCreated() {
        return mCreated;
    }

    public void setmCreated(Boolean mCreated) {
        this.mCreated = mCreated;
    }
}
