/*
 * Exposes every view of the settings layout as a public final field, so the screen can wire its
 * toolbar, switches, rows and logout controls without lookups by id. The protected constructor
 * takes the views in the same order as the fields and stores each one once. The class binds no
 * variables and observes no fields, so the screen that uses it sets text, visibility and switch
 * state itself and reads the two switches directly.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Base of SettingsBinding: the views of its layout, by id.
 */
public abstract class SettingsBindingBase extends ViewDataBinding {
    public final LinearLayout accountControlLayout;
    public final LinearLayout adViewLayout;
    public final LinearLayout beProLayout;
    public final TextView contactusDisclaimer;
    public final TextView contactusFaq;
    public final TextView contactusPrivacy;
    public final TextView contactusTerms;
    /**
     * customToolbar and toolbarTitle are separate views, so text set on toolbarTitle does not
     * depend on the Toolbar's own title.
     */
    public final Toolbar customToolbar;
    public final LinearLayout disclaimerLayout;
    public final LinearLayout faqLayout;
    public final LinearLayout flyerLayout;
    public final ImageView ivAppSetting;
    public final ImageView ivFaq;
    public final ImageView ivInfo;
    public final ImageView ivLogout;
    public final ImageView ivUserIcon;
    public final LinearLayout llBottomLayout;
    public final LinearLayout llayout1;
    public final LinearLayout llayout2;
    /**
     * llayoutInfo and llayoutPremium are RelativeLayouts even though the LinearLayout fields use
     * the ll prefix. Code that casts them or builds LayoutParams for them must use RelativeLayout
     * types.
     */
    public final RelativeLayout llayoutInfo;
    public final RelativeLayout llayoutPremium;
    public final LinearLayout notificationHeading;
    public final LinearLayout notificationLayout;
    public final LinearLayout policyLayout;
    public final ImageView premiumIcon;
    public final RelativeLayout rlLogout;
    public final RelativeLayout rlUserSettings;
    public final RelativeLayout rlayout1;
    /**
     * rlLogout and rllLogout are two distinct RelativeLayout fields; changing the visibility or
     * listener of one leaves the other untouched.
     */
    public final RelativeLayout rllLogout;
    /**
     * These are the only toggles here. They keep their own checked state, which the screen must
     * read and restore itself, because this binding has no variable to drive it.
     */
    public final SwitchCompat switchFlyer;
    public final SwitchCompat switchNotification;
    public final LinearLayout termsConditionLayout;
    public final TextView toolbarTitle;
    public final TextView tvAccountControl;
    public final TextView tvAppSetting;
    public final TextView tvFlyer;
    public final TextView tvInfoSupport;
    public final TextView tvNotification;
    public final TextView tvPremium;
    public final TextView tvTimeNotification;
    public final TextView tvUserSettings;
    public final TextView txtLogout;
    /**
     * These four fields are typed as plain View, so callers get only View methods on them, such as
     * visibility, background or click listeners, unless they cast.
     */
    public final View viewAppSetting;
    public final View viewInfoAndSupport;
    public final View viewNotification;
    public final View viewUserSettings;

    /**
     * The 46 parameters arrive in field order and each is stored unchanged. Two views of the same
     * type passed in swapped order would still compile but land in the wrong fields, so keep this
     * list in step with the field list.
     */
    protected SettingsBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            LinearLayout accountControlLayout,
            LinearLayout adViewLayout,
            LinearLayout beProLayout,
            TextView contactusDisclaimer,
            TextView contactusFaq,
            TextView contactusPrivacy,
            TextView contactusTerms,
            Toolbar customToolbar,
            LinearLayout disclaimerLayout,
            LinearLayout faqLayout,
            LinearLayout flyerLayout,
            ImageView ivAppSetting,
            ImageView ivFaq,
            ImageView ivInfo,
            ImageView ivLogout,
            ImageView ivUserIcon,
            LinearLayout llBottomLayout,
            LinearLayout llayout1,
            LinearLayout llayout2,
            RelativeLayout llayoutInfo,
            RelativeLayout llayoutPremium,
            LinearLayout notificationHeading,
            LinearLayout notificationLayout,
            LinearLayout policyLayout,
            ImageView premiumIcon,
            RelativeLayout rlLogout,
            RelativeLayout rlUserSettings,
            RelativeLayout rlayout1,
            RelativeLayout rllLogout,
            SwitchCompat switchFlyer,
            SwitchCompat switchNotification,
            LinearLayout termsConditionLayout,
            TextView toolbarTitle,
            TextView tvAccountControl,
            TextView tvAppSetting,
            TextView tvFlyer,
            TextView tvInfoSupport,
            TextView tvNotification,
            TextView tvPremium,
            TextView tvTimeNotification,
            TextView tvUserSettings,
            TextView txtLogout,
            View viewAppSetting,
            View viewInfoAndSupport,
            View viewNotification,
            View viewUserSettings) {
        super(bindingComponent, root, localFieldCount);
        this.accountControlLayout = accountControlLayout;
        this.adViewLayout = adViewLayout;
        this.beProLayout = beProLayout;
        this.contactusDisclaimer = contactusDisclaimer;
        this.contactusFaq = contactusFaq;
        this.contactusPrivacy = contactusPrivacy;
        this.contactusTerms = contactusTerms;
        this.customToolbar = customToolbar;
        this.disclaimerLayout = disclaimerLayout;
        this.faqLayout = faqLayout;
        this.flyerLayout = flyerLayout;
        this.ivAppSetting = ivAppSetting;
        this.ivFaq = ivFaq;
        this.ivInfo = ivInfo;
        this.ivLogout = ivLogout;
        this.ivUserIcon = ivUserIcon;
        this.llBottomLayout = llBottomLayout;
        this.llayout1 = llayout1;
        this.llayout2 = llayout2;
        this.llayoutInfo = llayoutInfo;
        this.llayoutPremium = llayoutPremium;
        this.notificationHeading = notificationHeading;
        this.notificationLayout = notificationLayout;
        this.policyLayout = policyLayout;
        this.premiumIcon = premiumIcon;
        this.rlLogout = rlLogout;
        this.rlUserSettings = rlUserSettings;
        this.rlayout1 = rlayout1;
        this.rllLogout = rllLogout;
        this.switchFlyer = switchFlyer;
        this.switchNotification = switchNotification;
        this.termsConditionLayout = termsConditionLayout;
        this.toolbarTitle = toolbarTitle;
        this.tvAccountControl = tvAccountControl;
        this.tvAppSetting = tvAppSetting;
        this.tvFlyer = tvFlyer;
        this.tvInfoSupport = tvInfoSupport;
        this.tvNotification = tvNotification;
        this.tvPremium = tvPremium;
        this.tvTimeNotification = tvTimeNotification;
        this.tvUserSettings = tvUserSettings;
        this.txtLogout = txtLogout;
        this.viewAppSetting = viewAppSetting;
        this.viewInfoAndSupport = viewInfoAndSupport;
        this.viewNotification = viewNotification;
        this.viewUserSettings = viewUserSettings;
    }

    /**
     * Returns false for every variable id; nothing in this layout is bound to data through this
     * class.
     */
    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    /**
     * No fields are observed, so no change ever asks for a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
