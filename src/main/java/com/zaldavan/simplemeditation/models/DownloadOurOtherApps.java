/*
 * Serves both as an item of the DownloadOurOtherApps DynamoDB table, keyed by Name, and as a local
 * Realm object with Name as its primary key, so only one copy per Name is kept locally. The getter
 * annotations give the mapper the server attribute behind each property.
 */
package com.zaldavan.simplemeditation.models;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import java.util.List;

/**
 * Settings content kept on the server and locally; its rows are stored separately.
 */
@DynamoDBTable(tableName = "DownloadOurOtherApps")
public class DownloadOurOtherApps extends RealmObject {

    @PrimaryKey
    private String Name;

    private long LastUpdatedTime;

    /**
     * Realm skips this list; it is set only on objects the mapper loads from the server, and it is
     * null on copies read back locally.
     */
    @Ignore
    private List<DownloadOurOtherAppsMap> DownloadOurOtherAppsMap;

    @DynamoDBHashKey(attributeName = "Name")
    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    @DynamoDBAttribute(attributeName = "LastUpdatedTime")
    public long getLastUpdatedTime() {
        return LastUpdatedTime;
    }

    public void setLastUpdatedTime(long LastUpdatedTime) {
        this.LastUpdatedTime = LastUpdatedTime;
    }

    @DynamoDBAttribute(attributeName = "DownloadOurOtherAppsMap")
    public List<DownloadOurOtherAppsMap> getDownloadOurOtherAppsMap() {
        return DownloadOurOtherAppsMap;
    }

    public void setDownloadOurOtherAppsMap(List<DownloadOurOtherAppsMap> DownloadOurOtherAppsMap) {
        this.DownloadOurOtherAppsMap = DownloadOurOtherAppsMap;
    }
}
