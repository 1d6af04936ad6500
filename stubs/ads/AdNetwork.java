// Plain stand-in for the app's ad network (banner, interstitial and rewarded video ads; no ad SDK
// is named and none is rebuilt here): it has no banner to show, its interstitials are never
// loaded, and a rewarded video counts as watched at once, so the app's reward path runs.
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class AdNetwork {
    private AdNetwork() {
    }

    /** The banner to put in the screen's ad slot, or null when there is none. */
    public static View loadBanner(Context context) {
        return null;
    }

    /** Asks for an interstitial; none ever arrives. */
    public static void loadInterstitial(Context context) {
    }

    public static boolean isInterstitialLoaded(Context context) {
        return false;
    }

    /** Shows a rewarded video; onRewarded runs once the video has been watched. */
    public static void showRewardedVideo(Activity activity, Runnable onRewarded) {
        onRewarded.run();
    }
}
