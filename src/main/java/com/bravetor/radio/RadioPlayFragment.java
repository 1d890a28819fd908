/*
 * Shows the now-playing screen for the radio that Session restores: the station name, the current
 * song (or the station code when there is none), a favorite toggle stored through dbAdapter,
 * previous/next buttons and a share dialog. Previous/next disable both buttons and show a loading
 * label, send an action intent to _Service, then count toward an interstitial; enableNextPrevious
 * must be called later to turn the buttons back on. Users without the AD_FREE flag see a banner
 * loaded on every resume, while flagged users see the animated player image instead. A timed
 * campaign popup is faded out by dismissRunnable, which onPause removes.
 */
package com.bravetor.radio;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravetor.radio.util.ScreenShareUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class RadioPlayFragment extends BaseFragment {
	/**
	 * Set in onCreateView before initializeView, which reads its name, code and id.
	 */
	Radio radio;
	TextView playingText;
	ImageView playerImage;
	AnimationDrawable frameAnimation;
	ImageButton nextButton, previousButton;
	/**
	 * Holds the radio code, used as fallback text when no song has been reported.
	 */
	String slogan = "";
	TextView radioNameView;
	/**
	 * Stays false unless the arguments carry AD_FREE, so ads are shown by default.
	 */
	boolean adFreeSubscribedUser = false;
	AdView adView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.radioplay, container, false);
		Bundle args = getArguments();

		if (args != null && args.containsKey("AD_FREE"))
		{
			adFreeSubscribedUser = args.getBoolean("AD_FREE");
		}

		// Must run before initializeView, which dereferences radio.
		radio = Session.restoreLastest(activity);
		initializeView(view);
		menuListener.showComponents(2);
		
		return view;
	}

	public void setRadioName(String radioName)
	{
		// Null until initializeView runs, so a call before the view exists is ignored.
		if (radioNameView != null) {
			radioNameView.setText(radioName);
		}
	}
	
	public void onScreenShare(View v)
	{
		final ScreenShareUtil screenShare = new ScreenShareUtil(getActivity());
		
		// Swaps the ad for the player image before useActivityView is called; onDismiss swaps them
		// back.
		if (!adFreeSubscribedUser)
		{
			adView.setVisibility(View.GONE);
			playerImage.setVisibility(View.VISIBLE);
		}
		
		screenShare.useActivityView();
		
		List<DialogHelper.BasicItem> itemList = new ArrayList<DialogHelper.BasicItem>();
		itemList.add(new DialogHelper.BasicItem("Facebook", R.drawable.shfb, "facebook"));
		itemList.add(new DialogHelper.BasicItem("Twitter", R.drawable.shtw, "twitter"));
		itemList.add(new DialogHelper.BasicItem("Instagram", R.drawable.shins, "instagram"));
		
		DialogHelper.BasicAdapter adapter = new DialogHelper.BasicAdapter(getActivity(), itemList);
		
		final String url = getString(R.string.share_link);
		// Carries the tapped index from the item listener to the dismiss listener, so sharing
		// starts only after the dialog is gone. The key is absent when the dialog is cancelled or
		// closed through header or footer clicks, and then nothing is shared.
		final HashMap<String, Integer> shareFlag = new HashMap<String, Integer>();
		
		DialogPlus.newDialog(getActivity())
		.setContentHolder(new GridHolder(3))
		.setAdapter(adapter)
		.setGravity(Gravity.CENTER)
		.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(DialogPlus dialogPlus, Object o, View view, int i) {
				shareFlag.put("shareItem", i);
				dialogPlus.dismiss();
			}
		})
		.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogPlus dialogPlus) {
				if (shareFlag.containsKey("shareItem")) {
					int i = shareFlag.get("shareItem");
					String message = "";
					// Indices follow itemList order: 0 Facebook, 1 Twitter, 2 Instagram.
					switch (i) {
					case 0:
						message = "#radioapp #radioappradyo @radioapp";
						screenShare.shareFb(message, url);
						break;
					case 1:
						message = "#radioapp #radioappradyo @radioapp";
						// Only Twitter gets the rewritten handle: "@radioapp" becomes
						// "@radio_app".
						String newMessage = message.replace("@radioapp", "@radio_app");
						screenShare.shareTwitter(newMessage, url);
						break;
					case 2:
						message = "#radioapp #radioappradyo @radioapp";
						screenShare.shareInstagram(message, url);
						break;
					default:
						break;
					}
					
				}
				
				// Runs on every dismissal, including when no item was picked, so the ad layout is
				// always restored.
				if (!adFreeSubscribedUser)
				{
					adView.setVisibility(View.VISIBLE);
					playerImage.setVisibility(View.GONE);
				}
				
			}
		})
		.setHeader(R.layout.dialog_header)
		.setFooter(R.layout.dialog_footer)
		.setCancelable(true)
		.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(DialogPlus dialogPlus, View v) {
				dialogPlus.dismiss();
			}
		})
		.create().show();
	}
	
	@Override
	public void onDestroyView() {
		// adView is null if the view was never initialized.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroyView();
	}

	public void initializeView(View view)
	{
		adView = (AdView) view.findViewById(R.id.adView);
		Log.d("admob", "loga bak");
		new AdRequest.Builder();
		adView.setAdListener(new AdListener() {
			/**
			 * Called when an ad fails to load.
			 */
			@Override
			public void onAdFailedToLoad(int i) {
				Log.d("admob", "i " + i + " falied to looad");
				super.onAdFailedToLoad(i);
			}

			/**
			 * Called when an ad opens an overlay that covers the screen.
			 */
			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
			
			@Override
			public void onAdLoaded() {
				Log.d("admob", "i loaded");
				super.onAdLoaded();
			}
			
			/**
			 * Called when the user returns to the application after an ad has been
			 * clicked.
			 */
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			/**
			 * Called when an ad leaves the application (for example, to go to the
			 * browser).
			 */
			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}
		});
		radioNameView = ((TextView) (view.findViewById(R.id.radioName)));
		radioNameView.setText(radio.getName());
		radioNameView.setTypeface(typeface);

		playingText = ((TextView) (view.findViewById(R.id.playingSong)));
		playingText.setTypeface(typeface);

		slogan = radio.getCode();
		String lastPlayed = menuListener.getLastPlayedSong();
		// Whitespace-only text such as "   " trims to length 0, so the slogan is shown.
		if (lastPlayed == null || lastPlayed.trim().length() <= 0) {
			playingText.setText(slogan);
		} else {
			playingText.setText(lastPlayed);
		}

		Button favButton = (Button) (view.findViewById(R.id.toFavorite));

		// Only the full icon is set here; a non-favorite keeps the layout's background.
		if (dbAdapter.isFavorite(radio.getId())) {
			favButton.setBackgroundResource(R.drawable.on_fav_full);
		}

		favButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each click re-reads the database instead of caching, so the icon follows the
				// stored state.
				if (dbAdapter.isFavorite(radio.getId())) {
					dbAdapter.deleteId(radio.getId());
					v.setBackgroundResource(R.drawable.on_fav_empty);
				} else {
					dbAdapter.insertId(radio.getId());
					v.setBackgroundResource(R.drawable.on_fav_full);
				}

			}
		});

		playerImage = (ImageView) (view.findViewById(R.id.playerImage));
		
		previousButton = ((ImageButton) view.findViewById(R.id.play_left));
		nextButton = ((ImageButton) view.findViewById(R.id.play_next));
		
		previousButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				previousRadio(view);
			}
		});

		
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				nextRadio(view);
			}
		});
		
		// On SDK levels below 10 the share button is hidden and gets no listener.
		if (Build.VERSION.SDK_INT >= 10 ) { 
			((View)view.findViewById(R.id.toScreenShare)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onScreenShare(v);
				}
			});
		}
		else
		{
			view.findViewById(R.id.toScreenShare).setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		// Relies on adView and playerImage from initializeView. For flagged users the image
		// background must be an AnimationDrawable, or the cast fails.
		if (!adFreeSubscribedUser)
		{
			adView.loadAd(new AdRequest.Builder().build());
		}
		else
		{
			playerImage.setVisibility(View.VISIBLE);
			frameAnimation = (AnimationDrawable) playerImage.getBackground();
			frameAnimation.start();
		}
		// The root must be focusable and focused to receive the back-key events below.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (!adFreeSubscribedUser) {
							Dialog dialog = DialogHelper.getAvalaibleDialog(getActivity());
							if (dialog != null) {
								dialog.show();
							}
						}
						// Returns false even after showing the dialog, so the back press is still
						// handled normally.
						return false;
					}
				}
				return false;
			}
		});
		super.onResume();
	}

	// Campaign popup, shown only to subscribers of MCC 286 / MNC 03 until the expiry date
	public void createpopup() {
        Calendar cal = Calendar.getInstance();
        cal.set(2015, 9, 7, 0, 0);

        long expireTime = cal.getTime().getTime();
        long current = System.currentTimeMillis();
        // Calendar.set leaves the seconds and milliseconds of the current time in place, so the
        // cutoff is not exactly on the minute; the comparison includes the cutoff itself.
        if (current <= expireTime) {
            DialogHelper.Targetting target = new DialogHelper.Targetting(getContext());
			if ("286".equals(target.getMcc()) && "03".equals(target.getMnc())) {
				final View view = getView().findViewById(R.id.popuptext);
				view.setVisibility(View.VISIBLE);

				TextView t = ((TextView) view.findViewById(R.id.popup_text));
				view.setClickable(true);
				view.setFocusable(true);
				t.setVisibility(View.VISIBLE);
				t.setTypeface(typeface);
				// One listener serves both the popup and its button; it cancels any running fade
				// before opening menu 5 with the web view bundle.
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Animation a = view.getAnimation();
						if (a != null ) {
							a.cancel();
						}
						Bundle argum = WebViewFragment.createBundle("http://landing.example/campaigns/campaign.html");
						menuListener.onSelectedMenu(5, argum);
					}
				};
				view.setOnClickListener(listener);
				view.findViewById(R.id.popup_button).setOnClickListener(listener);
				// Schedules the fade after 5000 ms; onPause cancels it if the fragment pauses
				// first.
				view.postDelayed(dismissRunnable, 5000);
			}
        }
	}
	
	/**
	 * Fades the popup over 500 ms, then sets it INVISIBLE, so it keeps its layout space.
	 */
	Runnable dismissRunnable = new Runnable() {

		@Override
		public void run() {
			Animation a = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
			a.setDuration(500);
			getView().findViewById(R.id.popuptext).startAnimation(a);

			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					getView().findViewById(R.id.popuptext).setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	};

	@Override
	public void onPause() {
		// Drops a pending fade, so dismissRunnable only runs while the fragment is resumed.
		getView().findViewById(R.id.popuptext).removeCallbacks(dismissRunnable);
		super.onPause();
	}

	public void enableNextPrevious()
	{
		if (getView() != null) 
		{
			getView().findViewById(R.id.play_left).setEnabled(true);
			getView().findViewById(R.id.play_next).setEnabled(true);
		}
	}
	public void disableNextPrevious()
	{
		if (getView() != null) 
		{
			getView().findViewById(R.id.play_left).setEnabled(false);
			getView().findViewById(R.id.play_next).setEnabled(false);
			// Shows the loading label and clears the song until the new station's details arrive.
			setRadioName(getString(R.string.loading));
			playingText.setText("");
		}
	}

	public void checkForInterstitial()
	{
		// The session counter is bumped before menuListener decides on an interstitial.
		Session.incCounter(getContext());
		menuListener.checkForInterstitial();
	}

	public void previousRadio(View v)
	{
		// Disabled buttons ignore further taps until enableNextPrevious is called.
		disableNextPrevious();
		Intent playerService = new Intent(getActivity(), _Service.class);
		playerService.setAction("bravetor_previous");
		getActivity().startService(playerService);
		checkForInterstitial();
	}

	public void nextRadio(View v)
	{
		disableNextPrevious();
		Intent playerService = new Intent(getActivity(), _Service.class);
		playerService.setAction("bravetor_next");
		getActivity().startService(playerService);
		checkForInterstitial();
	}
}
