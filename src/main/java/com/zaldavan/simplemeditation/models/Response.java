/*
 * Holds an id and a numeric time as a nested document in a ResponseHistory's ResponseList.
 */
package com.zaldavan.simplemeditation.models;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;

/**
 * One user's response in a ResponseHistory.
 */
@DynamoDBDocument
public class Response {

    private String ID;

    /**
     * Primitive long, so a time that was never set reads as 0.
     */
    private long Time;

    @DynamoDBAttribute(attributeName = "ID")
    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    @DynamoDBAttribute(attributeName = "Time")
    public long getTime() {
        return Time;
    }

    public void setTime(long Time) {
        this.Time = Time;
    }
}
