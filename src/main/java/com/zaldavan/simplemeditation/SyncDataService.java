package com.zaldavan.simplemeditation;

import android.app.IntentService;
import android.content.Intent;

/**
 * Runs the background sync of content and user progress, then stops.
 */
public class SyncDataService extends IntentService {

    public SyncDataService() {
        super("SyncDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new SyncData(getApplicationContext(), false).startSyncingTasks();
    }
}
