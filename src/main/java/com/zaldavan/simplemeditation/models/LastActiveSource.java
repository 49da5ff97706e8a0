/*
 * Holds a source string, a last-active time and a token as a nested document inside UsersDetails'
 * LastActiveSourceList; each getter's annotation names the stored attribute.
 */
package com.zaldavan.simplemeditation.models;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;

/**
 * When a user was last active on one app.
 */
@DynamoDBDocument
public class LastActiveSource {

    private String Source;

    /**
     * Primitive long: 0 when the time was never set.
     */
    private long LastActiveTime;

    /**
     * Stored exactly as given; nothing here checks or changes it.
     */
    private String Token;

    @DynamoDBAttribute(attributeName = "Source")
    public String getSource() {
        return Source;
    }

    public void setSource(String Source) {
        this.Source = Source;
    }

    @DynamoDBAttribute(attributeName = "LastActiveTime")
    public long getLastActiveTime() {
        return LastActiveTime;
    }

    public void setLastActiveTime(long LastActiveTime) {
        this.LastActiveTime = LastActiveTime;
    }

    @DynamoDBAttribute(attributeName = "Token")
    public String getToken() {
        return Token;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }
}
