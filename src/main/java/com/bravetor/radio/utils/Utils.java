/*
 * Static helpers for an Android radio app's screens: they size views from the screen's shorter
 * side, read and write FrameLayout margins and layout sizes, resolve theme attributes, and format
 * times and strings. Most sizing helpers build on getWidthPixels, so results stay the same
 * whichever way the device is turned. The navigation-bar height combines a hardware-key check with
 * a real-versus-usable display comparison, then falls back to an app dimension. The only shared
 * state is the static search-query buffer. Other helpers handle the keyboard, installed-package
 * checks, adaptive banner sizes and a Base64-plus-XOR string decoder.
 */
package com.bravetor.radio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravetor.radio.R;
import com.bravetor.radio.business.session.Session;
import com.google.android.gms.ads.AdSize;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class Utils {
    /**
     * Process-wide holder for the current search text, shared by every caller of setSearchQuery
     * and getSearchQuery and kept for the life of the process.
     */
    private static StringBuilder sSearchQuery = new StringBuilder();


    /**
     * Private so the class is used only through its static members.
     */
    private Utils() {

    }


    /**
     * Clears the buffer and then appends, so the old text is replaced. A null query is appended as
     * the text "null", which isEmpty(String) treats as empty.
     */
    public static void setSearchQuery(String query) {
        sSearchQuery.setLength(0);
        sSearchQuery.append(query);
    }

    public static String getSearchQuery() {
        return sSearchQuery.toString();
    }


    /**
     * The float is widened to double when multiplied by 1.14, then cast back before the last
     * factor. For a 1080 px short side: 1080 × 0.15733333 ≈ 169.92, × 1.14 ≈ 193.71, × 0.77 ≈
     * 149.16.
     */
    public static float getUnitSize(Context context) {

        return (float) ((Utils.getWidthPixels(context) * 0.15733333f) * 1.14) * 0.77f;
    }

    /**
     * Same formula and result as getUnitSize; for a 720 px short side it gives about 99.4.
     */
    public static float getActionHeight(Context context) {

        return (float) ((Utils.getWidthPixels(context) * 0.15733333f) * 1.14) * 0.77f;
    }


    /**
     * getIdentifier returns 0 when the system dimension is absent, so the result stays 0 in that
     * case.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * True when the device lacks a hardware back key or a hardware home key. Either one missing is
     * enough.
     */
    private static boolean hasNavigationBar() {
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        return (!hasBackKey || !hasHomeKey);

    }


    /**
     * Compares the full display size with the size available to the app. Only a height difference
     * counts, so a bar that takes width alone is not detected. Before API 17, or with no
     * WindowManager, both points stay at 0,0 and the result is false.
     */
    private static boolean hasNavigationBar(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point appUsableSize = new Point();
            Point realScreenSize = new Point();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                display.getSize(appUsableSize);
                display.getRealSize(realScreenSize);
            }

            return new Point(realScreenSize.x - appUsableSize.x, realScreenSize.y - appUsableSize.y).y > 0;
        }
        return false;
    }

    /**
     * Returns 0 unless one of the two navigation-bar checks succeeds.
     */
    public static int getNavigationBarHeight(Context context) {

        int result = 0;

        // The hardware-key check runs first; the display comparison runs only when both keys
        // exist.
        if (hasNavigationBar() || hasNavigationBar(context)) {
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }

            // fall back to the app's own dimension when the system one is missing
            if (result == 0) {
                result = context.getResources().getDimensionPixelSize(R.dimen.nav_bar_height);
            }
        }

        return result;

    }


    /**
     * True only for a 270-degree rotation; every other rotation gives false.
     */
    public static boolean isNavigationBarOnLeftSide(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return rotation == Surface.ROTATION_270;
    }


    public static int getOrientation(Context context) {

        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Size available to the app, which excludes system decorations such as the navigation bar.
     */
    private static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Falls back to 0,0 below API 14. On API 14–16 the raw size comes through reflection, and any
     * reflection failure leaves a field at 0.
     */
    private static Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }

        return size;
    }

    public static int getMeasureHeight(View view, int parentWidth) {
        if (view == null) return 0;
        // Width is bounded by parentWidth and height is left unspecified, so the view
        // reports its natural height.
        view.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * The AT_MOST bound is applied to the width spec, and the height spec is left unspecified.
     */
    public static int getMeasureWidth(View view,int parentHeight) {
        if (view == null) return 0;
        view.measure(View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    /**
     * Integer arithmetic truncates before the value becomes a float: a 720 px short side gives 126
     * × 720 / 1080 = 84.
     */
    public static float getTabHeight(Context context) {

        return 126 * Utils.getWidthPixels(context)/1080;
    }


    /**
     * The margin getters return 0 for a null view. They, and the setters, require
     * FrameLayout.LayoutParams, or the cast throws ClassCastException.
     */
    public static int getLeftMargin(View view) {
        if (view == null) return 0;
        FrameLayout.LayoutParams sbLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        return sbLayoutParams.leftMargin;
    }

    /**
     * The setters have no null check. Setting the params again is what makes the view apply the
     * new margin.
     */
    public static void setViewLeftMargin(View view, int leftMargin) {
        FrameLayout.LayoutParams sbLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        sbLayoutParams.leftMargin = leftMargin;
        view.setLayoutParams(sbLayoutParams);
    }

    public static int getRightMargin(View view) {
        if (view == null) return 0;
        FrameLayout.LayoutParams sbLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        return sbLayoutParams.rightMargin;
    }

    public static void setViewRightMargin(View view, int rightMargin) {
        FrameLayout.LayoutParams sbLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        sbLayoutParams.rightMargin = rightMargin;
        view.setLayoutParams(sbLayoutParams);
    }

    public static int getTopMargin(View view) {
        if (view == null) return 0;
        FrameLayout.LayoutParams sbLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        return sbLayoutParams.topMargin;
    }

    public static void setViewTopMargin(View view, int topMargin) {
        FrameLayout.LayoutParams sbLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        sbLayoutParams.topMargin = topMargin;
        view.setLayoutParams(sbLayoutParams);
    }

    public static int getBottomMargin(View view) {
        if (view == null) return 0;
        FrameLayout.LayoutParams sbLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        return sbLayoutParams.bottomMargin;
    }

    public static void setViewBottomMargin(View view, int bottomMargin) {
        FrameLayout.LayoutParams sbLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        sbLayoutParams.bottomMargin = bottomMargin;
        view.setLayoutParams(sbLayoutParams);
    }

    /**
     * Adds the left margin to the layout width. This is only a pixel edge when the width is an
     * exact size rather than MATCH_PARENT or WRAP_CONTENT.
     */
    public static int getRight(View view) {
        if (view == null) return 0;
        FrameLayout.LayoutParams sbLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        return sbLayoutParams.leftMargin + sbLayoutParams.width;
    }

    /**
     * Adds the top margin to the layout height. As with getRight, this only works when the height
     * is an exact pixel size.
     */
    public static int getBottom(View view) {
        if (view == null) return 0;
        FrameLayout.LayoutParams sbLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        return sbLayoutParams.topMargin + sbLayoutParams.height;
    }

    public static int getTop(View view) {
        if (view == null) return 0;
        FrameLayout.LayoutParams sbLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        return sbLayoutParams.bottomMargin + sbLayoutParams.height;
    }

    public static int getLeft(View view) {
        if (view == null) return 0;
        FrameLayout.LayoutParams sbLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        return sbLayoutParams.rightMargin + sbLayoutParams.width;
    }

    /**
     * A view without layout params gets new FrameLayout params with width 0. Otherwise only the
     * height is changed.
     */
    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(0, height);
        } else layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Returns the requested layout height, which can be a negative MATCH_PARENT or WRAP_CONTENT
     * constant, not the measured height.
     */
    public static int getViewHeight(View view) {
        if (view == null) return 0;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) return 0;
        return layoutParams.height;
    }

    /**
     * Mirrors setViewHeight: new FrameLayout params get height 0 when the view has none.
     */
    public static void setViewWidth(View view, int width) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(width, 0);
        } else layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }

    public static int getViewWidth(View view) {
        if (view == null) return 0;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) return 0;
        return layoutParams.width;
    }


    /**
     * Takes the smaller of the two display dimensions, so a 1080×1920 screen gives 1080 in either
     * orientation.
     */
    public static int getWidthPixels(Context context) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        return (metrics.widthPixels > metrics.heightPixels) ? metrics.heightPixels : metrics.widthPixels;
    }

    /**
     * Builds a new drawable on each call, so callers can change one without affecting another.
     */
    public static GradientDrawable getCircleCorner() {
        GradientDrawable circleCorner = new GradientDrawable();
        circleCorner.setShape(GradientDrawable.RECTANGLE);
        circleCorner.setColor(Color.rgb(239, 242, 248));
        circleCorner.setCornerRadius(18);
        return circleCorner;
    }

    /**
     * Follows attribute references to the final value. It falls back to Color.BLUE when the
     * attribute is not defined in the theme.
     */
    public static int getThemeColor(Context context, int attr) {

        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();

        if (theme.resolveAttribute(attr, typedValue, true)) {
            return typedValue.data;
        } else {
            return Color.BLUE;
        }
    }

    /**
     * Returns the resource id the attribute points to, or 0 when it is not defined.
     */
    public static int getThemeDrawableId(Context context, int attr) {

        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();

        if (theme.resolveAttribute(attr, typedValue, true)) {
            return typedValue.resourceId;
        } else {
            return 0;
        }
    }


    public static void setStatusBarThemeColor(Activity activity) {

        // Does nothing below API 23, where the light status bar flag is not available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Session session = Session.getSession(activity);
            String theme = session.getString("theme");
            // The light theme adds the light-status-bar flag to the current flags and keeps the
            // others. Any other theme clears every system UI flag by setting 0.
            if (theme.equals(Theme.LIGHT.getType()))
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | activity.getWindow().getDecorView().getSystemUiVisibility());
            else
                activity.getWindow().getDecorView().setSystemUiVisibility(0);
        }

    }

    /**
     * Resolves the icon background colour, icon drawable and play-bar background from the current
     * theme, then hands them to the builder.
     */
    public static ImageView getThemeImageView(Activity activity) {

        int circleColor = getThemeColor(activity, R.attr.themeIconBackgroundColor);
        int imageId = getThemeDrawableId(activity, R.attr.bravetorIcon);
        int bgId = getThemeDrawableId(activity, R.attr.playBarBackground);

        return getThemeImageViewByColorAndImage(activity, circleColor, imageId, bgId);
    }

    /**
     * The returned ImageView uses bgId as its background and imageId as its image. A 0 id from an
     * unresolved attribute sets no resource.
     */
    public static ImageView getThemeImageViewByColorAndImage(Activity activity, int circleColor, int imageId, int bgId) {

        GradientDrawable circlePlayer = new GradientDrawable();
        circlePlayer.setShape(GradientDrawable.OVAL);
        circlePlayer.setColor(circleColor);

        ImageView imageView = new ImageView(activity);
        imageView.setBackgroundResource(bgId);
        imageView.setImageResource(imageId);
        imageView.setCropToPadding(true);

        return imageView;
    }

    /**
     * The progressBarStyle attribute is resolved to a resource id and used as the dialog theme. It
     * is 0 when the attribute is undefined.
     */
    public static AlertDialog getAlertDialogByTheme(Activity activity) {

        int themeId = getThemeDrawableId(activity,R.attr.progressBarStyle);

        AlertDialog alertDialog = new AlertDialog.Builder(activity,themeId).create();

        return alertDialog;
    }

    /**
     * Larger display dimension, the counterpart of getWidthPixels.
     */
    public static int getHeightPixels(Context context) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        return (metrics.heightPixels > metrics.widthPixels) ? metrics.heightPixels : metrics.widthPixels;
    }

    /**
     * Loads the font from assets again on every call; the font helpers do not cache it.
     */
    public static Typeface getBoldFont(Context context) {

        return Typeface.createFromAsset(context.getAssets(), "fonts/MyriadPro-Bold.otf");
    }

    public static Typeface getRegularFont(Context context) {

        return Typeface.createFromAsset(context.getAssets(), "fonts/MyriadPro-Regular.otf");
    }

    public static Typeface getSemiBoldFont(Context context) {

        return Typeface.createFromAsset(context.getAssets(), "fonts/MyriadPro-Semibold.otf");
    }

    /**
     * Trims the text, lowercases it and capitalises each space-separated word. A first word
     * containing "cep.fm" is dropped. Example: "  cep.fm ROCK radio " becomes "Rock Radio". Runs
     * of spaces produce empty words, which stay as extra spaces inside the result.
     */
    public static String updateString(String realStr) {
        // Null, empty and the literal text "null" are returned unchanged.
        if (Utils.isEmpty(realStr)) return realStr;

        realStr = realStr.trim().toLowerCase();
        String[] array = realStr.split(" ");
        realStr = "";
        for (int ky=0; ky < array.length; ky ++) {
            String s = array[ky];
            if (ky == 0 && s.toLowerCase().contains("cep.fm")) continue;
            realStr += (s.length() == 0 ? s.toUpperCase() : s.substring(0, 1).toUpperCase() + s.substring(1)) + " ";
        }

        return realStr.trim();
    }

    public static String getStringFromRes(Activity activity, int id) {
        return activity.getString(id);
    }

    /**
     * Delegates to the String overload, so a CharSequence whose text is "null" also counts as
     * empty.
     */
    public static boolean isEmpty(CharSequence str) {
        if (str == null || isEmpty(str.toString())) {
            return true;
        }
        return false;
    }

    /**
     * The literal text "null" counts as empty as well as null and "".
     */
    public static boolean isEmpty(String str) {
        if (str == null || str.equals("") || str.equals("null")) {
            return true;
        }
        return false;
    }

    /**
     * Current local time as zero-padded HH:mm in 24-hour form; 9:05 becomes "09:05".
     */
    public static String getTime() {

        Calendar c = Calendar.getInstance();

        String hour = "";
        if (String.valueOf(c.get(Calendar.HOUR_OF_DAY)).length() == 1) {
            hour = "0" + c.get(Calendar.HOUR_OF_DAY);
        } else {
            hour = "" + c.get(Calendar.HOUR_OF_DAY);
        }

        String min = "";
        if (String.valueOf(c.get(Calendar.MINUTE)).length() == 1) {
            min = "0" + c.get(Calendar.MINUTE);
        } else {
            min = "" + c.get(Calendar.MINUTE);
        }

        return hour + ":" + min;
    }

    /**
     * Formats in the default time zone as dd-MM-yyyy HH:mm:ss. Calendar months start at 0, hence
     * the +1, so month index 2 prints as "03".
     */
    public static String getStringDate (long millis) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);

        String day = (String.valueOf(c.get(Calendar.DAY_OF_MONTH)).length() == 1 ? "0" : "") + c.get(Calendar.DAY_OF_MONTH);
        String month = (String.valueOf(c.get(Calendar.MONTH) + 1).length() == 1 ? "0" : "") + (c.get(Calendar.MONTH) + 1);
        String year = "" + c.get(Calendar.YEAR);

        String hour = "";
        if (String.valueOf(c.get(Calendar.HOUR_OF_DAY)).length() == 1) {
            hour = "0" + c.get(Calendar.HOUR_OF_DAY);
        } else {
            hour = "" + c.get(Calendar.HOUR_OF_DAY);
        }

        String min = "";
        if (String.valueOf(c.get(Calendar.MINUTE)).length() == 1) {
            min = "0" + c.get(Calendar.MINUTE);
        } else {
            min = "" + c.get(Calendar.MINUTE);
        }

        String second = "";
        if (String.valueOf(c.get(Calendar.SECOND)).length() == 1) {
            second = "0" + c.get(Calendar.SECOND);
        } else {
            second = "" + c.get(Calendar.SECOND);
        }

        return day + "-" + month + "-" + year + " " + hour + ":" + min + ":" + second;
    }

    /**
     * Splits date2 minus date1 into days, hours, minutes, seconds, milliseconds, microseconds and
     * nanoseconds. Each unit takes its whole part, and the rest passes to the next. Example:
     * 90,061,001 ms gives 1 day, 1 hour, 1 minute, 1 second and 1 ms, with 0 for the finer units.
     */
    public static Map<TimeUnit,Long> computeDiff(Date date1, Date date2) {
        long diffInMillies = date2.getTime() - date1.getTime();
        List<TimeUnit> units = new ArrayList<TimeUnit>(EnumSet.allOf(TimeUnit.class));
        // TimeUnit declares units from NANOSECONDS up to DAYS, so reversing puts the largest unit
        // first.
        Collections.reverse(units);
        // A LinkedHashMap keeps the entries in that largest-to-smallest order for callers that
        // iterate.
        Map<TimeUnit,Long> result = new LinkedHashMap<TimeUnit,Long>();
        long milliesRest = diffInMillies;
        for ( TimeUnit unit : units ) {
            long diff = unit.convert(milliesRest,TimeUnit.MILLISECONDS);
            long diffInMilliesForUnit = unit.toMillis(diff);
            // Whole units are removed before the next, smaller unit converts the rest. A negative
            // difference yields negative parts, because convert truncates toward zero.
            milliesRest = milliesRest - diffInMilliesForUnit;
            result.put(unit,diff);
        }
        return result;
    }

    /**
     * The context must be an Activity. A ClassCastException, like any other exception here, is
     * caught and only printed.
     */
    public static void hideKeyboard(final Context context) {
        try {
            InputMethodManager inputManager = (InputMethodManager) context.
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            // check if no view has focus:
            View v = ((Activity)context).getCurrentFocus();
            if (v == null) {
                return;
            }
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was opened with SHOW_FORCED.
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Focus is requested first so the input method targets this EditText when asked to show.
     */
    public static void showKeyboard (Context context, EditText editText) {
        editText.requestFocus();
        ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Base64-decodes the text, XORs the bytes with the fixed key, and reads the result as UTF-8.
     * The encoding exception cannot occur for UTF-8, but it is wrapped because the API declares
     * it.
     */
    public static String decrypt(String pass) {

        try {
            return new String(xor(Base64.decode(pass.getBytes(), Base64.DEFAULT)), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * XORs each byte with the key byte at the same position modulo the key length, wrapping back
     * to the key's start. Applying it twice returns the original bytes.
     */
    private static byte[] xor(final byte[] input) {
        final byte[] output = new byte[input.length];
        final byte[] key = "array-index-out-of-bound-exception".getBytes();
        int circularCount = 0;

        for (int i = 0; i < input.length; ++i)
        {
            output[i] = (byte)(input[i] ^ key[circularCount++]);
            if (circularCount >= key.length)
            {
                circularCount = 0;
            }
        }

        return output;
    }

    /**
     * Same scaling as getTabHeight: 168 × 720 / 1080 = 112 for a 720 px short side.
     */
    public static int getPlayBarHeight(Context context) {

        return 168 * Utils.getWidthPixels(context)/1080;
    }

    /**
     * Formats a duration as MM:SS, adding HH: only when hours are nonzero. Example: 3,725,000 ms →
     * 3725 s → 5 s, 2 min, 1 h → "01:02:05". Hours are not wrapped at 24, so 100 hours prints as
     * "100:00:00".
     */
    public static String getRemainingTimeToStr(long millis) {
        int remaining;
        remaining = (int) (millis / 1000);

        int sec = remaining % 60;
        remaining /= 60;

        int min = remaining % 60;
        remaining /= 60;

        int hour = remaining;

        String strHour = (hour == 0) ? "" :
                (String.valueOf(hour).length() == 1 ? "0" : "") + hour + ":";

        String strMin = (String.valueOf(min).length() == 1) ? "0" : "";
        strMin += min;
        String strSec = ((String.valueOf(sec)).length() == 1) ? "0" : "";
        strSec +=  sec;

        return strHour + strMin + ":" + strSec;
    }

    /**
     * A missing package surfaces only as NameNotFoundException, which maps to false.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager pm) {
        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Converts the full display width from pixels to dp, truncating; 1080 px at density 2.75 gives
     * 392 dp. The ads library then picks the banner height for the current orientation.
     */
    public static AdSize getGoogleAdaptiveBannerAdSize (Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (widthPixels / density));
    }

    /**
     * Same as the overload above, but the width comes from the caller in pixels and only the
     * density is read from the display.
     */
    public static AdSize getGoogleAdaptiveBannerAdSize (Activity activity, int width) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = width;
        float density = outMetrics.density;

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (widthPixels / density));
    }
}
