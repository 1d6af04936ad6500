/*
 * Builds a recipe contribution from user input and submits it through
 * SaveContributionToFirebaseService. onActivityCreated binds the views, fills a single
 * ContributionRequest with fixed metadata and wires every listener. The ingredient and step rows
 * are kept in the `ingredients` and `steps` lists until submission, when copyFormToRequest
 * flattens them into pipe-joined strings. Submitting needs a Firebase user: without one, a login
 * dialog offers FirebaseUI email sign-in (its result returns through onActivityResult under
 * RC_SIGN_IN) or anonymous sign-in, and each route ends in saveContribution. A photo from the
 * camera or a picker is tracked through imagePath and imageUri, and uploadSelectedMedia uploads it
 * only after the save succeeds.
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
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.activity.ExtendedAutoCompleteTextView;
import com.seltavik.cg.activity.HomeActivity;
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.service.SaveContributionToFirebaseService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.ma.australia.travelguide.android.R;

import config.AppConfig;

import util.AppUtils;
import util.IngredientRepository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.adapter.IngredientAdapter;
import app.adapter.StepAdapter;

import model.AppInfo;
import model.ContributionRequest;
import model.FavouriteRecord;
import model.IngredientItem;
import model.PreparationStep;
import model.UnitItem;

import form.ContributionForm;
import form.ContributionFormImpl;

import callback.BytesCallback;
import callback.ContributionCallback;
import callback.UploadCallback;

import helper.BenefitUtils;
import helper.BitmapUtils;
import helper.UriUtils;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;

public class ContributeRecipeFragment extends Fragment{

    /**
     * Request codes shared by startActivityForResult and the permission requests. onActivityResult
     * and onRequestPermissionsResult switch on them, so the values must stay distinct.
     * REQUEST_CAMERA serves both as the camera activity's request code and as the camera
     * permission request code.
     */
    private static final int REQUEST_CAMERA = 224;
    private static final int SELECT_FILE = 532;
    private static final int SELECT_VIDEO = 533;
    private static final int RC_SIGN_IN = 990;
    /**
     * Request code for the storage permission request. Its case in onRequestPermissionsResult
     * opens the image picker once both requested grants are given.
     */
    private final int permissionRequestCode = 101;

    private ProgressBar progressBar;


    /**
     * Set once in onActivityCreated and passed to the save service. It is also part of every name
     * from buildFileName, so all files built on one visit to this screen share the same suffix.
     */
    private long startTime;
    private String userId;
    /**
     * Raw lists of PreparationStep and IngredientItem, created at the end of onActivityCreated.
     * The adapters receive these same list instances, so an add or remove followed by
     * notifyDataSetChanged is enough to refresh the list views.
     */
    public List steps;
    public List ingredients;
    /**
     * Middle part of every name built by buildFileName; it starts at 0.
     */
    private int fileIndex = 0;
    /**
     * Empty until a photo is taken or picked. saveContribution and uploadSelectedMedia check that
     * a file exists at this path before they use it.
     */
    private String imagePath = "";
    /**
     * Target width in pixels for camera images written by saveScaledBitmap, and the decode bound
     * passed to the fallback sampled decode there.
     */
    private final int maxImageSize = 320;
    private final int unsetValue = -1;
    /**
     * Read after a successful email sign-in: when true, the photo options dialog opens again and
     * the flag is cleared.
     */
    private boolean pendingPhotoChoice = false;
    /**
     * Set only by gallery selection. When non-null, uploadSelectedMedia reads the image through
     * the content resolver instead of uploading the file at imagePath.
     */
    private Uri imageUri;
    /**
     * Pipe-joined text of the steps as they are added. copyFormToRequest builds the submitted
     * steps text from the `steps` list, not from this field.
     */
    public String stepsText = "";
    private ImageView contributeImage;
    private SharedPreferences prefs;
    private TextView descriptionInput;
    private EditText recipeNameInput, cookingTimeInput;
    private Button ingredientButton, preparationButton, addIngredientButton, addPreparationStepButton, contributeButton;
    private LinearLayout ingredientsLayout, methodLayout;
    private RelativeLayout ingredientUnderline, preparationUnderline;
    private ExtendedAutoCompleteTextView servingsInput, ingredientNameInput, quantityInput, unitInput;
    private ListView ingredientsList, methodList;
    public StepAdapter stepAdapter;
    public IngredientAdapter ingredientAdapter;
    /**
     * Created once in onActivityCreated and filled in stages: metadata there, the title from the
     * name watcher, and servings, time, ingredients, steps and image fields at submission.
     */
    ContributionRequest contributionRequest;
    /**
     * Written on a worker thread by IngredientLoadTask and read on the main thread in its
     * onPostExecute, after the background work has finished.
     */
    private List ingredientNames;
    SharedPreferences.Editor prefsEditor;
    /**
     * Firestore collection names. userDetailPath is the root for the documents written after
     * sign-in. tableName comes from the fragment arguments and picks the detail view shown after a
     * save.
     */
    private String userDetailPath, contributionPath, tableName;
    ArrayList categories = new ArrayList();
    /**
     * Set once a save has finished or failed. onResume consumes it to show the detail fragment
     * again when the user returns to this screen.
     */
    private boolean needsRefresh;
    final ArrayList cachedItems = new ArrayList();
    final ArrayList cachedSteps = new ArrayList();
    /**
     * Thumbnail returned in the camera result extras. While it is non-null, saveScaledBitmap
     * writes it unchanged instead of decoding and resizing the file.
     */
    private Bitmap previewBitmap = null;
    public ContributionForm formState = null;
    /**
     * Both are read when the fragment is constructed. currentUser may be null then and is filled
     * in later by getCurrentUserId or by the sign-in result.
     */
    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    FirebaseUser currentUser =firebaseAuth.getCurrentUser();
    /**
     * Timestamp pattern (year, month, day, underscore, hours, minutes, seconds) used in the prefix
     * of camera temp file names.
     */
    private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Only inflates the layout. The views are looked up in onActivityCreated, once getView()
     * returns this layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_contribute_recipe, container, false);
    }

    /**
     * No EXTRA_OUTPUT is set, so the camera app returns only a small thumbnail in the "data"
     * extra, which the REQUEST_CAMERA branch of onActivityResult reads.
     */
    private void launchCamera(int requestCode){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Collects the form, names the contributor, attaches the image when one exists, and hands the
     * request to the service together with a callback. Each callback switches to the UI thread
     * before it touches views. Both outcomes end on the detail fragment for tableName.
     */
    private void saveContribution() {
        // Must run first so servings, cooking time, ingredients and steps are in the request
        // before it is sent.
        copyFormToRequest();

        System.out.println("Contribute FireStore : contribute to fireStore");

        // An anonymous Firebase sign-in also yields a non-null current user, so guests who signed
        // in anonymously take the first branch. The guest string is used only when no user exists
        // at all.
        if(firebaseAuth.getCurrentUser() != null) {
            contributionRequest.setContributorName(AppUtils.getUserName(getActivity()));
        }else{
            contributionRequest.setContributorName(getContext().getResources().getString(R.string.sign_in_guest_text));
        }

        File imageFile = null;

        // When no photo was chosen, imagePath is empty and the exists check below fails, so no
        // image fields are set on the request.
        try {
            if (imagePath != null) {
                imageFile = new File(imagePath);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (imageFile != null && imageFile.exists()) {
            // The image name is requested without an extension here. The path lets the service
            // find the local file.
            contributionRequest.setImageName(buildFileName(true, false));
            contributionRequest.setImagePath(imagePath);
        }

        try {
            System.out.println("EduBank check : Home Activity : syncFavouriteCall");
            Intent serviceIntent = new Intent(getContext(), SaveContributionToFirebaseService.class);
            // The service gets the start time, the collection name for "food", and the request
            // filled in above.
            SaveContributionToFirebaseService.saveContribution(getActivity(), startTime, AppUtils.getCollectionName("food"), serviceIntent, new ContributionCallback() {
                @Override
                public void onUploadStart() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            System.out.println("Progress check : syncFavouriteCall clicked : Start : Visibility : visible");
                        }
                    });
                }
                @Override
                public void onUploadFailure() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //some error occurred

                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }

                            // The 200 ms delay runs the toast and fragment switch as a later
                            // message, after the progress bar change in this pass.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showToast(getContext(), getString(R.string.contribution_kept_pending), Toast.LENGTH_SHORT);
                                    ((ContributionActivity) getContext()).showDetailFragment(tableName, "food_view");
                                    System.out.println("Progress check : syncFavouriteCall clicked : Failed : Visibility : Gone");
                                }
                            }, 200);
                            needsRefresh = true;
                        }
                    });
                }
                @Override
                public void onUploadSuccess() {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With no network the photo is not uploaded in this flow, although the
                            // request may already carry an image name and path from
                            // saveContribution.
                            if (AppUtils.isNetworkAvailable(getContext(), false, "")) {
                                uploadSelectedMedia();
                            }

                            //everything is ok
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            // Same 200 ms deferral as the failure path, here with the submitted
                            // message.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showSubmittedMessage();
                                    ((ContributionActivity) getContext()).showDetailFragment(tableName, "food_view");
                                    System.out.println("Progress check : syncFavouriteCall clicked : Complete : Visibility : Gone");
                                }
                            }, 200);
                            needsRefresh = true;
                        }
                    });
                }
            }, contributionRequest);
        } catch (Exception ex) {
            ex.printStackTrace();

            progressBar.setVisibility(View.GONE);
            showSubmittedMessage();
            ((ContributionActivity)getContext()).showDetailFragment(tableName, "food_view");
            System.out.println("Progress check : syncFavouriteCall clicked : Catch : Visibility : Gone");
        }
    }

    /**
     * Serialises the form into contributionRequest. Each ingredient becomes "name|quantity|unit";
     * for example Flour, 200, g gives "Flour|200|g". Steps are joined with "|", so ["Mix", "Bake"]
     * gives "Mix|Bake". Empty inputs and empty lists leave the request fields as they were.
     */
    private void copyFormToRequest() {
        List strItems = new ArrayList();
        try {
            // Appending "" turns the Editable into a String, and an empty field gives an empty
            // string.
            String servingsVal = servingsInput.getText()+"";
            String cookingTimeVal = cookingTimeInput.getText()+"";
            // Integer.parseInt throws on non-numeric servings: only the servings are then left out.
            try {
                if(!servingsVal.equalsIgnoreCase("")) contributionRequest.setServings(Integer.parseInt(servingsVal));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            // Cooking time is stored as free text and is never parsed, so any input is accepted.
            if(!cookingTimeVal.equalsIgnoreCase("")) contributionRequest.setCookingTime(cookingTimeInput.getText()+"");

            // Name, quantity and unit are each trimmed before joining, so surrounding spaces never
            // reach the request.
            if (ingredients.size() > 0) {
                for(int i=0; i<ingredients.size(); i++){
                    strItems.add(((IngredientItem)ingredients.get(i)).getName().toString().trim() + "|" +
                            ((IngredientItem)ingredients.get(i)).getQuantity().toString().trim() + "|" +
                            ((IngredientItem)ingredients.get(i)).getUnit().toString().trim());
                }
            }

            if(strItems.size() > 0) {
                contributionRequest.setIngredients(strItems);
            }

            String joinedSteps = "";

            // The first step starts the string and each later step is added after a "|", so there
            // is no leading or trailing separator.
            if (steps.size() > 0) {
                for(int i=0; i<steps.size(); i++){
                    if(joinedSteps.equalsIgnoreCase("")){
                        joinedSteps = ((PreparationStep)steps.get(i)).getDescription();
                    }else{
                        joinedSteps = joinedSteps + "|" + ((PreparationStep)steps.get(i)).getDescription();
                    }
                }
            }

            if(!joinedSteps.equalsIgnoreCase("")) {
                contributionRequest.setPreparationSteps(joinedSteps);
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs after onCreateView, so getView() returns the inflated layout. Everything the other
     * handlers rely on is set up here: the request, preferences, view fields, adapters and
     * listeners.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // needsRefresh starts false so onResume does nothing until a save has finished.
        formState = new ContributionFormImpl();
        needsRefresh = false;

        categories.add("places");
        categories.add("food");
        categories.add("movie");
        categories.add("animal");
        categories.add("flora");
        categories.add("language");
        categories.add("people");
        categories.add("route");
        contributionPath = "user_contribution";
        userDetailPath = "user_detail";

        // The same preferences file is used for sign-in state and the permission denial count.
        prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Captured once per screen creation; every file name built by buildFileName shares it.
        startTime = System.currentTimeMillis();
        // Null when nobody is signed in; buildFileName asks again before building a name.
        userId = getCurrentUserId();
        contributionRequest = new ContributionRequest();

        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);

        contributeImage = (ImageView) getView().findViewById(R.id.contribute_image);

        ingredientsLayout = (LinearLayout) getView().findViewById(R.id.ingredients_layout);
        methodLayout = (LinearLayout) getView().findViewById(R.id.method_layout);

        recipeNameInput = (EditText) getView().findViewById(R.id.recipe_name);
        servingsInput = (ExtendedAutoCompleteTextView) getView().findViewById(R.id.servings);
        cookingTimeInput = (EditText) getView().findViewById(R.id.cooking_time);
        descriptionInput = (TextView) getView().findViewById(R.id.description);

        ingredientButton = (Button) getView().findViewById(R.id.ingredient);
        preparationButton = (Button) getView().findViewById(R.id.preparation);
        addIngredientButton = (Button) getView().findViewById(R.id.add_ingredient_button);
        addPreparationStepButton = (Button) getView().findViewById(R.id.add_preparation_step_button);
        contributeButton = (Button) getView().findViewById(R.id.contribute);

        // The fragment must be created with a "tableName" argument. The value becomes the
        // request's table and category, and selects the detail view after saving.
        tableName = getArguments().getString("tableName");

        // Creation time in local time, formatted as "yyyy-MM-dd HH:mm:ss".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = dateFormat.format(new Date());

        contributionRequest.setTableName(tableName);
        contributionRequest.setCreatedDate(currentTime);
        contributionRequest.setAppName("Australia");
        contributionRequest.setAppId("24");
        contributionRequest.setCategory(tableName);

        // AppConfig decides which request field receives the place name: country name or
        // destination.
        if(AppConfig.isCountryApp){
            contributionRequest.setCountryName("Australia");
        }else {
            contributionRequest.setDestination("Australia");
        }

        // Contribute stays disabled until the recipe name contains a non-blank character, which
        // the watcher below checks.
        contributeButton.setEnabled(false);
        contributeButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));

        // Typing updates both the button and the static ContributionActivity.formHasInput flag.
        // The title is written only while the trimmed name is non-empty, so clearing the name
        // disables the button but leaves the last title in the request.
        recipeNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if(recipeNameInput.getText().toString().trim().length() > 0){
                    contributeButton.setEnabled(true);
                    contributeButton.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));

                    ContributionActivity.formHasInput = true;
                    contributionRequest.setTitle(recipeNameInput.getText().toString().trim());
                }else{
                    contributeButton.setEnabled(false);
                    contributeButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));
                    ContributionActivity.formHasInput = false;
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The button is disabled first so repeated taps during sign-in or saving do nothing. A
        // signed-in user saves at once. Otherwise an online device gets the login dialog, and an
        // offline one gets the button back.
        contributeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contributeButton.setEnabled(false);

                // The preferences are read again on each tap.
                prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
                if(firebaseAuth.getCurrentUser() != null) {
                    saveContribution();
                }else {
                    if (AppUtils.isNetworkAvailable(getContext(), true, null)) {
                        showLoginDialog();
                    }else{
                        contributeButton.setEnabled(true);
                    }
                }
            }
        });

        ingredientNameInput = (ExtendedAutoCompleteTextView) getView().findViewById(R.id.ingredient_name);
        // Ingredient suggestions load on the thread-pool executor. ingredientNameInput is bound
        // just before, because the task's onPostExecute sets its adapter.
        new IngredientLoadTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        quantityInput = (ExtendedAutoCompleteTextView) getView().findViewById(R.id.ingredient_quantity);
        unitInput = (ExtendedAutoCompleteTextView) getView().findViewById(R.id.ingredient_unit);

        // Fixed suggestions for servings; the field still accepts any text, and copyFormToRequest
        // parses it.
        List servingValues = new ArrayList();
        servingValues.add("2");
        servingValues.add("4");
        servingValues.add("6");
        servingValues.add("8");

        ArrayAdapter servingAdapter = new ArrayAdapter(getActivity(), R.layout.one_item_unit, servingValues.toArray());
        servingsInput.setAdapter(servingAdapter);

        // Showing or dismissing the dropdown is posted 50 ms after the focus change, not done
        // inside the focus callback.
        servingsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, final boolean hasFocus) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(hasFocus) {
                            servingsInput.showDropDown();
                        }else{
                            servingsInput.dismissDropDown();
                        }
                    }
                }, 50);
            }
        });

        // Unit suggestions come from every UnitItem name held by the UnitItem instance for this
        // activity.
        List<UnitItem> unitItems = UnitItem.getInstance(getActivity()).getAllUnits();
        List<String> unitNames = new ArrayList<>();

        for (UnitItem unit : unitItems) {
            unitNames.add(unit.getName());
        }

        ArrayAdapter unitAdapter = new ArrayAdapter(getActivity(), R.layout.one_item_unit, unitNames.toArray());
        unitInput.setAdapter(unitAdapter);

        // An ingredient needs all three fields non-blank. Its trimmed name must not match an
        // existing one ignoring case: with "Sugar" already listed, "sugar " is rejected with a
        // duplicate message.
        addIngredientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ingredientNameInput.getText().toString().trim().equalsIgnoreCase("") &&
                        !quantityInput.getText().toString().trim().equalsIgnoreCase("") &&
                        !unitInput.getText().toString().trim().equalsIgnoreCase("")){

                    if(!containsIngredient(ingredients, ingredientNameInput.getText().toString().trim())) {
                        // Only name, quantity and unit come from the form; the other constructor
                        // arguments are fixed values.
                        IngredientItem item = new IngredientItem(0,
                                ingredientNameInput.getText().toString().trim(),
                                "",
                                quantityInput.getText().toString().trim(),
                                unitInput.getText().toString().trim(),
                                null,
                                0,
                                0.0f
                                );

                        ingredients.add(item);

                        // The adapter is created when the list reaches one item, because no
                        // adapter exists before the first add. It is also created again when the
                        // list grows back to one after every item was removed.
                        if (ingredients.size() == 1) {
                            ingredientAdapter = new IngredientAdapter(getActivity(), ingredients);
                            ingredientsList.setAdapter(ingredientAdapter);
                        } else {
                            ingredientAdapter.notifyDataSetChanged();
                        }

                        // The fields are cleared and focus returns to the name field, ready for
                        // the next ingredient.
                        ingredientNameInput.setText("");
                        quantityInput.setText("");
                        unitInput.setText("");
                        ingredientNameInput.requestFocus();
                    }else{
                        AppUtils.showToast(getActivity(), getActivity().getString(R.string.can_t_add_duplicate_ingredients), Toast.LENGTH_LONG);
                    }
                } else {
                    AppUtils.showToast(getActivity(), getActivity().getString(R.string.enter_all_ingredient_values), Toast.LENGTH_LONG);
                }

            }

            // Linear scan comparing each stored name, trimmed, with the already trimmed input,
            // ignoring case; it stops at the first match.
            private boolean containsIngredient(final List ingredients, String name) {
                Boolean found = false;

                for (final Object input : ingredients) {
                    final IngredientItem item = (IngredientItem) input;

                    if (item.getName().trim().equalsIgnoreCase(name)) {
                        found = true;
                        break;
                    }
                }

                return found;
            }
        });

        // Steps need only a non-blank description. Each one is appended both to stepsText and to
        // the steps list that backs methodList.
        addPreparationStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!descriptionInput.getText().toString().trim().equalsIgnoreCase("")) {
                    PreparationStep item = new PreparationStep(descriptionInput.getText().toString().trim(),
                            "");

                    // Example: with stepsText "Mix", adding "Bake" gives "Mix|Bake".
                    stepsText = stepsText.equalsIgnoreCase("") ? item.getDescription() : stepsText + "|" + item.getDescription();
                    steps.add(item);

                    // Same adapter pattern as ingredients: created for the first item, and
                    // notified for every later one.
                    if (steps.size() == 1) {
                        stepAdapter = new StepAdapter(getActivity(), steps);
                        methodList.setAdapter(stepAdapter);
                    } else {
                        stepAdapter.notifyDataSetChanged();
                    }

                    descriptionInput.setText("");
                }else{
                    AppUtils.showToast(getActivity(), getActivity().getString(R.string.enter_all_preparation_step_values), Toast.LENGTH_LONG);
                }
            }
        });

        ingredientUnderline = (RelativeLayout) getView().findViewById(R.id.underline_ingredient);
        preparationUnderline = (RelativeLayout) getView().findViewById(R.id.underline_preparation);

        ingredientsList = (ListView) getView().findViewById(R.id.list_ingredients);
        methodList = (ListView) getView().findViewById(R.id.list_method);

        // The header is added before any adapter is set on methodList. It takes list position 0,
        // ahead of the first step row.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_preparation_steps_contribution_listview, null);
        methodList.addHeaderView(header);

        // Same deferred dropdown toggle as for servings, with a 50 ms delay.
        unitInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, final boolean hasFocus) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(hasFocus) {
                            unitInput.showDropDown();
                        }else{
                            unitInput.dismissDropDown();
                        }
                    }
                }, 50);
            }
        });

        // The ingredient name dropdown uses a longer 200 ms delay; its adapter may still be
        // missing while IngredientLoadTask runs.
        ingredientNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, final boolean hasFocus) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(hasFocus) {
                            ingredientNameInput.showDropDown();
                        }else{
                            ingredientNameInput.dismissDropDown();
                        }
                    }
                }, 200);
            }
        });

        // Tab switch: shows the ingredients panel and underline, hides the method panel and its
        // underline, and moves focus to the ingredient name.
        ingredientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ingredientNameInput.requestFocus();

                ingredientsLayout.setVisibility(View.VISIBLE);
                methodLayout.setVisibility(View.GONE);

                ingredientUnderline.setVisibility(View.VISIBLE);
                preparationUnderline.setVisibility(View.INVISIBLE);
            }
        });

        // Mirror of the ingredient tab; the hidden underline becomes INVISIBLE, so it keeps its
        // space in the layout.
        preparationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descriptionInput.requestFocus();

                ingredientsLayout.setVisibility(View.GONE);
                methodLayout.setVisibility(View.VISIBLE);

                ingredientUnderline.setVisibility(View.INVISIBLE);
                preparationUnderline.setVisibility(View.VISIBLE);
            }
        });

        // Tapping the image opens the photo options: camera, library or cancel.
        contributeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMediaOptions(true);
            }
        });

        // The lists are created last, but the listeners above read them only when tapped, which
        // happens after this method returns.
        ingredients = new ArrayList();
        steps = new ArrayList();

    }

    /**
     * The size check skips an empty list; otherwise position must index into ingredients.
     * ingredientAdapter exists whenever the list is non-empty, because the first add creates it.
     */
    public void removeIngredient(int position){
        if (ingredients.size() > 0) {
            ingredients.remove(position);
            ingredientAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same contract as removeIngredient, for steps and stepAdapter. stepsText is not changed here.
     */
    public void removeStep(int position){
        if (steps.size() > 0) {
            steps.remove(position);
            stepAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles three results: the camera thumbnail, the FirebaseUI sign-in and a gallery pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The camera result gets a new temp .jpg in the cache folder. If creating the temp
            // file fails, imagePath keeps its earlier value and the thumbnail is written there.
            case REQUEST_CAMERA:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null && data.getExtras() != null) {
                            String imageFileName = "IMG_" + timestampFormat.format(new Date()) + "_";
                            File storageDir = getCacheFolder();

                            try {
                                File image = File.createTempFile(
                                        imageFileName,
                                        ".jpg",
                                        storageDir
                                );
                                imagePath = image.getAbsolutePath();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Order matters here: saveScaledBitmap writes this thumbnail to
                            // imagePath first, and then showPreviewImage decodes that file and
                            // scanImageFile announces it.
                            previewBitmap = (Bitmap) data.getExtras().get("data");
                            saveScaledBitmap(imagePath);

                            showPreviewImage();
                            scanImageFile();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            // After a successful sign-in, the current user is refreshed, sign-in details go to
            // preferences and Firestore, and the pending contribution is saved.
            case RC_SIGN_IN:
                if (resultCode == Activity.RESULT_OK) {
                    IdpResponse response = IdpResponse.fromResultIntent(data);

                    if (response != null) {
                        response.getProviderType();
                    }

                    // currentUser is refreshed only when it was null, so a user cached earlier is
                    // kept.
                    if (firebaseAuth != null) {
                        if (currentUser == null) {
                            currentUser = firebaseAuth.getCurrentUser();
                        }
                    }

                    if(firebaseAuth != null && currentUser != null) {
                        // userId is refreshed for file names; HomeActivity.loginAndSyncEdubank
                        // then runs with both flags true. This cast requires the host activity to
                        // be a HomeActivity.
                        userId = getCurrentUserId();
                        ((HomeActivity) getActivity()).loginAndSyncEdubank(true, true);

                        // Reopens the photo options when a photo choice was pending before
                        // sign-in.
                        if(pendingPhotoChoice){
                            showMediaOptions(true);
                            pendingPhotoChoice = false;
                        }

                        // Email and uid are stored under "userEmailId" and "firebase_user_id";
                        // each apply writes asynchronously.
                        prefsEditor.putString("userEmailId", currentUser.getEmail());
                        prefsEditor.apply();

                        prefsEditor.putString("firebase_user_id", currentUser.getUid());
                        prefsEditor.apply();

                        //Save user data to firestore
                        AppInfo appInfo = new AppInfo("80", "Australia", "com.ma.australia.travelguide.android", null);

                        // A write batch commits both documents under user_detail/<uid> together:
                        // the app_collection entry and profile/login_info. Either both are written
                        // or neither is.
                        FirebaseFirestore db = FirebaseFirestore.getInstance();
                        final WriteBatch batch = db.batch();

                        Map<String, Object> appMap = appInfo.toMap();
                        DocumentReference appDocument = db.collection(userDetailPath).document(currentUser.getUid()).collection("app_collection").document("24");
                        batch.set(appDocument, appMap);

                        final FavouriteRecord favRecord = new FavouriteRecord(
                                currentUser.getUid(),
                                currentUser.getDisplayName(),
                                currentUser.getEmail(),
                                currentUser.getPhotoUrl() == null ? null : currentUser.getPhotoUrl().toString()
                        );
                        Map<String, Object> profileOfUser = favRecord.toMap();
                        DocumentReference favUserDocument = db.collection(userDetailPath).document(currentUser.getUid()).collection("profile").document("login_info");
                        batch.set(favUserDocument, profileOfUser);

                        try {
                            // The listener is tied to the activity, so it is dropped if the
                            // activity stops first. The "is_firebase_login" flag records whether
                            // the batch committed.
                            batch.commit().addOnCompleteListener(getActivity(), new OnCompleteListener() {
                                @Override
                                public void onComplete(@NonNull Task task) {
                                    if (task.isSuccessful()) {
                                        prefsEditor.putBoolean("is_firebase_login", true).apply();
                                        System.out.println("onActivityResult User Detail saved Data saved ");
                                    }else{
                                        prefsEditor.putBoolean("is_firebase_login", false).apply();
                                        System.out.println("onActivityResult Data not saved :" + task.getException());
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The contribution is saved at once; it does not wait for the user-detail
                        // batch to finish.
                        saveContribution();
                    }
                }else{
                    if(recipeNameInput.getText().toString().trim().length() > 0) {
                        contributeButton.setEnabled(true);
                    }
                }
                break;

            // previewBitmap is cleared so an earlier camera thumbnail is not kept once a gallery
            // image is chosen.
            case SELECT_FILE:
                try {
                    previewBitmap = null;

                    if (data != null) {
                        if (data.getClipData() == null) {
                            Uri selectedUri = data.getData();
                            // The file path comes from the media store DATA column for the picked
                            // URI.
                            String selectedPath = getFilePathFromUri(selectedUri, getActivity());

                            // When the format is rejected, the method returns before imagePath or
                            // imageUri change, so any earlier choice stays in place.
                            if(BenefitUtils.isUnsupportedMediaFormat(getContext(), selectedUri)){
                                AppUtils.showToast(getContext(), getResources().getString(R.string.msg_unsupported_media_format), Toast.LENGTH_SHORT);
                                return;
                            }

                            // Path and URI are set together. With imageUri set,
                            // uploadSelectedMedia reads the bytes through the URI instead of the
                            // file.
                            imagePath = selectedPath;
                            imageUri = selectedUri;
                        } else {
                            // With multiple selection only the first item is used. If no path can
                            // be resolved from that item, the path falls back to the intent's data
                            // URI.
                            Uri uri = data.getClipData().getItemAt(0).getUri();
                            Uri fallbackUri = data.getData();

                            // The clip item's path is resolved first through UriUtils.
                            String selectedPath = UriUtils.getPath(getContext(), uri);
                            if (selectedPath == null || selectedPath.equalsIgnoreCase("")) {
                                selectedPath = getFilePathFromUri(fallbackUri, getActivity());
                            }

                            if(BenefitUtils.isUnsupportedMediaFormat(getContext(), uri)){
                                AppUtils.showToast(getContext(), getResources().getString(R.string.msg_unsupported_media_format), Toast.LENGTH_SHORT);
                                return;
                            }

                            imagePath = selectedPath;
                            imageUri = data.getData();
                        }

                        // The preview is decoded from imagePath, which is the gallery file itself;
                        // unlike the camera flow, nothing is copied.
                        showPreviewImage();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }


    /**
     * FirebaseUI sign-in with the email provider only. The result returns to onActivityResult
     * under RC_SIGN_IN, and a success there calls saveContribution.
     */
    public void launchSignIn() {
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.EmailBuilder().build());

        // Create and launch sign-in intent
        try {
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .setTosAndPrivacyPolicyUrls("http://www.appmaker.example/terms.php", "http://www.appmaker.example/privacy.php")
                            .setLogo(R.drawable.logo)
                            .setTheme(R.style.AppTheme)
                            .build(),
                    RC_SIGN_IN);
        }

        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the cached user's uid when one exists. Otherwise it caches the current Firebase user
     * and returns its uid, or returns null when nobody is signed in.
     */
    public String getCurrentUserId(){
        if(currentUser == null) {
            if (firebaseAuth.getCurrentUser() != null) {
                currentUser = firebaseAuth.getCurrentUser();
                return currentUser.getUid();
            } else {
                return null;
            }
        }else{
            return currentUser.getUid();
        }
    }

    /**
     * Uploads the chosen image to storage at "user_contribution/user_photo/<name>". A gallery pick
     * sends bytes re-encoded from imageUri, and a camera photo sends the file at imagePath.
     * Nothing happens when no file exists at imagePath.
     */
    private void uploadSelectedMedia() {
        File imageFile = null;
        try {
            if (imagePath != null) {
                imageFile = new File(imagePath);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (imageFile != null && imageFile.exists()) {
            String fileName = buildFileName(true, true);
            // Example: userId "abc", fileIndex 0 and startTime 1234 give
            // "user_contribution/user_photo/abc_0_1234".
            String storagePath = buildStoragePath(true) + fileName;

            if(imageUri != null){
                // readImageBytes calls back on the same thread before it returns, and it never
                // calls back when decoding fails.
                readImageBytes(imageUri, new BytesCallback() {
                    @Override
                    public void onBytesReady(byte[] bytes) {
                        AppUtils.uploadBytes(GlobalApplication.getAppContext(), storagePath, bytes, new UploadCallback() {
                            @Override
                            public void onSuccess() {
                                // The upload ends after saveContribution has already handed the
                                // request to the service; the static
                                // ContributionActivity.photoUploaded flag signals the upload to
                                // other screens.
                                ContributionActivity.photoUploaded=true;
                                contributionRequest.setImageName(buildFileName(true,false));
                            }

                            @Override
                            public void onFailure(Exception exception) {
                                // A failed upload shows a toast only; the contribution is not
                                // retried.
                                AppUtils.showToast(getContext(), getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onProgress(int percent) {
                            }
                        });
                    }
                });
            }else {
                //Upload photo/video
                AppUtils.uploadFile(GlobalApplication.getAppContext(), true, storagePath, imageFile, new UploadCallback() {
                    @Override
                    public void onSuccess() {
                        ContributionActivity.photoUploaded=true;
                        contributionRequest.setImageName(buildFileName(true,false));
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        AppUtils.showToast(getContext(), getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onProgress(int percent) {

                    }
                });
            }
        }
    }

    /**
     * Shows the submitted toast. It is used on success and when starting the save service throws.
     */
    private void showSubmittedMessage() {
        AppUtils.showToast(getContext(), getContext().getResources().getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
    }

    /**
     * Dialog shown after repeated permission denials. It offers the app's settings page or Cancel
     * and cannot be dismissed by tapping outside. isPhoto picks the message: camera and files, or
     * microphone.
     */
    private void showPermissionDenied(final boolean isPhoto) {
        String msg = "";
        if (isPhoto) {
            msg = "Please give permission to access media and camera of your device by allowing <b>Files and media</b> &amp; <b>Camera</b> permissions";
        } else {
            msg = "Please give permission to record audio on your device by allowing <b>Microphone</b> permission";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        TextView tvTitle = new TextView(getContext());
        tvTitle.setText("Permission required");
        tvTitle.setPadding(10, 10, 10, 10);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setBackgroundColor(getResources().getColor(R.color.title_bg));
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(20);
        builder
                .setCancelable(false)
                .setCustomTitle(tvTitle)
                .setMessage(Html.fromHtml(msg))
                .setPositiveButton("Open Settings", (dialogInterface, i) -> openAppSettings(dialogInterface, i))
                .setNegativeButton("Cancel", (dialogInterface, i) -> dismissDialog(dialogInterface, i));

        // The buttons and message view are looked up only after show(), because the dialog builds
        // its views then.
        Dialog alertDialog = builder.show();

        // setTransformationMethod(null) removes the all-caps transformation, so the button labels
        // appear as written.
        Button btnPositive = (Button) alertDialog.findViewById(android.R.id.button1);
        btnPositive.setTransformationMethod(null);
        Button btnNegative = (Button) alertDialog.findViewById(android.R.id.button2);
        btnNegative.setTransformationMethod(null);

        TextView tvMessage = (TextView) alertDialog.findViewById(android.R.id.message);
        tvMessage.setGravity(Gravity.CENTER);
        alertDialog.show();
    }

    /**
     * Example: true gives "user_contribution/user_photo/", false gives
     * "user_contribution/user_video/".
     */
    public static String buildStoragePath(boolean isPhoto) {
        return "user_contribution/" + (isPhoto ? "user_photo" : "user_video") + "/";
    }

    /**
     * Builds "<userId>_<fileIndex>_<startTime>" and refreshes userId first. When nobody is signed
     * in, userId is null and the concatenation writes the text "null" in its place.
     */
    private String buildFileName(boolean isPhoto, boolean extension) {
        userId = getCurrentUserId();
        String fname = userId + "_" + fileIndex + "_" + startTime;

        if (extension) {
            fname.concat(isPhoto ? ".jpg" : ".mp4");
        }
        return fname;
    }

    /**
     * Decodes the whole image behind the URI, re-encodes it as JPEG at quality 50 and passes the
     * bytes to the callback synchronously. If the URI cannot be opened or decoded, it shows a
     * toast and returns without calling back.
     */
    private void readImageBytes(Uri uri, BytesCallback callback) {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        ParcelFileDescriptor parcelFileDescriptor;
        Bitmap image = null;
        try {
            parcelFileDescriptor =
                    getContext().getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (image == null) {
            AppUtils.showToast(getContext(), getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
            return;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG,50, stream);
        callback.onBytesReady(stream.toByteArray());
    }

    /**
     * The first decode reads only the image bounds; the second decodes with inSampleSize set to
     * the smaller of the two size ratios. Example: a 200x200 view and a 2000x1500 image give
     * min(10, 7) = 7, which the decoder lowers to a power of two, 4. The result is then stretched
     * to 100x100 for display.
     */
    private void showPreviewImage() {
        //Showing preview
        int width = contributeImage.getWidth();
        int height = contributeImage.getHeight();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        int scale = 1;
        // When both view dimensions are still 0 (before layout), the scale stays 1 and the full
        // image is decoded.
        if (width > 0 || height > 0) {
            scale = Math.min(imageWidth / width, imageHeight / height);
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        options.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        File imageFile = new File(imagePath);

        // The bitmap is shown only when the file at imagePath exists; OutOfMemoryError is caught
        // along with exceptions.
        if (imageFile.exists()) {
            try {
                contributeImage.destroyDrawingCache();
                contributeImage.setImageResource(0);
                contributeImage.setImageBitmap(scaleBitmap(bitmap, 100, 100));
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a JPEG at quality 95 to outputFile. A camera thumbnail in previewBitmap is written
     * unchanged; otherwise the file is decoded, resized to 320 pixels wide and written back over
     * itself.
     */
    private void saveScaledBitmap(String outputFile) {
        try {
            Bitmap scaledBitmap;

            if (previewBitmap == null) {
                Bitmap originalBitmap = null;

                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel instead of 4, halving the memory of the full
                // decode.
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                if (!outputFile.equalsIgnoreCase("")) {
                    try {
                        if (contributeImage != null) {
                            contributeImage.destroyDrawingCache();
                        }

                        originalBitmap = BitmapFactory.decodeFile(outputFile, options);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (originalBitmap == null) {
                    // The fallback is a sampled decode bounded by maxImageSize on both sides, for
                    // when the plain decode returned null or threw.
                    originalBitmap = BitmapUtils.decodeSampledBitmap(outputFile, maxImageSize, maxImageSize, BitmapUtils.ScaleMode.FIT);
                }

                // Keeps the aspect ratio at a width of 320. For example, 640x480 gives a height of
                // 480 * 320 / 640 = 240, so the result is 320x240. Note that scaleBitmap takes the
                // height before the width.
                int scaledHeight = originalBitmap.getHeight() * maxImageSize / originalBitmap.getWidth();
                scaledBitmap = scaleBitmap(originalBitmap, scaledHeight, maxImageSize);

                // The original is recycled at once; only the scaled copy is needed from here on.
                originalBitmap.recycle();
            } else {
                scaledBitmap = previewBitmap;
            }

            if (!scaledBitmap.isRecycled()) {
                File myFile = new File(outputFile);

                OutputStream fout = null;
                try {
                    fout = new FileOutputStream(myFile);
                    // Quality 95 in the camera flow overwrites the empty temp file that
                    // onActivityResult created.
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fout);
                    fout.flush();
                    fout.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // In the camera branch scaledBitmap is previewBitmap itself, so this also recycles
                // the bitmap that field still points to.
                if (!scaledBitmap.isRecycled()) {
                    scaledBitmap.recycle();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Scales x and y separately, so aspect ratio is kept only when the caller computes it, as
     * saveScaledBitmap does. Example: 400x300 to (100, 100) uses factors 0.25 and 0.333 and
     * distorts the image. Parameters are height first, then width.
     */
    public Bitmap scaleBitmap(Bitmap bitmapToScale, int newHeight, int newWidth) {
        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / width, (float) newHeight / height);

        return Bitmap.createBitmap(bitmapToScale, 0, 0, width, height, matrix, false);
    }

    /**
     * Broadcasts a media scan request for the file at imagePath.
     */
    private void scanImageFile() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(imagePath));
        mediaScanIntent.setData(contentUri);
        getContext().sendBroadcast(mediaScanIntent);
    }

    /**
     * Queries the media store DATA column for the URI and returns the value from the first row.
     */
    private String getFilePathFromUri(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(columnIndex);
    }

    /**
     * Uses the external cache when external storage is mounted, otherwise internal cache, and
     * creates the folder when it does not exist.
     */
    private File getCacheFolder() {
        File cacheDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = new File(getContext().getExternalCacheDir().getAbsolutePath());
        } else {
            cacheDir = getContext().getCacheDir();
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }

        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        return cacheDir;
    }


//////Launching media picker options

    private void showMediaOptions(boolean isPhoto) {
        final CharSequence[] photoOptions = {getString(isPhoto ? R.string.take_photo : R.string.capture_video), getString(R.string.choose_from_library), getString(R.string.cancel_title_case)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(isPhoto ? R.string.add_photo_msg : R.string.add_video_msg));
        builder.setItems(photoOptions, (dialog, item) -> onMediaOptionClick(photoOptions, isPhoto, dialog, item));
        builder.show();
    }

    /**
     * Camera and library each run only when the matching permission is granted; otherwise the
     * activity gets permission type 4 and a request is sent. The library choice opens the picker
     * for images or videos with SELECT_FILE or SELECT_VIDEO.
     */
    private void onMediaOptionClick(CharSequence[] photoOptions, boolean isPhoto, DialogInterface dialog, int item) {
        if (photoOptions[item].equals(getString(isPhoto ? R.string.take_photo : R.string.capture_video))) {
            if (BenefitUtils.hasCameraPermission(getContext())) {
                this.launchCamera(REQUEST_CAMERA);
            } else {
                ((ContributionActivity) getActivity()).setPermissionType(4);
                BenefitUtils.requestCameraPermission(getActivity(), REQUEST_CAMERA );
            }
        } else if (photoOptions[item].equals(getString(R.string.choose_from_library))) {
            if (BenefitUtils.hasStoragePermission(getContext())) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.setType(isPhoto ? "image/*" : "video/*");

                Intent selectIntent = Intent.createChooser(galleryIntent, getString(R.string.select_file_msg));
                startActivityForResult(selectIntent, isPhoto ? SELECT_FILE : SELECT_VIDEO);
            } else {
                ((ContributionActivity) getActivity()).setPermissionType(4);
                BenefitUtils.requestStoragePermission(getActivity(), permissionRequestCode);
            }
        } else if (photoOptions[item].equals(getString(R.string.cancel_title_case))) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the permission dialog without further action.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Opens the system details page for this package so the user can grant permissions by hand;
     * the task flag starts it as a new task.
     */
    private void openAppSettings(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Anonymous Firebase sign-in, tried only when online. On success it saves the contribution and
     * then runs the HomeActivity sync.
     */
    private void signInAnonymously() {
        if (AppUtils.isNetworkAvailable(getContext(), true, null)) {

            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(getActivity(), new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    // userId is refreshed before saving so file names carry the new anonymous uid.
                    if (task.isSuccessful()) {
                        userId = getCurrentUserId();

                        FirebaseUser user = ((AuthResult) task.getResult()).getUser();
                        System.out.println("AnonymousLogin succeded-- Uid: " + user.getUid());

                        saveContribution();

                        //Login and Sync after firebase Account saved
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

    /**
     * Shows the login dialog only while no Firebase user exists. It cannot be cancelled, so the
     * user has to pick email, guest or later, and each choice dismisses it.
     */
    private void showLoginDialog() {
        String message = getContext().getResources().getString(R.string.contribute_recipe_login_dialog_message);

        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            // The theme wrapper applies the dialog style that sets the dialog's width from its
            // parent.
            final Dialog loginDialog = new Dialog(new ContextThemeWrapper(getContext(), R.style.MyCustomDialogThemeWithParentWidth));
            loginDialog.setContentView(R.layout.dialog_firebase_login);

            ((TextView) loginDialog.findViewById(R.id.login_title)).setText(R.string.user_login_text);
            ((TextView) loginDialog.findViewById(R.id.login_msg)).setText(message == null ? getString(R.string.edubank_login_advantage_alert) : message);
            LinearLayout emailLogin = (LinearLayout) loginDialog.findViewById(R.id.ll_login_email);
            ((TextView) loginDialog.findViewById(R.id.login_email)).setText(R.string.sign_in);

            LinearLayout guestLogin = (LinearLayout) loginDialog.findViewById(R.id.ll_login_guest);
            ((TextView) loginDialog.findViewById(R.id.login_guest)).setText(R.string.sign_in_guest_login_text);

            LinearLayout laterLogin = (LinearLayout) loginDialog.findViewById(R.id.ll_later);
            ((TextView) loginDialog.findViewById(R.id.login_later)).setText(getString(R.string.later));

            emailLogin.setOnClickListener(view -> onEmailLoginClick(loginDialog, view));
            guestLogin.setOnClickListener(view -> onGuestLoginClick(loginDialog, view));
            laterLogin.setOnClickListener(view -> onLaterLoginClick(loginDialog, view));
            loginDialog.setCancelable(false);
            loginDialog.show();
        }
    }

    /**
     * Email sign-in needs a connection; offline, the button is re-enabled. The dialog is closed
     * either way.
     */
    private void onEmailLoginClick(Dialog loginDialog, View view) {
        if (AppUtils.isNetworkAvailable(getContext(), true, null)) {
            launchSignIn();
        }else {
            contributeButton.setEnabled(true);
        }
        loginDialog.dismiss();
    }

    /**
     * Guest sign-in follows the same rule: it goes ahead online and re-enables the button offline.
     */
    private void onGuestLoginClick(Dialog loginDialog, View view) {
        if (AppUtils.isNetworkAvailable(getContext(), true, null)) {
            signInAnonymously();
        }else {
            contributeButton.setEnabled(true);
        }
        loginDialog.dismiss();
    }

    /**
     * "Later" gives up on submitting for now and re-enables the button.
     */
    private void onLaterLoginClick(Dialog loginDialog, View view) {
        contributeButton.setEnabled(true);
        loginDialog.dismiss();
    }


    /**
     * Consumes needsRefresh once, so returning here after a save switches to the detail fragment
     * only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
            ((ContributionActivity) getContext()).showDetailFragment(tableName, "food_view");
        }
    }

    /**
     * On denial, each counted refusal adds one to "permission_deny_count". The settings dialog
     * appears from the second counted denial on: the first gives 1 and no dialog, the second gives
     * 2 and the dialog, and so do all later ones.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CAMERA:
                // A granted camera permission starts the capture straight away.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.launchCamera(REQUEST_CAMERA);
                } else {
                    if(BenefitUtils.shouldCountPermissionDenial()){
                    int count = prefs.getInt("permission_deny_count", 0);
                    prefsEditor.putInt("permission_deny_count", ++count).apply();
                        System.out.println("Contribute update : fragment : place : denied");
                    if (count >= 2) {
                            showPermissionDenied(true);
                        }
                    }
                }
                break;

            case permissionRequestCode:
                // The storage case needs the first two results granted, and then always opens the
                // image picker with SELECT_FILE.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    galleryIntent.setType("image/*");

                    Intent selectIntent = Intent.createChooser(galleryIntent, getString(R.string.select_file_msg));

                    startActivityForResult(selectIntent, SELECT_FILE);
                } else {
                    if(BenefitUtils.shouldCountPermissionDenial()){
                    int count = prefs.getInt("permission_deny_count", 0);
                    prefsEditor.putInt("permission_deny_count", ++count).apply();
                        System.out.println("Contribute update : fragment : place : denied");
                    if (count >= 2) {
                            showPermissionDenied(true);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Inner task, so it can write ingredientNames and set the adapter on ingredientNameInput.
     * Names load on a worker thread in doInBackground, and the suggestion adapter is built in
     * onPostExecute on the main thread.
     */
    class IngredientLoadTask extends AsyncTask<Void, Void, String> {
        private Context context;

        public IngredientLoadTask(Context ctx) {
            context = ctx;
        }

        /**
         * Runs on the worker thread and stores the repository's names in the fragment field; its
         * return value is always null.
         */
        protected String loadIngredientNames(Void... voids) {
            new IngredientRepository();
            ingredientNames = IngredientRepository.getInstance(context).getIngredientNames();
            return null;
        }

        protected void showIngredientSuggestions(String result) {
            super.onPostExecute(result);

            List<String> suggestions = new ArrayList<>();

            // Copies the loaded names into a typed list that backs the suggestion adapter of the
            // ingredient name field.
            for (String name : (List<String>) ingredientNames) {
                suggestions.add(name);
            }

            ArrayAdapter suggestionAdapter = new ArrayAdapter(context, R.layout.one_item_ingredient_add, R.id.text1, suggestions.toArray());
            ingredientNameInput.setAdapter(suggestionAdapter);

        }

        /**
         * Delegates to loadIngredientNames.
         */
        @Override
        protected String doInBackground(Void... voids) {
            return loadIngredientNames(voids);
        }

        /**
         * Delegates to showIngredientSuggestions, which runs after the names are loaded.
         */
        @Override
        protected void onPostExecute(String result) {
            showIngredientSuggestions(result);
        }
    }
}
