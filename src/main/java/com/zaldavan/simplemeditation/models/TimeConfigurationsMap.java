/*
 * A nested document in a TimeConfigurations list, holding a content name, a time and a sequence
 * number, each mapped through its annotated getter.
 */
package com.zaldavan.simplemeditation.models;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;

/**
 * When one piece of content, named ContentName, last changed, and its sequence number.
 */
@DynamoDBDocument
public class TimeConfigurationsMap {

    public String ContentName;
    /**
     * Primitive long: 0 when the server entry has none.
     */
    private long LastUpdatedTime;
    /**
     * Primitive int, likewise 0 when missing, so a real sequence number of 0 can't be told apart
     * from an absent one.
     */
    private int SeqNo;

    @DynamoDBAttribute(attributeName = "ContentName")
    public String getContentName() {
        return ContentName;
    }

    public void setContentName(String ContentName) {
        this.ContentName = ContentName;
    }

    @DynamoDBAttribute(attributeName = "LastUpdatedTime")
    public long getLastUpdatedTime() {
        return LastUpdatedTime;
    }

    public void setLastUpdatedTime(long LastUpdatedTime) {
        this.LastUpdatedTime = LastUpdatedTime;
    }

    @DynamoDBAttribute(attributeName = "SeqNo")
    public int getSeqNo() {
        return SeqNo;
    }

    public void setSeqNo(int SeqNo) {
        this.SeqNo = SeqNo;
    }
}
