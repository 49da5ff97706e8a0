/*
 * Maps a UsersDetails table item addressed by ID plus an int range key. It carries a name and
 * three lists of nested documents: feedback entries, per-source last-active records and per-source
 * user types. Each element type is its own mapped class, and nothing here is kept in Realm.
 */
package com.zaldavan.simplemeditation.models;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import java.util.List;

/**
 * A user's profile on the server, by email.
 */
@DynamoDBTable(tableName = "UsersDetails")
public class UsersDetails {

    private String ID;

    /**
     * Half of the full key: a load needs both ID and this value.
     */
    private int RangeKey;

    private String Name;

    /**
     * Null until loaded or set, so a caller adding an entry has to create the list first.
     */
    private List<Feedbacks> FeedbacksList;

    /**
     * Nothing here keeps one entry per source; duplicates are stored as given.
     */
    private List<LastActiveSource> LastActiveSourceList;

    /**
     * Likewise unchecked: two entries for one source may both be stored.
     */
    private List<UserType> UserTypeList;

    @DynamoDBHashKey(attributeName = "ID")
    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    @DynamoDBRangeKey(attributeName = "RangeKey")
    public int getRangeKey() {
        return RangeKey;
    }

    public void setRangeKey(int RangeKey) {
        this.RangeKey = RangeKey;
    }

    @DynamoDBAttribute(attributeName = "Name")
    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    @DynamoDBAttribute(attributeName = "FeedbacksList")
    public List<Feedbacks> getFeedbacksList() {
        return FeedbacksList;
    }

    public void setFeedbacksList(List<Feedbacks> FeedbacksList) {
        this.FeedbacksList = FeedbacksList;
    }

    @DynamoDBAttribute(attributeName = "LastActiveSourceList")
    public List<LastActiveSource> getLastActiveSourceList() {
        return LastActiveSourceList;
    }

    public void setLastActiveSourceList(List<LastActiveSource> LastActiveSourceList) {
        this.LastActiveSourceList = LastActiveSourceList;
    }

    @DynamoDBAttribute(attributeName = "UserTypeList")
    public List<UserType> getUserTypeList() {
        return UserTypeList;
    }

    public void setUserTypeList(List<UserType> UserTypeList) {
        this.UserTypeList = UserTypeList;
    }
}
