/*
 * Home screen with five tiles. Each tap stores an action code in pendingAction and calls
 * runPendingAction. Start and creations go through PermissionHelper first, while the other three
 * open links or a share chooser. When a permission request finishes later,
 * onRequestPermissionsResult reads pendingAction to resume start or creations. An exit ad is
 * preloaded when the device is connected, with success recorded in a static flag. Back opens
 * ExitActivity, and any result for that request finishes this screen.
 */
package com.velradex.visiting.card.maker.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.ads.AdManager;
import com.velradex.visiting.card.maker.exitpage_new.AdDefaults;
import com.velradex.visiting.card.maker.exitpage_new.ExitActivity;
import com.velradex.visiting.card.maker.exitpage_new.listeners.ExitAdListener;
import com.velradex.visiting.card.maker.permissions.PermissionHelper;
import com.velradex.visiting.card.maker.ads.AdDisplayer;
import com.velradex.visiting.card.maker.utils.ConnectivityChecker;

import java.io.File;

public class MainActivity extends AppCompatActivity {
    /**
     * Values stored in pendingAction. They are final fields with constant initializers, which lets
     * them serve as switch case labels.
     */
    private final int actionStart = 1;
    private final int actionCreations = 2;
    private final int actionMoreApps = 3;
    private final int actionRateUs = 4;
    private final int actionShare = 5;
    /**
     * Static, so it outlives this activity instance and can be read through isExitAdLoaded. It is
     * set only when the exit ad loads.
     */
    private static boolean exitAdLoaded;
    /**
     * The last tile tapped, kept so the permission callback can resume it. It starts at 0, which
     * matches no case.
     */
    private int pendingAction;


