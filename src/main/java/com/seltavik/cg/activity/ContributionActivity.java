/*
 * Hosts one contribution form fragment at a time in R.id.container and picks which one from intent
 * extras, from a spinner of categories loaded through DatabaseHelper, or from
 * AppConfig.placesOnly. showDetailFragment maps a view type (or the "ld_word" table name) to one
 * of four fragments, passes the table name in a bundle, and clears the public static formHasInput
 * flag. Back navigation reads formHasInput, isRecording and mediaRecorder to either ask for
 * confirmation or stop the recorder and leave. Activity and permission results are forwarded to a
 * fragment chosen by request code and, for codes 601, 101 and 224, by the value stored through
 * setPermissionType.
 */
package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.ma.australia.travelguide.android.R;

import app.contribute.CelebrityFragment;
import app.contribute.ContributeLanguageFragment;
import app.contribute.ContributeRecipeFragment;
import app.contribute.PlaceFragment;
import config.AppConfig;
import util.AppUtils;
import util.DatabaseHelper;
import model.Category;
import form.ContributionForm;
import form.ContributionFormImpl;

import java.util.ArrayList;

/**
 * This class initializes variable and method for Contribution Activity
 *
 */
public class ContributionActivity extends HomeActivity{

    private Spinner contributionTypeSpinner;
    /**
     * Filled from the "table_name" extra in onCreate, so it is null when the extra is absent.
     */
    private String tableName = "";
    private String detailViewType = "";
    private FragmentTransaction fragmentTransaction;
    private View spinnerLayout;

    /**
     * Each fragment field stays null until its form is first shown, and showDetailFragment never
     * clears the others, so a field can still point at a form that has since been replaced.
     */
    private ContributeLanguageFragment languageFragment;
    private CelebrityFragment celebrityFragment;
    private PlaceFragment placeFragment;
    private ContributeRecipeFragment recipeFragment;

    /**
     * Created as a ContributionFormImpl in onCreate, so it is non-null once onCreate has run.
     */
    public ContributionForm contributionForm = null;
    /**
     * These flags and the recorder are static, so they outlive this instance. onBackPressed and
     * the exit dialog read formHasInput, isRecording and mediaRecorder.
     */
    public static boolean formHasInput = false;
    public static boolean contributionPending = false;
    public static boolean photoUploaded = false;
    public static boolean isRecording = false;
    public static MediaRecorder mediaRecorder = null;
    private final int requestCode = 101;
    /**
     * Stays 0 until setPermissionType is called; with 0, results for codes 601, 101 and 224 reach
     * no fragment.
     */
    private int permissionType = 0;
    private String pageTitle;
    private Toolbar toolbar;
    private ArrayList<Category> categories;

