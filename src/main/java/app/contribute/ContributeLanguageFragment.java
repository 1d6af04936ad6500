/*
 * Collects one word contribution in a fragment: the word, an optional category and phonetic
 * spelling, an optional photo and an optional recorded audio clip. All of it goes into one
 * ContributionRequest, which is handed to SaveContributionToFirebaseService. onActivityCreated
 * loads the translated labels with English fallbacks, wires the views and stamps the request
 * metadata. Submitting stops any live recording and then either saves at once or first passes
 * through a login dialog; email sign-in via AuthUI and anonymous sign-in both end by calling
 * contributeToFirestore. When the save task finishes, ContributionCompleteListener calls
 * onContributionSaved, which uploads the photo and audio and opens the detail view. The recording
 * state lives in static fields of ContributionActivity, so the host activity and this fragment
 * share it.
 */
package app.contribute;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.activity.HomeActivity;
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.service.SaveContributionToFirebaseService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.ma.australia.travelguide.android.BuildConfig;
import com.ma.australia.travelguide.android.R;

import config.AppConfig;
import util.AppConstants;
import util.AppUtils;
import util.DatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.AppInfo;
import model.ContributionRequest;
import model.FavouriteRecord;

import form.ContributionForm;
import form.ContributionFormImpl;

import callback.BytesCallback;
import callback.UploadCallback;

import helper.BenefitUtils;
import helper.BitmapUtils;
import helper.UriUtils;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;

public class ContributeLanguageFragment extends Fragment {

	/**
	 * photoPath holds a local image path once a photo is taken or picked; until then it names no
	 * existing file. audioPath is set in onActivityCreated and rebuilt each time recording starts,
	 * and it becomes null when an empty recording is discarded. Both paths are checked with
	 * File.exists before anything is attached or uploaded.
	 */
	private String photoPath = "", audioPath;
	ArrayList categoryKeys = new ArrayList();
	final ArrayList tagList = new ArrayList();
	final ArrayList tagNames = new ArrayList();
	private ImageView contributeImage;
	private Button contributeButton;
	/**
	 * fileBaseName is userId, fileIndex and startTime joined by underscores. For example, user
	 * "u1", index 0 and start 12345 give "u1_0_12345". uploadAudio recomputes it so that a user id
	 * obtained after sign-in is used.
	 */
	private String fileBaseName;
	private TextView categoryLabel, phoneticLabel, audioLabel, recordLabel, playLabel;
	private EditText phoneticEdit;
	private LinearLayout recordLayout, playLayout;
	private ImageView recordIcon, playIcon;
	/**
	 * langKeys lists every message key that is fetched once from DatabaseHelper. langMessages maps
	 * each of those keys to its translated text, and every label and toast reads from it with a
	 * hardcoded fallback.
	 */
	private ArrayList langKeys = new ArrayList();
	private HashMap langMessages = new HashMap();
	private SharedPreferences prefs;
	private AutoCompleteTextView categoryEdit;
	private EditText wordEdit;
	private String baseLang;
	private Bitmap photoBitmap = null;
	/**
	 * Supplies the timestamp part of the camera temp file prefix, giving names like
	 * IMG_<yyyyMMdd_HHmmss>_ followed by the random suffix from File.createTempFile.
	 */
	private SimpleDateFormat dateFormatDefault = new SimpleDateFormat( "yyyyMMdd_HHmmss" );
	/**
	 * Stays null unless the base language needs a bundled font; setTypeface(null) on the views
	 * then keeps the default font.
	 */
	private Typeface typeface = null;
	private String userContributionDir, userDetailDir, userId;
	public ContributionForm formState = null;
	/**
	 * Target width in pixels for photos rescaled in saveScaledPhoto; the height is derived from
	 * the source aspect ratio.
	 */
	private final int thumbSize = 320;
	/**
	 * Request code for the storage permission asked for when choosing from the library.
	 * onRequestPermissionsResult matches it, and on a grant opens the gallery picker with code
	 * 532.
	 */
	private final int permissionRequestCode = 101;
	/**
	 * Captured once per fragment instance in onActivityCreated. It is part of the audio file name
	 * and of every upload name, and it is passed to saveContribution, so all files from one form
	 * share it.
	 */
	private long startTime;
	/**
	 * Built up in stages: metadata in onActivityCreated, the trimmed word on each text change,
	 * category and phonetic at submit, and image and audio names and paths in
	 * contributeToFirestore.
	 */
	private ContributionRequest contributionRequest;
	/**
	 * Hidden during setup and hidden again on every completion path of the save, including the
	 * catch in contributeToFirestore.
	 */
	ProgressBar progressBar;
	private String okMsg, audioMsg, recordMsg, stopMsg, playMsg, categoryMsg, phoneticMsg, contributeMsg, audioPermissionMsg, recordPermissionMsg;
	private String enterCategoryMsg, enterPhoneticMsg, enterWordMsg, enterNameMsg, permissionDeniedMsg, processingMsg, addPhotoMsg, takePhotoMsg, chooseLibraryMsg, cancelMsg, loadingMsg, hangOnMsg, laterMsg, tryNowMsg, internetSubmitMsg;
	private String contributeDir;
	public List cachedList;
	public List selectedList;
	/**
	 * Non-null only while a clip is playing. Both the stop click and the completion listener
	 * release it and set it back to null, so the next play click builds a fresh player.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Stays 0 in this class; it fills the middle part of fileBaseName and of buildFileName.
	 */
	private int fileIndex = 0;
	/**
	 * Set only when a gallery photo is chosen. While it is non-null, uploadPhoto re-encodes the
	 * image from this URI instead of uploading the file at photoPath.
	 */
	private Uri mediaUri;

	/**
	 * Checked after a successful email sign-in (request 990): when true, the photo picker is
	 * reopened and the flag is cleared.
	 */
	private boolean showPhotoDialog = false;

	/**
	 * Sends a plain ACTION_IMAGE_CAPTURE without an output URI, so the camera returns only a small
	 * bitmap in the "data" extra. onActivityResult reads it under the request code given here,
	 * which is 224 at both call sites.
	 */
	private void startCamera(int requestCode){
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(cameraIntent, requestCode);
	}

