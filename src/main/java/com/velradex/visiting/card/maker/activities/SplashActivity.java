/*
 * Splash screen that starts loading ads, then polls once a second until it can show an ad and move
 * on to MainActivity. A Timer ticks on its own thread, counts ticks and posts proceedIfReady to
 * the UI thread. Online it waits for the splash ad or the fifth tick; offline it goes on from the
 * second tick. Before showing the ad the timer is cancelled and set to null, which also keeps
 * onResume from restarting it.
 */
package com.velradex.visiting.card.maker.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.ads.AdManager;
import com.velradex.visiting.card.maker.ads.AdDisplayer;
import com.velradex.visiting.card.maker.utils.ConnectivityChecker;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set in onPause so onResume restarts the timer only after a real pause, not on the first
     * resume after onCreate.
     */
    private boolean paused;
    private Timer timer = new Timer();
    /**
     * Keeps counting across pauses, since onResume does not reset it.
     */
    private int tickCount = 0;

    private void onTick() {
        try {
            tickCount++;
            runOnUiThread(() -> {
                proceedIfReady();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void proceedIfReady() {
        if (ConnectivityChecker.isNetworkAvailable(this)) {
            // With a 0 ms delay and 1000 ms period the first tick runs at once, so tickCount
            // reaches 5 about four seconds after start.
            if (AdDisplayer.isSplashAdLoaded() || tickCount == 5)
                try {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    AdDisplayer.showAd(this, () -> {
                        openMainAfterAd();
                    }, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
        } else {
            try {
                // tickCount reaches 2 about one second after start.
                if (tickCount >= 2) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    AdDisplayer.showAd(this, () -> {
                        openMainDelayed();
                    }, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openMainDelayed() {
        startActivity(new Intent(this, MainActivity.class));
        // MainActivity starts at once and the splash finishes two seconds later on the main
        // thread.
        new Handler(Looper.getMainLooper()).postDelayed(this::finish, 2000);
    }

    private void openMainAfterAd() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        new Handler(Looper.getMainLooper()).postDelayed(this::finish, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // noinspection deprecation
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Ads start loading before the timer is scheduled, giving isSplashAdLoaded time to become
        // true.
        AdDisplayer.loadAds(this);
        new AdManager(getApplicationContext());
        setContentView(R.layout.activity_splash);
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onTick();
                }
            }, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            paused = true;
            if (timer != null) {
                // A cancelled Timer cannot take new tasks, which is why onResume builds a new one;
                // the field stays non-null here.
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            try {
                // A null timer means the ad was already shown, so nothing is rescheduled;
                // otherwise the cancelled timer is replaced.
                if (timer != null) {
                    timer = new Timer();
                }
                if (timer != null) {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            onTick();
                        }
                    }, 0, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
