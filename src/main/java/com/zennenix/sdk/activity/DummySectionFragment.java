/*
 * Shows one template full-screen and turns its action list into on-screen controls over the
 * template image. The template and access token come in through the arguments built by newInstance
 * and are read in onCreate. onCreateView places the coupon text, a description list and
 * transparent tap areas, then loads the template image with Universal Image Loader.
 * onActivityCreated adds two arrow views that visible(count) later animates; it needs the root
 * view from onCreateView. mImageNormal, mImageBlurred and willUseBlur are shared between
 * image-load callbacks, updateView and the blur thread, so one blurred copy is made per
 * description layout. Taps go through handleButtonClick: it notifies the server through the host
 * ZennenixMainActivity, then opens a URL or relaunches the app and finishes the activity.
 */
package com.zennenix.sdk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennenix.sdk.R;
import com.zennenix.sdk.classes.ZennenixInstance;
import com.zennenix.sdk.models.ZennenixAction;
import com.zennenix.sdk.models.ZennenixRect;
import com.zennenix.sdk.models.ZennenixTemplateModel;
import com.zennenix.sdk.models.ZennenixVisibleInterface;
import com.zennenix.sdk.ui.ZennenixBitmapWorkerTask;
import com.zennenix.sdk.ui.ZennenixHtmlAdapter;
import com.zennenix.sdk.util.ZennenixConstant;
import com.zennenix.sdk.util.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A placeholder fragment
 */
