/*
 * Copies remote content from DynamoDB into the local Realm database and, on a separate schedule,
 * uploads the user's progress. startSyncingTasks opens Realm and, when the device is online,
 * builds the DynamoDB mapper. Once the content interval has elapsed, it loads global settings,
 * then the time configuration list, then every static content item, and records the run time. The
 * time configuration list is shared state: the card and settings updaters compare each entry's
 * last-updated time with the local copy to decide whether to reload it, so it must be loaded
 * before them. On a first download, a count of newly inserted objects against the list size drives
 * progress callbacks.
 */
package com.zaldavan.simplemeditation;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.zaldavan.simplemeditation.models.AdsSettings;
import com.zaldavan.simplemeditation.models.BadgeSettings;
import com.zaldavan.simplemeditation.models.Cards;
import com.zaldavan.simplemeditation.models.DownloadOurOtherApps;
import com.zaldavan.simplemeditation.models.FAQ;
import com.zaldavan.simplemeditation.models.GlobalSettings;
import com.zaldavan.simplemeditation.models.GlobalSettingsMap;
import com.zaldavan.simplemeditation.models.PersistentVariables;
import com.zaldavan.simplemeditation.models.PointsSettings;
import com.zaldavan.simplemeditation.models.SupportedNGOs;
import com.zaldavan.simplemeditation.models.TimeConfigurations;
import com.zaldavan.simplemeditation.models.TimeConfigurationsMap;

import io.realm.Realm;

import java.util.List;

public class SyncData {
    Realm mRealm;
    AmazonDynamoDBClient mAmazonDynamoDBClient;
    DynamoDBMapper mDynamoDBMapper;
    CognitoCachingCredentialsProvider credentialsProvider;
    Context context;
    ProgressUpdate mProgressUpdate;
    /**
     * Only turns on progress reporting; it does not change what is loaded or stored.
     */
    boolean isFirstDownload = false;
    /**
     * Set to the size of the time configuration list by updateTimeConfiguration; while it is zero,
     * every progress block skips its division and reports nothing.
     */
    int TotalObjectsToDownload = 0;
    /**
     * Incremented once for each object inserted for the first time (the branches with no local
     * copy), never for updates of existing rows.
     */
    int ObjectsDownloaded = 0;
    /**
     * Every load uses eventually consistent reads, so a load may not yet reflect a write made just
     * before it.
     */
    DynamoDBMapperConfig Config = new DynamoDBMapperConfig(DynamoDBMapperConfig.ConsistentReads.EVENTUAL);
    /**
     * Filled by updateTimeConfiguration and read by updateCardsNewLogic and getTimeConfiguration;
     * it stays null on a fresh instance until that load succeeds.
     */
    List<TimeConfigurationsMap> timeConfigurationsMapList;

    /**
     * Only stores its arguments; Realm and the AWS client are opened later, in startSyncingTasks.
     */
    public SyncData(Context context, boolean isFirstDownload) {
        Log.i("My", "SyncData----------");
        this.context = context;
        this.isFirstDownload = isFirstDownload;
    }

    /**
     * Optional; every progress block checks for null before calling it.
     */
    public void setProgressListener(ProgressUpdate mUpdate) {
        this.mProgressUpdate = mUpdate;
    }

    /**
     * The order matters: updateTimeConfiguration must run before updateStaticData because the
     * static updaters read the list it sets. The interval checks read settings stored by earlier
     * runs, so on the very first run they find nothing and return true.
     */
    public void startSyncingTasks() {
        try {
            initLocalDatabase();
            if (Utils.getInstance().isInternetPresent(context)) {
                initAWSDatabase();
                // Each update step catches its own exceptions, so the execution time below is
                // recorded even when one step did not load.
                if (isTimeToUpdateContent()) {
                    Log.i("My", "Try to Update the content-----");
                    updateGlobalSettings();
                    updateTimeConfiguration();
                    updateStaticData();
                    updateLastExecutionTime();
                }

                // Progress upload has its own interval and timestamp, independent of the content
                // update above.
                if (isTimeToSyncProgess()) {
                    Log.i("My", "----Try to Update the isTimeToSyncProgess-----");
                    // If this call throws, the outer catch skips updateTimeOfLastUserSync, so the
                    // next run tries again.
                    Utils.getInstance().syncUserProgress(mDynamoDBMapper, 0, null);
                    updateTimeOfLastUserSync();
                }
            }
        } catch (Exception e) {
            Log.i("My", " Exception from onHandleIntent: " + e.getMessage());
        } finally {
            // Runs on every path, including exceptions and offline runs, so the Realm instance
            // opened above is always released.
            exitLocalDatabase();
        }
    }

