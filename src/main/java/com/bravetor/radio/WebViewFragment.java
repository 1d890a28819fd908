/*
 * Shows a web page in a WebView, loading the URL from its arguments or a fixed app-wall page when
 * none is given. Setup reuses AppWallActivity's WebView configuration and client. Links whose URL
 * starts with androturkradyo are handed to the menu listener as a view intent instead of being
 * loaded. Pages can call back into the fragment through a JavaScript object named Pi to trigger
 * the activity's back action.
 */
package com.bravetor.radio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class WebViewFragment extends BaseFragment {

    WebView webview;
    public static final String appWallUrl = "http://appwall.example/landing/appwalls/1/index.html";

    String url=null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_web_view,container,false);
        webview = (WebView) view.findViewById(R.id.fragment_webview);
        setWebivewSetttings();
        initUrl();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads url on every resume, so returning to this fragment restarts the page from its
        // start.
        webview.loadUrl(url);
    }

    public void setWebivewSetttings() {
        AppWallActivity.configureWebView(webview);
        webview.addJavascriptInterface(new WebViewFragment.WebAppInterface(), "Pi");
        webview.setWebViewClient(new AppWallActivity.WebViewClient(getContext()){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A prefix match. Returning true stops the WebView from loading the URL itself.
                if(url.startsWith("androturkradyo")){
                    Intent intent = new Intent();
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    intent.setAction(Intent.ACTION_VIEW);
                    menuListener.executeInAppDeepLink(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view,url);
            }
        });
    }

    /**
     * Builds the arguments that initUrl reads; the result must be set as the fragment's arguments
     * before onCreateView runs.
     */
    public static Bundle createBundle(String url){
        final Bundle bundle = new Bundle();
        bundle.putString("url", url);
        return bundle;
    }

    public class WebAppInterface {

        WebAppInterface() {
        }

        /**
         * Called from JavaScript off the UI thread, so the back action is posted to the UI thread.
         * The activity is captured and null-checked first, so a detached fragment does nothing.
         */
        @JavascriptInterface
        public void onbackPressed() {
            final Activity act = getActivity();
            if(act!=null){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        act.onBackPressed();
                    }
                });
            }
        }
    }

    public void initUrl(){
        final Bundle bundle = getArguments();
        if(bundle!=null && bundle.containsKey("url")){
            url = bundle.getString("url");
        }else{
            url = appWallUrl;
        }
    }
}
