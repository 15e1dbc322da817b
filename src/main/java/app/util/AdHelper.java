/*
 * Holds every screen's banner and a single interstitial in static state shared by the whole app.
 * init starts the SDK and the first interstitial load. loadBanner puts a banner into a screen's
 * container and records it, so pauseAds, resumeAds and destroyAds can act on it. showInterstitial
 * uses the ready ad, if any, then always starts loading another.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads the screens' banners and the interstitial shown between screens.
 */
public final class AdHelper {

    /** The ad network's published test units. */
    private static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Every banner made by loadBanner stays here until destroyAds finds its screen finishing.
     */
    private static final List<AdView> banners = new ArrayList<>();
    /**
     * At most one interstitial that is ready to show; it is null before a load finishes and right
     * after a show.
     */
    private static InterstitialAd interstitial;

    private AdHelper() {
    }

    public static void init(Activity activity) {
        MobileAds.initialize(activity);
        loadInterstitial(activity);
    }

    /** Puts a banner into the container; the container collapses when no ad loads. */
    public static void loadBanner(Activity activity, final FrameLayout container) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(BANNER_ID);
        // Clears the container first, so a second call for the same container replaces the banner.
        container.removeAllViews();
        container.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                container.setVisibility(View.GONE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
        // Recorded so that the lifecycle calls below reach this banner.
        banners.add(adView);
    }

    /** Shows the interstitial if one has loaded, then loads the next. */
    public static void showInterstitial(Activity activity) {
        if (interstitial != null) {
            interstitial.show(activity);
            // An interstitial shows only once, so the field is dropped at once; a second call
            // before the next load finishes shows nothing.
            interstitial = null;
        }
        loadInterstitial(activity);
    }

    /**
     * A failed load is not handled, so the field stays null until a later call loads one.
     */
    private static void loadInterstitial(Context context) {
        InterstitialAd.load(context, INTERSTITIAL_ID, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitial = ad;
                    }
                });
    }

    /** Destroys the banners of the screens that are finishing. */
    public static void destroyAds() {
        // An explicit iterator allows it.remove() while looping, which a for-each would not.
        for (Iterator<AdView> it = banners.iterator(); it.hasNext(); ) {
            AdView adView = it.next();
            // The cast holds because loadBanner creates each banner with an Activity as its
            // context.
            if (((Activity) adView.getContext()).isFinishing()) {
                adView.destroy();
                it.remove();
            }
        }
    }

    public static void pauseAds() {
        // Acts on all recorded banners, other screens' included, not only the caller's.
        for (AdView adView : banners) adView.pause();
    }

    public static void resumeAds() {
        for (AdView adView : banners) adView.resume();
    }
}