    /**
     * Stores the current epoch milliseconds as a string; isTimeToUpdateContent parses it back with
     * Long.parseLong. copyToRealmOrUpdate replaces the row with the same primary key, so repeated
     * runs keep one value.
     */
    private void updateLastExecutionTime() {
        mRealm.beginTransaction();
        PersistentVariables mPersistentVariables = new PersistentVariables();
        mPersistentVariables.setKey("TimeOfLastExecution");
        mPersistentVariables.setValue(String.valueOf(System.currentTimeMillis()));
        mRealm.copyToRealmOrUpdate(mPersistentVariables);
        mRealm.commitTransaction();

    }

    /**
     * Same as updateLastExecutionTime but under the key read by isTimeToSyncProgess.
     */
    private void updateTimeOfLastUserSync() {
        mRealm.beginTransaction();
        PersistentVariables mPersistentVariables = new PersistentVariables();
        mPersistentVariables.setKey("TimeOfLastUserSync");
        mPersistentVariables.setValue(String.valueOf(System.currentTimeMillis()));
        mRealm.copyToRealmOrUpdate(mPersistentVariables);
        mRealm.commitTransaction();
    }

    /**
     * Each called updater catches its own exceptions, so a failure in one does not stop the rest;
     * this catch only sees what escapes them.
     */
    private void updateStaticData() {
        try {
            Log.i("My", "updateStaticData");
            updateCardsNewLogic();
            updateSupportedNGOs();
            updateAdsSettings();
            updateFAQ();
            updateDownloadOurOtherApps();
            updatePointsSettings();
            updateBadgeSettings();
        } catch (Exception e) {
            Log.e("My", " Exception from updateStaticData: " + e.getMessage());
        }
    }

    /**
     * Treats every time configuration entry whose name is not one of the six dedicated items as a
     * card name. A card that exists locally is reloaded only when the server time is newer; a
     * missing card is loaded, inserted and counted toward progress. The try wraps the whole loop,
     * so an exception on one card ends the loop and later cards wait for the next run.
     */
    private void updateCardsNewLogic() {
        try {

            if (timeConfigurationsMapList != null) {
                for (TimeConfigurationsMap mTimeConfigurationsMap : timeConfigurationsMapList) {
                    // Names are compared without regard to case; these six items are handled by
                    // their own updaters in updateStaticData.
                    if(!(mTimeConfigurationsMap.ContentName.equalsIgnoreCase("SupportedNGOs"))
                            && !(mTimeConfigurationsMap.ContentName.equalsIgnoreCase("DownloadOurOtherApps"))
                            && !(mTimeConfigurationsMap.ContentName.equalsIgnoreCase("PointsSettings"))
                            && !(mTimeConfigurationsMap.ContentName.equalsIgnoreCase("BadgeSettings"))
                            && !(mTimeConfigurationsMap.ContentName.equalsIgnoreCase("FAQSimpleMeditation"))
                            && !(mTimeConfigurationsMap.ContentName.equalsIgnoreCase("SimpleMeditationAdsSettings")))
                   {
                        Log.i("My", "Checking card: " + mTimeConfigurationsMap.ContentName);
                        Cards card = mRealm.where(Cards.class).equalTo("Name", mTimeConfigurationsMap.ContentName).findFirst();

                        if (card != null) {
                            // Example: server time 1700 and local time 1500 trigger a reload;
                            // equal times skip the card.
                            if (mTimeConfigurationsMap.getLastUpdatedTime() > card.getLastUpdatedTime()) {
                                Log.i("My", " cards: Update: " + card.getName() + "New Seq No. " + mTimeConfigurationsMap.getSeqNo());
                                // Loads the card by its name as the key.
                                Cards serverCard = mDynamoDBMapper.load(Cards.class, card.getName(), Config);
                                // A SeqNo of 0 in the time configuration means keep the sequence
                                // number stored on the server card.
                                if (mTimeConfigurationsMap.getSeqNo() != 0)
                                    serverCard.setSeqNo(mTimeConfigurationsMap.getSeqNo());
                                mRealm.beginTransaction();
                                mRealm.copyToRealmOrUpdate(serverCard);
                                mRealm.commitTransaction();
                            }
                        } else {
                            Cards serverCard = mDynamoDBMapper.load(Cards.class, mTimeConfigurationsMap.ContentName, Config);
                            if (mTimeConfigurationsMap.getSeqNo() != 0)
                                serverCard.setSeqNo(mTimeConfigurationsMap.getSeqNo());
                            mRealm.beginTransaction();
                            mRealm.copyToRealmOrUpdate(serverCard);
                            mRealm.commitTransaction();
                            Log.i("My", " cards: inserting: " + serverCard.getName() + "New Seq No. " + mTimeConfigurationsMap.getSeqNo());
                            // Example: after 3 inserts out of 12 list entries, (3 * 100) / 12 = 25
                            // is reported; integer division rounds down.
                            if (isFirstDownload) {
                                ObjectsDownloaded = ObjectsDownloaded + 1;
                                if (mProgressUpdate != null && TotalObjectsToDownload != 0) {
                                    int progress = (ObjectsDownloaded * 100) / (TotalObjectsToDownload);
                                    mProgressUpdate.onProgressChanged(progress);
                                }
                            }
                        }
                    }

                }
            }


        } catch (Exception e) {
            // Cancels a transaction left open by a failed copy, so the next beginTransaction on
            // this instance does not find one already running.
            if (mRealm.isInTransaction()) mRealm.cancelTransaction();
            e.printStackTrace();
        }

    }

