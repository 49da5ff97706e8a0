/*
 * Plain holder with public fields and no storage annotations, so neither Realm nor DynamoDB
 * persists it; next to the card fields it carries the thumbnail size and three per-card flags.
 */
package com.zaldavan.simplemeditation.models;

/**
 * A card as the home screen shows it.
 */
public class CardsView {
    public String Name;
    public String Title;
    public String ShortDescription;
    public String ThumbPhotoURL;
    public int ThumbPhotoWidth;
    public int ThumbPhotoHeight;
    public int TypeOfCard;
    public int TypeOfTemplate;
    public int PlayingOrReadingTime;
    public int SeqNo;
    public String ShareURL;
    public boolean isLiked;
    public boolean isWatchLaterSet;
    public boolean isShared;
}
