/*
 * One class is both the SupportedNGOs table item, addressed by Name, and a Realm object keyed by
 * the same Name. Only Name and LastUpdatedTime go into Realm. The list of entries arrives with the
 * server item.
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
@DynamoDBTable(tableName = "SupportedNGOs")
public class SupportedNGOs extends RealmObject {

    @PrimaryKey
    private String Name;

    /**
     * Primitive long: 0 when the server item carries none.
     */
    private long LastUpdatedTime;

    @Ignore
    private List<SupportedNGOsMap> SupportedNGOsMap;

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

    @DynamoDBAttribute(attributeName = "SupportedNGOsMap")
    public List<SupportedNGOsMap> getSupportedNGOsMap() {
        return SupportedNGOsMap;
    }

    public void setSupportedNGOsMap(List<SupportedNGOsMap> SupportedNGOsMap) {
        this.SupportedNGOsMap = SupportedNGOsMap;
    }
}
