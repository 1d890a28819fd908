/*
 * Shows a full-screen splash background, then finishes itself and opens the main activity with a
 * custom transition. This happens after a two-second countdown or at the first touch, whichever
 * comes first. The countdown starts in onCreate and is cancelled when the activity is destroyed or
 * back is pressed, so leaving early does not open the main screen.
 */
package com.bravetor.radio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SplashActivity extends Activity {

    MyCountDowner mycounter;

    TextView splashLogo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout splashLayout= new RelativeLayout(this);
        splashLayout.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        splashLayout.setBackgroundResource(R.drawable.splash);
        setContentView(splashLayout);


        // 2000 ms in total with 1000 ms ticks; only onFinish matters, since onTick does nothing.
        mycounter = new MyCountDowner(2000,1000);
        mycounter.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt){
        // A touch calls onFinish directly, skipping the rest of the countdown.
        if(evt.getAction()== MotionEvent.ACTION_DOWN){
            mycounter.onFinish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        mycounter.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        mycounter.cancel();
        super.onBackPressed();
    }


    class MyCountDowner extends CountDownTimer {


        public MyCountDowner(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // This is needed when onFinish runs from a touch: otherwise the still-running timer
            // would call it again and start the main activity a second time.
            this.cancel();

            SplashActivity.this.finish();
            Intent intent = new Intent(SplashActivity.this, com.bravetor.radio.view.activity.MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            SplashActivity.this.startActivity(intent);
            SplashActivity.this.overridePendingTransition(R.anim.appear,R.anim.disappear);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