    /**
     * Linear, case-insensitive search. Returns null when the list is null or empty or has no
     * match; with duplicate names, the first entry wins.
     */
    private TimeConfigurationsMap getTimeConfiguration(String mContentName) {
        if (timeConfigurationsMapList != null && timeConfigurationsMapList.size() > 0) {
            for (TimeConfigurationsMap mTimeConfigurationsMap : timeConfigurationsMapList) {
                if (mContentName.equalsIgnoreCase(mTimeConfigurationsMap.ContentName)) {
                    return mTimeConfigurationsMap;
                }
            }
        }
        return null;
    }


    /**
     * All settings updaters share one pattern. When both the local row and its time configuration
     * entry exist, the item is reloaded only if the server time is newer. Otherwise it is always
     * reloaded and counted as a first insert, which includes the case where no time configuration
     * entry exists for it.
     */
    private void updateBadgeSettings() {
        try {

            BadgeSettings badgeSettings = mRealm.where(BadgeSettings.class).equalTo("Name", "BadgeSettings").findFirst();
            TimeConfigurationsMap mTimeConfigurationsMap = getTimeConfiguration("BadgeSettings");

            if (badgeSettings != null && mTimeConfigurationsMap != null) {
                if (mTimeConfigurationsMap.getLastUpdatedTime() > badgeSettings.getLastUpdatedTime()) {
                    BadgeSettings mBadgeSettingsServerDB = mDynamoDBMapper.load(BadgeSettings.class, "BadgeSettings", Config);
                    mRealm.beginTransaction();
                    // Map entries are committed in their own transaction before the parent, so
                    // they stay stored even if the parent copy fails.
                    mRealm.copyToRealmOrUpdate(mBadgeSettingsServerDB.getBadgeSettingsMap());
                    mRealm.commitTransaction();

                    mRealm.beginTransaction();
                    mRealm.copyToRealmOrUpdate(mBadgeSettingsServerDB);
                    mRealm.commitTransaction();
                    Log.i("My", " badgeSettings: Update: ");
                    Log.i("My", "updateBadgeSettings - Update for data");
                }
            } else {

                // Also reached when a local row exists but its time configuration entry is
                // missing, so such an item is reloaded on every content update.
                BadgeSettings mBadgeSettingsServerDB = mDynamoDBMapper.load(BadgeSettings.class, "BadgeSettings", Config);
                mRealm.beginTransaction();
                mRealm.copyToRealmOrUpdate(mBadgeSettingsServerDB.getBadgeSettingsMap());
                mRealm.commitTransaction();

                mRealm.beginTransaction();
                mRealm.copyToRealmOrUpdate(mBadgeSettingsServerDB);
                mRealm.commitTransaction();

                // Counts this item toward first-download progress, as in updateCardsNewLogic.
                if (isFirstDownload) {
                    ObjectsDownloaded = ObjectsDownloaded + 1;
                    if (mProgressUpdate != null && TotalObjectsToDownload != 0) {
                        int progress = (ObjectsDownloaded * 100) / (TotalObjectsToDownload);
                        mProgressUpdate.onProgressChanged(progress);
                    }
                }
                Log.i("My", "updateBadgeSettings - inserting for first time");
            }
        } catch (Exception e) {
            if (mRealm.isInTransaction()) mRealm.cancelTransaction();
            Log.i("My", " Exception from updateBadgeSettings: " + e.getMessage());
        }
    }

