/*
 * Serves both as an item of the BadgeSettings DynamoDB table, keyed by Name, and as a local Realm
 * object with Name as its primary key, so each Name is stored at most once locally. The
 * annotations on the getters name the server attribute behind each property.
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
@DynamoDBTable(tableName = "BadgeSettings")
public class BadgeSettings extends RealmObject {

    @PrimaryKey
    private String Name;

    private long LastUpdatedTime;

    /**
     * Ignored by Realm and filled only when loaded from the server, so an object read back from
     * the local store has this list null.
     */
    @Ignore
    private List<BadgeSettingsMap> BadgeSettingsMap;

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

    @DynamoDBAttribute(attributeName = "BadgeSettingsMap")
    public List<BadgeSettingsMap> getBadgeSettingsMap() {
        return BadgeSettingsMap;
    }

    public void setBadgeSettingsMap(List<BadgeSettingsMap> BadgeSettingsMap) {
        this.BadgeSettingsMap = BadgeSettingsMap;
    }
}
