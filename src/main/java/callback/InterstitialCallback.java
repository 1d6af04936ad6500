/*
 * Has a single method; adShown tells the caller whether an ad was actually displayed.
 */
package callback;

/**
 * Told when an interstitial ad has closed, or at once when none could be shown.
 */
public interface InterstitialCallback {
    void onAdClosed(boolean adShown);
}