	/**
	 * The order of steps matters. Text inputs are copied first so category and phonetic are in the
	 * request before it is sent; then the contributor name is set; image and audio are attached
	 * only for files that exist; and only then does the service receive the request. Every sign-in
	 * path finishes by calling this method.
	 */
	private void contributeToFirestore(){
		saveTextInputs();
		System.out.println("Contribute FireStore : contribute to fireStore");

		// Any Firebase user counts here, including an anonymous one, and gets the name from
		// AppUtils.getUserName. Without a user the guest label resource is stored as the
		// contributor name.
		if (auth.getCurrentUser() != null){
			contributionRequest.setContributorName(AppUtils.getUserName(getActivity()));
		}else {
			contributionRequest.setContributorName(getContext().getResources().getString(R.string.sign_in_guest_text));
		}

		File photoFile = null;
		try {
			if (photoPath != null) photoFile = new File(photoPath);
		} catch (Exception ex) {
			ex.printStackTrace();

		}
		// Only a photo file that exists on disk is attached. Its image name is the same base name
		// used for the later upload, while the path stays local for the service.
		if (photoFile != null && photoFile.exists()) {
			contributionRequest.setImageName(buildFileName(true, false));
			contributionRequest.setImagePath(photoPath);
		}

		File audioFile = null;
		try {
			if (audioPath != null) audioFile = new File(audioPath);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// A discarded empty recording leaves audioPath null, and a form where nothing was recorded
		// points at a file that was never created; either way no audio fields are set.
		if (audioFile != null && audioFile.exists()) {
			contributionRequest.setAudioName(buildFileName(false, false));
			contributionRequest.setAudioPath(audioPath);
		}

		try {
			System.out.println("EduBank check : Home Activity : syncFavouriteCall");
			Intent intent = new Intent(getContext(), SaveContributionToFirebaseService.class);
			// Copies the flag now, so the completion listener sees the recording state at submit
			// time and not any later toggle.
			boolean recordStopped = recordingStopped;
			// The request goes into the collection that AppUtils names for "language". Task
			// completion flows through ContributionCompleteListener to onContributionSaved.
			SaveContributionToFirebaseService.saveContribution(getActivity(), startTime, AppUtils.getCollectionName("language"), intent, new ContributionCompleteListener(this, recordStopped), contributionRequest);

		} catch (Exception ex) {
			// If starting the save throws, the user still gets the submitted outcome: the progress
			// bar is hidden, the toast is shown and the detail view for tableName opens.
			ex.printStackTrace();
			progressBar.setVisibility(View.GONE);
			showSubmittedToast();
			((ContributionActivity) getContext()).showDetailFragment(tableName, "language_view");
			System.out.println("Progress check : syncFavouriteCall clicked : Catch : Visibility : Gone");
		}
	}

	/**
	 * Only non-empty text overwrites a field. With the category left blank, the request keeps
	 * tableName, which onActivityCreated set as the default category; a blank phonetic leaves that
	 * field as it was.
	 */
	private void saveTextInputs() {
		try {
			String category = String.valueOf(categoryEdit.getText());
			String phonetic = String.valueOf(phoneticEdit.getText());

			if (!category.equalsIgnoreCase("")) {
				contributionRequest.setCategory(category);
			}
			if (!phonetic.equalsIgnoreCase("")) {
				contributionRequest.setPhonetic(phonetic);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds a non-cancelable explanation dialog: isFiles true asks for files-and-media plus
	 * camera, false asks for the microphone. Html.fromHtml renders the bold tags. The positive
	 * button opens this app's settings page and the negative one just dismisses.
	 */
	private void showPermissionDialog(boolean isFiles){
		String message;

		if (isFiles){
			message = "Please give permission to access media and camera of your device by allowing <b>Files and media</b> &amp; <b>Camera</b> permissions";
		}else {
			message = "Please give permission to record audio on your device by allowing <b>Microphone</b> permission";
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
		TextView title = new TextView(getContext());
		title.setText("Permission required");
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setBackgroundColor(getResources().getColor(R.color.title_bg));
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);

		alertDialogBuilder
				.setCancelable(false)
				.setCustomTitle(title)
				.setMessage(Html.fromHtml(message))
				.setPositiveButton("Open Settings",this::openAppSettings)
				.setNegativeButton("Cancel",ContributeLanguageFragment::dismissDialog);

		AlertDialog alertDialog = alertDialogBuilder.show();

		// The dialog's button1 and button2 views exist only after show(), which is why the lookup
		// comes after it. Clearing the transformation method turns off the theme's all-caps
		// styling, so the labels appear as written.
		Button btnOk = alertDialog.findViewById(android.R.id.button1);
		Button btnCancel = alertDialog.findViewById(android.R.id.button2);
		btnOk.setTransformationMethod(null);
		btnCancel.setTransformationMethod(null);

		TextView tv = alertDialog.findViewById(android.R.id.message);
		tv.setGravity(Gravity.CENTER);
		alertDialog.show();
	}

	/**
	 * Decodes the full image behind a content URI, recompresses it as JPEG at quality 50 and
	 * passes the bytes to the callback on the same call. If decoding yields no bitmap, a failure
	 * toast is shown and the callback is never called, so no upload follows.
	 */
	private void loadJpegBytes(Uri uri, BytesCallback callback) {
		Bitmap image = null;
		try {
			ParcelFileDescriptor parcelFileDescriptor = getContext().getContentResolver().openFileDescriptor(uri, "r");
			image = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
			parcelFileDescriptor.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (image == null) {
			AppUtils.showToast(getContext(), getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
			return;
		}

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 50, stream);
		callback.onBytesReady(stream.toByteArray());
	}

	/**
	 * Writes a JPEG (quality 95) over the file at path. A camera thumbnail held in photoBitmap is
	 * written as it is. Otherwise the file is decoded in RGB_565, with BitmapUtils sampled
	 * decoding as a fallback, and rescaled to 320 pixels wide.
	 */
	private void saveScaledPhoto(String path) {
		try {
			Bitmap bitmap = this.photoBitmap;
			if (bitmap == null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap decodedBitmap = null;

				if (!path.equalsIgnoreCase("")) {
					try {
						// The preview's cached drawing is dropped before the file is decoded
						// again.
						if (this.contributeImage != null) {
							this.contributeImage.destroyDrawingCache();
						}
						decodedBitmap = BitmapFactory.decodeFile(path, options);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				if (decodedBitmap == null) {
					decodedBitmap = BitmapUtils.decodeSampledBitmap(path, thumbSize, thumbSize, BitmapUtils.ScaleMode.FIT);
				}

				// scaleBitmap takes the height before the width. For a 1280x960 source the height
				// is 320*960/1280 = 240, giving a 320x240 bitmap; the integer division rounds
				// down.
				bitmap = scaleBitmap(decodedBitmap, thumbSize * decodedBitmap.getHeight() / decodedBitmap.getWidth(), thumbSize);
				decodedBitmap.recycle();
			}

			// A recycled bitmap cannot be compressed, so nothing is written in that case.
			if (bitmap.isRecycled()) return;

			File file = new File(path);
			try {
				FileOutputStream destination = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, destination);
				destination.flush();
				destination.close();
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// In the camera case this recycles photoBitmap itself, so the field holds a recycled
			// bitmap until the next camera result or gallery choice replaces or clears it.
			if (!bitmap.isRecycled()) bitmap.recycle();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.formState = new ContributionFormImpl();
		this.pendingReload = false;
		this.categoryKeys.add("places");
		this.categoryKeys.add("food");
		this.categoryKeys.add("movie");
		this.categoryKeys.add("animal");
		this.categoryKeys.add("flora");
		this.categoryKeys.add("language");
		this.categoryKeys.add("people");
		this.categoryKeys.add("route");
		this.userContributionDir = "user_contribution";
		this.userDetailDir = "user_detail";

		this.langKeys.add("msg_contribute_lang");
		this.langKeys.add("msg_category_lang");
		this.langKeys.add("msg_phonetic_lang");
		this.langKeys.add("msg_audio_lang");
		this.langKeys.add("msg_record_lang");
		this.langKeys.add("msg_play_lang");
		this.langKeys.add("msg_stop_lang");
		this.langKeys.add("msg_recordingstarted_lang");
		this.langKeys.add("msg_audiorecordedsuccessfully_lang");
		this.langKeys.add("msg_ok_lang");
		this.langKeys.add("msg_audiopermission_lang");
		this.langKeys.add("msg_recordpermission_lang");
		this.langKeys.add("msg_entercategory_lang");
		this.langKeys.add("msg_enterphonetic_lang");
		this.langKeys.add("msg_enterword_lang");
		this.langKeys.add("msg_entername_lang");
		this.langKeys.add("msg_permissiondenied_lang");
		this.langKeys.add("msg_processing_lang");
		this.langKeys.add("msg_addphoto_lang");
		this.langKeys.add("msg_takephoto_lang");
		this.langKeys.add("msg_choosefromlibrary_lang");
		this.langKeys.add("msg_loading_lang");
		this.langKeys.add("msg_hangon_lang");
		this.langKeys.add("msg_later_lang");
		this.langKeys.add("msg_trynow_lang");
		this.langKeys.add("msg_internetturnonsubmit_lang");
		this.langKeys.add("msg_cancel_lang");

		// Fetches every key in langKeys at once; the blocks below read the map with per-key
		// fallbacks.
		DatabaseHelper db = new DatabaseHelper(true);
		this.langMessages = db.getMessages(this.langKeys);

		this.prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);

		// One shared editor is used throughout the class for deny counters and login details; each
		// write is followed by apply().
		this.prefsEditor = prefs.edit();

		this.startTime = System.currentTimeMillis();
		// May be null when no one is signed in. String concatenation then puts the text "null"
		// into the names built below, until getCurrentUserId is called again after sign-in.
		this.userId = getCurrentUserId();

		this.contributionRequest = new ContributionRequest();

		this.progressBar = (ProgressBar) getView().findViewById(R.id.progress);
		this.progressBar.setVisibility(View.GONE);

		// The selected base language picks a bundled font: punjabi uses bulara_5, while gujarati,
		// telugu, malayalam and tamil use shruti. Any other value, or no selection, leaves
		// typeface null.
		this.baseLang = this.prefs.getString("base_lang_selected", null);
		if (this.baseLang != null) {
			if (this.baseLang.equalsIgnoreCase("punjabi")) {
				this.typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bulara_5.ttf");
			} else if (this.baseLang.equalsIgnoreCase("gujarati") || this.baseLang.equalsIgnoreCase("telugu") || this.baseLang.equalsIgnoreCase("malayalam") || this.baseLang.equalsIgnoreCase("tamil")) {
				this.typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/shruti.ttf");
			}
		}

		// Every message below follows this pattern: use the translated string when its key maps to
		// a non-null value, otherwise use an English fallback. Only the contribute button falls
		// back to a string resource instead of a literal.
		if (this.langMessages.containsValue(this.langMessages.get("msg_ok_lang")) && this.langMessages.get("msg_ok_lang") != null) {
			this.okMsg = (String) this.langMessages.get("msg_ok_lang");
		} else {
			this.okMsg = "Ok";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_category_lang")) && this.langMessages.get("msg_category_lang") != null) {
			this.categoryMsg = (String) this.langMessages.get("msg_category_lang");
		} else {
			this.categoryMsg = "Category";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_phonetic_lang")) && this.langMessages.get("msg_phonetic_lang") != null) {
			this.phoneticMsg = (String) this.langMessages.get("msg_phonetic_lang");
		} else {
			this.phoneticMsg = "Phonetic";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_audio_lang")) && this.langMessages.get("msg_audio_lang") != null) {
			this.audioMsg = (String) this.langMessages.get("msg_audio_lang");
		} else {
			this.audioMsg = "Audio";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_contribute_lang")) && this.langMessages.get("msg_contribute_lang") != null) {
			this.contributeMsg = (String) this.langMessages.get("msg_contribute_lang");
		} else {
			this.contributeMsg = getResources().getString(R.string.contribute_button_text);
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_play_lang")) && this.langMessages.get("msg_play_lang") != null) {
			this.playMsg = (String) this.langMessages.get("msg_play_lang");
		} else {
			this.playMsg = "Play";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_record_lang")) && this.langMessages.get("msg_record_lang") != null) {
			this.recordMsg = (String) this.langMessages.get("msg_record_lang");
		} else {
			this.recordMsg = "Record";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_stop_lang")) && this.langMessages.get("msg_stop_lang") != null) {
			this.stopMsg = (String) this.langMessages.get("msg_stop_lang");
		} else {
			this.stopMsg = "Stop";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_audiopermission_lang")) && this.langMessages.get("msg_audiopermission_lang") != null) {
			this.audioPermissionMsg = (String) this.langMessages.get("msg_audiopermission_lang");
		} else {
			this.audioPermissionMsg = "Audio Permission";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_recordpermission_lang")) && this.langMessages.get("msg_recordpermission_lang") != null) {
			this.recordPermissionMsg = (String) this.langMessages.get("msg_recordpermission_lang");
		} else {
			this.recordPermissionMsg = "The app needs to access record permission to record audio.";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_entercategory_lang")) && this.langMessages.get("msg_entercategory_lang") != null) {
			this.enterCategoryMsg = (String) this.langMessages.get("msg_entercategory_lang");
		} else {
			this.enterCategoryMsg = "Enter Category";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_enterphonetic_lang")) && this.langMessages.get("msg_enterphonetic_lang") != null) {
			this.enterPhoneticMsg = (String) this.langMessages.get("msg_enterphonetic_lang");
		} else {
			this.enterPhoneticMsg = "Enter Phonetic";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_enterword_lang")) && this.langMessages.get("msg_enterword_lang") != null) {
			this.enterWordMsg = (String) this.langMessages.get("msg_enterword_lang");
		} else {
			this.enterWordMsg = "Enter Word";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_entername_lang")) && this.langMessages.get("msg_entername_lang") != null) {
			this.enterNameMsg = (String) this.langMessages.get("msg_entername_lang");
		} else {
			this.enterNameMsg = "Enter Name First!";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_permissiondenied_lang")) && this.langMessages.get("msg_permissiondenied_lang") != null) {
			this.permissionDeniedMsg = (String) this.langMessages.get("msg_permissiondenied_lang");
		} else {
			this.permissionDeniedMsg = "Permission denied, you cannot access device storage.";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_processing_lang")) && this.langMessages.get("msg_processing_lang") != null) {
			this.processingMsg = (String) this.langMessages.get("msg_processing_lang");
		} else {
			this.processingMsg = "Processing";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_addphoto_lang")) && this.langMessages.get("msg_addphoto_lang") != null) {
			this.addPhotoMsg = (String) this.langMessages.get("msg_addphoto_lang");
		} else {
			this.addPhotoMsg = "Add Photo!";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_takephoto_lang")) && this.langMessages.get("msg_takephoto_lang") != null) {
			this.takePhotoMsg = (String) this.langMessages.get("msg_takephoto_lang");
		} else {
			this.takePhotoMsg = "Take Photo";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_choosefromlibrary_lang")) && this.langMessages.get("msg_choosefromlibrary_lang") != null) {
			this.chooseLibraryMsg = (String) this.langMessages.get("msg_choosefromlibrary_lang");
		} else {
			this.chooseLibraryMsg = "Choose from Library";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_cancel_lang")) && this.langMessages.get("msg_cancel_lang") != null) {
			this.cancelMsg = (String) this.langMessages.get("msg_cancel_lang");
		} else {
			this.cancelMsg = "Cancel";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_loading_lang")) && this.langMessages.get("msg_loading_lang") != null) {
			this.loadingMsg = (String) this.langMessages.get("msg_loading_lang");
		} else {
			this.loadingMsg = "Loading Data, please Wait..";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_hangon_lang")) && this.langMessages.get("msg_hangon_lang") != null) {
			this.hangOnMsg = (String) this.langMessages.get("msg_hangon_lang");
		} else {
			this.hangOnMsg = "Hang On!";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_later_lang")) && this.langMessages.get("msg_later_lang") != null) {
			this.laterMsg = (String) this.langMessages.get("msg_later_lang");
		} else {
			this.laterMsg = "Later";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_trynow_lang")) && this.langMessages.get("msg_trynow_lang") != null) {
			this.tryNowMsg = (String) this.langMessages.get("msg_trynow_lang");
		} else {
			this.tryNowMsg = "Try Now";
		}

		if (this.langMessages.containsValue(this.langMessages.get("msg_internetturnonsubmit_lang")) && this.langMessages.get("msg_internetturnonsubmit_lang") != null) {
			this.internetSubmitMsg = (String) this.langMessages.get("msg_internetturnonsubmit_lang");
		} else {
			this.internetSubmitMsg = "Turn on your internet to submit it now or it will be sent automatically when you have internet access!";
		}

		this.contributeImage = (ImageView) getView().findViewById(R.id.contribute_image);
		this.wordEdit = (EditText) getView().findViewById(R.id.recipe_name);
		this.categoryLabel = (TextView) getView().findViewById(R.id.tv_category);
		this.phoneticLabel = (TextView) getView().findViewById(R.id.tv_phonetic);
		this.audioLabel = (TextView) getView().findViewById(R.id.tv_audio);
		this.recordLayout = (LinearLayout) getView().findViewById(R.id.recordAudio);
		this.recordLayout.setEnabled(true);
		this.recordLayout.setClickable(true);
		this.playLayout = (LinearLayout) getView().findViewById(R.id.playAudio);
		this.recordIcon = (ImageView) getView().findViewById(R.id.recordaudioImage);
		this.recordLabel = (TextView) getView().findViewById(R.id.recordAudioText);
		this.playIcon = (ImageView) getView().findViewById(R.id.playaudioImage);
		this.playLabel = (TextView) getView().findViewById(R.id.playaudioText);
		this.contributeButton = (Button) getView().findViewById(R.id.contribute);
		this.phoneticEdit = (EditText) getView().findViewById(R.id.phoneticEditText);
		this.categoryEdit = (AutoCompleteTextView) getView().findViewById(R.id.catEdittext);
		this.categoryLabel.setTypeface(this.typeface);
		this.categoryLabel.setText(this.categoryMsg);
		this.phoneticLabel.setTypeface(this.typeface);
		this.phoneticLabel.setText(this.phoneticMsg);
		this.audioLabel.setTypeface(this.typeface);
		this.audioLabel.setText(this.audioMsg);
		this.contributeButton.setTypeface(this.typeface);
		this.contributeButton.setText(this.contributeMsg);

		// For example, userId "u1", fileIndex 0 and startTime 12345 give "u1_0_12345".
		this.fileBaseName = this.userId + "_" + this.fileIndex + "_" + this.startTime;
		this.contributeDir = AppConstants.basePath + "contribute/";
		// The default recording target, e.g. contributeDir + "ldAudiou112345.mpeg". The directory
		// is created right after, so the recorder can open the file. toggleAudioRecording rebuilds
		// this path with the current user id.
		this.audioPath = this.contributeDir + "ldAudio" + this.userId + this.startTime + ".mpeg";
		new File(this.contributeDir).mkdirs();
		this.recordLayout.setEnabled(true);
		this.playLabel.setTypeface(this.typeface);
		this.playLabel.setText(this.playMsg);
		this.playIcon.setImageResource(R.drawable.ic_audio_play);
		// Play stays disabled until a recording has been stopped; record is enabled from the
		// start.
		this.playLayout.setEnabled(false);
		this.recordIcon.setImageResource(R.drawable.ic_audio_record);
		this.recordLabel.setTypeface(this.typeface);
		this.recordLabel.setText(this.recordMsg);
		// Requires a "tableName" argument. It becomes the request's table name, its default
		// category and the key for the detail view opened after submit.
		this.tableName = getArguments().getString("tableName");
		// Stamps the request with the local creation time, formatted like 2000-01-31 14:05:09.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = df.format(new Date());
		this.contributionRequest.setTableName(this.tableName);
		this.contributionRequest.setCreatedDate(date);
		this.contributionRequest.setAppName("Australia");
		this.contributionRequest.setAppId("24");
		// AppConfig.isCountryApp decides whether the place name goes into countryName or
		// destination; only one of the two is set.
		if (AppConfig.isCountryApp) {
			this.contributionRequest.setCountryName("Australia");
		}else{
			this.contributionRequest.setDestination("Australia");
		}
		this.contributionRequest.setCategory(this.tableName);

		// With microphone permission, a click starts or stops recording with toasts. Without it,
		// the activity is told the permission type and asks for the microphone with code 6;
		// onRequestPermissionsResult starts recording once that request is granted.
		recordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (BenefitUtils.hasAudioPermission(getContext())){
						toggleAudioRecording(true);
					}else {
						((ContributionActivity) getActivity()).setPermissionType(3);
						BenefitUtils.requestAudioPermission(getActivity(), 6);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		// Acts as a play/stop toggle. Record stays disabled while a clip plays and is enabled
		// again when playback stops or completes.
		this.playLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when audioPath is null, which happens after an empty recording was
				// discarded.
				if (audioPath != null && !audioPath.equalsIgnoreCase("")) {
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						try {
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
							recordLayout.setEnabled(true);
							playLabel.setText(playMsg);
							playIcon.setImageResource(R.drawable.ic_audio_play);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						mediaPlayer = new MediaPlayer();

						try {
							mediaPlayer.setDataSource(audioPath);
							// Releases the player passed to the listener and clears the field, so
							// the toggle reads "not playing" on the next click.
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer player) {
									player.release();
									mediaPlayer = null;
									recordLayout.setEnabled(true);
									playLabel.setText(playMsg);
									playIcon.setImageResource(R.drawable.ic_audio_play);
								}
							});
						} catch (IOException ex) {
							ex.printStackTrace();
							recordLayout.setEnabled(true);
							playLabel.setText(playMsg);
							playIcon.setImageResource(R.drawable.ic_audio_play);
						}

						try {
							mediaPlayer.prepare();
						} catch (IOException ex) {
							ex.printStackTrace();
							recordLayout.setEnabled(true);
							playLabel.setText(playMsg);
							playIcon.setImageResource(R.drawable.ic_audio_play);
						}

						mediaPlayer.start();
						// Swaps the label to the stop text and the pause icon; the next click
						// takes the stop branch above.
						recordLayout.setEnabled(false);
						playLabel.setText(stopMsg);
						playIcon.setImageResource(R.drawable.ic_audio_pause);
					}
				}
			}
		});
		this.categoryEdit.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
		this.categoryEdit.setTypeface(this.typeface);
		this.categoryEdit.setHint(this.enterCategoryMsg);
		this.wordEdit.setTypeface(this.typeface);
		this.wordEdit.setHint(enterWordMsg);
		this.phoneticEdit.setTypeface(this.typeface);
		this.phoneticEdit.setHint(this.enterPhoneticMsg);
		DatabaseHelper dbInstance = DatabaseHelper.getInstance();

		// Category suggestions come from the ld_word_category table for the selected base
		// language, or for "english" when none is stored.
		final List categoryList = dbInstance.getCategoryList("ld_word_category", this.prefs.getString("base_lang_selected", "english"));

		ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.one_item_ingredient_add, R.id.text1, categoryList.toArray());
		this.categoryEdit.setAdapter(adapter);
		this.categoryEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, final boolean focused) {
				(new Handler()).postDelayed(new Runnable() {
					public void run() {
						if (focused) {
							categoryEdit.showDropDown();
						} else {
							categoryEdit.dismissDropDown();
						}

					}
				}, 50L);
			}
		});

		// Submitting stays disabled until the word field has non-blank text.
		this.contributeButton.setEnabled(false);
		this.contributeButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));
		this.wordEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {

			}

			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Trimmed text drives the state. "  hola " enables the button, sets the static
				// formHasInput and stores "hola" in the request. Clearing the field disables the
				// button but leaves the last stored word in the request.
				if (wordEdit.getText().toString().trim().length() > 0) {
					contributeButton.setEnabled(true);
					contributeButton.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
					ContributionActivity.formHasInput = true;
					contributionRequest.setWord(wordEdit.getText().toString().trim());

				} else {
					contributeButton.setEnabled(false);
					contributeButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));
					ContributionActivity.formHasInput = false;
				}
			}
		});
		this.contributeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both buttons are disabled at once, so neither a second submit nor a new
				// recording can start while the save or sign-in is pending.
				contributeButton.setEnabled(false);
				recordLayout.setEnabled(false);
				prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
				// A live recording is stopped silently first, so the recorder has finished with
				// the file before contributeToFirestore checks audioPath.
				if (ContributionActivity.isRecording) {
					toggleAudioRecording(false);
				}


				// Signed-in users save at once; others get the login dialog when online; offline,
				// both buttons are simply enabled again.
				if (auth.getCurrentUser() != null) {
					contributeToFirestore();
				} else if (AppUtils.isNetworkAvailable(getContext(), true, null) ) {
					showLoginDialog();
				} else {
					contributeButton.setEnabled(true);
					recordLayout.setEnabled(true);
				}


			}
		});
		// Tapping the image opens the photo source chooser.
		this.contributeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMediaPicker(true);
			}
		});
		this.cachedList = new ArrayList();
		this.selectedList = new ArrayList();
	}

	/**
	 * Opens this app's own details screen in system settings, addressed by a package: URI built
	 * from the context's package name.
	 */
	private void openAppSettings(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}

	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}


	/**
	 * Shown only when FirebaseAuth has no current user. The dialog cannot be cancelled, so the
	 * user must pick sign-in, guest or later, and each choice dismisses it.
	 */
	private void showLoginDialog() {

		String message = getContext().getResources().getString(R.string.contribute_recipe_login_dialog_message);
		if (FirebaseAuth.getInstance().getCurrentUser() == null) {
			final Dialog dialog = new Dialog(new ContextThemeWrapper(getContext(), R.style.MyCustomDialogThemeWithParentWidth));
			dialog.setContentView(R.layout.dialog_firebase_login);

			TextView tvTitle = (TextView) dialog.findViewById(R.id.login_title);
			tvTitle.setText(R.string.user_login_text);
			TextView tvMessage = (TextView) dialog.findViewById(R.id.login_msg);
			// Falls back to a second string resource when the first lookup gives null.
			tvMessage.setText(message == null ? getString(R.string.edubank_login_advantage_alert) : message);
			LinearLayout emailLinearLayout = (LinearLayout) dialog.findViewById(R.id.ll_login_email);
			TextView emailTextView = (TextView) dialog.findViewById(R.id.login_email);
			emailTextView.setText(R.string.sign_in);
			LinearLayout guestLinearLayout = (LinearLayout) dialog.findViewById(R.id.ll_login_guest);
			TextView guestTextView = (TextView) dialog.findViewById(R.id.login_guest);
			guestTextView.setText(R.string.sign_in_guest_login_text);
			LinearLayout laterLinearLayout = (LinearLayout) dialog.findViewById(R.id.ll_later);
			TextView laterTextView = (TextView) dialog.findViewById(R.id.login_later);
			laterTextView.setText(getString(R.string.later));

			emailLinearLayout.setOnClickListener((view) -> onLoginEmailClicked(dialog, view));
			guestLinearLayout.setOnClickListener((view) -> onLoginGuestClicked(dialog, view));
			laterLinearLayout.setOnClickListener((view) -> onLoginLaterClicked(dialog, view));

			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * Starts the sign-in flow only when online; otherwise it enables both buttons again. The
	 * dialog is dismissed in both cases.
	 */
	private void onLoginEmailClicked(Dialog dialog, View view) {
		if (AppUtils.isNetworkAvailable(getContext(), true, null) ) {
			launchAuthUi();
		}else {
			contributeButton.setEnabled(true);
			recordLayout.setEnabled(true);
		}
		dialog.dismiss();
	}

	/**
	 * Online, this starts anonymous sign-in, whose success path submits the contribution; offline,
	 * it enables both buttons again.
	 */
	private void onLoginGuestClicked(Dialog dialog, View view) {
		if (AppUtils.isNetworkAvailable(getContext(), true, null) ) {
			anonymousLogin();
		}else {
			contributeButton.setEnabled(true);
			recordLayout.setEnabled(true);
		}
		dialog.dismiss();
	}

	/**
	 * Choosing later abandons this submit attempt and leaves the form editable.
	 */
	private void onLoginLaterClicked(Dialog dialog, View view) {
		contributeButton.setEnabled(true);
		recordLayout.setEnabled(true);
		dialog.dismiss();
	}



	/**
	 * Offers only email sign-in. The result comes back to onActivityResult under request code 990.
	 */
	public void launchAuthUi() {
		List<AuthUI.IdpConfig> providers = Arrays.asList(
				new AuthUI.IdpConfig.EmailBuilder().build());

		try {
			// Build and launch sign in intent
			startActivityForResult(
					AuthUI.getInstance()
							.createSignInIntentBuilder()
							.setAvailableProviders(providers)
							.setTosAndPrivacyPolicyUrls("http://www.travelguide.example/terms.php", "http://www.travelguide.example/privacy.php")
							.setLogo(R.drawable.logo)
							.setTheme(R.style.AppTheme)
							.build(),
					990);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * On success the user id is refreshed before contributeToFirestore, so upload names carry the
	 * new anonymous uid. The host activity is then cast to HomeActivity to sync.
	 */
	private void anonymousLogin(){
		if (AppUtils.isNetworkAvailable(getContext(), true, null) ) {
			FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(getActivity(), new OnCompleteListener() {
				@Override
				public void onComplete(Task task) {
					if (task.isSuccessful()) {
						userId = getCurrentUserId();

						System.out.println("AnonymousLogin succeded-- Uid: " + ((AuthResult) task.getResult()).getUser().getUid());
						contributeToFirestore();
						((HomeActivity) getActivity()).loginAndSyncEdubank(true, true);
					} else {
						System.out.println("--AnonymousLogin failed--: " + task.getException());
						// Only a failed sign-in enables the button again; a success submits.
						contributeButton.setEnabled(true);
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		File image;
		switch (requestCode) {
			case 224: {
				try {
					// The camera thumbnail is written to a new temp JPEG in the cache directory,
					// then previewed and announced to the media scanner. If createTempFile fails,
					// photoPath keeps its previous value and that path is the one overwritten.
					if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
						String imageFileName = "IMG_" + dateFormatDefault.format(new Date()) + "_";
						File storageDir = getTempDir();
						image = null;
						try {
							image = File.createTempFile(imageFileName, ".jpg", storageDir);
							this.photoPath = image.getAbsolutePath();
						} catch (IOException ex) {
							ex.printStackTrace();
						}

						this.photoBitmap = (Bitmap) data.getExtras().get("data");
						saveScaledPhoto(this.photoPath);

						this.loadPreviewImage();
						this.scanMediaFile();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}
			case 532: {
				try {
					// A gallery choice clears any earlier camera bitmap, so saveScaledPhoto will
					// decode from the file instead.
					this.photoBitmap = null;
					if (data != null) {
						// A single pick resolves its path through the MediaStore DATA column. For
						// an unsupported format, the method returns before photoPath or mediaUri
						// change, so an earlier choice stays in place.
						if (data.getClipData() == null) { //Selected Single Photo
							Uri uriImage = data.getData();
							String filePath = getRealPathFromUri(uriImage, getActivity());
							if (BenefitUtils.isUnsupportedMediaFormat(getContext(), uriImage)){
								AppUtils.showToast(getContext(), getResources().getString(R.string.msg_unsupported_media_format), Toast.LENGTH_SHORT);
								return;
							}
							this.photoPath = filePath;
							this.mediaUri = uriImage;

						} else {
							// With clip data, only the first item is used. Its path comes from
							// UriUtils, and when that is empty, from the intent's data string.
							Uri pathUriImage = data.getClipData().getItemAt(0).getUri();
							String uriImage = data.getDataString();
							Uri uriFilePath = uriImage == null ? null : Uri.parse(uriImage);

							String filePath = UriUtils.getPath(getContext(), pathUriImage);

							if (filePath == null || filePath.equalsIgnoreCase("")){
								filePath = getRealPathFromUri(uriFilePath, getActivity());
							}

							if (BenefitUtils.isUnsupportedMediaFormat(getContext(), pathUriImage)){
								AppUtils.showToast(getContext(), getResources().getString(R.string.msg_unsupported_media_format), Toast.LENGTH_SHORT);
								return;
							}

							this.photoPath = filePath;
							// When this is null, uploadPhoto falls back to uploading the file at
							// photoPath.
							this.mediaUri = data.getData();

						}
						this.loadPreviewImage();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}
			case 990: {
				if (resultCode == Activity.RESULT_OK) {
					IdpResponse.fromResultIntent(data);
					if (this.auth != null) {
						// The cached user is refreshed only when it is null; after that its uid
						// replaces userId so later names use the signed-in account.
						if (currentUser == null) {
							currentUser = this.auth.getCurrentUser();
						}
						if (this.currentUser != null) {
							this.userId = getCurrentUserId();

							((HomeActivity) getActivity()).loginAndSyncEdubank(true, true);

							if (showPhotoDialog){
								showMediaPicker(true);
								showPhotoDialog = false;
							}


							// Save Email to Preferences
							this.prefsEditor.putString("userEmailId", this.currentUser.getEmail());
							this.prefsEditor.apply();
							this.prefsEditor.putString("firebase_user_id", this.currentUser.getUid()).apply();

							AppInfo appInfoRecord = new AppInfo("80", "Australia", "com.ma.australia.travelguide.android", null);
							FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
							// One atomic Firestore batch writes two documents under the user's
							// uid: the app entry in app_collection and the profile in login_info.
							// The commit outcome is recorded as is_firebase_login.
							WriteBatch batch = firebaseFirestore.batch();
							Map<String, Object> appInfoMap = appInfoRecord.toMap();
							batch.set(firebaseFirestore.collection(userDetailDir).document(this.currentUser.getUid()).collection("app_collection").document("24"), appInfoMap);

							FavouriteRecord userInfo = new FavouriteRecord(this.currentUser.getUid(), this.currentUser.getDisplayName(), this.currentUser.getEmail(), this.currentUser.getPhotoUrl() == null ? null : this.currentUser.getPhotoUrl().toString());
							Map<String, Object> userInfoMap = userInfo.toMap();
							batch.set(firebaseFirestore.collection(userDetailDir).document(this.currentUser.getUid()).collection("profile").document("login_info"), userInfoMap);

							try {
								batch.commit().addOnCompleteListener(getActivity(), new OnCompleteListener() {
									@Override
									public void onComplete(Task task) {
										if (task.isSuccessful()) {
											prefsEditor.putBoolean("is_firebase_login", true).apply();
											System.out.println("onActivityResult User Detail saved Data saved ");
										} else {
											prefsEditor.putBoolean("is_firebase_login", false).apply();
											System.out.println("onActivityResult Data not saved :" + task.getException());
										}
									}
								});

							} catch (Exception ex) {
								ex.printStackTrace();
							}

							// Submitting does not wait for the batch commit; the contribution save
							// starts right away.
							contributeToFirestore();
						}
					}
				} else {
					// On a cancelled or failed sign-in, the buttons come back only when the word
					// is non-blank, which matches the rule in the text watcher.
					if (this.wordEdit.getText().toString().trim().length() > 0) {
						contributeButton.setEnabled(true);
						recordLayout.setEnabled(true);
					}
				}

				break;
			}
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contribute_language, container, false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode){
			case permissionRequestCode:
				// A grant here requires the first two results, so the storage request must carry
				// at least two permissions.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED ) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file_msg)), 532);
				} else {
					// Denials are counted only on API level 29 (Q) and above.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						int denyCount = prefs.getInt("permission_deny_count", 0);
						denyCount =  denyCount + 1;
						prefsEditor.putInt("permission_deny_count", denyCount).apply();
						System.out.println("Contribute update : fragment : place : denied");
						if (denyCount >= 2){
							showPermissionDialog(true);
						}
					}
				}
				break;
			case 224:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startCamera(224);
				} else {
					// A camera denial is counted only when BenefitUtils says so. It shares
					// permission_deny_count with storage, so one storage denial plus one camera
					// denial already bring up the dialog.
					if (!BenefitUtils.shouldCountPermissionDenial()){
						return;
					}

					int denyCount = prefs.getInt("permission_deny_count", 0);
					denyCount =  denyCount + 1;
					prefsEditor.putInt("permission_deny_count", denyCount).apply();
					System.out.println("Contribute update : fragment : place : denied");

					if (denyCount >= 2){
						showPermissionDialog(true);
					}
				}
				break;
			case 6:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					toggleAudioRecording(true);
				} else {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						// Microphone denials keep a separate counter, and the dialog shows the
						// microphone wording.
						int denyCount = prefs.getInt("audio_permission_deny_count", 0);
						denyCount =  denyCount + 1;
						prefsEditor.putInt("audio_permission_deny_count", denyCount).apply();
						System.out.println("Contribute update : fragment : place : denied");

						if (denyCount >= 2){
							showPermissionDialog(false);
						}
					}
				}
				break;
			default:
				break;
		}
	}

	private void toggleAudioRecording(boolean showToast) {

		if (!ContributionActivity.isRecording) { //When it comes in it's false
			this.recordingStopped = false;
			ContributionActivity.isRecording = true;

			try {
				// Each start overwrites the same file name, so a new take replaces the previous
				// one.
				this.audioPath = this.contributeDir + "ldAudio" + this.userId + this.startTime + ".mpeg";
				ContributionActivity.mediaRecorder = new MediaRecorder();
				ContributionActivity.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				ContributionActivity.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
				ContributionActivity.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				ContributionActivity.mediaRecorder.setOutputFile(audioPath);
				ContributionActivity.mediaRecorder.prepare();
				ContributionActivity.mediaRecorder.start();
				this.recordIcon.setImageResource(R.drawable.ic_audio_stop_record);
				this.recordLabel.setText(stopMsg);
				this.playLayout.setEnabled(false);
				String startedMessage;
				if (this.langMessages.containsValue(this.langMessages.get("msg_recordingstarted_lang")) && this.langMessages.get("msg_recordingstarted_lang") != null) {
					startedMessage = (String) this.langMessages.get("msg_recordingstarted_lang");
				} else {
					startedMessage = "Recording started";
				}

				// showToast only controls the toasts. The submit path passes false to stop a
				// recording silently.
				if (showToast) {
					AppUtils.showToast(getActivity(), startedMessage, Toast.LENGTH_SHORT);
				}
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} else {
			this.recordingStopped = true;
			ContributionActivity.isRecording = false;
			try {
				ContributionActivity.mediaRecorder.stop();
			} catch (RuntimeException ex) {
				// Stopped before any audio came in: the file holds no recording.
				ex.printStackTrace();
				new File(audioPath).delete();
				this.audioPath = null;
			}
			// The recorder is released and cleared whether or not stop succeeded, so the next
			// start always builds a new one.
			ContributionActivity.mediaRecorder.release();
			ContributionActivity.mediaRecorder = null;
			this.recordIcon.setImageResource(R.drawable.ic_audio_record);
			this.recordLabel.setText(recordMsg);
			this.playLayout.setEnabled(true);
			String recordedMessage;
			if (this.langMessages.containsValue(this.langMessages.get("msg_audiorecordedsuccessfully_lang")) && this.langMessages.get("msg_audiorecordedsuccessfully_lang") != null) {
				recordedMessage = (String) this.langMessages.get("msg_audiorecordedsuccessfully_lang");
			} else {
				recordedMessage = "Audio recorded successfully";
			}

			// The success toast appears only when toasts are wanted and the recording was kept.
			if (showToast && this.audioPath != null) {
				AppUtils.showToast(getActivity(), recordedMessage, Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pendingReload) {
			pendingReload = false;
			((ContributionActivity) getContext()).showDetailFragment(tableName, "language_view");
		}
	}


	/**
	 * Caches the Firebase user on first use. Once a user is cached, its uid is returned without
	 * asking auth again. Returns null while no one is signed in.
	 */
	public String getCurrentUserId() {
		if (this.currentUser == null) {
			if (this.auth.getCurrentUser() != null) {
				this.currentUser = this.auth.getCurrentUser();
				return this.currentUser.getUid();
			} else {
				return null;
			}
		} else {
			return this.currentUser.getUid();
		}
	}

	/**
	 * Offers camera or video capture, the library or cancel, with titles chosen by isPhoto; the
	 * chosen item goes to onPhotoSourceChosen.
	 */
	private void showMediaPicker(final boolean isPhoto) {
		final CharSequence[] options;
		if (isPhoto) {
			options = new CharSequence[]{this.getString(R.string.take_photo), getString(R.string.choose_from_library), getString(R.string.cancel_title_case)};
		} else {
			options = new CharSequence[]{this.getString(R.string.capture_video), getString(R.string.choose_from_library), getString(R.string.cancel_title_case)};
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(isPhoto ? this.getString(R.string.add_photo_msg) : this.getString(R.string.add_video_msg));
		builder.setItems(options, (dialog, item) -> onPhotoSourceChosen(options, isPhoto, dialog, item));
		builder.show();
	}

	private void onPhotoSourceChosen(CharSequence[] options, boolean isPhoto, DialogInterface dialog, int item) {
		// Matches the chosen item by its label text. The camera option opens the camera, or first
		// asks for camera permission with code 224.
		if (options[item].equals(this.getString(isPhoto ? R.string.take_photo : R.string.capture_video))) {
			if (BenefitUtils.hasCameraPermission(getContext())) {
				startCamera(224);
			} else {
				((ContributionActivity) getActivity()).setPermissionType(3);
				BenefitUtils.requestCameraPermission(getActivity(), 224);
			}

		} else if (options[item].equals(this.getString(R.string.choose_from_library))) {

			// With storage permission, a picker for images or videos opens with code 532 or 533;
			// without it, storage permission is requested with code 101, and a grant then opens
			// the image picker.
			if(BenefitUtils.hasStoragePermission(getContext())){
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType(isPhoto ? "image/*" : "video/*");
				startActivityForResult(
						android.content.Intent.createChooser(intent,
								this.getString(R.string.select_file_msg)),
						isPhoto ? 532 : 533);
			}else {
				((ContributionActivity) getActivity()).setPermissionType(3);
				BenefitUtils.requestStoragePermission(getActivity(), permissionRequestCode);
			}

		} else if (options[item].equals(this.getString(R.string.cancel_title_case))) {
			dialog.dismiss();
		}
	}

	private String getRealPathFromUri(Uri contentUri, Activity activity) {
		// Reads the MediaStore DATA column of the first row for the URI. The cursor comes from
		// managedQuery, so its lifetime is tied to the activity.
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
		int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(columnIndex);
	}


	//region upload file method
	private void scanMediaFile() {
		// Broadcasts a scan request, so the media scanner indexes the newly written photo file.
		Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		Uri contentUri = Uri.fromFile(new File(this.photoPath));
		scanIntent.setData(contentUri);
		getContext().sendBroadcast(scanIntent);
	}


	/**
	 * Prefers the external cache when external storage is mounted, otherwise uses the internal
	 * cache. The directory is created if missing.
	 */
	private File getTempDir() {
		File dir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(getContext().getExternalCacheDir().getAbsolutePath());
		} else {
			dir = getContext().getCacheDir();
			Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
		}

		if (dir != null) {
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return dir;
	}

	public static String getUserStorageDir(boolean isPhoto) {
		// Returns "user_contribution/user_photo/" for photos and "user_contribution/user_audio/"
		// for audio; the file base name is appended to it.
		return "user_contribution/" + (isPhoto ? "user_photo" : "user_audio") + "/";
	}

	private String buildFileName(boolean isPhoto, boolean fileExtension) {
		// Refreshes userId first, so the name reflects any sign-in since the form opened. The
		// result is the same base as fileBaseName, e.g. "u1_0_12345", with the storage folder
		// telling photo and audio apart.
		this.userId = getCurrentUserId();
		String fileName = this.userId + "_" + this.fileIndex + "_" + this.startTime;
		if (fileExtension) {
			fileName.concat(isPhoto ? ".jpg" : ".mpeg");
		}
		return fileName;
	}

	final void showSubmittedToast() {
		AppUtils.showToast(this.getContext(), this.getContext().getResources().getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
	}

	final void uploadAudio() {
		// Runs only when a recorded file exists. It rebuilds fileBaseName and uploads to
		// user_audio/<base>. Success sets the audio name on the request, and failure shows the
		// failure toast; progress callbacks are ignored.
		File audioFile = null;
		try {
			if (audioPath != null) audioFile = new File(audioPath);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (audioFile != null && audioFile.exists()) {
			this.userId = getCurrentUserId();
			this.fileBaseName = this.userId + "_" + this.fileIndex + "_" + this.startTime;
			String uploadPath = getUserStorageDir(false) + this.fileBaseName;
			AppUtils.uploadFile(GlobalApplication.getAppContext(), false, uploadPath, audioFile, new UploadCallback() {
				public void onSuccess() {
					contributionRequest.setAudioName(buildFileName(false, false));
				}

				public void onFailure(Exception ex) {
					AppUtils.showToast(getContext(), getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
				}

				public void onProgress(int progress) {
				}
			});
		}
	}

	final void uploadPhoto() {
		// Runs only when the photo file exists. A gallery pick (mediaUri set) is re-encoded at
		// JPEG quality 50 and sent as bytes. A camera photo sends the file that saveScaledPhoto
		// already wrote. Success sets the static photoUploaded flag and the image name.
		File photoFile = null;
		try {
			if (this.photoPath != null) photoFile = new File(this.photoPath);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (photoFile != null && photoFile.exists()) {
			final String fName = buildFileName(true, true);
			final String uploadPath = getUserStorageDir(true) + fName;
			if (this.mediaUri != null) {
				loadJpegBytes(this.mediaUri, new BytesCallback() {
					public void onBytesReady(byte[] bytes) {
						AppUtils.uploadBytes(GlobalApplication.getAppContext(), uploadPath, bytes, new UploadCallback() {
							public void onSuccess() {
								ContributionActivity.photoUploaded = true;
								contributionRequest.setImageName(buildFileName(true, false));
							}

							public void onFailure(Exception ex) {
								AppUtils.showToast(getContext(), getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
							}

							public void onProgress(int progress) {
							}
						});
					}
				});
			} else {
				AppUtils.uploadFile(GlobalApplication.getAppContext(), true, uploadPath, photoFile, new UploadCallback() {
					public void onSuccess() {
						ContributionActivity.photoUploaded = true;
						contributionRequest.setImageName(buildFileName(true, false));
					}

					public void onFailure(Exception ex) {
						AppUtils.showToast(getContext(), getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
					}

					public void onProgress(int progress) {
					}
				});
			}
		}
	}
//endregion

	private void loadPreviewImage() {

		// Get the dimensions of the View
		int targetW = contributeImage.getWidth();
		// The first pass decodes bounds only, to learn the photo size without allocating pixels.
		// The sample factor is the smaller whole ratio; a 4000x3000 photo in a 400x300 view gives
		// min(10, 10) = 10. Before layout both view sizes are 0, so the factor stays 1.
		int targetH = contributeImage.getHeight();

		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoPath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = 1;
		if (targetW > 0 || targetH > 0) {
			scaleFactor = Math.min(photoW / targetW, photoH / targetH);
		}

		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		// BitmapFactory rounds inSampleSize down to a power of two, so a factor of 10 decodes at
		// 1/8 size.
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);
		File storedPhoto = new File(photoPath);

		// The preview is always scaled to 100x100, so the aspect ratio is not kept on screen.
		if (storedPhoto.exists()) {
			try {
				contributeImage.destroyDrawingCache();
				contributeImage.setImageResource(0);
				contributeImage.setImageBitmap(scaleBitmap(bitmap, 100, 100));
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Takes the height before the width. Scale factors are the target sizes divided by the source
	 * sizes; 640x480 scaled to height 240 and width 320 uses 0.5 on both axes. createBitmap runs
	 * without filtering.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int newHeight, int newWidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
	}



	/**
	 * Both are read at construction time. currentUser may start null and is filled later by
	 * getCurrentUserId or after sign-in.
	 */
	FirebaseAuth auth = FirebaseAuth.getInstance();
	FirebaseUser currentUser = this.auth.getCurrentUser();
	/**
	 * True after a recording is stopped and false after one starts; contributeToFirestore copies
	 * it into the completion listener.
	 */
	boolean recordingStopped = false;
	String tableName;

	/**
	 * Checked and cleared in onResume; when true it opens the detail view.
	 */
	boolean pendingReload = false;
	SharedPreferences.Editor prefsEditor;

	// Completion callback for the contribution upload started in contributeToFirestore()
	static class ContributionCompleteListener implements OnCompleteListener {
		/**
		 * Holds the fragment until the save task completes, together with the recording flag
		 * copied at submit time, and forwards both to onContributionSaved.
		 */
		final ContributeLanguageFragment fragment;
		private final boolean recordingStopped;

		ContributionCompleteListener(ContributeLanguageFragment fragment, boolean recordingStopped) {
			this.fragment = fragment;
			this.recordingStopped = recordingStopped;
		}

		@Override
		public void onComplete(Task task) {
			ContributeLanguageFragment.onContributionSaved(this.fragment, this.recordingStopped, task);
		}
	}

	/**
	 * Handles the result of the save started in contributeToFirestore(). On success, the photo and
	 * the recording are uploaded; then a recording
	 * stopped at submit time hides the progress bar, shows the submitted toast and opens the
	 * detail view. Otherwise the success path only hides the progress bar. On failure it always
	 * ends on the detail view.
	 */
	private static void onContributionSaved(ContributeLanguageFragment fragment, boolean recordingStopped, Task task) {
		String message;
		if (task.isSuccessful()) {
			// Uploads start only after the save succeeds, and each one skips itself when its file
			// does not exist.
			fragment.uploadPhoto();
			fragment.uploadAudio();
			if (recordingStopped) {
				fragment.progressBar.setVisibility(View.GONE);
				fragment.showSubmittedToast();
				((ContributionActivity) fragment.getContext()).showDetailFragment(fragment.tableName, "language_view");
				System.out.println("Progress check : syncFavouriteCall clicked : Stop Recording : Success :  Visibility : Gone");
			} else {
				fragment.progressBar.setVisibility(View.GONE);

				if (BuildConfig.DEBUG) {
					System.out.println("Progress check : syncFavouriteCall status : Success : Record not Stopped :  Visibility : GONE");
				}
			}
		} else {
			// The error message is read only in debug builds.
			if (BuildConfig.DEBUG) {
				message = task.getException().getMessage();
				System.out.println("--saveProfileRecord--: " + message);
			}

			fragment.progressBar.setVisibility(View.GONE);
			// The offline hint uses the fragment's current recordingStopped field. Its text is
			// looked up with the same translation-and-fallback rule used in onActivityCreated.
			if (!fragment.recordingStopped) {
				AppUtils.showToast(fragment.getContext(),
						!fragment.langMessages.containsValue(fragment.langMessages.get("msg_internetturnonsubmit_lang")) || fragment.langMessages.get("msg_internetturnonsubmit_lang") == null
								? "Turn on your internet to submit it now or it will be sent automatically when you have internet access!"
								: (String) fragment.langMessages.get("msg_internetturnonsubmit_lang"),
						Toast.LENGTH_SHORT);
			}
			((ContributionActivity) fragment.getContext()).showDetailFragment(fragment.tableName, "language_view");
			System.out.println("ShowEmail stage---- 9 ----");
		}
	}
}
