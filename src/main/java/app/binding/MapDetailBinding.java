/*
 * Holds final references to the 25 views of a place detail screen: toolbar, image card, map frame,
 * category list, an ad slot and the share, favourite, feedback, nearby and maps buttons. A
 * subclass supplies each view once through the constructor, and screen code then reads the fields
 * directly. No binding variables or observable fields exist, so the two overrides reject
 * everything and the binding never pushes values into these views.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.seltavik.cg.widgets.CircleButton;

/**
 * Base of ShareDetailBinding: the views of the place screen's layout, named for what the screen
 * does with them (snackbarAnchor is the ad separator; containerLayout the root).
 */
public abstract class MapDetailBinding extends ViewDataBinding {
    /**
     * Typed as plain View, so the layout can use any view class for it.
     */
    public final View snackbarAnchor;
    public final LinearLayout adViewLayout;
    public final Button nearbyButton;
    public final CardView cardEntityNameImage;
    public final ImageView categoryPanel;
    public final Toolbar toolbar;
    public final RelativeLayout panelButton;
    public final ImageView factImage;
    public final RelativeLayout detailsLayout;
    public final CircleButton mapsButton;
    public final ImageView favouriteButton;
    public final ImageView entityImage;
    public final RelativeLayout containerLayout;
    public final RelativeLayout mapFrame;
    public final RelativeLayout rrCardEntityNameImage;
    public final RelativeLayout rrEntityName;
    public final RelativeLayout rrEntityNameImage;
    public final RelativeLayout rrShareEdubank;
    public final ImageView shareImageView;
    public final LinearLayout shareButton;
    public final TextView shareText;
    public final ExpandableListView categoryList;
    public final TextView toolbarTitle;
    public final TextView nameText;
    public final ImageView feedbackButton;

    /**
     * The parameter order matches the field order, and a subclass must follow it exactly. Eight
     * parameters are RelativeLayouts and six are ImageViews, so swapping a pair of the same type
     * still compiles but puts the wrong view in a field.
     */
    protected MapDetailBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
            View snackbarAnchor,
            LinearLayout adViewLayout,
            Button nearbyButton,
            CardView cardEntityNameImage,
            ImageView categoryPanel,
            Toolbar toolbar,
            RelativeLayout panelButton,
            ImageView factImage,
            RelativeLayout detailsLayout,
            CircleButton mapsButton,
            ImageView favouriteButton,
            ImageView entityImage,
            RelativeLayout containerLayout,
            RelativeLayout mapFrame,
            RelativeLayout rrCardEntityNameImage,
            RelativeLayout rrEntityName,
            RelativeLayout rrEntityNameImage,
            RelativeLayout rrShareEdubank,
            ImageView shareImageView,
            LinearLayout shareButton,
            TextView shareText,
            ExpandableListView categoryList,
            TextView toolbarTitle,
            TextView nameText,
            ImageView feedbackButton) {
        // localFieldCount is passed through untouched. It sets how many observable fields the base
        // class can watch.
        super(bindingComponent, root, localFieldCount);
        this.snackbarAnchor = snackbarAnchor;
        this.adViewLayout = adViewLayout;
        this.nearbyButton = nearbyButton;
        this.cardEntityNameImage = cardEntityNameImage;
        this.categoryPanel = categoryPanel;
        this.toolbar = toolbar;
        this.panelButton = panelButton;
        this.factImage = factImage;
        this.detailsLayout = detailsLayout;
        this.mapsButton = mapsButton;
        this.favouriteButton = favouriteButton;
        this.entityImage = entityImage;
        this.containerLayout = containerLayout;
        this.mapFrame = mapFrame;
        this.rrCardEntityNameImage = rrCardEntityNameImage;
        this.rrEntityName = rrEntityName;
        this.rrEntityNameImage = rrEntityNameImage;
        this.rrShareEdubank = rrShareEdubank;
        this.shareImageView = shareImageView;
        this.shareButton = shareButton;
        this.shareText = shareText;
        this.categoryList = categoryList;
        this.toolbarTitle = toolbarTitle;
        this.nameText = nameText;
        this.feedbackButton = feedbackButton;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // False for every variable id, so a value set through the generic setter is dropped.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Never reports a change, so no observed field can mark this binding dirty.
        return false;
    }
}
