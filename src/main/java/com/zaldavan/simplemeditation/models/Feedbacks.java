/*
 * Carries one feedback entry as a nested DynamoDB document with channel, platform code, type, text
 * and creation time. Each getter's annotation fixes the name of the stored attribute. The class
 * has no Realm side, and UsersDetails holds these entries in its FeedbacksList.
 */
package com.zaldavan.simplemeditation.models;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;

/**
 * One feedback in a user's profile.
 */
@DynamoDBDocument
public class Feedbacks {

    private String ChannelName;

    /**
     * Primitive int: an entry never given a platform carries 0, never null.
     */
    private int Platform;

    private String Type;

    private String Feedback;

    /**
     * Primitive long, so a time that was never set reads as 0.
     */
    private long CreatedTime;

    @DynamoDBAttribute(attributeName = "ChannelName")
    public String getChannelName() {
        return ChannelName;
    }

    public void setChannelName(String ChannelName) {
        this.ChannelName = ChannelName;
    }

    @DynamoDBAttribute(attributeName = "Platform")
    public int getPlatform() {
        return Platform;
    }

    public void setPlatform(int Platform) {
        this.Platform = Platform;
    }

    @DynamoDBAttribute(attributeName = "Type")
    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    @DynamoDBAttribute(attributeName = "Feedback")
    public String getFeedback() {
        return Feedback;
    }

    public void setFeedback(String Feedback) {
        this.Feedback = Feedback;
    }

    @DynamoDBAttribute(attributeName = "CreatedTime")
    public long getCreatedTime() {
        return CreatedTime;
    }

    public void setCreatedTime(long CreatedTime) {
        this.CreatedTime = CreatedTime;
    }
}
