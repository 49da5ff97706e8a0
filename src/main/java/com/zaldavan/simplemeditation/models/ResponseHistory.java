/*
 * Maps an item of the ResponseHistory table, addressed by ID plus an int range key. One ID can
 * therefore own many items, each with its own list of Response entries.
 */
package com.zaldavan.simplemeditation.models;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import java.util.List;

/**
 * The responses of one month on the server.
 */
@DynamoDBTable(tableName = "ResponseHistory")
public class ResponseHistory {

    private String ID;

    /**
     * Half of the full key: loading one item needs both ID and this value, and items that share an
     * ID differ only here.
     */
    private int RangeKey;

    private List<Response> ResponseList;

    @DynamoDBHashKey(attributeName = "ID")
    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    @DynamoDBRangeKey(attributeName = "RangeKey")
    public int getRangeKey() {
        return RangeKey;
    }

    public void setRangeKey(int RangeKey) {
        this.RangeKey = RangeKey;
    }

    @DynamoDBAttribute(attributeName = "ResponseList")
    public List<Response> getResponseList() {
        return ResponseList;
    }

    public void setResponseList(List<Response> ResponseList) {
        this.ResponseList = ResponseList;
    }
}