    /**
     * Same pattern as updateBadgeSettings, for the item stored and loaded under the name
     * PointsSettings.
     */
    private void updatePointsSettings() {
        try {
            PointsSettings pointsSettings = mRealm.where(PointsSettings.class).equalTo("Name", "PointsSettings").findFirst();
            TimeConfigurationsMap mTimeConfigurationsMap = getTimeConfiguration("PointsSettings");
            // Reloads only when both exist and the server time is newer; otherwise falls through
            // to an unconditional load.
            if (pointsSettings != null && mTimeConfigurationsMap != null) {
                if (mTimeConfigurationsMap.getLastUpdatedTime() > pointsSettings.getLastUpdatedTime()) {
                    PointsSettings mPointsSettingsServerDB = mDynamoDBMapper.load(PointsSettings.class, "PointsSettings", Config);
                    mRealm.beginTransaction();
                    mRealm.copyToRealmOrUpdate(mPointsSettingsServerDB.getPointsSettingsMap());
                    mRealm.commitTransaction();

                    mRealm.beginTransaction();
                    mRealm.copyToRealmOrUpdate(mPointsSettingsServerDB);
                    mRealm.commitTransaction();
                    Log.i("My", "updatePointsSettings - Update for data");
                }
            } else {
                PointsSettings mPointsSettingsServerDB = mDynamoDBMapper.load(PointsSettings.class, "PointsSettings", Config);
                mRealm.beginTransaction();
                mRealm.copyToRealmOrUpdate(mPointsSettingsServerDB.getPointsSettingsMap());
                mRealm.commitTransaction();

                mRealm.beginTransaction();
                mRealm.copyToRealmOrUpdate(mPointsSettingsServerDB);
                mRealm.commitTransaction();

                if (isFirstDownload) {
                    ObjectsDownloaded = ObjectsDownloaded + 1;
                    if (mProgressUpdate != null && TotalObjectsToDownload != 0) {
                        int progress = (ObjectsDownloaded * 100) / (TotalObjectsToDownload);
                        mProgressUpdate.onProgressChanged(progress);
                    }
                }
                Log.i("My", "updatePointsSettings - inserting for first time");
            }
        } catch (Exception e) {
            if (mRealm.isInTransaction()) mRealm.cancelTransaction();
            Log.i("My", " Exception from updatePointsSettings: " + e.getMessage());
        }
    }

    /**
     * Same pattern as updateBadgeSettings, for the item named DownloadOurOtherApps.
     */
    private void updateDownloadOurOtherApps() {
        try {
            DownloadOurOtherApps downloadOurOtherApps = mRealm.where(DownloadOurOtherApps.class).equalTo("Name", "DownloadOurOtherApps").findFirst();
            TimeConfigurationsMap mTimeConfigurationsMap = getTimeConfiguration("DownloadOurOtherApps");
            if (downloadOurOtherApps != null && mTimeConfigurationsMap != null) {
                if (mTimeConfigurationsMap.getLastUpdatedTime() > downloadOurOtherApps.getLastUpdatedTime()) {
                    DownloadOurOtherApps mDownloadOurOtherAppsServerDB = mDynamoDBMapper.load(DownloadOurOtherApps.class, "DownloadOurOtherApps", Config);
                    mRealm.beginTransaction();
                    mRealm.copyToRealmOrUpdate(mDownloadOurOtherAppsServerDB.getDownloadOurOtherAppsMap());
                    mRealm.commitTransaction();

                    mRealm.beginTransaction();
                    mRealm.copyToRealmOrUpdate(mDownloadOurOtherAppsServerDB);
                    mRealm.commitTransaction();
                    Log.i("My", "updateDownloadOurOtherApps - Update for data");
                }
            } else {
                DownloadOurOtherApps mDownloadOurOtherAppsServerDB = mDynamoDBMapper.load(DownloadOurOtherApps.class, "DownloadOurOtherApps", Config);
                mRealm.beginTransaction();
                mRealm.copyToRealmOrUpdate(mDownloadOurOtherAppsServerDB.getDownloadOurOtherAppsMap());
                mRealm.commitTransaction();

                mRealm.beginTransaction();
                mRealm.copyToRealmOrUpdate(mDownloadOurOtherAppsServerDB);
                mRealm.commitTransaction();

                if (isFirstDownload) {
                    ObjectsDownloaded = ObjectsDownloaded + 1;
                    if (mProgressUpdate != null && TotalObjectsToDownload != 0) {
                        int progress = (ObjectsDownloaded * 100) / (TotalObjectsToDownload);
                        mProgressUpdate.onProgressChanged(progress);
                    }
                }
                Log.i("My", "updateDownloadOurOtherApps - inserting for first time");

            }
        } catch (Exception e) {
            if (mRealm.isInTransaction()) mRealm.cancelTransaction();
            Log.i("My", " Exception from updateDownloadOurOtherApps: " + e.getMessage());
        }
    }

