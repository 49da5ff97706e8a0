package com.zaldavan.simplemeditation.models;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;

/**
 * When a user was last active on one app.
 */
@DynamoDBDocument
public class LastActiveSource {

    private String Source;

    private long LastActiveTime;

    private String Token;

    public String getSource() {
        return Source;
    }

    public void setSource(String Source) {
        this.Source = Source;
    }

    public long getLastActiveTime() {
        return LastActiveTime;
    }

    public void setLastActiveTime(long LastActiveTime) {
        this.LastActiveTime = LastActiveTime;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }
}
