/*
 * Pairs a source string with an int type as a nested document inside UsersDetails' UserTypeList.
 */
package com.zaldavan.simplemeditation.models;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;

/**
 * A user's type on one app; 1 is paid.
 */
@DynamoDBDocument
public class UserType {

    private String Source;

    /**
     * Primitive, so an entry whose type was never stored reads as 0, not as paid.
     */
    private int Type;

    @DynamoDBAttribute(attributeName = "Source")
    public String getSource() {
        return Source;
    }

    public void setSource(String Source) {
        this.Source = Source;
    }

    @DynamoDBAttribute(attributeName = "Type")
    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }
}