    /**
     * Same pattern as updateBadgeSettings; the local row and the remote key both use the name
     * FAQSimpleMeditation.
     */
    private void updateFAQ() {
        try {
            FAQ mFAQ = mRealm.where(FAQ.class).equalTo("Name", "FAQSimpleMeditation").findFirst();
            TimeConfigurationsMap mTimeConfigurationsMap = getTimeConfiguration("FAQSimpleMeditation");
            if (mFAQ != null && mTimeConfigurationsMap != null) {
                if (mTimeConfigurationsMap.getLastUpdatedTime() > mFAQ.getLastUpdatedTime()) {
                    FAQ mFAQDB = mDynamoDBMapper.load(FAQ.class, "FAQSimpleMeditation", Config);
                    mRealm.beginTransaction();
                    // The map getter name is spelled getfAQMap on this model.
                    mRealm.copyToRealmOrUpdate(mFAQDB.getfAQMap());
                    mRealm.commitTransaction();

                    mRealm.beginTransaction();
                    mRealm.copyToRealmOrUpdate(mFAQDB);
                    mRealm.commitTransaction();
                    Log.i("My", "updateFAQ - Update for data");
                }
            } else {
                FAQ mFAQDB = mDynamoDBMapper.load(FAQ.class, "FAQSimpleMeditation", Config);
                mRealm.beginTransaction();
                mRealm.copyToRealmOrUpdate(mFAQDB.getfAQMap());
                mRealm.commitTransaction();

                mRealm.beginTransaction();
                mRealm.copyToRealmOrUpdate(mFAQDB);
                mRealm.commitTransaction();

                if (isFirstDownload) {
                    ObjectsDownloaded = ObjectsDownloaded + 1;
                    if (mProgressUpdate != null && TotalObjectsToDownload != 0) {
                        int progress = (ObjectsDownloaded * 100) / (TotalObjectsToDownload);
                        mProgressUpdate.onProgressChanged(progress);
                    }
                }
                Log.i("My", "updateFAQ - inserting for first time");
            }
        } catch (Exception e) {
            if (mRealm.isInTransaction()) mRealm.cancelTransaction();
            Log.i("My", " Exception from updateFAQ: " + e.getMessage());
        }
    }

    /**
     * Same pattern as updateBadgeSettings, keyed by SimpleMeditationAdsSettings both locally and
     * remotely.
     */
    private void updateAdsSettings() {
        try {
            AdsSettings mAdsSettings = mRealm.where(AdsSettings.class).equalTo("Name", "SimpleMeditationAdsSettings").findFirst();
            TimeConfigurationsMap mTimeConfigurationsMap = getTimeConfiguration("SimpleMeditationAdsSettings");
            if (mAdsSettings != null && mTimeConfigurationsMap != null) {
                if (mTimeConfigurationsMap.getLastUpdatedTime() > mAdsSettings.getLastUpdatedTime()) {
                    AdsSettings mAdsSettingsServerDB = mDynamoDBMapper.load(AdsSettings.class, "SimpleMeditationAdsSettings", Config);
                    mRealm.beginTransaction();
                    mRealm.copyToRealmOrUpdate(mAdsSettingsServerDB.getAdsSettingsMap());
                    mRealm.commitTransaction();

                    mRealm.beginTransaction();
                    mRealm.copyToRealmOrUpdate(mAdsSettingsServerDB);
                    mRealm.commitTransaction();
                    Log.i("My", "updateAdsSettings - Update for data");
                }
            } else {
                AdsSettings mAdsSettingsServerDB = mDynamoDBMapper.load(AdsSettings.class, "SimpleMeditationAdsSettings", Config);
                mRealm.beginTransaction();
                mRealm.copyToRealmOrUpdate(mAdsSettingsServerDB.getAdsSettingsMap());
                mRealm.commitTransaction();

                mRealm.beginTransaction();
                mRealm.copyToRealmOrUpdate(mAdsSettingsServerDB);
                mRealm.commitTransaction();
                if (isFirstDownload) {
                    ObjectsDownloaded = ObjectsDownloaded + 1;
                    if (mProgressUpdate != null && TotalObjectsToDownload != 0) {
                        int progress = (ObjectsDownloaded * 100) / (TotalObjectsToDownload);
                        mProgressUpdate.onProgressChanged(progress);
                    }
                }
                Log.i("My", "AdsSettings - inserting for first time");
            }
        } catch (Exception e) {
            if (mRealm.isInTransaction()) mRealm.cancelTransaction();
            Log.i("My", " Exception from updateAdsSettings: " + e.getMessage());
        }
    }

