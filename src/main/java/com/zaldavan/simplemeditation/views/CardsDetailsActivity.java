/*
 * Reads CardID and two type numbers from the launching intent, then shows the Realm Cards record
 * whose Name equals CardID. With downloadFreshCard, a worker thread first loads the item from
 * DynamoDB and upserts it into Realm. Only after that does the UI thread close the progress dialog
 * and read Realm. Download failures are only logged, so the lookup then decides between showing
 * the card and showing the error.
 */
package com.zaldavan.simplemeditation.views;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.zaldavan.simplemeditation.R;
import com.zaldavan.simplemeditation.Utils;
import com.zaldavan.simplemeditation.models.Cards;

import io.realm.Realm;

/**
 * Shows one card's title and description from the local database. With downloadFreshCard it first
 * loads the card from the server into the local database.
 */
public class CardsDetailsActivity extends CommonActivity {

    String CardID;
    int TypeOfCard;
    int TypeOfTemplate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(this, "CardsDetailsScreen");
        setContentView(R.layout.cards_details);

        CardID = getIntent().getStringExtra("CardID");
        TypeOfCard = getIntent().getIntExtra("TypeOfCard", 1);
        TypeOfTemplate = getIntent().getIntExtra("TypeOfTemplate", 1);

        if (getIntent().getBooleanExtra("downloadFreshCard", false)) {
            // Not cancelable, so the dialog stays up until the worker finishes.
            showProgressBar("Please wait. Loading data...", false);
            Utils.getInstance().executeThread(new Runnable() {
                @Override
                public void run() {
                    downloadCard();
                    // Posted after downloadCard returns, so showCard sees the new copy, and the
                    // Realm read and view work run on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressBar();
                            showCard();
                        }
                    });
                }
            });
        } else {
            showCard();
        }
    }

    private void downloadCard() {
        try {
            // Credentials come from the Cognito identity pool in US_EAST_1, and a new provider and
            // mapper are built on each call.
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    getApplicationContext(),
                    "YOUR_COGNITO_IDENTITY_POOL_ID", // Identity Pool ID
                    Regions.US_EAST_1 // Region
            );
            DynamoDBMapper mDynamoDBMapper = new DynamoDBMapper(new AmazonDynamoDBClient(credentialsProvider));
            // load returns null when no item has this key, and copying null into Realm throws, so
            // that case also ends in the log line below.
            Cards serverCard = mDynamoDBMapper.load(Cards.class, CardID);
            Realm mRealm = Realm.getDefaultInstance();
            mRealm.beginTransaction();
            mRealm.copyToRealmOrUpdate(serverCard);
            mRealm.commitTransaction();
            mRealm.close();
        } catch (Exception e) {
            Log.i("My", "Exception from downloadCard: " + e.getMessage());
        }
    }

    private void showCard() {
        Realm mRealm = Realm.getDefaultInstance();
        // Matches on Name using the CardID value, so the server hash key and the local Name must
        // be the same string.
        Cards card = mRealm.where(Cards.class).equalTo("Name", CardID).findFirst();
        mRealm.close();
        if (card != null) {
            ((TextView) findViewById(R.id.details_title)).setText(card.getTitle());
            ((TextView) findViewById(R.id.details_description)).setText(card.getShortDescription());
        } else {
            // Reached when the card was never stored, whether or not a download was tried.
            showDialog("Error!", "Couldn't load this card, please connect to internet and try again.");
        }
    }
}
