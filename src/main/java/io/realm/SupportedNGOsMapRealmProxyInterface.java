/*
 * Declares a getter and setter pair for each of five String properties: Name, NgoID, PhotoURL,
 * Description and WebURL, leaving storage to implementing classes.
 */
package io.realm;

public interface SupportedNGOsMapRealmProxyInterface {
    public String realmGet$Name();
    public void realmSet$Name(String value);
    public String realmGet$NgoID();
    public void realmSet$NgoID(String value);
    public String realmGet$PhotoURL();
    public void realmSet$PhotoURL(String value);
    public String realmGet$Description();
    public void realmSet$Description(String value);
    public String realmGet$WebURL();
    public void realmSet$WebURL(String value);
}