    /**
     * Same pattern as updateBadgeSettings, for the item named SupportedNGOs.
     */
    private void updateSupportedNGOs() {
        try {
            SupportedNGOs mSupportedNGOs = mRealm.where(SupportedNGOs.class).equalTo("Name", "SupportedNGOs").findFirst();
            TimeConfigurationsMap mTimeConfigurationsMap = getTimeConfiguration("SupportedNGOs");
            if (mSupportedNGOs != null && mTimeConfigurationsMap != null) {
                if (mTimeConfigurationsMap.getLastUpdatedTime() > mSupportedNGOs.getLastUpdatedTime()) {
                    SupportedNGOs mSupportedNGOsServerDB = mDynamoDBMapper.load(SupportedNGOs.class, "SupportedNGOs", Config);
                    mRealm.beginTransaction();
                    mRealm.copyToRealmOrUpdate(mSupportedNGOsServerDB.getSupportedNGOsMap());
                    mRealm.commitTransaction();

                    mRealm.beginTransaction();
                    mRealm.copyToRealmOrUpdate(mSupportedNGOsServerDB);
                    mRealm.commitTransaction();
                    Log.i("My", "updateSupportedNGOs - Update for data");
                }
            } else {
                SupportedNGOs mSupportedNGOsServerDB = mDynamoDBMapper.load(SupportedNGOs.class, "SupportedNGOs", Config);
                mRealm.beginTransaction();
                mRealm.copyToRealmOrUpdate(mSupportedNGOsServerDB.getSupportedNGOsMap());
                mRealm.commitTransaction();

                mRealm.beginTransaction();
                mRealm.copyToRealmOrUpdate(mSupportedNGOsServerDB);
                mRealm.commitTransaction();
                Log.i("My", "updateSupportedNGOs - inserting for first time");
                // The log line sits before the progress block here, unlike the other updaters; the
                // behavior is the same.
                if (isFirstDownload) {
                    ObjectsDownloaded = ObjectsDownloaded + 1;
                    if (mProgressUpdate != null && TotalObjectsToDownload != 0) {
                        int progress = (ObjectsDownloaded * 100) / (TotalObjectsToDownload);
                        mProgressUpdate.onProgressChanged(progress);
                    }
                }

            }
        } catch (Exception e) {
            if (mRealm.isInTransaction()) mRealm.cancelTransaction();
            Log.i("My", " Exception from updateSupportedNGOs: " + e.getMessage());
        }
    }

    /**
     * Loads one TimeConfigurations record and keeps its list as the shared list for the updaters
     * that follow. If the load throws, the list keeps its previous value, which is null on a new
     * instance, and updateCardsNewLogic then does nothing.
     */
    private void updateTimeConfiguration() {
        try {
            TimeConfigurations timeConfigurations = mDynamoDBMapper.load(TimeConfigurations.class, "SimpleMeditationTimeConfigurations", Config);
            timeConfigurationsMapList = timeConfigurations.getTimeConfigurationsMaps();
            Log.i("My", "  timeConfigurations: ");
            if (isFirstDownload) {
                if (timeConfigurations.getTimeConfigurationsMaps() != null && timeConfigurations.getTimeConfigurationsMaps().size() > 0) {
                    // The total counts every entry, both cards and the six dedicated items, so
                    // each first insert moves the percentage by the same step. Example: 12 entries
                    // make each insert about 8 percent.
                    TotalObjectsToDownload = timeConfigurations.getTimeConfigurationsMaps().size();
                    Log.i("My", "  TotalCardsCount: " + TotalObjectsToDownload);
                    // ObjectsDownloaded is normally still 0 here, so this first callback reports
                    // 0.
                    if (mProgressUpdate != null && TotalObjectsToDownload != 0) {
                        int progress = (ObjectsDownloaded * 100) / (TotalObjectsToDownload);
                        mProgressUpdate.onProgressChanged(progress);
                    }
                }
            }
            Log.i("My", "updateTimeConfiguration");
        } catch (Exception e) {
            Log.i("My", " Exception from updateTimeConfiguration: " + e.getMessage());
        }
    }

