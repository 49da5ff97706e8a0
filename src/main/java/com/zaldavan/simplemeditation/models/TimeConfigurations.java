/*
 * Maps the TimeConfigurations table item addressed by Name. It holds a list with the last change
 * time and sequence number of each named piece of content.
 */
package com.zaldavan.simplemeditation.models;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import java.util.List;

/**
 * When each piece of content last changed on the server.
 */
@DynamoDBTable(tableName = "TimeConfigurations")
public class TimeConfigurations {

    private String Name;

    private List<TimeConfigurationsMap> TimeConfigurationsMaps;

    @DynamoDBHashKey(attributeName = "Name")
    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    /**
     * The stored attribute is TimeConfigurationsMaps, plural unlike the map attributes of the
     * other tables; it must match exactly for the list to load.
     */
    @DynamoDBAttribute(attributeName = "TimeConfigurationsMaps")
    public List<TimeConfigurationsMap> getTimeConfigurationsMaps() {
        return TimeConfigurationsMaps;
    }

    public void setTimeConfigurationsMaps(List<TimeConfigurationsMap> TimeConfigurationsMaps) {
        this.TimeConfigurationsMaps = TimeConfigurationsMaps;
    }
}
