/*
 * Runs the home screen of a meditation card app. It loads cards from the local Realm store,
 * filters and sorts them in a background task, and shows them in a two-column staggered grid with
 * like, share and watch-later actions. onCreate either opens a card detail screen named in the
 * launch extras or builds the home screen at once. initHomeScreen lays out the views, counts
 * launches to pick at most one prompt, and starts FetchCardsTask, which syncs from the server on
 * the first run after install and hands the finished list to the adapter on the main thread. Paid
 * status moves from a stored flag, the billing inventory or a new purchase into
 * Constants.isPaidUser, then into the stored flag and a DynamoDB user record, and hides the banner
 * ad.
 */
package com.zaldavan.simplemeditation.views;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.zaldavan.simplemeditation.Constants;
import com.zaldavan.simplemeditation.DBTask;
import com.zaldavan.simplemeditation.DownloadService;
import com.zaldavan.simplemeditation.ProgressUpdate;
import com.zaldavan.simplemeditation.R;
import com.zaldavan.simplemeditation.SyncData;
import com.zaldavan.simplemeditation.SyncDataService;
import com.zaldavan.simplemeditation.Utils;
import com.zaldavan.simplemeditation.inappbilling.IabHelper;
import com.zaldavan.simplemeditation.inappbilling.IabResult;
import com.zaldavan.simplemeditation.inappbilling.Inventory;
import com.zaldavan.simplemeditation.inappbilling.Purchase;
import com.zaldavan.simplemeditation.models.Cards;
import com.zaldavan.simplemeditation.models.CardsView;
import com.zaldavan.simplemeditation.models.GlobalSettingsMap;
import com.zaldavan.simplemeditation.models.LastActiveSource;
import com.zaldavan.simplemeditation.models.PersistentVariables;
import com.zaldavan.simplemeditation.models.UserType;
import com.zaldavan.simplemeditation.models.UsersDetails;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Handles its own navigation drawer clicks. The dialogs, progress bar, ad loading, permission
 * check, sharing and watch-later helpers, and isScreenVisible used below are inherited from
 * CommonActivity or its ancestors rather than defined here.
 */
public class HomeActivity extends CommonActivity implements NavigationView.OnNavigationItemSelectedListener{

    LinearLayout adsParentLayout;
    NavigationView navigationView;
    /**
     * Card filter chosen in the filter dialog. 0 shows all cards, 1 to 4 show one TypeOfCard, 5
     * shows liked cards, 6 watch-later cards and 7 shared cards. The dialog sets it on the main
     * thread and FetchCardsTask reads it while it runs.
     */
    public int ShowFilter = 0;
    /**
     * Value of ShowFilter when the filter dialog opened. Cancel restores it and Submit replaces
     * it.
     */
    public int ShowFilterPrevious = 0;
    /**
     * Backing list of CardsAdapter. The whole list is replaced only on the main thread at the end
     * of a fetch. The like and share clicks change single entries in place.
     */
    public ArrayList<CardsView> cardsViewList = new ArrayList<CardsView>();
    /**
     * Half the screen width in pixels, so one grid column. onBindViewHolder sizes each thumbnail
     * from it.
     */
    public float COLUMN_WIDTH = 0;
    /**
     * This and the sizes below are read from dimension resources in initHomeScreen and stay 0
     * until it runs.
     */
    public int CARD_PADDING = 0;
    public int AUDIO_VIDEO_ICON_SIZE = 0;
    public int LEFT_ICON_MARGIN = 0;
    public int TEXT_ICON_WIDTH = 0;
    public int TEXT_ICON_HEIGHT = 0;
    /**
     * Request codes. onActivityResult uses them to tell apart the share dialog, the detail screen
     * opened from onCreate and the billing purchase flow. HOME_WRITE_CODE goes to
     * getRuntimePermission.
     */
    public int SHARE_REQUEST_CODE = 1;
    public int NEWCONTENT_REQUEST_CODE = 44;
    public int REOMOVE_ADS_REQUEST_CODE = 99;
    public int HOME_WRITE_CODE = 76;
    /**
     * True from the start of initHomeScreen until onPostExecute of the task it starts. Only that
     * run cancels and re-arms the alarm, reads the stored email, checks the version and may open
     * the login screen.
     */
    boolean isFirstAppStart = false;
    /**
     * Set by reloadTheCards so that an empty filtered list shows the No Cards Found dialog.
     * Cleared in onPostExecute.
     */
    boolean isReloadFilterAction = false;
    /**
     * Connectivity is sampled once in initHomeScreen. FetchCardsTask reuses it for the
     * first-install message and the banner decision.
     */
    boolean isInternetPresent = false;
    /**
     * Launch count as stored before this launch was added. It picks the prompt dialogs, and it
     * decides whether this run shows the update dialog.
     */
    int executionCount = 0;
    /**
     * checkForAppExecutionsTask sets at most one of these four flags per launch.
     * showAppExecutionDialog clears all four on either button.
     */
    boolean showrate5StarDialog = false;
    boolean showshareAppUrlDialog = false;
    boolean showlikeFacebookPageDialog = false;
    boolean showRemoveAdsDialog = false;
    public StaggeredGridLayoutManager gaggeredGridLayoutManager;
    RecyclerView recyclerView;
    public CardsAdapter mCardsAdapter;
    /**
     * Billing helper. setUpInAppPurchaseLib and initAdRemoveFlow each create a new one in its
     * place. onDestroy disposes it.
     */
    IabHelper mHelper;
    /**
     * Email of the logged-in user. It is read from Realm only during the first-start fetch. Null
     * skips the server update in UpdatePaidUserFlow and keeps the login menu item visible.
     */
    public String email = null;
    /**
     * AWS client objects. initAWSDatabase rebuilds them each time UpdatePaidUserFlow reaches the
     * network step.
     */
    CognitoCachingCredentialsProvider credentialsProvider;
    AmazonDynamoDBClient mAmazonDynamoDBClient;
    DynamoDBMapper mDynamoDBMapper;
    /**
     * Eventually consistent reads, used when UpdatePaidUserFlow loads the user record.
     */
    DynamoDBMapperConfig Config = new DynamoDBMapperConfig(DynamoDBMapperConfig.ConsistentReads.EVENTUAL);
    /**
     * Set during the first-start fetch when the stored versionCode setting exceeds the built-in
     * version number. onPostExecute reads it.
     */
    boolean isNewUpdateAvailable = false;


    /**
     * Builds the Cognito credentials provider, then the DynamoDB client that signs with it, then
     * the mapper over that client, so the order matters. A failure is only logged and leaves any
     * field that was not reached as it was, so a later mapper call can throw.
     */
    private void initAWSDatabase() {
        try {

            // Initialize the Amazon Cognito credentials provider
            credentialsProvider = new CognitoCachingCredentialsProvider(
                    getApplicationContext(),
                    "YOUR_COGNITO_IDENTITY_POOL_ID", // Identity Pool ID
                    Regions.US_EAST_1 // Region
            );

            mAmazonDynamoDBClient = new AmazonDynamoDBClient(credentialsProvider);

            mDynamoDBMapper = new DynamoDBMapper(mAmazonDynamoDBClient);
        }
        catch (Exception e){
            Log.i("My", "Exception from initAWSDatabase LoginLogoutActivity: "+e.getMessage());
        }
    }

    /**
     * Shows a non-cancelable alert whose buttons only close it. Passing null as negativeButtonTxt
     * gives a single-button dialog, which the offline share message uses.
     */
    public void showAlertDialog(String title, String message, String positiveButtonTxt, String negativeButtonTxt) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setCancelable(false);

