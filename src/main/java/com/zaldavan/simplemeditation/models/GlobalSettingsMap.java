/*
 * Pairs a setting name with an int value, read from the server as a nested document and storable
 * in Realm under that name.
 */
package com.zaldavan.simplemeditation.models;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One global setting, a row of GlobalSettings stored locally.
 */
@DynamoDBDocument
public class GlobalSettingsMap extends RealmObject {

    @PrimaryKey
    private String VariableName;

    /**
     * An int, unlike the text values of the other map rows, so a value never set reads as 0.
     */
    private int VariableValue;

    @DynamoDBAttribute(attributeName = "VariableName")
    public String getVariableName() {
        return VariableName;
    }

    public void setVariableName(String VariableName) {
        this.VariableName = VariableName;
    }

    @DynamoDBAttribute(attributeName = "VariableValue")
    public int getVariableValue() {
        return VariableValue;
    }

    public void setVariableValue(int VariableValue) {
        this.VariableValue = VariableValue;
    }
}
