/*
 * Shows a preview of the image whose path arrives in the "share_path" intent extra and lets the
 * user send it to Facebook, WhatsApp, Twitter or Instagram, to any app through a chooser, or go
 * back to MainActivity. Every button plays the one shared bounce animation and only records a
 * numeric code in shareAction. The animation's end listener, attached once in onCreate, reads that
 * code and does the actual work. The chosen action therefore runs only after the bounce finishes,
 * and the share cases reset the code to 0 so a later animation end does nothing.
 */
package com.velradex.visiting.card.maker.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.velradex.visiting.card.maker.R;

import java.io.File;

public class ShareActivityLandScape extends AppCompatActivity {

    /**
     * Pending action written by the click handlers and read when the bounce ends: 1 Facebook, 2
     * WhatsApp, 3 Twitter, 4 Instagram, 6 chooser, 7 home, 0 nothing pending.
     */
    private int shareAction;
    /**
     * Result of the latest install check in the Facebook, WhatsApp or Instagram case; it is read
     * only right after being set.
     */
    private boolean appInstalled;
    private ImageView facebookButton;
    private ImageView whatsappButton;
    private ImageView twitterButton;
    private ImageView instagramButton;
    private ImageView moreButton;
    /**
     * Stays null until onCreate reads the extra; both the preview and getShareUri build a File
     * from it.
     */
    private String sharePath = null;
    /**
     * One Animation instance shared by all six buttons, so its single listener serves every button
     * and tells them apart only through shareAction.
     */
    private Animation bounceAnimation;

    /**
     * Records code 6 so the animation end opens the system chooser instead of a fixed app.
     */
    private void onMoreClicked(View view) {
        try {
            moreButton.startAnimation(bounceAnimation);
            shareAction = 6;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The home button is passed in because it is a local in onCreate, not a field; code 7 makes
     * the animation end return to MainActivity.
     */
    private void onHomeClicked(ImageButton btnHome, View view) {
        btnHome.startAnimation(bounceAnimation);
        shareAction = 7;
    }

    /**
     * getPackageInfo throws when the package is not installed, so reaching return true means it is
     * present; every exception maps to false.
     */
    private boolean isAppInstalled(String appPackageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(appPackageName, PackageManager.GET_META_DATA);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void onInstagramClicked(View view) {
        try {
            instagramButton.startAnimation(bounceAnimation);
            shareAction = 4;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onTwitterClicked(View view) {
        try {
            twitterButton.startAnimation(bounceAnimation);
            shareAction = 3;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onWhatsappClicked(View view) {
        try {
            whatsappButton.startAnimation(bounceAnimation);
            shareAction = 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onFacebookClicked(View view) {
        try {
            facebookButton.startAnimation(bounceAnimation);
            shareAction = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the URI put in EXTRA_STREAM, or returns null when the file is missing or building the
     * URI throws, in which case the intent goes out with a null stream.
     */
    private Uri getShareUri() {
        try {
            File file = new File(sharePath);
            if (file.exists()) {
                return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) ?
                        FileProvider.getUriForFile(ShareActivityLandScape.this, getString(R.string.provider), file)
                        : Uri.fromFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // noinspection deprecation
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_land_scape_share);
        try {
            facebookButton = findViewById(R.id.facebook);
            whatsappButton = findViewById(R.id.whatsapp);
            twitterButton = findViewById(R.id.twitter);
            instagramButton = findViewById(R.id.instagram);
            moreButton = findViewById(R.id.more);
            ImageButton homeButton = findViewById(R.id.home);
            ImageView previewImage = findViewById(R.id.preview_image);
            sharePath = getIntent().getExtras().getString("share_path");
            // A missing path ends the activity at once, before the preview or any listener is set
            // up.
            if (sharePath == null) {
                finish();
                return;
            }
            // Glide loads and decodes the file off the UI thread, then sets it on the preview
            // view.
            Glide.with(this).load(new File(sharePath)).into(previewImage);
            // Loaded before the listeners are attached, since every click handler starts this
            // animation.
            bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);

            // Each listener only starts the bounce and sets shareAction; nothing is shared until
            // onAnimationEnd.
            facebookButton.setOnClickListener((view) -> {
                onFacebookClicked(view);
            });
            whatsappButton.setOnClickListener((view) -> {
                onWhatsappClicked(view);
            });
            twitterButton.setOnClickListener((view) -> {
                onTwitterClicked(view);
            });
            instagramButton.setOnClickListener((view) -> {
                onInstagramClicked(view);
            });
            moreButton.setOnClickListener((view) -> {
                onMoreClicked(view);
            });
            homeButton.setOnClickListener((view) -> {
                onHomeClicked(homeButton,view);
            });

            if (sharePath != null)
                bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Codes with no case, including 0 after a reset, pass through the switch
                        // with no effect.
                        switch (shareAction) {
                            case 1:
                                try {
                                    // Cleared before launching so a later animation end without a
                                    // new click does not share again.
                                    shareAction = 0;
                                    appInstalled = isAppInstalled("com.facebook.katana");
                                    if (appInstalled) {
                                        try {
                                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, getShareUri());
                                            shareIntent.setType("image/*");
                                            shareIntent.setPackage("com.facebook.katana");
                                            startActivity(shareIntent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2:
                                shareAction = 0;
                                appInstalled = isAppInstalled("com.whatsapp");
                                if (appInstalled) {
                                    try {
                                        Uri shareUri = getShareUri();
                                        Intent whatsAppIntent = new Intent();
                                        whatsAppIntent.setAction(Intent.ACTION_SEND);
                                        whatsAppIntent.setPackage("com.whatsapp");
                                        whatsAppIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                                        whatsAppIntent.setType("image/*");
                                        // Grants the receiving app read access to the content URI
                                        // from getShareUri, which it could not open otherwise.
                                        whatsAppIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(whatsAppIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
                                }
                                break;
                            case 3:
                                shareAction = 0;

                                // Same flow as the Facebook case, but the install result is used
                                // directly without storing it in appInstalled.
                                if (isAppInstalled("com.twitter.android")) {
                                    try {
                                        Intent twitterIntent = new Intent(Intent.ACTION_SEND);
                                        twitterIntent.putExtra(Intent.EXTRA_STREAM, getShareUri());
                                        twitterIntent.setType("image/*");
                                        twitterIntent.setPackage("com.twitter.android");
                                        startActivity(twitterIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Twitter is not currently installed on your phone", Toast.LENGTH_LONG).show();
                                }
                                break;
                            case 4:
                                shareAction = 0;
                                appInstalled = isAppInstalled("com.instagram.android");
                                if (appInstalled) {
                                    try {
                                        Uri shareUri = getShareUri();
                                        Intent instaIntent = new Intent();
                                        instaIntent.setAction(Intent.ACTION_SEND);
                                        instaIntent.setPackage("com.instagram.android");
                                        instaIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                                        instaIntent.setType("image/*");
                                        instaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(instaIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG).show();
                                }
                                break;
                            case 6:
                                try {
                                    shareAction = 0;
                                    Uri shareUri = getShareUri();
                                    Intent allIntent = new Intent();
                                    allIntent.setAction(Intent.ACTION_SEND);
                                    allIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                                    allIntent.setType("image/*");
                                    allIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(Intent.createChooser(allIntent, "Share using..."));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Does not reset shareAction, since the activity finishes right after
                            // starting MainActivity.
                            case 7:
                                try {
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in
                                    // the task and closes the activities above it rather than
                                    // stacking a new copy.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    finish();
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
