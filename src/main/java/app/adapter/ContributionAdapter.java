/*
 * Lists the contributions stored in the pending table and lets the user send or discard each one.
 * The list is read once, in the constructor, so after a row is removed the activity's
 * loadPendingContributions has to rebuild the screen; the click handlers and upload callbacks call
 * it for that reason. Sending hands the request to the upload service, and the attached photo and
 * recording go up only on success.
 */
package app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ma.australia.travelguide.android.R;
import com.seltavik.cg.activity.ContributionPendingActivity;
import com.seltavik.cg.service.SaveContributionToFirebaseService;

import java.io.File;
import java.util.List;
import java.util.Map;

import app.contribute.ContributeLanguageFragment;
import callback.ContributionCallback;
import callback.UploadCallback;
import model.ContributionRequest;
import util.AppUtils;
import util.DatabaseHelper;

/**
 * The contributions kept while offline, each with its name and category, a send and a delete
 * control. Both take the row out of the pending table (a send that is still offline puts it back)
 * and then reload the screen's list.
 */
public class ContributionAdapter extends BaseAdapter {
    private final ContributionPendingActivity activity;
    private final List<ContributionRequest> requests;

    public ContributionAdapter(ContributionPendingActivity activity) {
        this.activity = activity;
        // The list is a snapshot taken here, and the adapter never rereads the table itself.
        this.requests = new DatabaseHelper(true).getPendingContributions();
    }

    @Override
    public int getCount() {
        return requests.size();
    }

    @Override
    public Object getItem(int position) {
        return requests.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the pending table's row ids, not list positions.
        return requests.get(position).getPendingId();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(activity).inflate(R.layout.contribution_row, parent, false);
        }
        ContributionRequest request = requests.get(position);
        Map<String, Object> values = request.toMap();
        // The label is the first of word, title or place_name found in the map. A map with title
        // "Pie" and category "Food" shows "Pie (Food)", and a missing category prints as null.
        Object name = values.containsKey("word") ? values.get("word")
                : values.containsKey("title") ? values.get("title") : values.get("place_name");
        ((TextView) row.findViewById(R.id.row_text)).setText(name + " (" + values.get("category") + ")");
        View send = row.findViewById(R.id.row_send);
        send.setVisibility(View.VISIBLE);
        send.setOnClickListener(v -> {
            // The row leaves the pending table before the send begins, and neither callback writes
            // it back here.
            DatabaseHelper.getInstance().removePendingContribution(request.getPendingId());
            SaveContributionToFirebaseService.saveContribution(activity, request.getStartTime(), request.getCollection(),
                    new Intent(activity, SaveContributionToFirebaseService.class), new ContributionCallback() {
                        public void onUploadStart() {
                        }

                        public void onUploadSuccess() {
                            // The media files go up only after the contribution itself succeeds.
                            // Each call returns at once when the map has no path for that kind of
                            // file.
                            upload(values, true);
                            upload(values, false);
                            activity.loadPendingContributions();
                        }

                        public void onUploadFailure() {
                            activity.loadPendingContributions();
                        }
                    }, request);
        });
        row.findViewById(R.id.row_delete).setOnClickListener(v -> {
            // Delete drops the row without sending anything.
            DatabaseHelper.getInstance().removePendingContribution(request.getPendingId());
            activity.loadPendingContributions();
        });
        return row;
    }

    /** Uploads the contribution's photo or recording, where it has one, as its form would online. */
    private void upload(Map<String, Object> values, boolean isPhoto) {
        // The keys come in pairs: image_path with image_name, and audio_path with audio_name. The
        // name is appended to the user's storage folder for that kind to form the remote path, and
        // the local path becomes the File.
        Object path = values.get(isPhoto ? "image_path" : "audio_path");
        if (path == null) {
            return;
        }
        AppUtils.uploadFile(activity, isPhoto, ContributeLanguageFragment.getUserStorageDir(isPhoto)
                + values.get(isPhoto ? "image_name" : "audio_name"), new File((String) path), new UploadCallback() {
                    public void onSuccess() {
                    }

                    public void onFailure(Exception exception) {
                        // Only a failure reaches the user; success and progress are ignored.
                        AppUtils.showToast(activity, activity.getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
                    }

                    public void onProgress(int percent) {
                    }
                });
    }
}
