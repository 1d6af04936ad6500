/*
 * Shows the contributions that a DatabaseHelper opened with true reports as pending, listing them
 * through a ContributionAdapter built on this activity. On creation, an empty result gives a toast
 * and closes the screen. loadPendingContributions repeats the same check without a toast, either
 * setting a new adapter or finishing. onStart and onStop open and close a tracked session for the
 * screen.
 */
package com.seltavik.cg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ma.australia.travelguide.android.R;

import app.adapter.ContributionAdapter;
import util.AppUtils;
import util.DatabaseHelper;

public class ContributionPendingActivity extends HomeActivity {
 	private ListView pendingListView;

	public void loadPendingContributions() {

	 // A new DatabaseHelper is created for each check, and its result is used only for its size.
	 // The adapter is given just the activity.
	 if(new DatabaseHelper(true).getPendingContributions().size()>0){
	        pendingListView.setAdapter(new ContributionAdapter(this));
	 }else {
	    	    finish();
	    }
	} 
	private Toolbar toolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
		setContentView(R.layout.contribution_pending_activity);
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
		setToolbarTitle("Pending Contributions");
		flyerEnabled = false;
		showDrawerMenu = false;
 		pendingListView = (ListView) findViewById(R.id.contributionPendingListView);
		// Calling finish inside onCreate closes the activity before it is ever shown, leaving only
		// the toast visible.
		if(new DatabaseHelper(true).getPendingContributions().size()>0){
		pendingListView.setAdapter(new ContributionAdapter(this));
		}else {
		AppUtils.showToast(this, "No result found!", Toast.LENGTH_SHORT);
		finish();
	}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Tracking errors are printed and ignored. The screen name used here matches the one
		// passed to trackScreenEnd in onStop.
		try {
			AppUtils.getInstance(this).startSession(
					getApplicationContext());
			AppUtils.getInstance(this).trackScreenStart("Pending Contribution", null);
		} catch (Exception e) {

			// print exception
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		try {
			AppUtils.getInstance(this).trackScreenEnd("Pending Contribution");
			AppUtils.getInstance(this).endSession(getApplicationContext());
		} catch (Exception e) {

			// print exception
			e.printStackTrace();
		}
		super.onStop();
	}
}
