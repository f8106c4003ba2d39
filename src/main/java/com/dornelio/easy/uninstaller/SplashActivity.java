/*
 * Shows a fullscreen splash screen while an interstitial ad loads in the background, then moves on
 * to the home screen. onCreate starts the ad request and an eight-second timer, and the ad
 * listener records in is_ad_loaded whether the ad arrived. When the timer fires, a loaded ad is
 * shown and the home screen opens once that ad is closed; otherwise the home screen opens at once.
 * Every exit goes through NextScreen, which finishes this activity.
 */
package com.dornelio.easy.uninstaller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends Activity {

    TextView txt_name;

    Typeface roboto_font_type, app_font_type;
    InterstitialAd admob_interstitial;
    /**
     * Delay before leaving the splash, in seconds; it is multiplied by 1000 for postDelayed, so 8
     * gives 8000 ms.
     */
    int waiting_second = 8;
    /**
     * Set only by the ad listener and read once, when the timer fires, to choose between showing
     * the ad and leaving straight away.
     */
    boolean is_ad_loaded = false;
    Handler splash_handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is added, so these calls come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        roboto_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.roboto_font_path);
        app_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.app_font_path);


        txt_name = (TextView) findViewById(R.id.splash_lbl_name);
        txt_name.setTypeface(app_font_type);


        LoadAd();


        //Timer to goto next screen....
        splash_handler.postDelayed(new Runnable() {
            // Using handler with postDelayed called runnable run method
            @Override
            public void run() {
                // The flag is checked only this once, so an ad that finishes loading after the
                // eight seconds is never shown here.
                if (is_ad_loaded) {
                    ShowInterstitialAd();
                } else {
                    NextScreen();
                }
            }
        }, waiting_second * 1000); // wait for 8 seconds
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        splash_handler.removeCallbacksAndMessages(null);
    }


    //Creating Admob Ad
    private void LoadAd() {

        admob_interstitial = new InterstitialAd(SplashActivity.this);

        admob_interstitial.setAdUnitId(LittlePrincessHelper.admob_interstial_ad_unit);
        AdRequest adRequest_ins = new AdRequest.Builder()
                .build();

        admob_interstitial.loadAd(adRequest_ins);
        // With an ad shown, onAdClosed is what carries the user on to the home screen; without it
        // the splash would stay open after the ad.
        admob_interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                is_ad_loaded = true;

                Log.e("Splash Ad :", "Splash Ad Loaded...");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                is_ad_loaded = false;
                Log.e("Splash Ad :", "Splash Ad Loaded Failed...");
            }

            @Override
            public void onAdClosed() {
                NextScreen();


            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });

    }

    private void ShowInterstitialAd() {
        if (admob_interstitial != null) {
            if (admob_interstitial.isLoaded()) {

                admob_interstitial.show();

            } else {
                //if ad not loaded then go to next screen...
                NextScreen();
            }
        } else {
            //if ad not loaded then go to next screen...
            NextScreen();
        }
    }

    private void NextScreen() {
        is_ad_loaded = false;

        HomeScreen();
    }

    private void AppUsageAccessibilityScreen() {
        Intent i = new Intent(SplashActivity.this, AppUsageAccessibilityActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }


    private void AccessibilityScreen() {
        Intent i = new Intent(SplashActivity.this, AccessibilityActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Finishing the splash means Back on the home screen does not return here; the fade pair
     * replaces the default transition.
     */
    private void HomeScreen() {
        Intent i = new Intent(SplashActivity.this, HomeActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