    /**
     * This method initializes variable and attach data to views
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribution);
        drawerToggleEnabled = false;
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupActionBar(true,toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigate back to previous screen
                onBackPressed();
            }
        });
        contributionTypeSpinner = (Spinner) findViewById(R.id.contributiontype);
        spinnerLayout = findViewById(R.id.spinnerLayout);
        setupBannerAd();

        // A caller that supplies a non-empty table_name must also supply detail_view_type, because
        // showDetailFragment calls equalsIgnoreCase on the type without a null check.
        tableName = getIntent().getStringExtra("table_name");
        detailViewType = getIntent().getStringExtra("detail_view_type");

        // Spinner position i maps to categories.get(i), so the names array must keep the list's
        // order. An empty list gives an empty spinner and no selection.
        categories = DatabaseHelper.getInstance().getCategories();
        // The names array has the same length and order as the categories list, which keeps
        // spinner position i matched to categories.get(i).
        String[] categoryNames = new String[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            Category currentCategory = categories.get(i);
            categoryNames[i] = currentCategory.getName();
        }

        contributionTypeSpinner.setAdapter(new ArrayAdapter<String>(this,
                R.layout.spinner_textview_item, R.id.text1 , categoryNames));

        // Gives the toolbar a default title before pageTitle is worked out below; the final title
        // is set at the end of onCreate.
        setToolbarTitle(getResources().getString(R.string.contribute));

        flyerEnabled = false;
        showDrawerMenu = false;
        contributionForm = new ContributionFormImpl();
        contributionTypeSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // A category with a null view type throws inside showDetailFragment, and
                        // the exception is only printed here, so the previous form stays on
                        // screen.
                        try {

                            showDetailFragment(categories.get(position).getTableName(),
                                    categories.get(position).getViewType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        System.out.println("Detail view type" + detailViewType);
        System.out.println("Detail view type" + tableName);
        // For example, table_name "x" with detail_view_type "map_view" shows a PlaceFragment for
        // x, hides the spinner and takes the title from getTableTitle("x"). A missing or empty
        // table_name keeps the spinner visible and uses the generic contribute title.
        if (tableName != null && !tableName.equalsIgnoreCase("")) {
            System.out.println("Detail view type" + detailViewType);
            System.out.println("Detail view type" + tableName);
            showDetailFragment(tableName, detailViewType);
            spinnerLayout.setVisibility(View.GONE);
            pageTitle = DatabaseHelper.getInstance().getTableTitle(tableName);
        } else {
            spinnerLayout.setVisibility(View.VISIBLE);
            pageTitle = getResources().getString(R.string.contribute);
        }
        // This check runs after the branch above, so it replaces whatever form that branch
        // committed with a place form that has no tableName argument and hides the spinner. The
        // title chosen above is kept.
        if (AppConfig.placesOnly){
            showPlaceFragment();
            spinnerLayout.setVisibility(View.GONE);
        }
        setToolbarTitle(pageTitle);
    }

    private void showPlaceFragment() {

        // A new form starts with no input, so the flag is cleared and back navigation will not ask
        // for confirmation.
        formHasInput = false;
        Bundle bundle = new Bundle();
        placeFragment = new PlaceFragment();
        placeFragment.setArguments(bundle);
        // This commit is not wrapped in a try block, unlike the ones in showDetailFragment, so an
        // IllegalStateException raised here propagates to the caller.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container,
                placeFragment, "place frag");
        fragmentTransaction.commit();
    }

    private void showExitDialog() {

        // Continue only dismisses the dialog and keeps the form. Exit stops any recording and then
        // finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // We pass title reference
        TextView title = new TextView(this);
        title.setText("Hang On!");
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setBackgroundColor(getResources().getColor(R.color.title_bg));
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        // With setCancelable(false), the back key and touches outside the dialog do not dismiss
        // it, so the user has to pick one of the two buttons.
        builder.setCustomTitle(title).setMessage(getString(R.string.leave_contribution_message))
                .setCancelable(false).setPositiveButton("Continue",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("Exit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (isRecording){
                            isRecording = false;
                            try {
                                mediaRecorder.stop();
                            } catch (RuntimeException e) {
                                // Stopped before any audio came in; it is released all the same.
                                e.printStackTrace();
                            }
                            // The recorder is released even when stop threw. The static reference
                            // is then set to null because a released MediaRecorder cannot be used
                            // again.
                            mediaRecorder.release();
                            mediaRecorder = null;
                        }
                        finish();
                    }
                });
        // The dialog buttons only exist after show(), so the findViewById lookups must come after
        // it. Passing null to setTransformationMethod removes the default text transformation, so
        // the labels appear exactly as written.
        Dialog dialog = builder.show();
        Button btnPositive = (Button) dialog.findViewById(android.R.id.button1);
        btnPositive.setTransformationMethod(null);
        Button btnNegative = (Button) dialog.findViewById(android.R.id.button2);
        btnNegative.setTransformationMethod(null);
        dialog.show();
    }

    /**
     * This method create object of fragment and displays it.
     */

