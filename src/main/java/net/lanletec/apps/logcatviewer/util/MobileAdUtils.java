/*
 * Loads banner and interstitial ads only while the flag is set, and hides the ad views otherwise.
 * The loadMobileAd overloads all lead to the AdView variant, filling in the default view id and an
 * optional listener. loadAdView adds a fallback view that is shown until a real banner loads.
 */
package net.lanletec.apps.logcatviewer.util;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import net.lanletec.apps.logcatviewer.R;
import net.lanletec.apps.logcatviewer.LanletecApp;

/**
 * Every loader checks the shared LanletecApp.isAdEnabled flag. Once an ad takes the user out of the
 * app, the flag turns off and stays off for later loads.
 */
public class MobileAdUtils {
    public static final int DEFAULT_AD_VIEW_ID = R.id.adView;

    /**
     * The interstitial is shown as soon as it loads, with no call from the caller.
     */
    public static void loadInterstitialAd(Context context) {
        if (LanletecApp.isAdEnabled) {
            final String adUnitId = context.getResources().getString(R.string.interstitial_ad_unit_id);
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(adUnitId);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }

                @Override
                public void onAdLeftApplication() {
                    LanletecApp.isAdEnabled = false;
                    super.onAdLeftApplication();
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public static void loadMobileAd(View rootView) {
        loadMobileAd(rootView, null);
    }

    public static void loadMobileAd(View rootView, AdListener adListener) {
        loadMobileAd(rootView, DEFAULT_AD_VIEW_ID, adListener);
    }

    public static void loadMobileAd(View rootView, int adViewId, AdListener adListener) {
        // The root view must contain a view with this id; otherwise adView is null and the next
        // call fails.
        AdView adView = rootView.findViewById(adViewId);
        loadMobileAd(adView, adListener);
    }

    public static void loadMobileAd(AdView adView, AdListener adListener) {
        if (LanletecApp.isAdEnabled) {
            if (adListener != null) {
                // A null listener leaves whatever listener the view already has.
                adView.setAdListener(adListener);
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            // When ads are off, the banner is hidden and no request is made.
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Expects the views R.id.ad_view and R.id.ad_view_kongroad in rootView; loadMobileAd below
     * also looks up R.id.adView there.
     */
    public static void loadAdView(View rootView) {
        final View adView = rootView.findViewById(R.id.ad_view);
        final View kongroadAdView = rootView.findViewById(R.id.ad_view_kongroad);

        if (LanletecApp.isAdEnabled) {
            kongroadAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url;
                    // Opens the store page only when the target app is missing and the Play Store
                    // is present; in every other case it opens the web page.
                    if (!ContextUtils.isKongRoadInstalled() && ContextUtils.isGooglePlayStoreInstalled()) {
                        url = "market://details?id=com.kongroad.android";
                    } else {
                        url = "http://www.partner-app.example";
                    }
                    ActivityUtils.startActionView(v.getContext(), url);
                }
            });

            loadMobileAd(rootView, new AdListener() {
                @Override
                public void onAdLoaded() {
                    // A loaded banner replaces the fallback view.
                    kongroadAdView.setVisibility(View.GONE);
                    super.onAdLoaded();
                }

                @Override
                public void onAdLeftApplication() {
                    LanletecApp.isAdEnabled = false;
                    // Hides the whole ad area at once, as well as stopping later loads.
                    adView.setVisibility(View.GONE);
                    super.onAdLeftApplication();
                }
            });
        } else {
            adView.setVisibility(View.GONE);
        }
    }
}
