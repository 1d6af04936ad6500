/*
 * Shows CategoryItem rows in a ListView, each with its name and a marker bitmap read from the
 * app's assets. The item whose name matches selectedName, ignoring case, gets the current-location
 * marker; every other item gets a marker named after its table. getView builds a fresh row for
 * each call and decodes the marker through loadMarkerBitmap.
 */
package app.adapter;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ma.australia.travelguide.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import model.CategoryItem;

public class QuizListAdapter extends BaseAdapter {
    private ArrayList items;
    private LayoutInflater inflater;
    private Activity activity;
    private String selectedName;
    private String markerBasePath;

    public QuizListAdapter(Activity activity, ArrayList items,
                           String selectedName, String markerBasePath) {
        this.items = items;
        // The string is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        this.activity = activity;
        this.selectedName = selectedName;
        this.markerBasePath = markerBasePath;
    }

    /**
     * The path is relative to the assets root. If open fails, the stream stays null but is still
     * passed to decodeStream, and close is skipped.
     */
    private Bitmap loadMarkerBitmap(String path) {
        AssetManager assetManager = this.activity.getAssets();

        InputStream open = null;
        try {
            open = assetManager.open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bm = BitmapFactory.decodeStream(open);
        if (open != null) {
            try {
                open.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bm;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across data changes.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on every call, replacing the view passed in.
        view = this.inflater.inflate(R.layout.quiz_list_item, parent, false);
        TextView text = (TextView) view.findViewById(R.id.label);
        ImageView image = (ImageView) view.findViewById(R.id.labelImage);
        try {
            Bitmap bm = null;
            // A null selectedName sends every row to its table marker.
            if (this.selectedName != null
                    && this.selectedName
                    .equalsIgnoreCase(((CategoryItem) this.items.get(position)).getName())) {
                bm = loadMarkerBitmap(this.markerBasePath
                        + "/currentMarker.png");
            } else {
                // The marker file name is built from the table, e.g. table "hotel" gives
                // markerBasePath + "/hotelMarker.png".
                bm = loadMarkerBitmap(this.markerBasePath
                        + "/"
                        + ((CategoryItem) this.items.get(position)).getTableName()
                        + "Marker.png");
            }
            // Any exception while loading or setting the bitmap is caught and leaves the image
            // unset; the name below is still set.
            image.setImageBitmap(bm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        text.setText(((CategoryItem) this.items.get(position)).getName());
        // Puts the label in the selected state, which TextView needs for any marquee ellipsizing
        // the layout sets.
        text.setSelected(true);

        return view;
    }
}
