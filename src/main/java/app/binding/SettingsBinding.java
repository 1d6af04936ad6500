/*
 * Binds the settings screen layout: a relative-layout root with 46 identified views covering a
 * toolbar, premium, notification, flyer, info and support, account and logout sections, plus an ad
 * container. The static table fixes each id's slot from 1 to 46. The constructor fills a 47-slot
 * array, passes the 46 cast views to the base class and keeps slot 0, the root, in its own field.
 * It ends with invalidateAll, and the lock-guarded dirty flag records a pending rebind until
 * executeBindings clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import com.ma.australia.travelguide.android.R;

public class SettingsBinding extends SettingsBindingBase {

    /**
     * Root view from slot 0, held here rather than passed among the base class's widget arguments.
     */
    private final android.widget.RelativeLayout mboundView0;

    // view ids mapped to their index in the bindings array
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots must stay unique and below the array length given to mapBindings. Adding an id
        // here means raising that length and adding the matching cast to the super call.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.custom_toolbar, 1);
        sViewsWithIds.put(R.id.toolbar_title, 2);
        sViewsWithIds.put(R.id.rlayout1, 3);
        sViewsWithIds.put(R.id.llayout_premium, 4);
        sViewsWithIds.put(R.id.iv_app_setting, 5);
        sViewsWithIds.put(R.id.tv_app_setting, 6);
        sViewsWithIds.put(R.id.view_app_setting, 7);
        sViewsWithIds.put(R.id.bePro_layout, 8);
        sViewsWithIds.put(R.id.premium_icon, 9);
        sViewsWithIds.put(R.id.tv_premium, 10);
        sViewsWithIds.put(R.id.notification_heading, 11);
        sViewsWithIds.put(R.id.view_notification, 12);
        sViewsWithIds.put(R.id.notification_layout, 13);
        sViewsWithIds.put(R.id.tv_notification, 14);
        sViewsWithIds.put(R.id.tv_time_notification, 15);
        sViewsWithIds.put(R.id.switch_notification, 16);
        sViewsWithIds.put(R.id.flyer_layout, 17);
        sViewsWithIds.put(R.id.tv_flyer, 18);
        sViewsWithIds.put(R.id.switch_flyer, 19);
        sViewsWithIds.put(R.id.llayout_info, 20);
        sViewsWithIds.put(R.id.iv_info, 21);
        sViewsWithIds.put(R.id.tv_info_support, 22);
        sViewsWithIds.put(R.id.view_info_and_support, 23);
        sViewsWithIds.put(R.id.llayout1, 24);
        sViewsWithIds.put(R.id.policy_layout, 25);
        sViewsWithIds.put(R.id.contactus_privacy, 26);
        sViewsWithIds.put(R.id.termsCondition_layout, 27);
        sViewsWithIds.put(R.id.contactus_terms, 28);
        sViewsWithIds.put(R.id.disclaimer_layout, 29);
        sViewsWithIds.put(R.id.contactus_disclaimer, 30);
        sViewsWithIds.put(R.id.faq_layout, 31);
        sViewsWithIds.put(R.id.iv_faq, 32);
        sViewsWithIds.put(R.id.contactus_faq, 33);
        sViewsWithIds.put(R.id.rl_user_settings, 34);
        sViewsWithIds.put(R.id.iv_user_icon, 35);
        sViewsWithIds.put(R.id.tv_user_settings, 36);
        sViewsWithIds.put(R.id.view_user_settings, 37);
        sViewsWithIds.put(R.id.llayout2, 38);
        sViewsWithIds.put(R.id.account_control_layout, 39);
        sViewsWithIds.put(R.id.tv_account_control, 40);
        sViewsWithIds.put(R.id.ll_bottom_layout, 41);
        sViewsWithIds.put(R.id.rl_logout, 42);
        sViewsWithIds.put(R.id.rll_logout, 43);
        sViewsWithIds.put(R.id.iv_logout, 44);
        sViewsWithIds.put(R.id.txt_logout, 45);
        sViewsWithIds.put(R.id.adViewLayout, 46);
    }

    // -1 marks every binding dirty until the first execution
    private long mDirtyFlags = -1L;

    public SettingsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 47 is the 46 mapped ids plus slot 0, which the private constructor reads as the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 47, null, sViewsWithIds));
    }
    private SettingsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts are in the base constructor's parameter order, not slot order. For example,
        // account_control_layout is put at slot 39, so bindings[39] is cast to LinearLayout and
        // passed first, while slot 1, the toolbar, comes eighth. Swapping two arguments of the
        // same type still compiles but hands the wrong view to the base class, and a mismatched
        // type throws ClassCastException here.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[39]
            , (android.widget.LinearLayout) bindings[46]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[28]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.LinearLayout) bindings[31]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[32]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[44]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.LinearLayout) bindings[41]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.RelativeLayout) bindings[20]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.RelativeLayout) bindings[42]
            , (android.widget.RelativeLayout) bindings[34]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[43]
            , (androidx.appcompat.widget.SwitchCompat) bindings[19]
            , (androidx.appcompat.widget.SwitchCompat) bindings[16]
            , (android.widget.LinearLayout) bindings[27]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[45]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[23]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[37]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Called last, so a rebind is only requested after every field is assigned.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flag under the same lock that invalidateAll and executeBindings write it with,
        // so a call from another thread sees the latest value.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value counts as pending, so the initial -1 and this 1 behave the
                // same in hasPendingBindings.
                mDirtyFlags = 1;
        }
        // Called outside the synchronized block, so the lock is not held while the rebind is
        // requested.
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No layout variables exist, so clearing the flag is the whole binding pass, after
            // which hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
}
