/*
 * Runs the entry form: the submit button is enabled only while the name has non-blank text. Submit
 * builds a ContributionRequest from fixed app fields, the contributor and the form's own fields,
 * then passes it to SaveContributionToFirebaseService with the collection that getCollection
 * chooses. The save's callback starts the photo upload on success and asks ContributionActivity to
 * show the next fragment on either outcome. getCollection, getViewType and fillRequest are
 * package-private hooks, which PlaceFragment overrides to reuse the same submit path.
 */
package app.contribute;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ma.australia.travelguide.android.R;
import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.service.SaveContributionToFirebaseService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import callback.ContributionCallback;
import callback.UploadCallback;
import config.AppConfig;
import helper.BenefitUtils;
import model.ContributionRequest;
import util.AppUtils;

/**
 * The form for an entry of a list category (people, films, flora, animals): its name, details
 * and a photo from the camera. It submits as the signed-in user, or as a guest, through
 * SaveContributionToFirebaseService; the photo is uploaded once the entry is saved, and a fresh
 * form follows either outcome.
 */
public class CelebrityFragment extends Fragment {
    /**
     * One request code serves both the camera intent and the camera permission request, so
     * onActivityResult and onRequestPermissionsResult each match on it.
     */
    private static final int REQUEST_CAMERA = 224;
    String tableName;
    /**
     * Set once when the view is created and used as the form's id. It goes to the save service,
     * into the photo's name and into the cached file's name, so all three agree for one form.
     */
    private long startTime;
    EditText nameInput, detailInput;
    private ImageView contributeImage;
    /**
     * Stays null until a camera result is written. While it is null, the request carries no image
     * and uploadPhoto returns at once.
     */
    private String photoPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contribute_entry, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // getString returns null for a missing key, so tableName may be null. Only this class's
        // getCollection dereferences it, and PlaceFragment overrides that method.
        tableName = getArguments().getString("tableName");
        startTime = System.currentTimeMillis();
        nameInput = view.findViewById(R.id.entry_name);
        detailInput = view.findViewById(R.id.entry_detail);
        contributeImage = view.findViewById(R.id.contribute_image);
        // Shown here; PlaceFragment hides it again after calling this method.
        contributeImage.setVisibility(View.VISIBLE);
        contributeImage.setOnClickListener(v -> {
            if (BenefitUtils.hasCameraPermission(getContext())) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            } else {
                ((ContributionActivity) getActivity()).setPermissionType(2);
                // The line above tells ContributionActivity which permission is pending before the
                // request is made on the activity with REQUEST_CAMERA.
                BenefitUtils.requestCameraPermission(getActivity(), REQUEST_CAMERA);
            }
        });
        Button contributeButton = view.findViewById(R.id.contribute);
        // Submit is enabled, and leaving asks first, while the name has text.
        nameInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A whitespace-only name counts as empty: "  " trims to length 0, so the static
                // flag becomes false and the button stays disabled.
                ContributionActivity.formHasInput = s.toString().trim().length() > 0;
                contributeButton.setEnabled(ContributionActivity.formHasInput);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        contributeButton.setOnClickListener(v -> {
            // Disabled first so a second tap cannot send the same form twice. Typing in the name
            // field enables it again through the watcher.
            contributeButton.setEnabled(false);
            submit();
        });
    }

    /** The Firestore category of the entry: people for the celebrities, else its table's name. */
    String getCollection() {
        return AppUtils.getCollectionName(tableName.equalsIgnoreCase("Celebrity_Cells") ? "people" : tableName);
    }

    /**
     * Passed with tableName to showDetailFragment after a save; PlaceFragment returns map_view
     * instead.
     */
    String getViewType() {
        return "list_view";
    }

    void fillRequest(ContributionRequest request) {
        request.setTitle(nameInput.getText().toString().trim());
        request.setDetail(detailInput.getText().toString().trim());
        // The image fields are set only after a photo was taken. Otherwise the request has neither
        // an image name nor a path.
        if (photoPath != null) {
            request.setImageName(photoName());
            request.setImagePath(photoPath);
        }
    }

    private void submit() {
        ContributionRequest request = new ContributionRequest();
        request.setTableName(tableName);
        request.setCategory(tableName);
        // SimpleDateFormat without a locale uses the device's default locale and time zone, for
        // example 2024-01-05 14:03:09.
        request.setCreatedDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        request.setAppName("Australia");
        request.setAppId("24");
        // Exactly one of the two fields is set: country builds record Australia as the country,
        // others as the destination.
        if (AppConfig.isCountryApp) {
            request.setCountryName("Australia");
        } else {
            request.setDestination("Australia");
        }
        // A signed-in Firebase user is credited through AppUtils.getUserName; with no user, the
        // guest label string is used.
        request.setContributorName(FirebaseAuth.getInstance().getCurrentUser() != null
                ? AppUtils.getUserName(getActivity()) : getString(R.string.sign_in_guest_text));
        // The form-specific fields are applied last through the overridable fillRequest, so
        // PlaceFragment changes only this step of the request.
        fillRequest(request);
        // Which callback method runs next, onUploadSuccess or onUploadFailure, decides whether the
        // photo is uploaded before the form moves on.
        SaveContributionToFirebaseService.saveContribution(getActivity(), startTime, getCollection(),
                new Intent(getContext(), SaveContributionToFirebaseService.class), new ContributionCallback() {
                    public void onUploadStart() {
                    }

                    public void onUploadSuccess() {
                        // The upload is only started here and the form moves on straight away. If
                        // the upload fails, its toast arrives later through its own callback.
                        uploadPhoto();
                        AppUtils.showToast(getContext(), getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
                        ((ContributionActivity) getActivity()).showDetailFragment(tableName, getViewType());
                    }

                    public void onUploadFailure() {
                        // A failed save is reported as kept pending, and the user still moves on
                        // to the next form.
                        AppUtils.showToast(getContext(), getString(R.string.contribution_kept_pending), Toast.LENGTH_SHORT);
                        ((ContributionActivity) getActivity()).showDetailFragment(tableName, getViewType());
                    }
                }, request);
    }

    /** The photo's name, as the other forms name theirs: "uid_0_startTime". */
    private String photoName() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Built from startTime, so every call for one form gives the same name; for uid abc and
        // startTime 1000 it is "abc_0_1000". fillRequest and uploadPhoto both call it, so the
        // request and the stored file agree.
        return (user == null ? null : user.getUid()) + "_0_" + startTime;
    }

    private void uploadPhoto() {
        if (photoPath == null) {
            return;
        }
        // Stored under the user storage directory from ContributeLanguageFragment, using the same
        // name the request carries.
        AppUtils.uploadFile(getContext(), true, ContributeLanguageFragment.getUserStorageDir(true) + photoName(),
                new File(photoPath), new UploadCallback() {
                    public void onSuccess() {
                    }

                    public void onFailure(Exception exception) {
                        // Only a failure is reported to the user; success and progress are
                        // ignored.
                        AppUtils.showToast(getContext(), getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
                    }

                    public void onProgress(int percent) {
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Opens the camera only when the first result is a grant. An empty result, as after a
        // cancelled request, or a denial does nothing.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        }
    }

    /** The camera hands back a thumbnail: it is kept as a JPEG file and shown. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled capture and a missing intent are ignored, so photoPath
        // keeps its previous value.
        if (requestCode != REQUEST_CAMERA || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // No output file was given to ACTION_IMAGE_CAPTURE, so the only result is the Bitmap in
        // the "data" extra.
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        // The file name is fixed per form by startTime, so a retake overwrites the earlier file
        // rather than adding another.
        File file = new File(getContext().getCacheDir(), "IMG_" + startTime + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            // Set only after compress has run at JPEG quality 95. If the file cannot be opened,
            // the IOException skips this step and a toast is shown instead.
            photoPath = file.getPath();
            contributeImage.setImageBitmap(photo);
        } catch (IOException e) {
            AppUtils.showToast(getContext(), getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
        }
    }
}