        builder.setPositiveButton(positiveButtonTxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        if (negativeButtonTxt != null) {
            builder.setNegativeButton(negativeButtonTxt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Results are routed by request code. Share results are ignored. A return from the detail
     * screen opened in onCreate builds the home screen. Billing results go to the IabHelper.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == SHARE_REQUEST_CODE) {

        }
        else if(requestCode == NEWCONTENT_REQUEST_CODE) {
            Log.i("My", "--------------NEWCONTENT_REQUEST_CODE----------");
            // onCreate skips the home screen when it opens a card from the extras, so the home
            // screen is built here once that screen returns.
            initHomeScreen();
        }
        else if(requestCode == REOMOVE_ADS_REQUEST_CODE) {
            Log.i("My", "--------------REOMOVE_ADS_REQUEST_CODE----------");
            // handleActivityResult returns false for results it does not own, and those fall back
            // to the default handling.
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }


    }

    /**
     * Reads an optional card from the launch extras, works out paid status, then opens either that
     * card's detail screen or the home screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        boolean launchDetailScreen = false;
        String CardID =  null;
        int TypeOfCard =  1;
        int TypeOfTemplate =  1;

        super.onCreate(savedInstanceState);

        // Initialize Realm and the common activity setup
        Utils.getInstance().initRealm(getApplicationContext());
        // Realm is initialized before init runs and before initHomeScreen calls
        // Realm.getDefaultInstance.
        init(this,"HomeScreen");

        try {
            // All three extras must be read and parsed. If TypeOfTemplate is missing or not a
            // number, the exception is swallowed and launchDetailScreen stays false, so the normal
            // home screen opens even though CardID was already read.
            if (getIntent().getExtras() != null && getIntent().getExtras().get("CardID") != null && getIntent().getExtras().get("TypeOfCard") != null && getIntent().getExtras().get("TypeOfCard") != null) {
                CardID = getIntent().getExtras().get("CardID").toString();
                TypeOfCard = Integer.parseInt(getIntent().getExtras().get("TypeOfCard").toString());
                TypeOfTemplate = Integer.parseInt(getIntent().getExtras().get("TypeOfTemplate").toString());
                launchDetailScreen = true;
            }
        } catch (Exception e) {
        }

        try {
            // Only the stored string true, ignoring case, counts as paid. Null or any other value
            // clears the flag and starts billing setup, which asks the store for owned items.
            String isPaid = Utils.getInstance().getPersistentValue("isPaidUserString");
            if(isPaid != null) {
                if (isPaid.equalsIgnoreCase("true")) {
                    Constants.isPaidUser = true;
                }
                else{
                    Constants.isPaidUser = false;
                    setUpInAppPurchaseLib();
                }

            }
            else{
                Constants.isPaidUser = false;
                setUpInAppPurchaseLib();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // The card opens for a result so that onActivityResult can build the home screen
        // afterwards. downloadFreshCard is true here, unlike taps on cards in the grid.
        if (launchDetailScreen) {

            Intent intent = new Intent(getApplicationContext(), CardsDetailsActivity.class);
            intent.putExtra("CardID", CardID);
            intent.putExtra("downloadFreshCard", true);
            intent.putExtra("TypeOfCard", TypeOfCard);
            intent.putExtra("TypeOfTemplate", TypeOfTemplate);
            startActivityForResult(intent, NEWCONTENT_REQUEST_CODE);
        } else {

            initHomeScreen();
        }
    }



    /**
     * Creates a billing helper. When its asynchronous setup succeeds, queryIfPaidUser checks the
     * owned items. A failed setup is only logged and leaves the user unpaid for this session.
     */
    public void setUpInAppPurchaseLib(){

        Log.i("My", "Trying to set up-----Billing API --------- ");

        try {
            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            mHelper = new IabHelper(this, base64EncodedPublicKey);
            // The listener runs when setup completes, so queryIfPaidUser is never called before
            // the helper is ready.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.i("My", "-----Problem setting up In-app Billing: " + result);
                    } else {
                        Log.i("My", "-----Billing API initialized successfully: ");
                        queryIfPaidUser();
                    }
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Uses the same setup as setUpInAppPurchaseLib, but success goes straight into the purchase
     * flow and failure is shown to the user in a dialog. It runs from the drawer's upgrade item
     * and from the remove-ads launch prompt.
     */
    public void initAdRemoveFlow(){

        try {
            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            mHelper = new IabHelper(this, base64EncodedPublicKey);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.i("My", "Error Occured While Remove Ads Flow----- " + result);
                        showDialogForAdFlow("Remove Ads", "Some error occurred, while communicating to Google In App Purchase, please connect to internet and try again later!");

                    } else {
                        Log.i("My", "-----Billing API initialized successfully: ");
                         startRemovingAdsFlow();

                    }
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Cancelable one-button dialog used for every billing outcome. Errors while building or
     * showing it are only printed.
     */
    public void showDialogForAdFlow(String title, String message){

        try {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                        }
                    });

            android.app.AlertDialog alert = builder.create();
            alert.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Launches the purchase of the remove-ads item and reports the outcome. Each branch of the
     * listener posts its dialog through runOnUiThread, so the UI work happens on the main thread
     * whichever thread calls the listener.
     */
    public void startRemovingAdsFlow(){

        IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                // Failure is tested first, and purchase is not used on this path.
                if (result.isFailure()) {
                    // Handle error
                    Log.i("My", "Error purchasing: " + result);

                    runOnUiThread(new Runnable() {
                        public void run() {

                            try {

                                String errorMessage = null;

                                // -1005: user cancelled
                                if (result.getResponse() == -1005){
                                    errorMessage = "User cancelled the removing the ads, You can try again to remove the ads from menu.";
                                }
                                // 7: item already owned
                                else if (result.getResponse() == 7){
                                    errorMessage = "You already have removed the ads, if ads still appear, then please restart the app.";
                                }
                                else {
                                    // Any other response code shows the result's own text.
                                    errorMessage = result.toString();
                                }

                                showDialogForAdFlow("Error in Removing Ads", errorMessage);

                            }
                            catch (Exception e){

                                e.printStackTrace();
                            }
                        }
                    });

                } else if (purchase.getSku().equals("com.zaldavan.simplemeditation.removeads")) {

                    // A success counts only for the remove-ads SKU. Any other purchased item
                    // reaches the generic error dialog below.
                    runOnUiThread(new Runnable() {
                        public void run() {

                            try {
                                showDialogForAdFlow("Thank You!", "Your transaction was successful, Now we have removed the Ads from the app forever! If you still see the ads, please restart the app.");

                                // Stores paid status and updates the server on another thread,
                                // then hides the banner that is already on screen.
                                Utils.getInstance().executeThread(new UpdatePaidUserFlow());

                                onAdDidntLoad();

                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                            Log.i("My", "--OnIabPurchaseFinishedListener------------------Removing Current Ads");
                        }
                    });
                }
                else {

                    runOnUiThread(new Runnable() {
                        public void run() {

                            try {
                                showDialogForAdFlow("Error!", "Some error occurred while removing ads, Please try again later. \nIf you think, your transaction was successful, then just restart the app with active internet and your ads would automatically be removed!");
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        };

        try {
            Log.i("My", "--startRemovingAdsFlow------------------Started");
            // The request code matches the REOMOVE_ADS branch of onActivityResult, which passes
            // the result back to the helper so that this listener fires. Exceptions thrown while
            // launching are swallowed.
            mHelper.launchPurchaseFlow(this, "com.zaldavan.simplemeditation.removeads", REOMOVE_ADS_REQUEST_CODE, mPurchaseFinishedListener, "removeadstoken");
        }
        catch (Exception e){
        }
    }


    /**
     * Asks the billing helper for owned items and sets Constants.isPaidUser from whether the
     * remove-ads purchase is among them. A failed query leaves the flag as onCreate set it. When
     * the purchase is found, the same steps as a fresh purchase run: store the flag, update the
     * server and hide the ad.
     */
    public void queryIfPaidUser(){
        IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                try {
                    if (!result.isFailure()) {
                        // This can assign false as well as true. False leaves the stored
                        // isPaidUserString untouched.
                        Constants.isPaidUser = inventory.hasPurchase("com.zaldavan.simplemeditation.removeads");

                        if (Constants.isPaidUser) {
                            runOnUiThread(new Runnable() {
                                public void run() {

                                    try {
                                        Utils.getInstance().executeThread(new UpdatePaidUserFlow());

                                        onAdDidntLoad();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Log.i("My", "--OnIabPurchaseFinishedListener------------------Removing Current Ads");
                                }
                            });
                        }

                        Log.i("My", "--queryIfPaidUser---------Constants.isPaidUser: -------" + Constants.isPaidUser);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        try {
            // Called only from the successful-setup callback, so mHelper is ready here. Exceptions
            // are swallowed.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }
        catch (Exception e){
        }
    }



    /**
     * Marks the user as paid locally, then, if logged in and online, writes paid status and
     * last-active data into the user's DynamoDB record. The local flag and stored string are set
     * before any network step, so they hold even when that step fails.
     */
    public class UpdatePaidUserFlow implements Runnable{

        @Override
        public void run() {

            try {
                Constants.isPaidUser = true;
                Utils.getInstance().setPersistentValue("isPaidUserString", "true");
                Log.i("My", "Constants.isPaidUserString : Made True------");

                // email is only known after the first-start fetch has read it from Realm. A
                // purchase found before then, or with no login, updates local state only.
                if (email != null && Utils.getInstance().isInternetPresent(getApplicationContext())) {
                    try {
                        // The AWS objects are rebuilt on every run of this task.
                        initAWSDatabase();

                        // Loads by hash key email and range key 0. When no record exists, load
                        // returns null and the getUserTypeList call below throws into the catch,
                        // so nothing is saved.
                        UsersDetails userInfo = mDynamoDBMapper.load(UsersDetails.class, email, 0,  Config);
                        // Type 1 is the value written for paid users under the SM_Android source.
                        int typeValue = 1;


                        List<UserType> userTypeList = userInfo.getUserTypeList();
                        LastActiveSource mLastActiveSource;

                        // Start Of UserType
                        if (userTypeList == null) {
                            userTypeList = new ArrayList<UserType>();

                            UserType mUserType = new UserType();
                            mUserType.setSource("SM_Android");
                            mUserType.setType(typeValue);

                            userTypeList.add(mUserType);

                        } else {

                            boolean isSourceFound = false;

                            // Every entry whose source matches SM_Android, ignoring case, is
                            // updated. The loop does not stop at the first match.
                            for (int i = 0; i < userTypeList.size(); i++) {
                                if (userTypeList.get(i).getSource().equalsIgnoreCase("SM_Android")) {
                                    userTypeList.get(i).setType(typeValue);
                                    isSourceFound = true;
                                }
                            }

                            // An entry is added only when none matched, so repeated runs do not
                            // keep adding SM_Android entries.
                            if (!isSourceFound) {
                                UserType mUserType = new UserType();
                                mUserType.setSource("SM_Android");
                                mUserType.setType(typeValue);

                                userTypeList.add(mUserType);
                            }
                        }

                        userInfo.setUserTypeList(userTypeList);
                        // End Of UserType

                        // Start Of Last Active
                        long createdTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

                        // createdTime is in epoch seconds, so 1500000000123 ms becomes 1500000000.
                        // This list is upserted the same way as the type list, with the time and
                        // the messaging token.
                        List<LastActiveSource> lastActiveSourceList = userInfo.getLastActiveSourceList();

                        if (lastActiveSourceList == null) {
                            lastActiveSourceList = new ArrayList<>();

                            mLastActiveSource = new LastActiveSource();
                            mLastActiveSource.setLastActiveTime(createdTime);
                            mLastActiveSource.setSource("SM_Android");
                            try {
                                // The messaging token is optional. A null token or an exception
                                // leaves the entry without one, and the entry is still added.
                                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                                if (refreshedToken != null) {
                                    mLastActiveSource.setToken(refreshedToken);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            lastActiveSourceList.add(mLastActiveSource);

                        } else {

                            boolean isSourceFound = false;

                            // An existing SM_Android entry gets the new time, and a new token when
                            // one is available.
                            for (int i = 0; i < lastActiveSourceList.size(); i++) {
                                if (lastActiveSourceList.get(i).getSource().equalsIgnoreCase("SM_Android")) {

                                    lastActiveSourceList.get(i).setLastActiveTime(createdTime);
                                    try {
                                        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                                        if (refreshedToken != null) {
                                            lastActiveSourceList.get(i).setToken(refreshedToken);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    isSourceFound = true;
                                }
                            }

                            if (!isSourceFound) {

                                mLastActiveSource = new LastActiveSource();
                                mLastActiveSource.setLastActiveTime(createdTime);
                                mLastActiveSource.setSource("SM_Android");
                                try {
                                    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                                    if (refreshedToken != null) {
                                        mLastActiveSource.setToken(refreshedToken);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                lastActiveSourceList.add(mLastActiveSource);
                            }
                        }

                        userInfo.setLastActiveSourceList(lastActiveSourceList);
                        // End Of Last Active

                        DynamoDBMapperConfig dynamoDBMapperConfig = new DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE);
                        // The UPDATE save behavior writes this object's modeled attributes onto
                        // the existing item rather than replacing the whole item.
                        mDynamoDBMapper.save(userInfo, dynamoDBMapperConfig);
                        Log.i("My", "Updated the paid user on Server--------------");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    Log.i("My", "Either No Internet or Not Logged In--------------");

                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    public void onDestroy() {
        super.onDestroy();

        try {
            if (mHelper !=  null) {
                mHelper.dispose();
                // Nulling the field lets the other code here tell that no helper is available any
                // more.
                mHelper = null;
            }
        }
        catch (Exception e){
        }
    }

    /**
     * Builds the whole home UI and starts the card fetch. It runs from onCreate or, after the
     * detail screen returns, from onActivityResult. Each call replaces the content view and makes
     * a new adapter.
     */
    public void initHomeScreen() {

        // Marks the fetch started below as the first-start run.
        isFirstAppStart = true;

        setContentView(R.layout.activity_home);

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Integer division happens before the float is stored, so a width of 1081 px gives 540.0.
        COLUMN_WIDTH = mDisplayMetrics.widthPixels / 2;

        // getDimension returns pixels for the current density, and the cast drops the fraction.
        CARD_PADDING = (int) getApplicationContext().getResources().getDimension(R.dimen.card_padding);

        AUDIO_VIDEO_ICON_SIZE = (int) getApplicationContext().getResources().getDimension(R.dimen.audio_video_icon_size);

        LEFT_ICON_MARGIN = (int) getApplicationContext().getResources().getDimension(R.dimen.left_icon_margin);

        TEXT_ICON_WIDTH = (int) getApplicationContext().getResources().getDimension(R.dimen.text_icon_width);

        TEXT_ICON_HEIGHT = (int) getApplicationContext().getResources().getDimension(R.dimen.text_icon_height);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View view = getLayoutInflater().inflate(R.layout.actionbar_title, null); //Custom Title

        // The custom title view fills the bar's height and is centered.
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionBar.setCustomView(view, layout);


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's menu button. syncState then draws that
        // button to match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.cards_recycler_view);
        // setHasFixedSize tells RecyclerView that item changes never resize the RecyclerView
        // itself.
        recyclerView.setHasFixedSize(true);
        // Two vertical columns, matching COLUMN_WIDTH as half the screen.
        gaggeredGridLayoutManager = new StaggeredGridLayoutManager(2,  StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gaggeredGridLayoutManager);
        mCardsAdapter = new CardsAdapter();
        recyclerView.setAdapter(mCardsAdapter);

        // Runs before the fetch so the prompt flags are set by the time onPostExecute reads them.
        checkForAppExecutionsTask();

        //Check if is it first install.
        SharedPreferences prefs = getSharedPreferences("SharedString", Context.MODE_PRIVATE);
        // isAppInstalled stays false until the first FetchCardsTask completes. Until then the data
        // sync runs inside the task. After that, SyncDataService runs it on each build of the home
        // screen.
        boolean isAppInstalled = prefs.getBoolean("isAppInstalled", false);

        if (isAppInstalled) {

            Log.i("My", "isAppInstalled and Running Service");
            Intent intentservice = new Intent(this, SyncDataService.class);
            startService(intentservice );

        }

        else{
            Log.i("My", "isAppInstalled False and NOT Running Service");
        }


        adsParentLayout = (LinearLayout) findViewById(R.id.ads_holder);
        // Offline, the ad holder is hidden and the grid gets side margins of CARD_PADDING with no
        // top or bottom margin, the same layout onAdDidntLoad applies.
        if(Utils.getInstance().isInternetPresent(getApplicationContext())) {
            isInternetPresent = true;
            loadBannerAd(adsParentLayout);
        }
        else{
            isInternetPresent = false;
            try {
                adsParentLayout.setVisibility(View.GONE);

                RelativeLayout.LayoutParams paramsrecyclerView = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                paramsrecyclerView.setMargins(CARD_PADDING, 0, CARD_PADDING, 0);
                recyclerView.setLayoutParams(paramsrecyclerView);
            }
            catch (Exception e){

            }
        }

        // The stored isAppInstalled decides whether this run performs the one-time full sync.
        new FetchCardsTask(isAppInstalled).execute();

    }


    /**
     * Hides the login item once an email is known and the remove-ads item for paid users. Items
     * are only ever hidden here, never shown again. It runs after each fetch, when email may have
     * just been read.
     */
    public void hideMenuItemIfNeeded(){

        try {

            navigationView = (NavigationView) findViewById(R.id.nav_view);
            Menu navMenu = navigationView.getMenu();
            MenuItem loginItem = navMenu.findItem(R.id.nav_login);

            // email is null until the first-start fetch has read a stored Email row.
            if (email != null) {
                loginItem.setVisible(false);
            }

            MenuItem removeAdsItem = navMenu.findItem(R.id.nav_upgrade);

            if (Constants.isPaidUser) {
                removeAdsItem.setVisible(false);
            }

            Log.i("My", "-----------hideMenuItemIfNeeded----");

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    public void getSHA() {
    }




    /**
     * Reads the stored launch count, stores it plus one, and uses the old count to choose at most
     * one prompt. The chain tests 7, 13, 19 and 23 in that order, so only the first divisor that
     * fits is tried. For example, 26 gives the share prompt and 46 gives the remove-ads prompt for
     * unpaid users. Each of the first three prompts is skipped once a Realm row under its key
     * exists.
     */
    public void checkForAppExecutionsTask(){

        Realm mRealm = Realm.getDefaultInstance();
        PersistentVariables persistentValue = mRealm.where(PersistentVariables.class).equalTo("Key", "executionCount").findFirst();

        // A missing row leaves executionCount at its field value, 0 on a new activity, so the
        // first launch stores 1 and shows nothing.
        if(persistentValue != null && persistentValue.getValue() != null){

            executionCount = Integer.parseInt(persistentValue.getValue());
        }

        Log.i("My", "------executionCount-----"+executionCount);
        mRealm.beginTransaction();
        PersistentVariables mPersistentVariables = new PersistentVariables();
        mPersistentVariables.setKey("executionCount");
        mPersistentVariables.setValue(String.valueOf(executionCount+1));
        // copyToRealmOrUpdate replaces the row with the same primary key, so only one
        // executionCount row is kept.
        mRealm.copyToRealmOrUpdate(mPersistentVariables);
        mRealm.commitTransaction();//write value in the database

        // The > 0 test keeps count 0 out, since 0 is divisible by every number. 91 is a multiple
        // of both 7 and 13 but only reaches this branch: if a Rate5Star row exists it shows
        // nothing, because the later branches are not tried.
        if(executionCount % 7 == 0 && executionCount >0){

            PersistentVariables rate5Star = mRealm.where(PersistentVariables.class).equalTo("Key", "Rate5Star").findFirst();

            if(rate5Star == null){
                showrate5StarDialog = true;
            }
        }
        else if(executionCount % 13 == 0 && executionCount >0){

            PersistentVariables shareAppUrl = mRealm.where(PersistentVariables.class).equalTo("Key", "ShareAppUrl").findFirst();

            if(shareAppUrl == null){
                showshareAppUrlDialog = true;
            }
        }
        else if(executionCount % 19 == 0 && executionCount >0){

            PersistentVariables likeFacebookPage = mRealm.where(PersistentVariables.class).equalTo("Key", "LikeFacebookPage").findFirst();

            if(likeFacebookPage == null){
                showlikeFacebookPageDialog = true;
            }
        }
        else if(executionCount % 23 == 0 && executionCount >0){

            if(!Constants.isPaidUser) {
                showRemoveAdsDialog = true;
            }
        }

        // The Realm instance is opened and closed within this method, on the main thread.
        mRealm.close();

    }

    /**
     * Receives percentages from SyncData during the first sync, which runs on the task's
     * background thread, and posts the text to the progress bar on the main thread.
     */
    class Progress implements ProgressUpdate {

        public void onProgressChanged(final int percentage) {

            Log.i("My", "------Progress update--------" + percentage);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateProgressBar("Loading from server (only happens once after install) \n" + String.valueOf(percentage)+"% completed...");
                }
            });
        }
    }


    /**
     * Loads, filters and sorts the cards off the main thread, then finishes the screen setup.
     * doInBackground does the work and posts the new list to the adapter itself. onPostExecute
     * records the install, shows any prompt and handles the banner. The constructor argument tells
     * whether the one-time sync has already been done.
     */
    class FetchCardsTask extends AsyncTask<String, Void, String>{

        /**
         * Label of the active filter, shown in the empty-result dialog. It stays null for filter
         * 0.
         */
        public String errorString = null;

        boolean isAppInstalled;

        /**
         * Opened and closed inside doInBackground, because a Realm instance belongs to the thread
         * that opened it.
         */
        private Realm mRealm;

        public FetchCardsTask(boolean isAppInstalled){
            this.isAppInstalled = isAppInstalled;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Installed: a plain loading message. First install with a connection: the sync's
            // percentage text replaces this message as progress comes in. First install offline:
            // only a dialog is shown, and the task still runs.
            if(isAppInstalled) {
                showProgressBar("Please wait. Loading data...", false);
            }
            else{
                if(isInternetPresent) {
                    showProgressBar("Loading from server (only happens once after install)...", false);
                }
                else{
                    showDialog("No Internet", "Please connect to Internet, then try again.");
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The runnable that doInBackground queued has already run by now, while both flags
            // were still set.
            isFirstAppStart = false;
            isReloadFilterAction = false;

            // The flag is written even when the first sync produced no cards, so later launches
            // skip the in-task sync and start SyncDataService instead.
            if(!isAppInstalled) {
                SharedPreferences prefs = getSharedPreferences("SharedString", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("isAppInstalled", true).commit();
            }


            // A launch prompt takes precedence. The update dialog is considered only when no
            // prompt is pending, and only when executionCount is a multiple of 3, such as 3, 6 or
            // 9 but not 4.
            if(showrate5StarDialog || showshareAppUrlDialog || showlikeFacebookPageDialog || showRemoveAdsDialog) {
                showAppExecutionDialog();
            }
            else{

                if(isNewUpdateAvailable){

                    //We will show update dialog only every 3rd app execution
                    if(executionCount % 3 == 0){
                        showUpdateVersionAvailable();
                    }

                }
            }

            hideMenuItemIfNeeded();


            // Repeats the banner decision from initHomeScreen, using the same sampled
            // connectivity.
            if(isInternetPresent) {
                loadBannerAd(adsParentLayout);
            }
            else{

                try {
                    adsParentLayout.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams paramsrecyclerView = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                    paramsrecyclerView.setMargins(CARD_PADDING, 0, CARD_PADDING, 0);
                    recyclerView.setLayoutParams(paramsrecyclerView);
                }
                catch (Exception e){

                }
            }
        }

        @Override
        protected String doInBackground(String... params) {

            //--------------Runs only on the first start after install: syncs the data from the server
            try {
                // The sync runs only before the first install is recorded. Its exceptions are
                // swallowed so the local load below still runs.
                if (!isAppInstalled) {
                    Log.i("My", "Starting from Activity First time SyncData----------");
                    SyncData mSyncData = new SyncData(getApplicationContext(), true);
                    mSyncData.setProgressListener(new Progress());
                    mSyncData.startSyncingTasks();
                }
            }
            catch (Exception e){

            }
            //------------------------------Ends Here

            try {
                // Every run builds a new list off the main thread. The adapter reads
                // cardsViewList, which takes the new cards only on the main thread, below.
                final ArrayList<CardsView> fetchedCardsList = new ArrayList<CardsView>();
                // Every card is read on each run. The filter is applied in the loop below rather
                // than in the query.
                mRealm = Realm.getDefaultInstance();
                RealmResults<Cards> results = mRealm.where(Cards.class).findAll();

                // No cards at all, for example after a first sync that failed offline, shows the
                // error dialog. The empty list still goes on to the adapter below.
                if (results != null && results.size() != 0) {
                    Log.i("My", "results Size " + results.size());

                    for (Cards mCards : results) {


                        CardsView mCardsView = new CardsView();
                        mCardsView.Name = mCards.getName();
                        mCardsView.Title = mCards.getTitle();
                        mCardsView.ShortDescription = mCards.getShortDescription();

                        //The thumbnail width and height are encoded in the URL between '!' separators
                        try {
                            String url = mCards.getThumbPhotoURL();
                            // For a URL ending in name!300!200.jpg, the second part is 300 and the
                            // third, cut at its first dot, is 200, giving width 300 and height
                            // 200.
                            String[] urlString = url.split("!");
                            String[] lastpart = urlString[2].split(Pattern.quote("."));

                            mCardsView.ThumbPhotoURL = mCards.getThumbPhotoURL();
                            mCardsView.ThumbPhotoWidth = Integer.parseInt(urlString[1]);
                            mCardsView.ThumbPhotoHeight = Integer.parseInt(lastpart[0]);
                        }
                        catch (Exception e){
                            // A null URL, or one without two ! separators, lands here. The card is
                            // kept without a thumbnail and with zero sizes.
                            Log.i("My", "Exception from doInBackground URL: "+e.getMessage());
                            mCardsView.ThumbPhotoURL = null;
                            mCardsView.ThumbPhotoWidth = 0;
                            mCardsView.ThumbPhotoHeight = 0;
                        }
                        mCardsView.TypeOfCard = mCards.getTypeOfCard();
                        mCardsView.TypeOfTemplate = mCards.getTypeOfTemplate();
                        mCardsView.PlayingOrReadingTime = mCards.getPlayingOrReadingTime();
                        mCardsView.SeqNo = mCards.getSeqNo();
                        mCardsView.ShareURL = mCards.getShareURL();

                        // Per-card flags are stored in Realm under keys built from the card name,
                        // such as name_isLiked. For liked and shared, only the value true,
                        // ignoring case, counts.
                        PersistentVariables isLiked = mRealm.where(PersistentVariables.class).equalTo("Key", mCards.getName() + "_" + "isLiked").findFirst();

                        if(isLiked != null) {
                            mCardsView.isLiked = isLiked.getValue().equalsIgnoreCase("true")? true : false;
                        }
                        else{
                            mCardsView.isLiked = false;
                        }

                        PersistentVariables isWatchLaterSetObj = mRealm.where(PersistentVariables.class).equalTo("Key", mCards.getName() + "_" + "isWatchLaterSet").findFirst();

                        // Any non-null value counts as watch later, unlike the true test used for
                        // liked and shared.
                        if(isWatchLaterSetObj != null) {
                            if(isWatchLaterSetObj.getValue() != null) {
                                mCardsView.isWatchLaterSet = true;
                            }
                            else{
                                mCardsView.isWatchLaterSet = false;
                            }
                        }
                        else{
                            mCardsView.isWatchLaterSet = false;
                        }


                        PersistentVariables isShared = mRealm.where(PersistentVariables.class).equalTo("Key",  mCards.getName() + "_" + "isShared").findFirst();

                        if(isShared != null) {
                            mCardsView.isShared = isShared.getValue().equalsIgnoreCase("true")? true: false;
                        }
                        else{
                            mCardsView.isShared = false;
                        }

                        // Cases 1 to 4 match TypeOfCard, and 5 to 7 match the flags read above. A
                        // value outside 0 to 7 adds no card.
                        switch(ShowFilter){

                            case 0:
                                fetchedCardsList.add(mCardsView);
                                break;
                            case 1:

                                if(mCardsView.TypeOfCard == 1){
                                    fetchedCardsList.add(mCardsView);
                                }

                                errorString = "Sessions";
                                break;
                            case 2:
                                if(mCardsView.TypeOfCard == 2){
                                    fetchedCardsList.add(mCardsView);
                                }
                                errorString = "Calming Music";
                                break;
                            case 3:
                                if(mCardsView.TypeOfCard == 3){
                                    fetchedCardsList.add(mCardsView);
                                }
                                errorString = "Quick Tips";
                                break;
                            case 4:
                                if(mCardsView.TypeOfCard == 4){
                                    fetchedCardsList.add(mCardsView);
                                }
                                errorString = "Science Behind It";
                                break;

                            case 5:

                                if(mCardsView.isLiked){
                                    fetchedCardsList.add(mCardsView);
                                }
                                errorString = "Liked";
                                break;

                            case 6:

                                if(mCardsView.isWatchLaterSet){
                                    fetchedCardsList.add(mCardsView);
                                }
                                errorString = "Watch Later";
                                break;

                            case 7:
                                if(mCardsView.isShared){
                                    fetchedCardsList.add(mCardsView);
                                }
                                errorString = "Shared";
                                break;

                        }

                    }
                }
                else {

                    Log.i("My", "----Error---------");
                    // The error dialog must be shown on the main thread. The progress bar is
                    // dismissed first so the dialog is not covered.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            dismissProgressBar();
                            showDialog("Error!","Please make sure you have active Internet Connection, if you have internet, then please uninstall the app and try to reinstall after clearing some memory on phone. If this problem doesn't get solved, then contact us, either through feedback or developer email!");
                        }
                    });
                }

                // Ascending by SeqNo. Collections.sort is stable, so cards with equal SeqNo keep
                // their Realm order.
                Collections.sort(fetchedCardsList, new Comparator<CardsView>() {
                    @Override
                    public int compare(CardsView first, CardsView second) {
                        return first.SeqNo - second.SeqNo; // Ascending
                    }
                });


                // Stays false on runs that are not the first start, so only that run can open the
                // login screen below.
                boolean isUserLoggedIn = false;

                if(isFirstAppStart){


                    // Remove the Alarm
                    AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

                    // Cancels the LastExecTime alarm and then arms it again, so each first start
                    // moves it 5 days past the current time. Cancel and set build the same action,
                    // receiver and request code, so both refer to the same PendingIntent.
                    try {
                        Intent intent = new Intent(getApplicationContext(), AlarmsReceiver.class);
                        intent.setAction("LastExecTime");
                        PendingIntent pending = PendingIntent.getBroadcast(getApplicationContext(), 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        mAlarmManager.cancel(pending);
                    }
                    catch (Exception e){

                    }


                    // Set the alarm to the current time in milliseconds plus the interval
                    try {
                        long intervalTimeStamp = 432000000; // 5 days

                        Intent intent = new Intent(getApplicationContext(), AlarmsReceiver.class);
                        intent.setAction("LastExecTime");
                        PendingIntent pending = PendingIntent.getBroadcast(getApplicationContext(), 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        // From KitKat on, set may be delayed by the system to batch alarms, so
                        // setExact is used to keep the chosen time.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalTimeStamp, pending);
                        } else {
                            mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalTimeStamp, pending);
                        }
                    }catch (Exception e){

                    }


                    // A stored Email row with a non-null value means the user is logged in. email
                    // is assigned here on the background thread and read later by
                    // UpdatePaidUserFlow and hideMenuItemIfNeeded.
                    PersistentVariables userEmai = mRealm.where(PersistentVariables.class).equalTo("Key", "Email").findFirst();


                    if(userEmai != null && userEmai.getValue() != null){

                        email = userEmai.getValue();

                        isUserLoggedIn = true;
                    }


                    GlobalSettingsMap mVersionCode = mRealm.where(GlobalSettingsMap.class).equalTo("VariableName", "versionCode").findFirst();

                    if(mVersionCode != null){

                        int latestVersion = mVersionCode.getVariableValue();

                        Log.i("My", "latestVersion-----"+latestVersion);

                        // The server's versionCode is compared with this built-in number. Only a
                        // strictly larger value flags an update, so 6 against 5 does and 5 against
                        // 5 does not.
                        int currentVersion = 5;

                        try {
                            Log.i("My", "Installed Version-----"+currentVersion);

                            if(latestVersion > currentVersion){
                                isNewUpdateAvailable = true;
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                // Closed before the UI step, which uses only fetchedCardsList, and its entries are
                // plain copies of the Realm values.
                mRealm.close();

                // Copied into a final local for the runnable below. That runnable is queued on the
                // main thread before doInBackground returns, so it runs ahead of onPostExecute and
                // still sees isFirstAppStart and isReloadFilterAction as set.
                final boolean isUserLoggedInTrue = isUserLoggedIn;

                //------------This code should be executecd on UI Thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // cardsViewList takes the filtered, sorted cards here on the main thread,
                        // and the adapter is told at once.
                        cardsViewList.clear();
                        // The list is swapped and the adapter notified in the same main-thread
                        // step, so the adapter never sees the list change without a notification.
                        cardsViewList.addAll(fetchedCardsList);
                        mCardsAdapter.notifyDataSetChanged();
                        dismissProgressBar();


                        // The No Cards Found dialog appears only after a filter reload. An empty
                        // list on a normal load shows nothing here.
                        if (cardsViewList.size() == 0 && isReloadFilterAction) {

                            showDialog("No Cards Found!", "Sorry couldn't find cards based on " + errorString + " filter, please change "+errorString+ " to a different filter and reload!");

                        }


                        if (isFirstAppStart) {

                            if (!isUserLoggedInTrue) {
                                // After the first-start run, a user with no stored email is sent
                                // to the login screen through ShowLoginPopup, handed to
                                // Utils.executeThread along with 3000.
                                Utils.getInstance().executeThread(new ShowLoginPopup(), 3000);
                            }
                        }

                    }
                });

            }
            catch (Exception e){
                // A failure anywhere in the load is only logged, and cardsViewList keeps its
                // previous contents.
                Log.i("My", " Exception from HomeActivity In Background: "+e.getMessage());
            }

            return null;
        }
    }


    /**
     * Collapses the ad holder and leaves the grid with side margins only. Besides the inherited
     * hook, the purchase and inventory callbacks call it. If the home screen is not built yet,
     * adsParentLayout is null and the exception is ignored.
     */
    @Override
    public void onAdDidntLoad(){

        try {
            adsParentLayout.setVisibility(View.GONE);

            RelativeLayout.LayoutParams paramsrecyclerView = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            paramsrecyclerView.setMargins(CARD_PADDING, 0, CARD_PADDING, 0);
            recyclerView.setLayoutParams(paramsrecyclerView);
            Log.i("My", "--onAdDidntLoad--");
        }
        catch (Exception e){

        }
    }

    class ShowLoginPopup implements Runnable{

        @Override
        public void run() {

            // The start is posted through runOnUiThread, so it happens on the main thread
            // whichever thread runs this.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getApplicationContext(), LoginLogoutActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Reruns the fetch with the sync skipped. Once the first fetch has finished, isFirstAppStart
     * is false, so the alarm, email and version steps are skipped too.
     */
    public void reloadTheCards(){
        isReloadFilterAction = true;
        new FetchCardsTask(true).execute();
    }


    /**
     * Lets the user pick one of eight filters. Each click handler below sets ShowFilter at once
     * and unchecks the other seven buttons itself. Submit keeps the choice and reloads the cards,
     * and Cancel restores the value saved when the dialog opened.
     */
    public void showContentFilterDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this)
                .inflate(R.layout.filter_dialog_relative, null, false);
        dialog.setContentView(view);



        Button submit = (Button) view.findViewById(R.id.submit);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        final RadioButton showAll = (RadioButton) view.findViewById(R.id.radio_showall);
        final RadioButton showSession = (RadioButton) view.findViewById(R.id.radio_session);
        final RadioButton showMusic = (RadioButton) view.findViewById(R.id.radio_music);
        final RadioButton showQuickTip = (RadioButton) view.findViewById(R.id.radio_quick);
        final RadioButton showScience = (RadioButton) view.findViewById(R.id.radio_science);
        final RadioButton showLiked = (RadioButton) view.findViewById(R.id.radio_liked);
        final RadioButton showWatchLater = (RadioButton) view.findViewById(R.id.WatchLater_radio);
        final RadioButton showShared = (RadioButton) view.findViewById(R.id.shared_radio);
        // Saves the filter on open so Cancel can undo any clicks made in the dialog.
        ShowFilterPrevious = ShowFilter;

        // Pre-checks the button for the current filter. A value outside 0 to 7 checks none.
        switch(ShowFilter){

            case 0:
                showAll.setChecked(true);
                break;
            case 1:
                showSession.setChecked(true);
                break;
            case 2:
                showMusic.setChecked(true);
                break;
            case 3:
                showQuickTip.setChecked(true);
                break;
            case 4:
                showScience.setChecked(true);
                break;

            case 5:
                showLiked.setChecked(true);
                break;
            case 6:
                showWatchLater.setChecked(true);
                break;
            case 7:
                showShared.setChecked(true);
                break;

        }


        // Every handler follows one pattern: if its button is now checked, set its number (science
        // 4, quick tip 3, music 2, session 1, all 0, liked 5, watch later 6, shared 7) and clear
        // the rest.
        showScience.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (showScience.isChecked()){
                    ShowFilter = 4;
                    showAll.setChecked(false);
                    showSession.setChecked(false);
                    showMusic.setChecked(false);
                    showQuickTip.setChecked(false);
                    showLiked.setChecked(false);
                    showWatchLater.setChecked(false);
                    showShared.setChecked(false);
                }
            }
        });

        showQuickTip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (showQuickTip.isChecked()){
                    ShowFilter = 3;
                    showAll.setChecked(false);
                    showSession.setChecked(false);
                    showMusic.setChecked(false);
                    showScience.setChecked(false);
                    showLiked.setChecked(false);
                    showWatchLater.setChecked(false);
                    showShared.setChecked(false);
                }
            }
        });


        showMusic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (showMusic.isChecked()){
                    ShowFilter = 2;
                    showAll.setChecked(false);
                    showSession.setChecked(false);
                    showQuickTip.setChecked(false);
                    showScience.setChecked(false);
                    showLiked.setChecked(false);
                    showWatchLater.setChecked(false);
                    showShared.setChecked(false);
                }
            }
        });

        showSession.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (showSession.isChecked()){
                    ShowFilter = 1;
                    showAll.setChecked(false);
                    showMusic.setChecked(false);
                    showQuickTip.setChecked(false);
                    showScience.setChecked(false);
                    showLiked.setChecked(false);
                    showWatchLater.setChecked(false);
                    showShared.setChecked(false);
                }
            }
        });

        showAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (showAll.isChecked()){
                    ShowFilter = 0;
                    showSession.setChecked(false);
                    showMusic.setChecked(false);
                    showQuickTip.setChecked(false);
                    showScience.setChecked(false);
                    showLiked.setChecked(false);
                    showWatchLater.setChecked(false);
                    showShared.setChecked(false);
                }
            }
        });

        showLiked.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (showLiked.isChecked()){
                    ShowFilter = 5;
                    showSession.setChecked(false);
                    showMusic.setChecked(false);
                    showQuickTip.setChecked(false);
                    showScience.setChecked(false);
                    showAll.setChecked(false);
                    showWatchLater.setChecked(false);
                    showShared.setChecked(false);
                }
            }
        });


        showWatchLater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (showWatchLater.isChecked()){
                    ShowFilter = 6;
                    showSession.setChecked(false);
                    showMusic.setChecked(false);
                    showQuickTip.setChecked(false);
                    showScience.setChecked(false);
                    showLiked.setChecked(false);
                    showAll.setChecked(false);
                    showShared.setChecked(false);
                }
            }
        });

        showShared.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (showShared.isChecked()){
                    ShowFilter = 7;
                    showSession.setChecked(false);
                    showMusic.setChecked(false);
                    showQuickTip.setChecked(false);
                    showScience.setChecked(false);
                    showLiked.setChecked(false);
                    showWatchLater.setChecked(false);
                    showAll.setChecked(false);
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Submit makes the new value the saved one and reloads with the empty-result
                // dialog enabled.
                ShowFilterPrevious = ShowFilter;
                dialog.dismiss();
                reloadTheCards();
            }
        });



        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Restores the value saved on open, undoing any clicks made in the dialog.
                ShowFilter = ShowFilterPrevious;
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    //ActionBar Menu
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        //Handle item selection
        switch (item.getItemId()) {

            // The action_name item opens the filter dialog. Any other item goes to the default
            // handling.
            case R.id.action_name:

                showContentFilterDialog();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Binds cardsViewList to the grid. It keeps no list of its own, so the list may only change on
     * the main thread, followed by a notify call.
     */
    public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.ViewHolder> {


        /**
         * Looks up each child view once per inflated card, so binding does not search the view
         * tree again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public CardView mCardView;
            public ImageView imageView;
            public LinearLayout linearLayout;
            public ImageView typeIcon;
            public TextView timeText;
            public TextView cardTypeText;
            public TextView titleText;
            public TextView descriptionText;
            public ImageView likeIcon;
            public ImageView shareIcon;
            public ImageView watchIcon;
            public ProgressBar progressBar;

            public ViewHolder(View convertView) {

                super(convertView);

                mCardView = (CardView) convertView.findViewById(R.id.card_view);
                imageView = (ImageView) convertView.findViewById(R.id.thumbnailimage);
                linearLayout = (LinearLayout) convertView.findViewById(R.id.title_layout);
                typeIcon = (ImageView) convertView.findViewById(R.id.typeicon);
                timeText = (TextView) convertView.findViewById(R.id.time);
                cardTypeText = (TextView) convertView.findViewById(R.id.cardtype);
                titleText = (TextView) convertView.findViewById(R.id.title_text);
                descriptionText = (TextView) convertView.findViewById(R.id.description_text);
                likeIcon = (ImageView) convertView.findViewById(R.id.likeicon);
                shareIcon = (ImageView) convertView.findViewById(R.id.shareicon);
                watchIcon = (ImageView) convertView.findViewById(R.id.remindicon);
                progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
            }

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {

            // attachToRoot is false because RecyclerView attaches the view itself.
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardviewtest, parent, false);

            ViewHolder mViewHolder = new ViewHolder(layoutView);

            return mViewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            Context context = holder.mCardView.getContext();

            // Thumbnail aspect ratio, height over width. 200 over 300 gives about 0.667.
            final float ratio = (float) cardsViewList.get(position).ThumbPhotoHeight / cardsViewList.get(position).ThumbPhotoWidth;

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(CARD_PADDING, CARD_PADDING, CARD_PADDING, CARD_PADDING);

            holder.mCardView.setLayoutParams(params);

            // The image spans the column minus the card margin on both sides, and its height is
            // scaled by the ratio. With COLUMN_WIDTH 540 and CARD_PADDING 16, the width is 508 and
            // the height is 508 × 0.667, which truncates to 338.
            int imageheight = (int) ((COLUMN_WIDTH - CARD_PADDING * 2) * ratio);
            int imagewidth = (int)(COLUMN_WIDTH - CARD_PADDING * 2);

            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imagewidth, imageheight);
            holder.imageView.setLayoutParams(imageParams);
            // The box is sized from the numbers in the URL before any download, and FIT_XY
            // stretches the loaded bitmap to fill it, so the grid keeps its layout while images
            // arrive.
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // With no URL, no load is started and the progress view stays as inflated.
            if (cardsViewList.get(position).ThumbPhotoURL != null) {

                // Success and failure both hide the spinner. A failed load shows the imageerror
                // drawable instead of the thumbnail.
                Picasso.with(context).load(cardsViewList.get(position).ThumbPhotoURL).error(R.drawable.imageerror).into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });
            }


            // Sets the label and the accent colour for types 1 to 4. Other values set nothing
            // here.
            switch(cardsViewList.get(position).TypeOfCard){

                case 1:

                    holder.cardTypeText.setText("SESSION");
                    int sessionColor = ContextCompat.getColor(context, R.color.sessionColor);
                    holder.linearLayout.setBackgroundColor(sessionColor);
                    holder.titleText.setTextColor(sessionColor);
                    break;
                case 2:

                    holder.cardTypeText.setText("CALMING MUSIC");
                    int musicColor = ContextCompat.getColor(context, R.color.musicColor);
                    holder.titleText.setTextColor(musicColor);
                    holder.linearLayout.setBackgroundColor(musicColor);
                    break;
                case 3:

                    holder.cardTypeText.setText("QUICK TIP");
                    int quickColor = ContextCompat.getColor(context, R.color.quicktipColor);
                    holder.linearLayout.setBackgroundColor(quickColor);
                    holder.titleText.setTextColor(quickColor);

                    break;

                case 4:

                    holder.cardTypeText.setText("SCIENCE BEHIND IT");
                    int scienceColor = ContextCompat.getColor(context, R.color.scienceColor);

                    holder.linearLayout.setBackgroundColor(scienceColor);
                    holder.titleText.setTextColor(scienceColor);
                    break;
            }

            // Template 1 gets a rectangular text icon, and templates 2 and 3 get square icons of
            // AUDIO_VIDEO_ICON_SIZE. Each has the same left margin.
            switch(cardsViewList.get(position).TypeOfTemplate){

                case 1:

                    LinearLayout.LayoutParams iconTxtParams = new LinearLayout.LayoutParams(TEXT_ICON_WIDTH, TEXT_ICON_HEIGHT);
                    iconTxtParams.setMargins(LEFT_ICON_MARGIN, 0, 0, 0);
                    holder.typeIcon.setLayoutParams(iconTxtParams);
                    holder.typeIcon.setScaleType(ImageView.ScaleType.FIT_XY);

                    holder.typeIcon.setImageResource(R.drawable.quick_tips);
                    break;

                case 2:

                    LinearLayout.LayoutParams iconAudioParams = new LinearLayout.LayoutParams(AUDIO_VIDEO_ICON_SIZE, AUDIO_VIDEO_ICON_SIZE);
                    iconAudioParams.setMargins(LEFT_ICON_MARGIN, 0, 0, 0);
                    holder.typeIcon.setLayoutParams(iconAudioParams);
                    holder.typeIcon.setScaleType(ImageView.ScaleType.FIT_XY);

                    holder.typeIcon.setImageResource(R.drawable.calming_music);
                    break;

                case 3:

                    LinearLayout.LayoutParams iconVideoParams = new LinearLayout.LayoutParams(AUDIO_VIDEO_ICON_SIZE, AUDIO_VIDEO_ICON_SIZE);
                    iconVideoParams.setMargins(LEFT_ICON_MARGIN, 0, 0, 0);
                    holder.typeIcon.setLayoutParams(iconVideoParams);

                    holder.typeIcon.setScaleType(ImageView.ScaleType.FIT_XY);

                    holder.typeIcon.setImageResource(R.drawable.play);
                    break;
            }

            // Converts seconds to whole minutes by integer division, so 330 shows 5 Mins.
            holder.timeText.setText(String.valueOf(cardsViewList.get(position).PlayingOrReadingTime / 60) + " Mins " );
            holder.titleText.setText(cardsViewList.get(position).Title);
            holder.descriptionText.setText(cardsViewList.get(position).ShortDescription);

            if(cardsViewList.get(position).isLiked){
                holder.likeIcon.setImageResource(R.drawable.like_fill);
            }
            else{
                holder.likeIcon.setImageResource(R.drawable.like_grey);
            }

            if(cardsViewList.get(position).isWatchLaterSet){
                holder.watchIcon.setImageResource(R.drawable.reminder_fill);
            }
            else{
                holder.watchIcon.setImageResource(R.drawable.reminder_grey);
            }

            if(cardsViewList.get(position).isShared){
                holder.shareIcon.setImageResource(R.drawable.share_fill);
            }
            else{
                holder.shareIcon.setImageResource(R.drawable.share_grey);
            }
            // Listeners capture the position at bind time. A rebind after the list changes
            // installs new listeners with the new position.
            final int index = position;
            holder.mCardView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    Log.i("My", "mCardView OnClick "+cardsViewList.get(index).Name);
                    Intent intent = new Intent(getApplicationContext(), CardsDetailsActivity.class);
                    intent.putExtra("CardID", cardsViewList.get(index).Name);
                    intent.putExtra("TypeOfCard", cardsViewList.get(index).TypeOfCard);
                    intent.putExtra("TypeOfTemplate", cardsViewList.get(index).TypeOfTemplate);
                    // Opened with downloadFreshCard false, unlike the launch from the extras in
                    // onCreate. It is not opened for a result, so returning does not rebuild the
                    // home screen.
                    intent.putExtra("downloadFreshCard", false);
                    startActivity(intent);
                }
            }
            );

            holder.likeIcon.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    // DBTask code 1: update the liked state
                    if(cardsViewList.get(index).isLiked){
                        // The model and the icon change at once on the main thread. The stored
                        // value is written through DBTask, with the new state passed as text.
                        cardsViewList.get(index).isLiked = false;
                        holder.likeIcon.setImageResource(R.drawable.like_grey);

                        try{
                            Utils.getInstance().executeThread(new DBTask(cardsViewList.get(index).Name, "false", 1));
                        }
                        catch (Exception e){
                            Log.i("My", "Exception from Like state change: "+cardsViewList.get(index).Name+e);
                        }

                    }
                    else{
                        cardsViewList.get(index).isLiked = true;
                        holder.likeIcon.setImageResource(R.drawable.like_fill);
                        try{
                            Utils.getInstance().executeThread(new DBTask(cardsViewList.get(index).Name, "true", 1));
                        }
                        catch (Exception e){
                            Log.i("My", "Exception from Like state change: "+cardsViewList.get(index).Name+e);
                        }
                    }


                }
            }
            );

            holder.shareIcon.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    // Sharing needs a connection. Offline, no state changes and an alert explains
                    // why.
                    if(Utils.getInstance().isInternetPresent(getApplicationContext())) {

                        // DBTask code 3: mark the card as shared, code 4: add to the shared count
                        if(!cardsViewList.get(index).isShared){
                            // The first share of a card sets its flag in the model, the icon and
                            // Realm.
                            cardsViewList.get(index).isShared = true;
                            holder.shareIcon.setImageResource(R.drawable.share_fill);
                            Utils.getInstance().executeThread(new DBTask(cardsViewList.get(index).Name, "true", 3));
                        }
                        else{
                            // Sharing a card that is already shared leaves its flag alone and only
                            // adds to the shared count.
                            Utils.getInstance().executeThread(new DBTask(null, null, 4));
                        }

                        // The share dialog opens in both cases, after the state update.
                        startShareCardsDialog(cardsViewList.get(index).Title, cardsViewList.get(index).ShortDescription, cardsViewList.get(index).ShareURL, cardsViewList.get(index).TypeOfCard, SHARE_REQUEST_CODE);
                    }
                    else{
                        showAlertDialog("No Internet", "Please connect to Internet, then try to share again.", "OK", null);
                    }

                }
            }
            );


            holder.watchIcon.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    // Joined as TypeOfCard-TypeOfTemplate, so card type 2 with template 3 gives
                    // 2-3.
                    String TypeOfCardAndTemplate = String.valueOf(cardsViewList.get(index).TypeOfCard) + "-" + String.valueOf(cardsViewList.get(index).TypeOfTemplate);
                    showWatchLaterDialog(cardsViewList.get(index).Name, cardsViewList.get(index).Title, cardsViewList.get(index).TypeOfTemplate, holder.watchIcon, false, TypeOfCardAndTemplate);
                }
            }
            );
        }

        @Override
        public int getItemCount() {
            // Reads the live list size, so it matches cardsViewList after each notify call.
            return cardsViewList.size();
        }
    }


    /**
     * Back closes an open drawer first. Only when the drawer is closed does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Most items open another screen. Login, upgrade and download check state first. The drawer is
     * closed after every item, and returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_faq) {
            Intent intent = new Intent(getApplicationContext(), FAQActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_making) {
            Intent intent = new Intent(getApplicationContext(), MakingBetterWorldActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_sharing) {
            Intent intent = new Intent(getApplicationContext(), SharingCaringActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_feedback) {
            Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
            startActivity(intent);
        }

        else if (id == R.id.nav_myprofile) {
            Intent intent = new Intent(getApplicationContext(), MyProfileActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_myprogress) {
            Intent intent = new Intent(getApplicationContext(), MyProgressActivity.class);
            startActivity(intent);
        }

        else if (id == R.id.nav_login) {

            // Login is refused once an Email row with a value exists. Realm is closed on both
            // branches before any UI call.
            Realm mRealm = Realm.getDefaultInstance();

            PersistentVariables userEmai = mRealm.where(PersistentVariables.class).equalTo("Key", "Email").findFirst();

            if(userEmai != null && userEmai.getValue() != null){

                mRealm.close();

                showDialog("Already Logged in", "You are already logged in. If you want to change your login email/id, then please re-install the app and then login again.");
            }
            else{

                mRealm.close();

                Intent intent = new Intent(getApplicationContext(), LoginLogoutActivity.class);
                startActivity(intent);
            }

        }


        else if (id == R.id.nav_upgrade) {

           // Starts billing setup again and then the purchase flow, with any error reported in a
           // dialog.
           initAdRemoveFlow();
        }

        else if (id == R.id.nav_otherapps) {
            Intent intent = new Intent(getApplicationContext(), OurOtherAppActivity.class);
            startActivity(intent);
        }

        else if (id == R.id.nav_leader) {
            Intent intent = new Intent(getApplicationContext(), LeaderBoardActivity.class);
            startActivity(intent);
        }

        else if (id == R.id.nav_info) {
            Intent intent = new Intent(getApplicationContext(), InformationActivity.class);
            startActivity(intent);
        }

        else if (id == R.id.nav_download) {

            // A connection is needed before the confirmation dialog is offered.
            if(Utils.getInstance().isInternetPresent(getApplicationContext())) {
                showDownloadFilesOption();
            }
            else{
                showDialog("No Internet", "Please connect to Internet, then try to download files again.");
            }
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;

    }

    /**
     * Every request code is handled as the storage request from startDownloadFiles.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] state) {

        // An interrupted permission request delivers empty results
        if(state.length > 0 && state[0] == PackageManager.PERMISSION_GRANTED){
            // Granting leads back into startDownloadFiles, which then passes the permission check.
            startDownloadFiles();

        }
        else {
            showDialog("Error", "The App needs Write Permission to save the audio files on the external storage. Without this permission the app cannot save the audio files and start the download!");
        }
    }

    public void showDownloadFilesOption() {

        // Asks the user to confirm the download. Only the Yes button continues, into
        // startDownloadFiles.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage("We need to download audio files for Sessions and Calming Music. This will start downloading and saving the files on external SD Card on your phone. It will happen in background and can take couple of minutes depending on your internet speed. ");
        builder.setTitle("Download Audio Files");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Yes (Download)",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        startDownloadFiles();
                    }
                });

        builder.setNegativeButton(
                "No (Cancel)",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        android.app.AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();

    }

    /**
     * Starts DownloadService only when external storage is writable and getRuntimePermission
     * returns true for HOME_WRITE_CODE. When it returns false, nothing starts here; a granted
     * result reaching onRequestPermissionsResult calls this method again.
     */
    public void startDownloadFiles(){

        if(isExternalStorageWritable()) {

            if(getRuntimePermission(HOME_WRITE_CODE)) {

                Intent intent = new Intent(getApplicationContext(), DownloadService.class);
                startService(intent);

            }
        }else{
            showDialog("Error", "Sorry, we couldn't find external SD Card on your phone, you can try to download on internal phone memory by going to individually cards!");
        }

    }

    public void showUpdateVersionAvailable() {

        // The dialog is offered only while isScreenVisible is true, so a screen that is not
        // visible gets no dialog.
        if(isScreenVisible) {

            try {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage("A new update of the app is available for download. Please update it from Google Play. Just click on update button on Google Play.");
            builder.setTitle("New Update Available");
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Yes (Update Now)",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                            String appPackageName = getPackageName(); // getPackageName() from Context or Activity object

                            try {
                                // The market scheme opens the store app. When no app handles it,
                                // startActivity throws and the web store page is opened instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (Exception  e) {

                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    });

            builder.setNegativeButton(
                    "No (Later)",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            android.app.AlertDialog mAlertDialog = builder.create();

                mAlertDialog.show();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the single prompt chosen by checkForAppExecutionsTask, testing the flags in the same
     * order. The dialog cannot be dismissed without a button, and both buttons clear all four
     * flags.
     */
    public void showAppExecutionDialog(){

        String title = null;
        String message = null;
        String positiveButtonTxt = null;

        if(showrate5StarDialog) {
            title = "Rate App 5 Stars";
            message = "Like the app, appreciate us by rating us 5 Stars on the app store.";
            positiveButtonTxt = "Rate App 5 Stars";
        }
        else if(showshareAppUrlDialog) {
            title = "Share the App";
            message = "Like the app, help us by spreading the word. Share the app with friends and family.";
            positiveButtonTxt = "Share App";
        }
        else if(showlikeFacebookPageDialog) {
            title = "Like our Facebook Page";
            message = "Show us your appreciation by Liking our Facebook Page.";
            positiveButtonTxt = "Like Facebook Page";
        }
        else if(showRemoveAdsDialog){
            title = "Remove Ads";
            message = "We understand that ads can be annoying, thats why now you can remove the ads from the app forever. Click to remove ads now.";
            positiveButtonTxt = "Remove Ads Now";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setCancelable(false);

        builder.setPositiveButton(positiveButtonTxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();

                // The flags are still set when the button is pressed, so the branch that chose the
                // text also chooses the action.
                if(showrate5StarDialog){
                    onRateApp(null);
                }
                else if(showshareAppUrlDialog){
                    onShareApp(null);
                }
                else if(showlikeFacebookPageDialog){
                    onLikeFBPage(null);
                }

                else if(showRemoveAdsDialog){
                    initAdRemoveFlow();
                }

                // Clearing the flags after the action means a later onPostExecute in this
                // activity, such as after a filter reload, does not show the prompt again.
                showlikeFacebookPageDialog = false;
                showrate5StarDialog = false;
                showshareAppUrlDialog = false;
                showRemoveAdsDialog = false;
            }
        });

        builder.setNegativeButton("Cancel (Later)", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                showlikeFacebookPageDialog = false;
                showrate5StarDialog = false;
                showshareAppUrlDialog = false;
                showRemoveAdsDialog = false;
            }
        });

        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();

    }

}
