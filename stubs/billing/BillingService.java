// Plain stand-in for the app store's in-app billing (no billing SDK is named in the code, and no
// store can be reached here): it answers unpaid. A purchase never goes through and a restore finds
// only what a test's own call to recordPurchase has recorded for the device.
package billing;

import android.content.Context;

public final class BillingService {
    private static final String STORE = "billing_stand_in";

    private BillingService() {
    }

    /** The product's price as the store shows it. */
    public static String getPrice(String productId) {
        return "US$4.99";
    }

    /** Asks the store to sell the product; whether it was paid for. */
    public static boolean purchase(Context context, String productId) {
        return false;
    }

    /** Whether the store holds a purchase of the product for this device's user. */
    public static boolean isPurchased(Context context, String productId) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE).getBoolean(productId, false);
    }

    /** For tests only: records that the user owns the product. */
    public static void recordPurchase(Context context, String productId) {
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().putBoolean(productId, true).apply();
    }
}
