/*
 * Shows one premium product with its store price and lets the user buy it or restore it through
 * BillingService. Both paths end in unlock, which writes three premium flags to myPref and redraws
 * the card; showPurchased reads is_premium_all, both on opening and after each unlock.
 */
package com.seltavik.cg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.ma.australia.travelguide.android.R;

import app.binding.PurchaseRestoreBinding;
import billing.BillingService;
import util.AppUtils;

/**
 * The premium product (no ads, every place unlocked): buy it, or restore an earlier purchase. Only
 * a purchase the store confirms sets the premium flags in myPref.
 */
public class PremiumActivity extends HomeActivity {
    /**
     * The single store product this screen sells and restores.
     */
    static final String PRODUCT_ID = "premium_all";
    PurchaseRestoreBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the content view and returns the binding, so it must come before any use of binding
        // below.
        binding = DataBindingUtil.setContentView(this, R.layout.purchase_restore);
        drawerToggleEnabled = false;
        setupActionBar(true, binding.customToolbar);
        binding.customToolbar.setNavigationOnClickListener(v -> finish());
        setToolbarTitle(getString(R.string.premium_title));
        binding.entityName.setText(R.string.premium_name);
        binding.entityDescription.setText(R.string.premium_description);
        // The price text is the one BillingService gives for the product when the screen opens.
        binding.price.setText(BillingService.getPrice(PRODUCT_ID));
        binding.ivPurchase.setOnClickListener(v -> buy());
        binding.restoreLayout.setOnClickListener(v -> restore());
        // Reflects an earlier purchase as soon as the screen opens.
        showPurchased();
    }

    private void buy() {
        // The outcome is known when purchase returns; false shows a toast and changes no flags.
        if (BillingService.purchase(this, PRODUCT_ID)) {
            unlock();
        } else {
            AppUtils.showToast(this, getString(R.string.premium_not_bought), Toast.LENGTH_LONG);
        }
    }

    private void restore() {
        // A product that was never bought shows a toast and changes no flags.
        if (BillingService.isPurchased(this, PRODUCT_ID)) {
            unlock();
            AppUtils.showToast(this, getString(R.string.premium_restored), Toast.LENGTH_LONG);
        } else {
            AppUtils.showToast(this, getString(R.string.premium_nothing_to_restore), Toast.LENGTH_LONG);
        }
    }

    private void unlock() {
        // is_premium_ad is the flag HomeActivity.setupBannerAd reads to stop asking for banners;
        // all three are written in one apply.
        prefsEditor.putBoolean("is_premium_ad", true).putBoolean("is_premium_all", true)
                .putBoolean("is_premium_place", true).apply();
        showPurchased();
    }

    /** Once bought, the product's card is dimmed and cannot be bought again. */
    private void showPurchased() {
        // Only is_premium_all decides the card's state.
        boolean bought = prefs.getBoolean("is_premium_all", false);
        binding.ivTransparent.setVisibility(bought ? View.VISIBLE : View.GONE);
        binding.ivPurchase.setEnabled(!bought);
    }
}
