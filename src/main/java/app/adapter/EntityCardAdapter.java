/*
 * Feeds a RecyclerView grid with one card per category that DatabaseHelper returns for the chosen
 * language, plus one extra contribute card at the end, and serves as a SectionIndexer for fast
 * scrolling. The constructor loads a translated label and the categories, appends the contribute
 * card and builds the letter index from imageNames. onCreateViewHolder inflates entity_card_item,
 * and onBindViewHolder passes each holder to bindCard, which fills in its name, image and height.
 * The section methods read imageNames, while counts and names come from items, and both lists are
 * read at the same position.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.HomeActivity;
import com.ma.australia.travelguide.android.R;

import model.CategoryItem;
import util.AppConstants;
import util.AppUtils;
import util.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

public class EntityCardAdapter extends RecyclerView.Adapter implements
        SectionIndexer {
    ArrayList languageItems = new ArrayList();
    private String language;
    private Context context;
    /**
     * Receives the adapter position of the tapped card, as captured when the card was bound.
     */
    private ItemListAdapter.OnItemClickListener clickListener;
    /**
     * Base card height; bindCard sets each card to 1.2 times this value.
     */
    private int cardHeight;
    private int columns;

    private final ArrayList imageNames;
    private final ArrayList items;
    /**
     * Distinct uppercase first letters in order of first appearance; an index into this array is a
     * section number.
     */
    private String[] sectionLabels;
    private LayoutInflater inflater;

    private ArrayList translationKeys = new ArrayList();
    private HashMap translations = new HashMap();

    /**
     * Maps each letter to the first imageNames index that starts with it; insertion order keeps
     * its keys in step with sectionLabels.
     */
    private LinkedHashMap sectionPositions;

    public EntityCardAdapter(ArrayList imageNames, String language,
                             Context context, ItemListAdapter.OnItemClickListener clickListener, int cardHeight,
                             int columns) {
        this.translationKeys.add("msg_contribute_lang");
        this.translations = new DatabaseHelper(true).getMessages(this.translationKeys);
        this.languageItems = DatabaseHelper.getInstance().getLanguageItems(language);
        this.imageNames = imageNames;
        this.language = language;
        this.items = DatabaseHelper.getInstance().getCategories(language);
        // the last card lets the user contribute content
        this.items.add(new CategoryItem("contribute", "contribution.png"));
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.cardHeight = cardHeight;
        this.columns = columns;
        // Sections come from the imageNames argument and not from items, so the contribute card
        // adds no letter.
        buildSectionIndex(imageNames);
    }

    public void bindCard(final EntityViewHolder holder, final int position) {

        // The listener is replaced on every bind, and it reports the position this holder was
        // bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                clickListener.onItemClick(view, position);
            }
        });
        // Positions past items skip the name and image, but the height below is still set.
        if (position < this.items.size()) {

            // Any item named "contribute", ignoring case, is drawn as the contribute card.
            if (((CategoryItem) this.items.get(position)).getName()
                    .equalsIgnoreCase("contribute")) {
                String entityImage = ((CategoryItem) this.items.get(position)).getImage();

                String defaultImage = AppConstants.imageBasePath
                        + "/category/contribution.png";
                ((HomeActivity) this.context).loadCategoryImage(context,
                        holder.imageView, entityImage, defaultImage, false);
                // The bundled contribution drawable is then set directly, with padding of 22 px on
                // the left and right and 45 px at the bottom.
                holder.imageView.setImageResource(R.drawable.ic_contribution);
                holder.imageView.setPadding(22, 0, 22, 45);
                // The translated label is used only when the key maps to a non-null value;
                // otherwise the card reads "Add".
                if (translations.containsValue(translations
                        .get("msg_contribute_lang"))
                        && translations.get("msg_contribute_lang") != null) {
                    holder.nameView.setText((CharSequence) translations
                            .get("msg_contribute_lang"));
                } else {
                    holder.nameView.setText("Add");
                }
            } else {

                // The file name is the imageNames entry's name plus ".png", so "Beaches" gives
                // "Beaches.png"; the fallback path ends with that entry's image under /category/.
                String entityImage = ((CategoryItem) this.imageNames.get(position)).getName() + ".png";
                ((HomeActivity) context)
                        .loadCategoryImage(
                                context,
                                holder.imageView,
                                entityImage,
                                AppConstants.imageBasePath
                                        + "/category/"
                                        + ((CategoryItem) this.imageNames
                                        .get(position)).getImage(), false);
                // On any exception from formatName, the raw category name is shown instead.
                try {
                    String name = AppUtils.formatName(((CategoryItem) this.items
                            .get(position)).getName());
                    holder.nameView.setText(name);
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.nameView.setText(((CategoryItem) this.items.get(position)).getName());
                }
            }
        }
        // The cast truncates, so a cardHeight of 200 gives 240 and 201 gives 241 (241.2).
        holder.cardView.getLayoutParams().height = (int) (cardHeight * 1.2);
    }

    public class EntityViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public CardView cardView;
        public ImageView imageView;

        public EntityViewHolder(final View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.entity_name);
            cardView = (CardView) view.findViewById(R.id.cardLayout);
            // Both measure specs are 0, which MeasureSpec reads as UNSPECIFIED with size 0.
            cardView.measure(0, 0);
            imageView = (ImageView) view.findViewById(R.id.entity_image);

            // Fonts are loaded from assets for each new holder: Punjabi gets one font, four other
            // languages share a second, and any other language keeps the layout's typeface.
            if (language.equalsIgnoreCase("punjabi")) {
                Typeface face = Typeface.createFromAsset(context.getAssets(),
                        "fonts/bulara_5.ttf");
                nameView.setTypeface(face);
            } else if (language.equalsIgnoreCase("gujarati")
                    || language.equalsIgnoreCase("telugu")
                    || language.equalsIgnoreCase("malayalam")
                    || language.equalsIgnoreCase("tamil")) {
                Typeface face = Typeface.createFromAsset(context.getAssets(),
                        "fonts/shruti.ttf");
                nameView.setTypeface(face);
            }
        }
    }

    /**
     * For names "Beach", "Bridge" and "Cafe", this produces B→0 and C→2, so the labels are
     * ["B","C"].
     */
    void buildSectionIndex(ArrayList items) {
        this.sectionPositions = new LinkedHashMap();

        for (int i = 0; i < items.size(); i++) {
            String name = ((CategoryItem) items.get(i)).getName();
            // substring(0, 1) throws StringIndexOutOfBoundsException on an empty name, so every
            // name must have at least one character; Locale.US keeps the uppercasing the same in
            // any device locale.
            String indexItem = name.substring(0, 1).toUpperCase(Locale.US);
            // Only the first index for each letter is kept, so later names with the same letter
            // leave it unchanged.
            if (!sectionPositions.containsKey(indexItem))
                sectionPositions.put(indexItem, i);
        }

        Set sectionLetters = sectionPositions.keySet();

        ArrayList sectionList = new ArrayList(sectionLetters);
        Log.d("sectionList", sectionList.toString());
        this.sectionLabels = new String[sectionList.size()];
        sectionList.toArray(this.sectionLabels);
    }

    @Override
    public int getItemCount() {

        // Includes the appended contribute card; gives 0 if items is null.
        return (this.items != null) ? this.items.size() : 0;
    }

    @Override
    public int getPositionForSection(int section) {
        // An out-of-range section gives 0. With labels ["B","C"] at positions 0 and 2, section 1
        // gives 2 and section 5 gives 0.
        return (section < sectionPositions.size())
                ? ((Integer) sectionPositions.get(sectionLabels[section]))
                .intValue() : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        String letter = null;
        int ret = 0;

        // Positions past the categories (the contribute card, or beyond) are clamped to the last
        // category.
        if (!(position < imageNames.size())) {
            position = imageNames.size() - 1;
        }
        // With no imageNames the section is 0.
        if (imageNames.size() > 0) {
            // The letter is not uppercased here; the scan below matches it against the labels
            // ignoring case.
            letter = ((CategoryItem) imageNames.get(position)).getName().substring(0, 1);

            // A linear scan; if no label matches, the result stays 0.
            for (int i = 0; i < sectionLabels.length; i++) {
                if (sectionLabels[i].equalsIgnoreCase(letter)) {
                    ret = i;
                    break;
                }
            }
        }

        return ret;
    }

    @Override
    public Object[] getSections() {
        return sectionLabels;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates EntityViewHolder instances.
        bindCard((EntityViewHolder) holder, position);

    }

    @Override
    public EntityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        return new EntityViewHolder(inflater.inflate(
                R.layout.entity_card_item, parent, false));
    }
}
