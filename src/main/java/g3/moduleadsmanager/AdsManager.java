package g3.moduleadsmanager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import lib.admob.MyAdMob;
import playbilling.PlayBilling;

/** Decides whether ads run (premium, remote control) and keeps the preloaded interstitial. */
public class AdsManager {
    private static AdsManager instance;

    /** Remote ad settings; null until they are received. */
    public AdsControl adsControl;

    private InterstitialAd interstitialAd;
    private boolean isLoadingInterstitial;

    public static synchronized AdsManager getInstance() {
        if (instance == null) instance = new AdsManager();
        return instance;
    }

    public static AdsManager getInstance1() {
        return getInstance();
    }

    public boolean isPremium() {
        return PlayBilling.INSTANCE.isPurchased();
    }

    public boolean isInterstitialLoaded() {
        return interstitialAd != null;
    }

    public void loadInterstitial(Context context) {
        if (context == null || isPremium() || interstitialAd != null || isLoadingInterstitial) return;
        isLoadingInterstitial = true;
        InterstitialAd.load(context.getApplicationContext(), MyAdMob.getIdInterstitial(), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        isLoadingInterstitial = false;
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        isLoadingInterstitial = false;
                    }
                });
    }

    /**
     * Shows the preloaded interstitial and runs onDone when it is closed; without one (or for
     * premium users, or with no activity) onDone runs at once. Returns whether an ad was shown.
     */
    public boolean showInterstitial(Activity activity, Runnable onDone) {
        if (isPremium() || activity == null || interstitialAd == null) {
            loadInterstitial(activity);
            onDone.run();
            return false;
        }
        InterstitialAd ad = interstitialAd;
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                loadInterstitial(activity);
                onDone.run();
            }
        });
        ad.show(activity);
        return true;
    }

    /**
     * Loads and plays a rewarded ad; onRewardDone runs when it is closed after the reward was
     * earned. Premium users, no activity or no ad to show go straight to onRewardDone.
     */
    public void showReward(Activity activity, Runnable onRewardDone) {
        if (isPremium() || activity == null) {
            onRewardDone.run();
            return;
        }
        RewardedAd.load(activity, MyAdMob.getIdRewarded(), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                boolean[] earned = {false};
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (earned[0]) onRewardDone.run();
                    }
                });
                ad.show(activity, rewardItem -> earned[0] = true);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                onRewardDone.run();
            }
        });
    }

    public static class AdsControl {
        public Boolean isAds = true;
        public Boolean isNativeAdmob = true;
        public String adMobID;
        public Integer timeWaitEcpmHigh;
        public Integer timeWaitEcpmMedium;
        public Integer timeWaitEcpmAllPrices;
    }
}