    /**
     * Stores only the map entries, not the parent GlobalSettings. These rows are what
     * isTimeToUpdateContent and isTimeToSyncProgess query by VariableName on later runs.
     */
    private void updateGlobalSettings() {
        try {
            GlobalSettings mGlobalSettingsServerDB = mDynamoDBMapper.load(GlobalSettings.class, "SimpleMeditationGlobalSettings", Config);
            mRealm.beginTransaction();
            mRealm.copyToRealmOrUpdate(mGlobalSettingsServerDB.getGlobalSettingsMap());
            mRealm.commitTransaction();
            Log.i("My", "updateGlobalSettings");
        } catch (Exception e) {
            if (mRealm.isInTransaction()) mRealm.cancelTransaction();
            Log.i("My", " Exception from updateGlobalSettings: " + e.getMessage());
        }
    }

    /**
     * Returns true when the SyncProgressAfterXDays setting is absent or when any exception is
     * thrown. Otherwise it compares the days since TimeOfLastUserSync with the setting. Example: a
     * setting of 7 and a last sync 8 days ago give 8 - 7 = 1 > 0, so true; exactly 7 days gives 0,
     * so false.
     */
    private boolean isTimeToSyncProgess() {
        try {
            int CheckAfterXDays;
            GlobalSettingsMap mGlobalSettingsMap = mRealm.where(GlobalSettingsMap.class).equalTo("VariableName", "SyncProgressAfterXDays").findFirst();
            if (mGlobalSettingsMap != null) {
                CheckAfterXDays = mGlobalSettingsMap.getVariableValue();
                Log.i("My", "isTimeToSyncProgess --CheckAfterXDays for isTimeToSyncProgess" + CheckAfterXDays);
            } else {
                Log.i("My", "isTimeToUpdateContent: is true and mGlobalSettingsMap is null");
                return true;
            }

            PersistentVariables persistentValue = mRealm.where(PersistentVariables.class).equalTo("Key", "TimeOfLastUserSync").findFirst();
            long TimeOfLastExecution = 0;
            // A missing or unparseable timestamp leaves 0, so the interval spans the whole epoch
            // and the check returns true.
            if (persistentValue != null && persistentValue.getValue() != null) {
                try {
                    TimeOfLastExecution = Long.parseLong(persistentValue.getValue());
                } catch (Exception ignored) {

                }
            }
            long interval = (System.currentTimeMillis() - TimeOfLastExecution);
            // interval / 1000 is long division before widening, so the sub-second remainder is
            // dropped; the later divisions are floating point and keep fractions.
            double intervalInSeconds = (interval / 1000);
            double intervalInMinutes = (intervalInSeconds / 60);
            double intervalInHours = (intervalInMinutes / 60);
            double intervalInDays = (intervalInHours / 24);

            Log.i("My", "isTimeToSyncProgess --intervalInSeconds: " + intervalInSeconds + ", intervalInMinutes: " + intervalInMinutes + " ,intervalInHours: " + intervalInHours + " ,intervalInDays: " + intervalInDays);
            double difference = intervalInDays - CheckAfterXDays;
            Log.i("My", "isTimeToSyncProgess--System.currentTimeMillis(): " + System.currentTimeMillis() + ", TimeOfLastExecution: " + TimeOfLastExecution + " ,interval: " + interval + " ,intervalInDays: " + intervalInDays);

            // Strictly greater, so the interval must exceed the setting, not just reach it.
            boolean returnValue = difference > 0;
            Log.i("My", "isTimeToSyncProgess --CheckAfterXDays: " + CheckAfterXDays + ", intervalInDays: is " + intervalInDays
                    + " ,difference: " + difference + " ,returnValue: " + returnValue);
            return returnValue;

        } catch (Exception e) {
            Log.i("My", "Exception from isTimeToUpdateContent: " + e.getMessage());
        }
        return true;
    }