    private void onShareClicked(View view){
        try{
            pendingAction = actionShare;
            runPendingAction();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onRateUsClicked(View view){
        try{
            pendingAction = actionRateUs;
            runPendingAction();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onMoreAppsClicked(View view){
       try{
           pendingAction = actionMoreApps;
           runPendingAction();
       }catch (Exception e){
           e.printStackTrace();
       }

    }

    private void onCreationsClicked(View view){
        try{
            pendingAction = actionCreations;
            runPendingAction();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void onStartClicked(View view){
        try{
            pendingAction = actionStart;
            runPendingAction();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static boolean isExitAdLoaded() {
        return exitAdLoaded;
    }

    /**
     * Dispatches on pendingAction; a value matching no case does nothing.
     */
    private void runPendingAction(){
        switch (pendingAction){
            case actionStart:
                try{
                    // The follow-up action is handed to PermissionHelper. onGranted below covers
                    // the same start and creations actions by reading pendingAction.
                    PermissionHelper.runWithPermissions(this,this::showStartAdThenSelection);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case actionCreations:
                try{
                    PermissionHelper.runWithPermissions(this,this::openCreations);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case actionMoreApps:
                try{
                    // The more_apps and app_url string resources are parsed as URIs and opened by
                    // whichever app handles ACTION_VIEW.
                    Uri uri = Uri.parse(getString(R.string.more_apps));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case actionRateUs:
                try{
                    Uri uri = Uri.parse(getString(R.string.app_url));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case actionShare:
                try{
                    // Builds a plain-text share whose body carries the app's store listing
                    // address, shown through a chooser.
                    String app_url = "https://play.google.com/store/apps/details?id=" + "com.velradex.visiting.card.maker";
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Visiting Card Maker");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\nTry this application\n\n" + app_url + "\n\n");
                    startActivity(Intent.createChooser(shareIntent, "choose one"));
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * An empty or unlistable folder opens CreationsActivity directly with no ad; otherwise an ad
     * is shown first. Any file counts here, not only ones CreationsActivity later displays, so a
     * folder holding one unrelated file still triggers the ad.
     */
    private void openCreations(){
        try{
            File directory = new File(Environment.getExternalStorageDirectory().toString() + "/VISITING CARD MAKER/Creations");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File[] files = directory.listFiles();
            if(files==null||files.length<=0){
                Intent intent = new Intent(getApplicationContext(),CreationsActivity.class);
                startActivity(intent);
            }else{
                AdDisplayer.showAd(this,this::launchCreations,2);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Loads the exit ad only when ConnectivityChecker reports a connection; otherwise the flag
     * stays false.
     */
    private void showExitAdIfEligible(){
        try{
            if(ConnectivityChecker.isConnected(getApplicationContext())){
                loadExitAd();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * onSuccess sets the static flag. A failure leaves it as it was, so a true from an earlier
     * success stays true.
     */
    private void loadExitAd(){
        try{
            ExitAdListener exitAdListener = new ExitAdListener() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {
                    exitAdLoaded = true;
                }
            };
            new AdDefaults(getApplicationContext(),exitAdListener).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void launchCreations(){
        try{
            Intent intent = new Intent(getApplicationContext(),CreationsActivity.class);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Shows an ad through AdDisplayer, then opens card selection as its follow-up action.
     */
    private void showStartAdThenSelection(){
        AdDisplayer.showAd(this,this::openCardSelection,1);
    }

    private void openCardSelection(){
        Intent intent = new Intent(this,VisitingCardsSelectionActivity.class);
        startActivity(intent);
    }

    /**
     * Request 40 comes only from onBackPressed, so any result from ExitActivity, whatever its
     * resultCode, closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            super.onActivityResult(requestCode, resultCode, data);
            if(requestCode==40){
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * super is never called here, so back always goes through ExitActivity rather than closing
     * this screen directly.
     */
    @Override
    public void onBackPressed() {
        try{
            startActivityForResult(new Intent(getApplicationContext(), ExitActivity.class),40);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Ads are loaded and PermissionHelper is set up before the layout. If permissions are
        // already held, the exit ad loads now; otherwise it waits for the permission callbacks
        // below.
        AdDisplayer.loadAds(this);
        PermissionHelper.init(this,getString(R.string.app_name));
        setContentView(R.layout.activity_main);
        try{
            new AdManager(getApplicationContext());
            if(!PermissionHelper.needsPermissions(this)){
                showExitAdIfEligible();
            }

            FrameLayout startLayout = findViewById(R.id.start_frame_layout);
            FrameLayout creationsLayout = findViewById(R.id.creations_frame_layout);
            FrameLayout moreAppsLayout = findViewById(R.id.more_apps_frame_layout);
            FrameLayout rateUsLayout = findViewById(R.id.rate_us_frame_layout);
            FrameLayout shareLayout = findViewById(R.id.share_frame_layout);

            startLayout.setOnClickListener(this::onStartClicked);
            creationsLayout.setOnClickListener(this::onCreationsClicked);
            moreAppsLayout.setOnClickListener(this::onMoreAppsClicked);
            rateUsLayout.setOnClickListener(this::onRateUsClicked);
            shareLayout.setOnClickListener(this::onShareClicked);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Runs after super.onDestroy so AdDisplayer's state is reset when the home screen goes
            // away.
            AdDisplayer.reset();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On grant, it loads the exit ad and resumes start or creations according to
        // pendingAction. On denial, the exit ad still loads if the denied permission is WRITE.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                try{
                    showExitAdIfEligible();
                    if(pendingAction==actionStart){
                        // this::openCardSelection refers to the callback's own method below, which
                        // opens the same screen as the activity's openCardSelection.
                        AdDisplayer.showAd(MainActivity.this ,this::openCardSelection,1);
                    }else if(pendingAction==actionCreations){
                        openCreations();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            private void openCardSelection(){
                Intent intent = new Intent(MainActivity.this,VisitingCardsSelectionActivity.class);
                startActivity(intent);
            }

            @Override
            public void onDenied(PermissionHelper.PermissionType permission) {
               if(permission == PermissionHelper.PermissionType.WRITE){
                   showExitAdIfEligible();
               }
            }
        });
    }

}
