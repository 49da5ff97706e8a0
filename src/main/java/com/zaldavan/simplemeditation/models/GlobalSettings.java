/*
 * Maps one item of the GlobalSettings table, addressed by the Name hash key alone. Its
 * GlobalSettingsMap attribute holds a list of name and whole-number pairs. Only those pairs can be
 * kept in Realm, because this holder is not a Realm object.
 */
package com.zaldavan.simplemeditation.models;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import java.util.List;

/**
 * The app's global settings on the server.
 */
@DynamoDBTable(tableName = "GlobalSettings")
public class GlobalSettings {

    private String Name;

    /**
     * Null until the mapper fills it or a caller sets it.
     */
    private List<GlobalSettingsMap> GlobalSettingsMap;

    @DynamoDBHashKey(attributeName = "Name")
    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    @DynamoDBAttribute(attributeName = "GlobalSettingsMap")
    public List<GlobalSettingsMap> getGlobalSettingsMap() {
        return GlobalSettingsMap;
    }

    public void setGlobalSettingsMap(List<GlobalSettingsMap> GlobalSettingsMap) {
        this.GlobalSettingsMap = GlobalSettingsMap;
    }
}
