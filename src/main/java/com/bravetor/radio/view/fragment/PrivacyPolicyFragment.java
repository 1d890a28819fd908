/*
 * Shows the privacy policy page in a web view below an action bar that holds a back button and a
 * title. The web view is built only on the first onActivityCreated and is kept when the fragment
 * is attached again. Every resume redraws the action bar and hides both the tab bar and the play
 * bar.
 */
package com.bravetor.radio.view.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravetor.radio.R;
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.ActionBar;
import com.bravetor.radio.view.LollipopFixedWebView;

public class PrivacyPolicyFragment extends BaseFragment implements IActionBar {

    private Typeface boldFont;
    private int actionHeight;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one has
     * to exist.
     */
    public PrivacyPolicyFragment() {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialization();
        // On a re-attach the web view already loaded is kept, and the page is not loaded again.
        if(mCreated){
            return;
        }
        render();
        mCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        renderActionBar(mActivity.getActionBr());
        mActivity.visibleTabBar(false);
        // Unlike the list screens, this screen also hides the play bar.
        mActivity.visiblePlayBar(false);
    }

    private void initialization(){
        actionHeight = (int)Utils.getActionHeight(mActivity);
        boldFont = Utils.getBoldFont(mActivity);
        mSession = Session.getSession(mActivity);
    }

    public void render(){
        FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContainer.setLayoutParams(params);
        mContainer.setBackgroundColor(Utils.getThemeColor(mActivity,R.attr.fragmentBackgroundColor));

        params= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LollipopFixedWebView webView = new LollipopFixedWebView(mActivity);
        webView.setLayoutParams(params);
        webView.setWebViewClient(new MyBrowser());
        // Images and JavaScript are both turned on for the page.
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl("https://app.example/privacy/");
        mContainer.addView(webView);
    }

    /**
     * Loads each link in the same web view and returns true, so a tapped link opens here instead
     * of being passed on to another app.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Clears the shared action bar container and puts a back button and a title in it. Its sizes
     * are set the same way as on the other screens.
     */
    @Override
    public void renderActionBar(ActionBar actionBar) {
        FrameLayout container = actionBar.getContainer();

        container.removeAllViews();

        FrameLayout.LayoutParams params;

        params = new FrameLayout.LayoutParams(actionHeight,actionHeight);
        params.gravity = Gravity.CENTER_VERTICAL;

        ImageView btn = new ImageView(mActivity);
        btn.setLayoutParams(params);
        btn.setImageResource(Utils.getThemeDrawableId(mActivity,R.attr.backIcon));
        btn.setPadding(actionHeight/3,actionHeight/3,actionHeight/3,actionHeight/3);
        btn.setScaleType(ImageView.ScaleType.FIT_XY);
        btn.setContentDescription(mActivity.getString(R.string.desc_acc_back));
        // Going back simply runs the activity's own back handling.
        btn.setOnClickListener(v -> mActivity.onBackPressed());
        container.addView(btn);

        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = Utils.getRight(btn);

        TextView textView = new TextView(mActivity);
        textView.setLayoutParams(params);
        textView.setText(mActivity.getString(R.string.CONFIDENTIALITY_AGREEMENT));
        textView.setTypeface(boldFont);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.53f * Utils.getUnitSize(mActivity) * 6 / 8);
        textView.setTextColor(Utils.getThemeColor(mActivity,R.attr.actionBarTitleColor));
        container.addView(textView);
    }
}