    public void showDetailFragment(String name, String type) {
        // Clears the flag before the new form is committed, because any input belonged to the form
        // that is being replaced.
        formHasInput = false;
        Bundle bundle = new Bundle();
        // The type is checked first: "map_view" gives the place form and "list_view" the celebrity
        // form. Only then is the name compared with "ld_word", and finally "food_view" gives the
        // recipe form, all ignoring case. For example, name "ld_word" with type "map_view" still
        // gets the place form. Any other pair commits nothing and leaves the current form in
        // place.
        if (type.equalsIgnoreCase("map_view")) {
            bundle.putString("tableName", name);
            placeFragment = new PlaceFragment();
            placeFragment.setArguments(bundle);
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container,
                    placeFragment, "place frag");
            // commit throws IllegalStateException after the activity's state has been saved. The
            // exception is printed and the form is simply not shown.
            try {
                fragmentTransaction.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        } else if (type.equalsIgnoreCase("list_view")) {
            bundle.putString("tableName", name);
            celebrityFragment = new CelebrityFragment();
            celebrityFragment.setArguments(bundle);
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container,
                    celebrityFragment, "celeb frag");

            try {
                fragmentTransaction.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else if (name.equalsIgnoreCase("ld_word")) {
            bundle.putString("tableName", name);
            languageFragment = new ContributeLanguageFragment();
            languageFragment.setArguments(bundle);
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container,
                    languageFragment, "lang frag");
            try {
                fragmentTransaction.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else if (type.equalsIgnoreCase("food_view")) {
            bundle.putString("tableName", name);
            recipeFragment = new ContributeRecipeFragment();
            recipeFragment.setArguments(bundle);
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container,
                    recipeFragment, "recipe frag");
            try {
                fragmentTransaction.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Passes the position to the recipe fragment's ingredient removal, if the fragment exists.
     *
     * @param position
     */
    public void removeIngredient(int position) {
        // recipeFragment is set only once a "food_view" form has been shown, and it can still
        // refer to that form after another form has replaced it.
        if (recipeFragment != null) {
            recipeFragment.removeIngredient(position);
        }
    }

    /**
     * Passes the position to the recipe fragment's step removal, if the fragment exists.
     *
     * @param position
     */
    public void removeStep(int position) {
        if (recipeFragment != null) {
            recipeFragment.removeStep(position);
        }
    }

    /**
     * Values 1 to 4 route results for request codes 601, 101 and 224 to the place, celebrity,
     * language and recipe fragments, in that order. The value must be set before the permission
     * request so that its result is routed correctly, and it stays in effect until it is changed.
     */
    public void setPermissionType(int permissionType) {
        this.permissionType = permissionType;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 505 is forwarded, and it goes straight to placeFragment, so a place form must
        // have been shown before a request with this code is made.
        if (requestCode == 505) {
            placeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks for confirmation before leaving while formHasInput is set; otherwise stops any
     * running recording and goes back.
     */
    @Override
    public void onBackPressed() {
        // While formHasInput is true, the dialog takes over and the activity only closes through
        // its Exit button.
        if (formHasInput) {
            showExitDialog();
        } else {
            if (isRecording){
                isRecording = false;
                // stop can throw RuntimeException, and the recorder is released afterwards either
                // way. The same cleanup runs in the exit dialog.
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    // Stopped before any audio came in; it is released all the same.
                    e.printStackTrace();
                }
                mediaRecorder.release();
                mediaRecorder = null;
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracking errors are printed and ignored so that they cannot stop the screen from
        // starting.
        try {
            AppUtils.getInstance(this).startSession(
                    getApplicationContext());
            AppUtils.getInstance(this).trackScreenStart("Contribution Page", "Contribution");
        } catch (Exception e) {

            // print exception
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // Tracking ends before super.onStop, the reverse of the order used in onStart.
        try {
            AppUtils.getInstance(this).trackScreenEnd("Contribution Page");
            AppUtils.getInstance(this).endSession(getApplicationContext());
        } catch (Exception e) {

            // print exception
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        System.out.println("Contribute update : activity");
        // Codes 505 and 6 always go to the place and language fragments, whatever permissionType
        // holds. Each if block tests a different code, so at most one of them runs for a single
        // result.
        if (requestCode == 505) {
            System.out.println("Permission Contribution : activity : Map location : place");
            placeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // The language fragment is called without a null check, so one must have been shown before
        // this request is made.
        if (requestCode == 6) {
            System.out.println("Permission Contribution : activity : record audio : language");
            languageFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (requestCode == 601){
            System.out.println("Permission Contribution : activity : account permission");
            // A permissionType of 0 or any value outside 1 to 4 matches no case, so the result is
            // dropped.
            switch (permissionType){
                case 1:
                    System.out.println("Permission Contribution : activity : account permission : place");
                    placeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                case 2:
                    System.out.println("Permission Contribution : activity : account permission : celebrity");
                    celebrityFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                case 3:
                    System.out.println("Permission Contribution : activity : account permission : language");
                    languageFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                case 4:
                    System.out.println("Permission Contribution : activity : account permission : recipe");
                    recipeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }

        // This literal matches the value of the requestCode field. The method's parameter of the
        // same name hides that field here.
        if (requestCode == 101) {
            System.out.println("Contribute update : activity : external storage");
            switch (permissionType) {
                case 1:
                    System.out.println("Contribute update : activity : external storage : place");
                    placeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                case 2:
                    System.out.println("Contribute update : activity : external storage : celebrity");
                    celebrityFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                case 3:
                    System.out.println("Contribute update : activity : external storage : language");
                    languageFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                case 4:
                    System.out.println("Contribute update : activity : external storage : recipe");
                    recipeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }

        if (requestCode == 224) {
            System.out.println("Contribute update : activity : external storage");
            switch (permissionType) {
                case 1:
                    System.out.println("Contribute update : activity : external storage : place");
                    placeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                case 2:
                    System.out.println("Contribute update : activity : external storage : celebrity");
                    celebrityFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                case 3:
                    System.out.println("Contribute update : activity : external storage : language");
                    languageFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                case 4:
                    System.out.println("Contribute update : activity : external storage : recipe");
                    recipeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }
    }
}
