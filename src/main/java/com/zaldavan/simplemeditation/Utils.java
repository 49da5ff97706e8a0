/*
 * Process-wide singleton that holds one single-thread scheduled executor; callers reach it through
 * getInstance. initRealm must run before any method that opens the default Realm. Each of those
 * methods opens its own instance and closes it before returning, so they can be called from any
 * thread. syncUserProgress reads the stored email through getPersistentValue, then loads, edits
 * and saves the user's server profile with the caller's mapper.
 */
package com.zaldavan.simplemeditation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zaldavan.simplemeditation.models.LastActiveSource;
import com.zaldavan.simplemeditation.models.PersistentVariables;
import com.zaldavan.simplemeditation.models.UsersDetails;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Shared helpers: connectivity, the local database, background work and the user's progress sync.
 */
public class Utils {

    private static Utils instance;
    /**
     * With one thread, submitted tasks run one after another and never at the same time, so a slow
     * task delays every later one, scheduled ones included.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Synchronized so that two threads calling first at the same moment still get one instance and
     * one executor.
     */
    public static synchronized Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    public boolean isInternetPresent(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public void initRealm(Context context) {
        Realm.init(context);
    }

    public String getPersistentValue(String key) {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            PersistentVariables persistentValue = mRealm.where(PersistentVariables.class).equalTo("Key", key).findFirst();
            // The value is read before the finally block closes the Realm; null when no row has
            // the key.
            return persistentValue != null ? persistentValue.getValue() : null;
        } finally {
            mRealm.close();
        }
    }

    public void setPersistentValue(String key, String value) {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            PersistentVariables mPersistentVariables = new PersistentVariables();
            mPersistentVariables.setKey(key);
            mPersistentVariables.setValue(value);
            mRealm.beginTransaction();
            mRealm.copyToRealmOrUpdate(mPersistentVariables);
            mRealm.commitTransaction();
        } finally {
            mRealm.close();
        }
    }

    public void executeThread(Runnable runnable) {
        executor.execute(runnable);
    }

    public void executeThread(Runnable runnable, int delayMillis) {
        // The delay counts from this call: 500 runs the task no sooner than half a second later,
        // and never before a task still running on the single thread finishes.
        executor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Marks the logged-in user active on this app in their server profile, trying again up to
     * retries more times when the save fails. Does nothing without a stored email.
     */
    public void syncUserProgress(DynamoDBMapper mDynamoDBMapper, int retries, ProgressUpdate mProgressUpdate) {
        // Without a stored email the method returns at once and the listener is never called.
        String email = getPersistentValue("Email");
        if (email == null) {
            return;
        }
        // retries counts extra tries, so retries 2 allows up to 3 attempts. Each attempt reloads
        // the profile and starts again from the server's current state.
        for (int attempt = 0; attempt <= retries; attempt++) {
            try {
                // Loads by hash key email and range key 0; if no profile comes back, the next line
                // throws and the attempt counts as failed.
                UsersDetails userInfo = mDynamoDBMapper.load(UsersDetails.class, email, 0);
                // Whole seconds since the epoch: 1,700,000,123 ms becomes 1,700,000 s.
                long createdTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                List<LastActiveSource> lastActiveSourceList = userInfo.getLastActiveSourceList();
                if (lastActiveSourceList == null) {
                    lastActiveSourceList = new ArrayList<>();
                }
                boolean isSourceFound = false;
                // Every entry whose source matches, ignoring case, is updated, not only the first
                // one.
                for (LastActiveSource mLastActiveSource : lastActiveSourceList) {
                    if (mLastActiveSource.getSource().equalsIgnoreCase("SM_Android")) {
                        setLastActive(mLastActiveSource, createdTime);
                        isSourceFound = true;
                    }
                }
                if (!isSourceFound) {
                    LastActiveSource mLastActiveSource = new LastActiveSource();
                    mLastActiveSource.setSource("SM_Android");
                    setLastActive(mLastActiveSource, createdTime);
                    lastActiveSourceList.add(mLastActiveSource);
                }
                userInfo.setLastActiveSourceList(lastActiveSourceList);
                // UPDATE leaves attributes that UsersDetails does not model untouched on the
                // stored item.
                mDynamoDBMapper.save(userInfo, new DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE));
                if (mProgressUpdate != null) {
                    // Progress is reported only on success, and only as 100; when every attempt
                    // fails the caller hears nothing.
                    mProgressUpdate.onProgressChanged(100);
                }
                return;
            } catch (Exception e) {
                Log.i("My", "Exception from syncUserProgress: " + e.getMessage());
            }
        }
    }

    private void setLastActive(LastActiveSource mLastActiveSource, long createdTime) {
        mLastActiveSource.setLastActiveTime(createdTime);
        try {
            // Keeps the earlier token when none is available or the lookup throws; the time is
            // already set either way.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            if (refreshedToken != null) {
                mLastActiveSource.setToken(refreshedToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
