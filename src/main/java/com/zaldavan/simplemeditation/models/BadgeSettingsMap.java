/*
 * Nested inside its parent's DynamoDB item as a document, and stored locally as its own Realm
 * object keyed by VariableName. Locally one row per name survives, whichever parent it came from.
 */
package com.zaldavan.simplemeditation.models;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One row of BadgeSettings, stored locally by its name.
 */
@DynamoDBDocument
public class BadgeSettingsMap extends RealmObject {

    @PrimaryKey
    private String VariableName;

    private String VariableValue;

    @DynamoDBAttribute(attributeName = "VariableName")
    public String getVariableName() {
        return VariableName;
    }

    public void setVariableName(String VariableName) {
        this.VariableName = VariableName;
    }

    @DynamoDBAttribute(attributeName = "VariableValue")
    public String getVariableValue() {
        return VariableValue;
    }

    public void setVariableValue(String VariableValue) {
        this.VariableValue = VariableValue;
    }
}