    /**
     * Same calculation as isTimeToSyncProgess, using the CheckAfterXDays setting and the
     * TimeOfLastExecution timestamp. Example: a setting of 2 and 36 hours elapsed give 1.5 - 2 =
     * -0.5, so false and content is not refreshed.
     */
    private boolean isTimeToUpdateContent() {
        try {
            GlobalSettingsMap mGlobalSettingsMap = mRealm.where(GlobalSettingsMap.class).equalTo("VariableName", "CheckAfterXDays").findFirst();
            int CheckAfterXDays;
            boolean returnValue;
            if (mGlobalSettingsMap != null) {
                CheckAfterXDays = mGlobalSettingsMap.getVariableValue();
                Log.i("My", "CheckAfterXDays for isTimeToUpdateContent" + CheckAfterXDays);
            } else {
                Log.i("My", "isTimeToUpdateContent: is true and mGlobalSettingsMap is null");
                return true;
            }
            PersistentVariables persistentValue = mRealm.where(PersistentVariables.class).equalTo("Key", "TimeOfLastExecution").findFirst();
            long TimeOfLastExecution = 0;
            // Parse failures are ignored and leave 0, so the content update runs.
            if (persistentValue != null && persistentValue.getValue() != null) {
                try {
                    TimeOfLastExecution = Long.parseLong(persistentValue.getValue());
                } catch (Exception ignored) {

                }
            }
            long interval = (System.currentTimeMillis() - TimeOfLastExecution);
            double intervalInSeconds = (interval / 1000);
            double intervalInMinutes = (intervalInSeconds / 60);
            double intervalInHours = (intervalInMinutes / 60);
            double intervalInDays = (intervalInHours / 24);

            Log.i("My", "intervalInSeconds: " + intervalInSeconds + ", intervalInMinutes: " + intervalInMinutes + " ,intervalInHours: " + intervalInHours + " ,intervalInDays: " + intervalInDays);
            double difference = intervalInDays - CheckAfterXDays;
            Log.i("My", "System.currentTimeMillis(): " + System.currentTimeMillis() + ", TimeOfLastExecution: " + TimeOfLastExecution + " ,interval: " + interval + " ,intervalInDays: " + intervalInDays);

            returnValue = difference > 0;
            Log.i("My", "CheckAfterXDays: " + CheckAfterXDays + ", intervalInDays: is " + intervalInDays + " ,difference: " + difference + " ,returnValue: " + returnValue);
            return returnValue;

        } catch (Exception e) {
            Log.i("My", "Exception from isTimeToUpdateContent: " + e.getMessage());
        }
        return true;
    }

    /**
     * Builds the Cognito credentials provider, which caches credentials on the device, then the
     * DynamoDB client and the mapper that every load call uses. If construction throws, the error
     * is only logged and mDynamoDBMapper remains unset.
     */
    private void initAWSDatabase() {
        try {
            // Initialize the Amazon Cognito credentials provider
            credentialsProvider = new CognitoCachingCredentialsProvider(
                    context,
                    "us-east-1:00000000-0000-0000-0000-000000000000", // Identity Pool ID
                    Regions.US_EAST_1 // Region
            );


            mAmazonDynamoDBClient = new AmazonDynamoDBClient(credentialsProvider);

            mDynamoDBMapper = new DynamoDBMapper(mAmazonDynamoDBClient);
        } catch (Exception e) {
            Log.i("My", "Exception from initAWSDatabase: " + e.getMessage());
        }
    }

    /**
     * Realm instances are bound to the thread that opens them, so exitLocalDatabase must run on
     * the same thread; startSyncingTasks ensures this by calling both itself.
     */
    private void initLocalDatabase() {
        try {
            mRealm = Realm.getDefaultInstance();
            Log.i("My", "init - mRealm");
        } catch (Exception e) {
            Log.i("My", " Exception from initLocalDatabase: " + e.getMessage());
        }
    }

    /**
     * Called from the finally block in startSyncingTasks; a failure to close is only logged.
     */
    private void exitLocalDatabase() {
        try {
            mRealm.close();
            Log.i("My", "exit - mRealm");
        } catch (Exception e) {
            Log.i("My", " Exception from exitLocalDatabase: " + e.getMessage());
        }
    }

}
