/*
 * Shows three interstitial ads (splash, start and creation) from static state, with a shared
 * 60-second cooldown between them. loadAds must run first, because it builds the cooldown timer,
 * the requests and the ads. showAd then either shows the chosen ad or, when the cooldown or load
 * state rules it out, calls the listener at once on a new thread. Closing an ad increments
 * shownCount and starts the timer, and the start and creation ads request a fresh ad while the
 * device is connected. reset cancels the timer and drops the ads, so loadAds is needed again
 * before any ad can show.
 */
package com.velradex.visiting.card.maker.ads;

import android.content.Context;
import android.os.CountDownTimer;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.utils.ConnectivityChecker;

public class AdDisplayer {

    /**
     * Stays false until the timer's onFinish. Each tick sets it back to false, so starting the
     * timer again closes the window again.
     */
    private static boolean cooldownOver;
    /**
     * Number of ads closed since the last reset; it only grows.
     */
    private static int shownCount;
    private static AdRequest startRequest, creationRequest;
    private static InterstitialAd startAd, creationAd, splashAd;
    private static CountDownTimer cooldownTimer;

    public static void reset() {
        if (cooldownTimer != null) {
            cooldownTimer.cancel();
        }
        splashAd = null;
        startAd = null;
        creationAd = null;
        cooldownOver = false;
        shownCount = 0;
    }

    public static void loadAds(final Context context) {
        // A 60000 ms countdown ticking every 50 ms. It starts only when an ad is closed, so
        // cooldownOver stays false until the first close plus 60 s.
        cooldownTimer = new CountDownTimer(60000, 50) {

            @Override
            public void onTick(long millisUntilFinished) {
                cooldownOver = false;
            }

            @Override
            public void onFinish() {
                cooldownOver = true;
            }
        };

        //Initializing
        startRequest = new AdRequest.Builder().addTestDevice(context.getString(R.string.test_device)).build();
        creationRequest = new AdRequest.Builder().addTestDevice(context.getString(R.string.test_device)).build();
        final AdRequest splashRequest = new AdRequest.Builder().addTestDevice(context.getString(R.string.test_device)).build();

        splashAd = new InterstitialAd(context);
        splashAd.setAdUnitId(context.getResources().getString(R.string.splash_wall_id));
        splashAd.loadAd(splashRequest);

        startAd = new InterstitialAd(context);
        startAd.setAdUnitId(context.getResources().getString(R.string.start_wall_id));
        startAd.loadAd(startRequest);

        creationAd = new InterstitialAd(context);
        creationAd.setAdUnitId(context.getResources().getString(R.string.creation_wall_id));
        creationAd.loadAd(creationRequest);
    }

    public static void showAd(Context context, AdClosedListener listener, int id) {
        try {
            // The test is true, and the ad is skipped, whenever cooldownOver equals (shownCount ==
            // 0). An ad shows in only two cases: nothing has been shown yet and no cooldown has
            // finished, or at least one ad was shown and the timer has finished since the last
            // close. Example: after the first close, shownCount is 1 and the ticks hold
            // cooldownOver false, so every call in the next 60 s goes straight to the listener.
            if (!(!cooldownOver && shownCount == 0) && (!cooldownOver || shownCount <= 0)) {
                if (listener != null) {
                    // Here the listener runs on a new background thread, but after a close it runs
                    // in the ad callback. Listener code that touches views therefore has to post
                    // to the main thread itself.
                    new Thread(listener::onAdClosedListener).start();
                }
            } else if (id == 0) {
                //0 for splash, 1 for start, 2 for creation
                if (splashAd == null || !splashAd.isLoaded()) {
                    if (listener != null) {
                        new Thread(listener::onAdClosedListener).start();
                    }
                } else {
                    // The splash ad is not reloaded on close or on a failed load, so it shows at
                    // most once per loadAds.
                    splashAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            shownCount++;
                            cooldownTimer.start();
                            if (listener != null) {
                                listener.onAdClosedListener();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                        }
                    });
                    splashAd.show();
                }
            } else if (id == 1) {
                if (startAd == null || !startAd.isLoaded()) {
                    if (listener != null) {
                        new Thread(listener::onAdClosedListener).start();
                    }
                } else {
                    startAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            try {
                                shownCount++;
                                cooldownTimer.start();
                                // Preloads the next start ad right after the close so that a later
                                // showAd finds it loaded; this is skipped while offline.
                                if (ConnectivityChecker.isConnected(context)) {
                                    if (startAd != null && startRequest != null) {
                                        startAd.loadAd(startRequest);
                                    }
                                }
                                if (listener != null) {
                                    listener.onAdClosedListener();
                                }
                                // Asks the runtime for garbage collection and finalization; both
                                // calls are only hints.
                                Runtime.getRuntime().gc();
                                System.runFinalization();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Retries only while connected. A failure while offline leaves startAd
                        // unloaded, so later calls fall through to the listener.
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            //attempt to reload an ad
                            if (ConnectivityChecker.isConnected(context)) {
                                if (startAd != null && startRequest != null) {
                                    startAd.loadAd(startRequest);
                                }
                            }
                        }
                    });
                    startAd.show();
                }
            } else if (id == 2) {
                if (creationAd == null || !creationAd.isLoaded()) {
                    if (listener != null) {
                        new Thread(listener::onAdClosedListener).start();
                    }
                } else {
                    // Same flow as the start ad, using creationAd and creationRequest.
                    creationAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            try {
                                shownCount++;
                                cooldownTimer.start();
                                if (ConnectivityChecker.isConnected(context)) {
                                    if (creationAd != null && creationRequest != null) {
                                        creationAd.loadAd(creationRequest);
                                    }
                                }
                                if (listener != null) {
                                    listener.onAdClosedListener();
                                }
                                Runtime.getRuntime().gc();
                                System.runFinalization();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            //attempt to reload an ad
                            if (ConnectivityChecker.isConnected(context)) {
                                if (creationAd != null && creationRequest != null) {
                                    creationAd.loadAd(creationRequest);
                                }
                            }
                        }
                    });
                    creationAd.show();
                }
            }

        } catch (Exception e) {
            // The exception is logged and swallowed, and the listener may then never be called.
            e.printStackTrace();
        }
    }

    /**
     * Tells the caller it may go on, either after an ad closes or at once when none is shown.
     */
    public interface AdClosedListener {

        void onAdClosedListener();
    }

    /**
     * Returns false before loadAds, after reset, or while the splash request is still pending.
     */
    public static boolean isSplashAdLoaded() {
        if (splashAd == null) {
            return false;
        } else {
            return splashAd.isLoaded();
        }
    }
}
