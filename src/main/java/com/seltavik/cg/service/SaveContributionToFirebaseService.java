/*
 * Passes each save request from the caller to the service through a static map, since the listener
 * and the request cannot travel in an Intent; the Intent carries only a job number. onStartCommand
 * takes the job out, tells a ContributionCallback that the upload has started, then either writes
 * to Firestore or stores the request locally and fails. Every path ends in one Task whose outcome
 * reaches the listener, after which the service stops for that start.
 */
package com.seltavik.cg.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import callback.ContributionCallback;
import model.ContributionRequest;
import util.AppUtils;
import util.DatabaseHelper;

/**
 * Saves a contribution: online it is written to Firestore at
 * user_contribution/&lt;collection&gt;/contribution_collection/&lt;uid&gt;_&lt;startTime&gt;; offline it is
 * kept in the local pending table and the save fails, to be sent from the pending list later. The
 * listener hears the outcome on the main thread.
 */
public class SaveContributionToFirebaseService extends Service {
    /**
     * Everything one save needs, held until the service picks it up.
     */
    private record Job(long startTime, String collection, OnCompleteListener<Void> listener,
            ContributionRequest request) {
    }

    /**
     * Concurrent so that callers and the service can add and remove entries from different
     * threads.
     */
    private static final Map<Long, Job> jobs = new ConcurrentHashMap<>();
    /**
     * The first id is 1, so 0, the default of getLongExtra when "job" is missing, is never a real
     * job.
     */
    private static final AtomicLong nextJob = new AtomicLong();

    /**
     * Starts the save. A ContributionCallback also hears when the save starts.
     */
    public static void saveContribution(Activity activity, long startTime, String collection, Intent serviceIntent,
            OnCompleteListener<Void> listener, ContributionRequest request) {
        long job = nextJob.incrementAndGet();
        jobs.put(job, new Job(startTime, collection, listener, request));
        // putExtra changes the caller's Intent itself, so one Intent reused for two saves carries
        // the later job number.
        activity.startService(serviceIntent.putExtra("job", job));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // remove takes each job out once, so a job is never handled twice and the map does not
        // grow.
        Job job = jobs.remove(intent.getLongExtra("job", 0));
        OnCompleteListener<Void> listener = job.listener();
        if (listener instanceof ContributionCallback) {
            ((ContributionCallback) listener).onUploadStart();
        }
        Task<Void> saved;
        // The network check decides the path; a write started online can still fail later, and
        // that failure reaches the listener the same way.
        if (AppUtils.isNetworkAvailable(this, false, null)) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            String uid = user == null ? null : user.getUid();
            // Example: uid "abc" and startTime 42 give the document id "abc_42", so a second save
            // with the same pair overwrites the first.
            saved = FirebaseFirestore.getInstance().collection("user_contribution").document(job.collection())
                    .collection("contribution_collection").document(uid + "_" + job.startTime()).set(job.request().toMap());
        } else {
            DatabaseHelper.getInstance().addPendingContribution(job.collection(), job.startTime(), job.request());
            // A failed Task, so the listener sees the offline save as a failure and the request
            // waits in the local table.
            saved = Tasks.forException(new IOException("Offline: the contribution is kept to send later"));
        }
        // The listener is added first, so it hears the outcome before stopSelf; stopSelf(startId)
        // does not stop the service if a newer start has arrived since.
        saved.addOnCompleteListener(listener).addOnCompleteListener(done -> stopSelf(startId));
        // Not restarted after being killed, since the job map would be empty in a new process.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
