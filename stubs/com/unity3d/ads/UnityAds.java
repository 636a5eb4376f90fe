// Stand-in for the Unity Ads SDK: once initialized an ad loads unless a test says none is to be had,
// and every show completes.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

/**
 * Calls each listener back at once, and initialize always succeeds.
 */
public class UnityAds {

    public enum UnityAdsInitializationError { INTERNAL_ERROR, INVALID_ARGUMENT }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, NO_FILL }

    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    private static boolean initialized = false;

    private static boolean fill = true;

    /** Test-only: whether a load finds an ad. */
    public static void setFill(boolean value) {
        fill = value;
    }

    public static void initialize(Context context, String gameId, IUnityAdsInitializationListener listener) {
        initialized = true;
        listener.onInitializationComplete();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        if (!initialized)
            listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED,
                    "Unity Ads is not initialized");
        else if (!fill)
            listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No ad to show");
        else
            listener.onUnityAdsAdLoaded(placementId);
    }

    /**
     * Unlike Unity Ads, show never fails or gets skipped, even before initialize or load.
     */
    public static void show(Activity activity, String placementId, UnityAdsShowOptions options,
                            IUnityAdsShowListener listener) {
        listener.onUnityAdsShowStart(placementId);
        listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
    }
}
