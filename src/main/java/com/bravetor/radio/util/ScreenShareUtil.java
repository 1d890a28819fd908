/*
 * Shares a screenshot of a chosen view, with text, to three social apps. The view is set first
 * through setShareView or useActivityView. Each share method then checks whether the app's package
 * is installed and, if so, sends an image intent aimed at that package, built from a bitmap of the
 * view saved to the media store. Otherwise two of the methods open a web share link and the third
 * shows a warning toast.
 */
package com.bravetor.radio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.bravetor.radio.R;

import java.net.URLEncoder;

public class ScreenShareUtil {

    Context context;
    /**
     * This view is the one captured. It must be set and laid out before any share goes through an
     * installed app.
     */
    View rootView;

    public ScreenShareUtil(Context context) {
        this.context = context;
    }

    public ScreenShareUtil setShareView(View rootView) {
        this.rootView = rootView;
        return this;
    }

    /**
     * Captures the content area under the window decor. The context must be an Activity, or the
     * cast throws.
     */
    public ScreenShareUtil useActivityView() {
        Activity activity = (Activity) context;
        rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return this;
    }

    /**
     * The web link carries only the encoded URL. When the app is installed, the screenshot intent
     * replaces it and carries the message instead.
     */
    public void shareFb(String message, String httpUrl) {
        String fbSharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + URLEncoder.encode(httpUrl);
        Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbSharerUrl));
        if (verification("com.facebook.katana")) {
            shareIntent = getShareIntent(message);
            shareIntent.setPackage("com.facebook.katana");
        }
        context.startActivity(shareIntent);
    }

    public void shareTwitter(String message, String httpUrl) {
        String twitterUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s", URLEncoder.encode(message), URLEncoder.encode(httpUrl));
        Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
        if (verification("com.twitter.android")) {
            // On the app path, the message goes out with a fixed link appended after it, in place
            // of httpUrl.
            shareIntent = getShareIntent(message + " http://link.example/radio");
            shareIntent.setPackage("com.twitter.android");
        }
        context.startActivity(shareIntent);
    }

    /**
     * Sends the screenshot with no text. There is no web fallback, only the warning toast when the
     * app is absent.
     */
    public void shareInstagram(String message, String httpUrl){
        if (verification("com.instagram.android")) {
            Intent shareIntent = getShareIntent(null);
            shareIntent.setPackage("com.instagram.android");
            context.startActivity(shareIntent);
        } else {
            Toast.makeText(context, context.getString(R.string.instagramWarning), Toast.LENGTH_LONG).show();
        }
    }

    private Intent getShareIntent(String message) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // Lets the intent start from a context that is not an Activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bitmap mBitmap = getBitmapFromView(rootView);
        String mPath = MediaStore.Images.Media.insertImage(context.getContentResolver(), mBitmap, context.getString(R.string.app_name), null);
        // insertImage gives null when the media store refuses the image: the text goes alone.
        if (mPath != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mPath));
        }
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        return shareIntent;
    }

    /**
     * Renders the view into a new ARGB bitmap of its current size. A view not yet laid out has
     * zero width or height, and createBitmap throws on that.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not on the device. Any
     * other outcome counts as installed.
     */
    private boolean verification(String packageName) {
        boolean installed = true;
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException error) {
            installed = false;
        }
        return installed;
    }
}
