/*
 * Maps one card both to an item of the Cards DynamoDB table, keyed by Name, and to a local Realm
 * object with the same primary key, so at most one stored card has a given Name. Each getter's
 * annotation names the server attribute it maps to, matching the field name. Other code reads the
 * stored cards back; DownloadService, for one, walks all of them to fetch audio.
 */
package com.zaldavan.simplemeditation.models;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A content card, kept on the server and locally.
 */
@DynamoDBTable(tableName = "Cards")
public class Cards extends RealmObject {

    @PrimaryKey
    private String Name;

    private String Title;

    private String ShortDescription;

    private String ThumbPhotoURL;

    /**
     * DownloadService fetches audio only for cards whose value here is 1 or 2.
     */
    private int TypeOfCard;

    private int TypeOfTemplate;

    private int PlayingOrReadingTime;

    private int SeqNo;

    private String ShareURL;

    /**
     * Its last path segment becomes the local file name that DownloadService writes and checks; a
     * null URL means the card is never downloaded.
     */
    private String AudioURL;

    private long LastUpdatedTime;

    /**
     * The hash key: the mapper loads and saves a card by this value alone.
     */
    @DynamoDBHashKey(attributeName = "Name")
    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    @DynamoDBAttribute(attributeName = "Title")
    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    @DynamoDBAttribute(attributeName = "ShortDescription")
    public String getShortDescription() {
        return ShortDescription;
    }

    public void setShortDescription(String ShortDescription) {
        this.ShortDescription = ShortDescription;
    }

    @DynamoDBAttribute(attributeName = "ThumbPhotoURL")
    public String getThumbPhotoURL() {
        return ThumbPhotoURL;
    }

    public void setThumbPhotoURL(String ThumbPhotoURL) {
        this.ThumbPhotoURL = ThumbPhotoURL;
    }

    @DynamoDBAttribute(attributeName = "TypeOfCard")
    public int getTypeOfCard() {
        return TypeOfCard;
    }

    public void setTypeOfCard(int TypeOfCard) {
        this.TypeOfCard = TypeOfCard;
    }

    @DynamoDBAttribute(attributeName = "TypeOfTemplate")
    public int getTypeOfTemplate() {
        return TypeOfTemplate;
    }

    public void setTypeOfTemplate(int TypeOfTemplate) {
        this.TypeOfTemplate = TypeOfTemplate;
    }

    @DynamoDBAttribute(attributeName = "PlayingOrReadingTime")
    public int getPlayingOrReadingTime() {
        return PlayingOrReadingTime;
    }

    public void setPlayingOrReadingTime(int PlayingOrReadingTime) {
        this.PlayingOrReadingTime = PlayingOrReadingTime;
    }

    @DynamoDBAttribute(attributeName = "SeqNo")
    public int getSeqNo() {
        return SeqNo;
    }

    public void setSeqNo(int SeqNo) {
        this.SeqNo = SeqNo;
    }

    @DynamoDBAttribute(attributeName = "ShareURL")
    public String getShareURL() {
        return ShareURL;
    }

    public void setShareURL(String ShareURL) {
        this.ShareURL = ShareURL;
    }

    @DynamoDBAttribute(attributeName = "AudioURL")
    public String getAudioURL() {
        return AudioURL;
    }

    public void setAudioURL(String AudioURL) {
        this.AudioURL = AudioURL;
    }

    @DynamoDBAttribute(attributeName = "LastUpdatedTime")
    public long getLastUpdatedTime() {
        return LastUpdatedTime;
    }

    public void setLastUpdatedTime(long LastUpdatedTime) {
        this.LastUpdatedTime = LastUpdatedTime;
    }
}