@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DummySectionFragment extends Fragment implements ZennenixVisibleInterface, ZennenixBitmapWorkerTask.ZennenixBitmapWorkerTaskResult {

    private final String TAG = "DummySectionFragment";

    /**
     * Tracks whether or not the template has to be hidden
     */
    private boolean templateDontShowAgain = false;

    /**
     * Set to true only when the template has a description action; updateView reads it to decide
     * whether a blurred copy of the loaded image must be made.
     */
    private boolean willUseBlur = false;

    /**
     * Template of this fragment
     */
    private ZennenixTemplateModel template;

    /**
     * Image view to display the un-blurred template
     */
    private ImageView mZennenixFragmentNormalImageView;

    /**
     * Image view to display the blurred template
     */
    ImageView mZennenixFragmentBlurredImageView;
    /**
     * Made visible in onCreateView and hidden by updateView once an image load reports back.
     */
    ProgressBar mZennenixProgressBar;

    /**
     * Read from the ZENNENIX_ACCESS_TOKEN argument in onCreate; stays null when the argument is
     * absent or cannot be read.
     */
    private String accessToken;

    /**
     * Measured in onCreateView and passed to updateView when a bitmap task returns.
     */
    private int mScreenWidth;

    /**
     * Main views layout
     */
    private View rootView;

    /**
     * Image to hold the un-blurred image
     */
    Bitmap mImageNormal;

    /**
     * Image to hold the blurred image
     */
    private Bitmap mImageBlurred;

    /**
     * Images to hold arrow images to animate
     */
    ImageView right, left;

    /**
     * target height of the header view of the description ListView
     */
    int mTextViewTargetHeight;

    /**
     * a view to be used as a header view for ListView
     */
    View listContainer;

    float alpha;

    /**
     * Fetch a new instance of this fragment
     */
    public static DummySectionFragment newInstance(ZennenixTemplateModel template, String accessToken) {
        // The two bundle keys must match the ones read back in onCreate; putSerializable means the
        // template travels as a Serializable copy inside the arguments.
        DummySectionFragment fragment = new DummySectionFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.zennenix.template.content.single", template);
        args.putString("ZENNENIX_ACCESS_TOKEN", accessToken);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through this no-argument constructor, so all inputs must come
     * from the arguments bundle and not from constructor parameters.
     */
    public DummySectionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps its fields across configuration changes, and onCreate is not
        // run again for it, so template and accessToken survive rotation.
        setRetainInstance(true);

        try {
            // If the fragment has no arguments, the resulting exception is caught and template
            // stays null; onCreateView then builds only the empty layout and starts no image load.
            template = (ZennenixTemplateModel) getArguments().getSerializable("com.zennenix.template.content.single");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reset first so a failed read leaves a definite null instead of a value from an earlier
        // call.
        accessToken = null;
        try {
            accessToken = getArguments().getString("ZENNENIX_ACCESS_TOKEN");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Guid of the template's image
     */
    private String templateGuid;


    /**
     * Load the template's preview bitmap
     */
    @SuppressLint("NewApi")
    private void loadBitmap(String url, ImageView imageView) {
        // The host must be a ZennenixMainActivity; isDestroyed needs API 17, hence the NewApi
        // suppression. An empty url starts no task.
        if (((ZennenixMainActivity) getActivity()).isDestroyed() || url.isEmpty())
            return;

        // The task reports back to this fragment through zennenixBitmapWorkerTaskResult, where the
        // bitmap is kept and shown.
        ZennenixBitmapWorkerTask task = new ZennenixBitmapWorkerTask(url, this);
        task.execute();
    }

    /**
     * imageKey is ignored. A null bitmap changes nothing, so the spinner keeps running in that
     * case.
     */
    @Override
    public void zennenixBitmapWorkerTaskResult(String imageKey, Bitmap bitmap) {
        if (bitmap != null) {
            mImageNormal = bitmap;
            updateView(mScreenWidth);
        }
    }

    /**
     * Create a blurred version of the image
     */
    private void createSetBlurredImage() {
        if (mImageNormal != null) {
            // Blurring runs on a separate thread so the UI thread is not blocked. It starts only
            // when a normal image exists to blur from.
            new Thread(new BlurRunnable(this)).start();
        }
    }

    /**
     * Builds the view tree from the template. Action types other than the four handled below are
     * skipped without any error.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Measured before inflating so that it is ready for updateView when the image arrives.
        mScreenWidth = ImageUtils.getScreenWidth(getActivity());

        rootView = inflater.inflate(R.layout.zennenix_main_fragment,
                container, false);

        rootView.setBackgroundColor(Color.BLACK);

        mZennenixFragmentNormalImageView = (ImageView) rootView.findViewById(R.id.zennenix_fragment_imageview_normal);
        mZennenixFragmentBlurredImageView = (ImageView) rootView.findViewById(R.id.zennenix_fragment_imageview_blurred);
        mZennenixProgressBar = (ProgressBar) rootView.findViewById(R.id.zennenixFragmentProgressBar1);
        // The spinner stays visible until updateView runs after an image load.
        mZennenixProgressBar.setVisibility(View.VISIBLE);
        Button infoMenuButton = (Button) rootView.findViewById(R.id.zennenixInfoMenuButton);

        if (template != null) {
            // Marks a template as on screen in the shared singleton; onDestroyView and
            // handleButtonClick clear the flag again.
            ZennenixInstance.sharedInstance().setDidTemplateVisible(true);
            try {
                // Only the exact string "true" turns on the info button and the options menu. A
                // null flag throws, the exception is caught, setHasOptionsMenu is never called,
                // and templateDontShowAgain stays false.
                if (template.getVisibilityFlag().equals("true")) {
                    templateDontShowAgain = true;
                    infoMenuButton.setVisibility(View.VISIBLE);
                    infoMenuButton.setOnClickListener(new InfoMenuClickListener(this));
                } else {
                    templateDontShowAgain = false;
                    infoMenuButton.setVisibility(View.GONE);
                    infoMenuButton.setEnabled(false);
                }
                // The options menu, and so onCreateOptionsMenu and onOptionsItemSelected, exists
                // only when the flag was "true".
                setHasOptionsMenu(templateDontShowAgain);
            } catch (Exception e) {
                e.printStackTrace();
            }

			/*
             * Set template's guid
			 */
            try {
                // Kept so that updateVisibilityFlag can name this template to the server.
                templateGuid = template.getImageGuid();
            } catch (Exception e) {
                e.printStackTrace();
            }


            ArrayList<ZennenixAction> actionList = null;
            try {
                actionList = template.getActions();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (actionList != null) {
                RelativeLayout fragmentLayout = (RelativeLayout) rootView.findViewById(R.id.dummy_fragment_layout);
                int buttonCount = 0;

                for (ZennenixAction action : actionList) {
                    // A coupon needs a non-empty value. The value type holds a hex colour; any "#"
                    // is stripped and one is added back, so "#FF0000" and "FF0000" both parse to
                    // the same red.
                    if (action.getType().equals("couponCodeAction") && !action.getValue().equals("")) {
                        String couponText = action.getValue();
                        String valueType = action.getValueType();
                        valueType = valueType.replace("#", "");
                        int parsedValueColor = Color.parseColor("#" + valueType);
                        TextView couponView = (TextView) rootView.findViewById(R.id.zennenix_couponview);

                        ZennenixRect actionFrame = action.getFrame();
                        // With a frame, the coupon view is moved and sized to it; without a frame
                        // the whole action is skipped. With a frame but no coupon view, the text
                        // step below is skipped too, by its own null check.
                        if (actionFrame != null && couponView != null) {
                            couponView.setVisibility(View.VISIBLE);
                            couponView.setX(actionFrame.getX());
                            couponView.setY(actionFrame.getY());
                            couponView.setWidth((int) actionFrame.getW());
                            couponView.setHeight((int) actionFrame.getH());
                        } else if (actionFrame == null) {
                            continue;
                        }

                        if (couponText != null && !couponText.isEmpty() && couponView != null) {
                            couponView.setText(couponText);
                            couponView.setTextColor(parsedValueColor);
                            // Without a positive font size, 22 is used; setTextSize with one
                            // argument takes sp units.
                            if (action.getFontSize() > 0) {
                                couponView.setTextSize(action.getFontSize());
                            } else {
                                couponView.setTextSize(22f);
                            }
                        }
                    } else if (action.getType().equals("description")) {

                        String descriptionText = action.getValue();
                        // The empty header takes 80% of the screen height, so on a 1920 px screen
                        // it is 1536 px tall and the description begins near the bottom, leaving
                        // the image in view until the list is scrolled.
                        mTextViewTargetHeight = (int) (ImageUtils.getScreenHeight(getActivity()) * 0.8f);
                        listContainer = new View(getActivity());
                        listContainer.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.WRAP_CONTENT, mTextViewTargetHeight));

                        ListView listView = ((ListView) rootView.findViewById(R.id.zennenix_fragment_listview));
                        // Passing false makes the spacer header non-selectable, so taps on the
                        // image area do nothing in the list.
                        listView.addHeaderView(listContainer, null, false);
                        String[] data = {""};
                        if (!descriptionText.isEmpty())
                            data[0] = descriptionText;
                        else
                            data[0] = "";

                        // The adapter gets a single row holding the whole description text.
                        ZennenixHtmlAdapter adapter = new ZennenixHtmlAdapter(getActivity(), R.id.zennenix_fragment_listview, data);
                        adapter.setGuidParameter(template.getImageGuid());

                        listView.setAdapter(adapter);
                        listView.setItemsCanFocus(true);
                        listView.setOnScrollListener(new ScrollListener(this));
                        // A description means a blurred backdrop is wanted; clearing mImageBlurred
                        // makes the next updateView build a fresh blur.
                        willUseBlur = true;
                        mImageBlurred = null;

                    } else if (action.getType().equals("action")) {

                        // Both "action" and "closeButton" become invisible tap areas over the
                        // template image; they differ only in padding size and click listener.
                        buttonCount++;

                        generateZennenixButton(action, ZennenixConstant.ZennenixActionButtonType.ZENNENIX_ACTION_BUTTON);
                    } else if (action.getType().equals("closeButton")) {
                        buttonCount++;
                        generateZennenixButton(action, ZennenixConstant.ZennenixActionButtonType.ZENNENIX_CLOSE_BUTTON);
                    }
                }
            }
        }

        if (template != null) {
            // Cleared so that a bitmap left on a retained instance is not shown before the new
            // load reports back.
            mImageNormal = null;

            // load the normal image view
            String templateImage = template.getTemplateImage();
            ImageLoader imageLoader = ImageLoader.getInstance();
            // RGB_565 uses 2 bytes per pixel instead of 4. Disk caching lets the image be shown
            // again without another download, and the image fades in over 333 ms.
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .cacheOnDisk(true)
                    .postProcessor(null)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(333))
                    .build();
            imageLoader.displayImage(templateImage, mZennenixFragmentNormalImageView, displayImageOptions, new ImageLoadListener(this));
        }

        return rootView;
    }

    private void generateZennenixButton(ZennenixAction action, ZennenixConstant.ZennenixActionButtonType type) {
        RelativeLayout fragmentLayout = (RelativeLayout) rootView.findViewById(R.id.dummy_fragment_layout);

        ZennenixRect rect = action.getFrame();
        if (rect != null) {
            // The button is built with the application context, not the activity context.
            Button zennenixButton = new Button(getActivity().getApplicationContext());

            // To enlarge touch area of OK-CLOSE buttons
            float touchArea;

            // The tap area grows past the frame on every side: 10 dp for close buttons, 5 dp for
            // action buttons, then converted to pixels for the current display.
            if (type.equals(ZennenixConstant.ZennenixActionButtonType.ZENNENIX_CLOSE_BUTTON)) {
                touchArea = 10;
            } else {
                touchArea = 5;
            }
            touchArea = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, touchArea, getResources().getDisplayMetrics());

            // Example with density 2 and an action button: padding 5 dp = 10 px; x = 100 and w =
            // 200 give x1 = 90 and x2 = 310, a width of 220. Frame values are used directly as
            // pixels.
            float edge = rect.getX();
            int x1 = Math.round(edge - touchArea);

            edge = rect.getX() + rect.getW();
            int x2 = Math.round(edge + touchArea);

            edge = rect.getY();
            int y1 = Math.round(edge - touchArea);
            edge = rect.getY() + rect.getH();
            int y2 = Math.round(edge + touchArea);

            // Width and height are the grown box; the margins place its top-left corner inside the
            // RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(x2 - x1, y2 - y1);
            layoutParams.topMargin = y1;
            layoutParams.leftMargin = x1;

            // Buttons are fully transparent; the template image shows their look
            switch (type) {
                case ZENNENIX_ACTION_BUTTON:
                    zennenixButton.setBackgroundColor(0x00FFFFFF);
                    zennenixButton.setOnClickListener(new ActionButtonClickListener(action));
                    break;
                case ZENNENIX_CLOSE_BUTTON:
                    zennenixButton.setBackgroundColor(0x00FFFFFF);
                    zennenixButton.setOnClickListener(new CloseButtonClickListener(action));
                    break;
                default:
                    break;
            }
            zennenixButton.setLayoutParams(layoutParams);
            // Each call adds one new button. The root view is freshly inflated in onCreateView, so
            // buttons do not pile up across view rebuilds.
            fragmentLayout.addView(zennenixButton);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the on-screen flag and drops the bitmaps and root view so they can be freed while
        // a retained instance outlives its views.
        ZennenixInstance.sharedInstance().setDidTemplateVisible(false);
        mImageNormal = null;
        mImageBlurred = null;
        rootView = null;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A null image is ignored. The bitmap is stored even when the view is gone, so a later
     * updateView reuses it instead of blurring again.
     */
    final void setBlurredImageView(Bitmap image) {
        if (image != null) {
            mImageBlurred = image;
            if (mZennenixFragmentBlurredImageView != null) {
                mZennenixFragmentBlurredImageView.setImageBitmap(mImageBlurred);
                mZennenixFragmentBlurredImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The screenWidth argument is not read here. A blur is started only when one is wanted and
     * none exists yet; an existing blur is simply shown again.
     */
    private void updateView(int screenWidth) {
        if (mImageNormal != null) {
            if (mZennenixFragmentNormalImageView != null) {
                mZennenixFragmentNormalImageView.setImageBitmap(mImageNormal);
            }
            if (mImageBlurred == null && willUseBlur) {
                createSetBlurredImage();
            } else if (mImageBlurred != null) {
                setBlurredImageView(mImageBlurred);
            }
        }
        // Runs even without an image, so the spinner always stops once a load reports back;
        // mZennenixProgressBar must already be set by onCreateView.
        mZennenixProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Updates template's visibility flag on notification server
     */
    private void updateVisibilityFlag(boolean dontShow) {
        // true is sent as "show" and false as an empty string, together with the guid kept from
        // onCreateView; any failure, such as a detached fragment, is caught.
        String flagStatus = dontShow ? "show" : "";
        try {
            ((ZennenixMainActivity) getActivity()).notifyServer(flagStatus, templateGuid, ZennenixConstant.ZennenixNotifyServerType.ZENNENIX_NOTIFY_TEMPLATE_HIDE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a screenshot of the device to the gallery
     */
    private void screenShot() {

        // The file name is the current time in milliseconds. If the Pictures/Screenshots folder
        // does not exist, FileOutputStream throws FileNotFoundException, which is handled below
        // with a failure toast.
        String path = Environment.getExternalStorageDirectory().toString() + "/Pictures/Screenshots/" + System.currentTimeMillis() + ".jpg";

        // The scan intent points at the same path. It is broadcast only after the file has been
        // written, so the gallery picks up the new image.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.parse("file://" + path);
        mediaScanIntent.setData(contentUri);

        View screenView = getActivity().getWindow().getDecorView().getRootView();
        screenView.setDrawingCacheEnabled(true);
        // createBitmap copies the drawing cache before the cache is turned off, because turning it
        // off releases the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screenView.getDrawingCache());
        screenView.setDrawingCacheEnabled(false);
        OutputStream fout = null;
        File imageFile = new File(path);

        try {
            fout = new FileOutputStream(imageFile);
            // JPEG at quality 90. An IOException during the write is only logged, with no toast.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
            fout.flush();
            fout.close();

            if (imageFile.exists()) {
                getActivity().sendBroadcast(mediaScanIntent);
                // A success toast is shown only when the file exists after the write.
                Toast.makeText(getActivity(), "Goruntu galeriye kaydedilmistir !", Toast.LENGTH_SHORT).show();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Goruntu kaydedilemedi!", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle button click events
     */
    final void handleButtonClick(String actionType, String value) {
        // Trace: notify the server with value and guid as a template event, clear the visible
        // flag, then navigate. "URL" opens value as a link; every other type, including "SS" after
        // its screenshot and null, relaunches the app's own launch activity. The activity is then
        // finished.
        if (!getActivity().isDestroyed()) {

            ((ZennenixMainActivity) getActivity()).notifyServer(value, template.getImageGuid(), ZennenixConstant.ZennenixNotifyServerType.ZENNENIX_NOTIFY_TEMPLATE_EVENT);

            ZennenixInstance.sharedInstance().setDidTemplateVisible(false);

            if (actionType != null && actionType.equals("SS")) {
                screenShot();
            }
            if (actionType != null && actionType.equals("URL")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                // The activity is finished whether or not an app was found to open the link.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getActivity().startActivity(browserIntent);
                    if (!getActivity().isDestroyed()) {
                        getActivity().finish();
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    if (!getActivity().isDestroyed()) {
                        getActivity().finish();
                    }
                }

            } else {
                PackageManager manager = getActivity().getPackageManager();
                Intent i = manager.getLaunchIntentForPackage(getActivity().getPackageName());
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                if (!getActivity().isDestroyed()) {
                    getActivity().finish();
                }
            }

            // The host app's callback gets the same type and value after navigation has started.
            if (ZennenixInstance.sharedInstance().getTemplateResult() != null) {
                try {
                    ZennenixInstance.sharedInstance().getTemplateResult().zennenixTemplateResultCallback(actionType, value);
                } catch (Exception e) {
                    // errors of the host app's callback are ignored
                }

            }
            ((ZennenixMainActivity) getActivity()).setAnimation();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arrows are created in code and pinned to the vertical centre of each edge. They need
        // rootView, so this must run after onCreateView.
        right = new ImageView(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        right.setLayoutParams(params);
        right.setImageResource(R.drawable.right);
        right.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Alpha 120 of 255 is a little under half opacity.
        right.setImageAlpha(120);
        right.setPadding(10, 30, 10, 30);

        left = new ImageView(getActivity());
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        left.setLayoutParams(params);
        left.setImageResource(R.drawable.left);
        left.setScaleType(ImageView.ScaleType.FIT_CENTER);
        left.setImageAlpha(120);
        left.setPadding(10, 30, 10, 30);

        RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.dummy_fragment_layout);

        right.setBackgroundColor(getResources().getColor(R.color.zennenix_color_blackoverlay));
        left.setBackgroundColor(getResources().getColor(R.color.zennenix_color_blackoverlay));

        layout.addView(right);
        layout.addView(left);
        // Both arrows stay hidden until visible(count) shows them.
        right.setVisibility(View.INVISIBLE);
        left.setVisibility(View.INVISIBLE);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Toggles the stored flag, sets the matching menu title, then reports the new flag to the
        // server.
        if (item.getItemId() == R.id.zennenix_menu_item_visibility) {
            if (templateDontShowAgain) {
                templateDontShowAgain = false;
                item.setTitle(R.string.zennenix_menu_item_show);
            } else {
                templateDontShowAgain = true;
                item.setTitle(R.string.zennenix_menu_item_hide);
            }
            updateVisibilityFlag(templateDontShowAgain);
        } else if (item.getItemId() == R.id.zennenix_menu_item_save_to_gallery) {
            screenShot();
        }
        // The superclass result is returned, so the event is not marked as handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Called only when onCreateView enabled the options menu.
        inflater.inflate(R.menu.zennenix_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void visible(int count) {
        // A single animation object drives whichever arrows are shown.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.arrow_fade);


        // 0 shows only the right arrow, 1 shows both through the fall-through, 2 shows only the
        // left arrow, and other counts show none. onActivityCreated must have created the arrows
        // first.
        switch (count) {
            case 0:
                right.setVisibility(View.VISIBLE);
                right.startAnimation(anim);
                break;

            case 1:
                right.setVisibility(View.VISIBLE);
                right.startAnimation(anim);
                // falls through: both arrows are shown

            case 2:
                left.setVisibility(View.VISIBLE);
                left.startAnimation(anim);
                break;

            default:
                break;
        }
    }


    @Override
    public void cancelCurrentWork() {

        // Finishes the host activity only when the fragment is attached and the activity is still
        // alive.
        if (getActivity() != null && !getActivity().isDestroyed()) {
            getActivity().finish();
        }

    }
}
