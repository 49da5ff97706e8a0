/*
 * Describes one entry with a name, an id, photo and web addresses and a description. It is read
 * from the server as a nested document and can be stored in Realm keyed by NgoID. Besides the
 * annotated bean accessors, it implements Realm's proxy interface. Its realmGet$ and realmSet$
 * methods forward to the matching getter or setter, so both paths read and write the same five
 * fields.
 */
package com.zaldavan.simplemeditation.models;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import io.realm.RealmObject;
import io.realm.SupportedNGOsMapRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

/**
 * One supported NGO, stored locally by its id.
 */
@DynamoDBDocument
public class SupportedNGOsMap extends RealmObject implements SupportedNGOsMapRealmProxyInterface {

    /**
     * Not the key: two entries may share a name, but only entries with different NgoID values are
     * stored apart.
     */
    private String Name;

    /**
     * A write by key replaces any stored entry with the same NgoID.
     */
    @PrimaryKey
    private String NgoID;

    private String PhotoURL;

    private String Description;

    private String WebURL;

    @DynamoDBAttribute(attributeName = "Name")
    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    @DynamoDBAttribute(attributeName = "NgoID")
    public String getNgoID() {
        return NgoID;
    }

    public void setNgoID(String NgoID) {
        this.NgoID = NgoID;
    }

    @DynamoDBAttribute(attributeName = "PhotoURL")
    public String getPhotoURL() {
        return PhotoURL;
    }

    public void setPhotoURL(String PhotoURL) {
        this.PhotoURL = PhotoURL;
    }

    @DynamoDBAttribute(attributeName = "Description")
    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    @DynamoDBAttribute(attributeName = "WebURL")
    public String getWebURL() {
        return WebURL;
    }

    public void setWebURL(String WebURL) {
        this.WebURL = WebURL;
    }

    /**
     * These accessors call the bean methods rather than the fields, so a change made in a getter
     * or setter applies to both paths.
     */
    public String realmGet$Name() {
        return getName();
    }

    public void realmSet$Name(String value) {
        setName(value);
    }

    public String realmGet$NgoID() {
        return getNgoID();
    }

    public void realmSet$NgoID(String value) {
        setNgoID(value);
    }

    public String realmGet$PhotoURL() {
        return getPhotoURL();
    }

    public void realmSet$PhotoURL(String value) {
        setPhotoURL(value);
    }

    public String realmGet$Description() {
        return getDescription();
    }

    public void realmSet$Description(String value) {
        setDescription(value);
    }

    public String realmGet$WebURL() {
        return getWebURL();
    }

    public void realmSet$WebURL(String value) {
        setWebURL(value);
    }
}
