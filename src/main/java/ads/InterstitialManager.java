/*
 * Shows full-screen interstitial ads, splitting each show between AdMob and Appodeal by a
 * configured percentage. The constructor initializes Appodeal and starts an asynchronous AdMob
 * load, whose callback fills the shared admobInterstitial field. Each show path falls back to the
 * other network when its own ad is not ready. After every AdMob show, a fresh AdMob load starts.
 */
package ads;

import android.app.Activity;
import android.util.Log;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import config.AdConfig;

import txl.Chinchon.R;

import util.Util;

public class InterstitialManager {
    private static final String TAG = "InterstitialManager";
    private static final String APPODEAL_APP_KEY = "YOUR_APPODEAL_APP_KEY";

    private Activity activity;
    private AdConfig adConfig;
    private InterstitialAd admobInterstitial;
    /**
     * Set once Appodeal.initialize has run, so this instance does not initialize it twice.
     */
    private boolean appodealInitialized = false;

    public InterstitialManager(Activity activity, AdConfig adConfig) {
        this.activity = activity;
        this.adConfig = adConfig;
        initializeAdNetworks();
    }

    private void initializeAdNetworks() {
        // Initialize Appodeal
        if (!appodealInitialized) {
            Appodeal.initialize(activity, APPODEAL_APP_KEY, Appodeal.INTERSTITIAL);
            appodealInitialized = true;
            Log.d(TAG, "Appodeal initialized");
        }

        // Load AdMob interstitial
        loadAdmobInterstitial();
    }

    /**
     * The load is asynchronous: admobInterstitial keeps its old value until one of the callbacks
     * below runs.
     */
    private void loadAdmobInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, activity.getString(R.string.ads_intersitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        admobInterstitial = interstitialAd;
                        Log.d(TAG, "AdMob interstitial loaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A null field makes the show paths use Appodeal instead.
                        admobInterstitial = null;
                        Log.e(TAG, "AdMob interstitial failed to load: " + loadAdError.getMessage());
                    }
                });
    }

    /**
     * Shows an ad only when a random draw between the configured bounds equals the trigger value,
     * so most calls show nothing.
     */
    public void showInterstitialWithRandomCheck() {
        int randomValue = Util.aleatorio(adConfig.getMinRandom(), adConfig.getMaxRandom());
        if (randomValue == adConfig.getTriggerValue()) {
            showInterstitial();
        }
    }

    public void showInterstitial() {
        // Pick AdMob or Appodeal according to the configured AdMob percentage
        int random = Util.aleatorio(1, 100);
        
        // With a percentage of 70, a draw of 70 goes to AdMob and 71 goes to Appodeal; a
        // percentage of 0 sends every draw to Appodeal.
        if (random <= adConfig.getAdmobPercentage()) {
            showAdmobInterstitial();
        } else {
            showAppodealInterstitial();
        }
    }

    /**
     * A shown AdMob ad is used up, so a new load is requested right after showing it.
     */
    private void showAdmobInterstitial() {
        if (admobInterstitial != null) {
            admobInterstitial.show(activity);
            Log.d(TAG, "Showing AdMob interstitial");
            // Load next ad
            loadAdmobInterstitial();
        } else {
            Log.d(TAG, "AdMob interstitial not ready, trying Appodeal fallback");
            showAppodealInterstitial();
        }
    }

    private void showAppodealInterstitial() {
        if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            Appodeal.show(activity, Appodeal.INTERSTITIAL);
            Log.d(TAG, "Showing Appodeal interstitial");
        } else {
            Log.d(TAG, "Appodeal interstitial not ready, trying AdMob fallback");
            // The null check sends showAdmobInterstitial into its show branch, so the two methods
            // never call each other in a loop; if neither ad is ready, nothing is shown.
            if (admobInterstitial != null) {
                showAdmobInterstitial();
            }
        }
    }

    public void onDestroy() {
        admobInterstitial = null;
    }
}
