/*
 * Collects a feedback message and a category chosen from a spinner, checks the text's length and
 * connectivity on submit, and then hands off to a background task that appends app and device
 * details and stores the feedback under the signed-in user's DynamoDB profile. The task reads the
 * user's email from the local Realm store, loads the profile, enforces a per-user cap, appends the
 * entry, refreshes the Android last-active source with the messaging token, and saves. It then
 * records the submission in a monthly response-history item and emails a notification, trying a
 * second mail relay if the first fails. The UI thread writes the feedback text and selected index
 * before the task starts, and the task reads them. Results come back through dialogs posted with
 * runOnUiThread.
 */
package com.zaldavan.simplemeditation.views;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.zaldavan.simplemeditation.Constants;
import com.zaldavan.simplemeditation.R;
import com.zaldavan.simplemeditation.Utils;
import com.zaldavan.simplemeditation.models.Feedbacks;
import com.zaldavan.simplemeditation.models.LastActiveSource;
import com.zaldavan.simplemeditation.models.Mail;
import com.zaldavan.simplemeditation.models.PersistentVariables;
import com.zaldavan.simplemeditation.models.Response;
import com.zaldavan.simplemeditation.models.ResponseHistory;
import com.zaldavan.simplemeditation.models.UsersDetails;
import com.google.firebase.iid.FirebaseInstanceId;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

/**
 * The activity listens to its own category spinner, so the selected position is in index before
 * submit reads it.
 */
public class FeedbackActivity extends CommonActivity implements AdapterView.OnItemSelectedListener {

    CognitoCachingCredentialsProvider credentialsProvider;
    AmazonDynamoDBClient mAmazonDynamoDBClient;
    DynamoDBMapper mDynamoDBMapper;
    /**
     * Set from the edit text on submit, then extended with version and device lines in the
     * background task before it is stored and emailed.
     */
    String feedbackString = null;
    String[] feedback_strings;
    /**
     * Position of the selected spinner entry, starting at 0. It picks the category from
     * feedback_strings for both the stored entry and the email body.
     */
    int index = 0;
    int versionCode = 0;
    String versionName = "Unknown";
    /**
     * Defaults that the task replaces with Build values before they are appended to the feedback.
     */
    String manufacturer = "Uknown";
    String api_level = "Uknown";
    String model = "Unknown";
    /**
     * The task opens and closes this on its own background thread, because a Realm instance may
     * only be used on the thread that opened it.
     */
    Realm mRealm;
    /**
     * Maximum number of feedback entries one profile may hold; a profile that already has 20 is
     * refused with an error dialog.
     */
    int TotalFeedbacksLimit = 20;
    /**
     * Loads through this config use strongly consistent reads, so the profile and the monthly
     * history that are edited and saved back include the latest saves.
     */
    DynamoDBMapperConfig Config = new DynamoDBMapperConfig(DynamoDBMapperConfig.ConsistentReads.CONSISTENT);
    //UI Variables:
    ProgressDialog myDialog;
    Toolbar toolbar;
    EditText feedbackText;
    LinearLayout adsholderLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init(this, "FeedbackScreen");

        setContentView(R.layout.feedback_layout);

        toolbar = (Toolbar) findViewById(R.id.feedbacktoolbar);
        setSupportActionBar(toolbar);

        // Spinner Drop down elements
        feedback_strings = getResources().getStringArray(R.array.feedback_strings);

        // Spinner element
        Spinner spinner = (Spinner) findViewById(R.id.feedbackspinner);
        // Spinner click listener
        spinner.setOnItemSelectedListener(this);

        //Edit text
        feedbackText = (EditText) findViewById(R.id.feedbackeditext);


        //Back Icon Set
        toolbar.setNavigationIcon(R.drawable.backwhite);
        // The toolbar back arrow simply finishes this screen without submitting anything.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();
            }
        });

        //Custom Title Set
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // A null parent is passed because the action bar places the inflated title using the given
        // layout params, centred and full height.
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.feedback_title, null),
                new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        adsholderLayout = (LinearLayout) findViewById(R.id.ads_holder);

        try {
            versionCode = 5;
            versionName = "Public.Alpha";
        } catch (Exception pe) {
            //Its fine
        }

        // A banner is only requested when online; otherwise the holder is collapsed so it takes no
        // space.
        if (Utils.getInstance().isInternetPresent(getApplicationContext())) {
            loadBannerAd(adsholderLayout);
        } else {
            adsholderLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdDidntLoad() {
        Log.i("My", "--onAdDidntLoad--");
        // Collapses the ad slot when the banner fails, matching the offline case in onCreate.
        adsholderLayout.setVisibility(View.GONE);
    }


    /**
     * Shows a non-cancelable single-button dialog only while isScreenVisible is true, so results
     * arriving after the screen is hidden are dropped silently. When exit is true, tapping the
     * button also finishes the activity, which is used after a successful submission.
     */
    public void showAlertDialog(String heading, String message, String positivebuttontext, final boolean exit) {
        if(isScreenVisible) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setTitle(heading);
            builder.setCancelable(false);
            builder.setPositiveButton(positivebuttontext, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    if (exit) {
                        FeedbackActivity.this.finish();
                    }

                }
            });

            AlertDialog alert11 = builder.create();
            alert11.show();
        }
    }

    /**
     * Accepts text of 6 to 999 characters: a 5-character message fails the lower check and a
     * 1000-character one fails the upper, each with its own dialog. Connectivity is checked last,
     * and only a passing submission copies the text, shows the progress dialog and starts the
     * task.
     */
    public void onSubmitClick(View v) {
        Log.i("My", "feedbackText Length: "+feedbackText.getText().length()+"Text: "+feedbackText.getText());
        if(feedbackText.getText().length() < 1000) {
            if(feedbackText.getText().length() > 5) {
                if (Utils.getInstance().isInternetPresent(getApplicationContext())) {
                    // Copied before the task starts, because the task reads this field and not the
                    // edit text.
                    feedbackString = feedbackText.getText().toString();
                    //Showing Progress Dialog
                    showProgressBar("Submitting your feedback...",false);

                    new BackgroundTask().execute();
                } else {
                    showAlertDialog("No Internet!", "You need to have Internet to send the feedback, Please connect to internet and Try again!", "OK", false);
                }
            }else{
                showAlertDialog("Error!", "Please enter some meaningful feedback more than 5 Characters!", "OK", false);
            }
        }else{
            showAlertDialog("Error!", "You can only send 1000 Characters, Please reduce Characters and Try again!", "OK", false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // On selecting a spinner item
        Log.i("My", "onItemSelected"+feedback_strings[position]);
        index = position;

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    /**
     * Builds the Cognito credentials provider, DynamoDB client and mapper used by the task. A
     * failure is only logged and leaves mDynamoDBMapper unset, so the later load throws inside the
     * task's try and the generic error dialog appears.
     */
    private void initAWSDatabase(){
        try {
            // Initialize the Amazon Cognito credentials provider
            credentialsProvider = new CognitoCachingCredentialsProvider(
                    getApplicationContext(),
                    "YOUR_IDENTITY_POOL_ID", // Identity Pool ID
                    Regions.US_EAST_1 // Region
            );

            // Initialize the Amazon DynamoDB Client
            mAmazonDynamoDBClient = new AmazonDynamoDBClient(credentialsProvider);

            mDynamoDBMapper = new DynamoDBMapper(mAmazonDynamoDBClient);

        }catch (Exception e){
            Log.e("My","Exception from initAWSDatabase: "+e.getMessage());
        }
    }

    /**
     * Must run on the same thread as the queries and the close, which is why the task calls it
     * from doInBackground.
     */
    private void initLocalDatabase(){
        try {
            // Get a Realm instance for this thread
            mRealm = Realm.getDefaultInstance();
            Log.i("My", "init - mRealm");
        }catch (Exception e){
            Log.e("My"," Exception from initLocalDatabase: "+e.getMessage());
        }
    }

    /**
     * Closing invalidates managed objects such as the email record, so every read of that record
     * happens before this call.
     */
    private void exitLocalDatabase(){
        try {
            // close the Realm instance for this thread
            mRealm.close();
            Log.i("My", "exit - mRealm");
        }catch (Exception e){
            Log.e("My"," Exception from exitLocalDatabase: "+e.getMessage());
        }
    }

    /**
     * Runs the whole upload off the UI thread and posts every user-facing result back with
     * runOnUiThread. No onPostExecute is overridden, so the returned string is not consumed here.
     */
    private class BackgroundTask extends AsyncTask<String, Void, String> {

        /**
         * Sends the same subject and body to every address in Constants.NOTIFICATION_EMAILS
         * through one relay. Only if that send does not return true, or throws, does it try a
         * second relay on the same port. Neither outcome reaches the user; both are only logged,
         * and each attempt catches its own exceptions.
         */
        public void sendNotificationEmails(String Name, String Email){
            boolean isFirstAttemptSuccess = false;
            String[] recipients = Constants.NOTIFICATION_EMAILS;

            String subject_area = "Feedback by "+Name+" for "+ "Simple Meditation"+" Android";
            // The body repeats the chosen category, the feedback text with device details already
            // appended, and the profile's name and email.
            String body_area = "Subject: "+ feedback_strings[index] +"\nFeedback: "+ feedbackString +"\nName: "+Name+"\nEmail: "+Email+"\nChannel: "+ "Simple Meditation" +"\nPlatform: Android";

            //First Attempt
            String host1 = "mail.primary-relay.example";
            String port1 = "465";
            String userEmail1 = "do.not.reply@primary-relay.example";
            String userPassword1 = "YOUR_MAIL_PASSWORD";

            Mail mMail1 = new Mail(userEmail1 , userPassword1, host1, port1);
            mMail1.set_from(userEmail1);
            mMail1.setBody(body_area);
            mMail1.set_to(recipients);
            mMail1.set_subject(subject_area);

            try {
                // A false return from send() is treated like a thrown failure: the flag stays
                // false and the second attempt runs.
                if(mMail1.send()) {
                    isFirstAttemptSuccess = true;
                    Log.i("My", "First Attempt Email sent.");
                } else {
                    Log.i("My", "First Attempt Email failed to send.");
                }

            } catch(AuthenticationFailedException e) {

                Log.e("My", "First Attempt Bad account details");
                e.printStackTrace();
                Log.i("My", "First Attempt Authentication failed.");

            } catch(MessagingException e) {
                Log.e("My", "First Attempt Email failed");
                e.printStackTrace();
                Log.i("My", "First Attempt Email failed to send.");

            } catch (Exception e) {
                e.printStackTrace();
                Log.i("My", "First Attempt Unexpected error occured.");
            }


            if(!isFirstAttemptSuccess){
                //Second Attempt

                String host2 = "mail.backup-relay.example";
                String port2 = "465";
                String userEmail2 = "do.not.reply@backup-relay.example";
                String userPassword2 = "YOUR_MAIL_PASSWORD";

                Mail mMail2 = new Mail(userEmail2 , userPassword2, host2, port2);
                mMail2.set_from(userEmail2);
                mMail2.setBody(body_area);
                mMail2.set_to(recipients);
                mMail2.set_subject(subject_area);

                try {
                    if(mMail2.send()) {
                        Log.i("My", "Second Attempt Email sent.");
                    } else {
                        Log.i("My", "Second Attempt Email failed to send.");
                    }

                } catch(AuthenticationFailedException e) {

                    Log.e("My", "Second Attempt Bad account details");
                    e.printStackTrace();
                    Log.i("My", "Second Attempt Authentication failed.");

                } catch(MessagingException e) {
                    Log.e("My", "Second Attempt Email failed");
                    e.printStackTrace();
                    Log.i("My", "Second Attempt Email failed to send.");

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("My", "Second Attempt Unexpected error occured.");
                }

            }

        }

        @Override
        protected String doInBackground(String... params) {
            try{
                manufacturer = Build.MANUFACTURER;
                model = Build.MODEL;
                api_level = String.valueOf(Build.VERSION.SDK_INT);
            }catch(Exception e){
                //Its Fine!
            }

            // Appends two lines, for example versionCode,Name:5,Public.Alpha and
            // Manufacturer,Model,API with the Build values. The length checks in onSubmitClick ran
            // before this, so the stored text can exceed 999 characters.
            feedbackString = feedbackString+"\nversionCode,Name:"+String.valueOf(versionCode)+","+versionName+"\nManufacturer,Model,API:"+manufacturer+","+model+","+api_level;

            // Realm is opened here, on the task's thread, before the query below uses mRealm.
            initLocalDatabase();
            initAWSDatabase();

            //GETTING User E-Mail
            PersistentVariables userEmail = mRealm.where(PersistentVariables.class).equalTo("Key", "Email").findFirst();

            // The value stored under key Email marks a logged-in user and also serves as the hash
            // key for the profile load.
            if(userEmail != null) {
                boolean isSuccess = false;
                //User is Logged In
                try {
                    // Consistent read by email with range key 0. If no profile exists, the mapper
                    // returns null and the next line throws into the outer catch, which shows the
                    // generic error.
                    UsersDetails mUsersDetails = mDynamoDBMapper.load(UsersDetails.class, userEmail.getValue(), 0, Config);

                    List<Feedbacks> feedbacksList = mUsersDetails.getFeedbacksList();

                    // A list that already holds TotalFeedbacksLimit entries accepts no more.
                    if(feedbacksList != null && feedbacksList.size() >= TotalFeedbacksLimit){
                        // At the limit, isSuccess stays false, so the finally block adds no second
                        // dialog.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //Dismissing Progress Dialog
                                dismissProgressBar();

                                showAlertDialog("Error!", "You can only post a maximum of "+TotalFeedbacksLimit+" feedbacks. If you want to still contact us, then please email us using developer email!", "OK", false);
                            }
                        });
                    }else{
                        Feedbacks mFeedbacks = new Feedbacks();
                        mFeedbacks.setChannelName("Simple Meditation");
                        mFeedbacks.setPlatform(1);
                        mFeedbacks.setType(feedback_strings[index]);
                        mFeedbacks.setFeedback(feedbackString);

                        long createdTimeFullFormat = System.currentTimeMillis();
                        // Converts to whole seconds since the epoch, e.g. 90,500 ms becomes 90.
                        // The same value stamps the feedback, the last-active entry and the
                        // history response.
                        long createdTime = TimeUnit.MILLISECONDS.toSeconds(createdTimeFullFormat);

                        mFeedbacks.setCreatedTime(createdTime);

                        // A profile with no feedback yet has a null list, so one is created before
                        // adding.
                        if(feedbacksList != null){
                            feedbacksList.add(mFeedbacks);
                        }else{
                            feedbacksList = new ArrayList<Feedbacks>();
                            feedbacksList.add(mFeedbacks);
                        }

                        mUsersDetails.setFeedbacksList(feedbacksList);

                        List<LastActiveSource> lastActiveSourceList = mUsersDetails.getLastActiveSourceList();



                        if(lastActiveSourceList == null){
                            //Source List is null and no entries
                            lastActiveSourceList = new ArrayList<LastActiveSource>();
                            LastActiveSource mLastActiveSource = new LastActiveSource();
                            mLastActiveSource.setLastActiveTime(createdTime);
                            mLastActiveSource.setSource("SM_Android");
                            try {
                                // A null token or a failing lookup leaves the token unset instead
                                // of aborting the save.
                                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                                if(refreshedToken != null) {
                                    mLastActiveSource.setToken(refreshedToken);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            lastActiveSourceList.add(mLastActiveSource);
                        }else{
                            //Source List is not null, checking for an existing entry
                            boolean isSourceFound = false;
                            // The loop does not stop at the first match, so every entry whose
                            // source equals SM_Android, ignoring case, gets the new time and
                            // token. A new entry is added only when none matches.
                            for(int i = 0; i < lastActiveSourceList.size(); i++) {
                                if(lastActiveSourceList.get(i).getSource().equalsIgnoreCase("SM_Android")) {
                                    lastActiveSourceList.get(i).setLastActiveTime(createdTime);
                                    try {
                                        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                                        if(refreshedToken != null) {
                                            lastActiveSourceList.get(i).setToken(refreshedToken);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    isSourceFound = true;
                                }
                            }
                            if(!isSourceFound){
                                LastActiveSource mLastActiveSource = new LastActiveSource();
                                mLastActiveSource.setLastActiveTime(createdTime);
                                mLastActiveSource.setSource("SM_Android");
                                try {
                                    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                                    if(refreshedToken != null) {
                                        mLastActiveSource.setToken(refreshedToken);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                lastActiveSourceList.add(mLastActiveSource);
                            }
                        }

                        mUsersDetails.setLastActiveSourceList(lastActiveSourceList);



                        // UPDATE behaviour writes the modelled attributes and leaves attributes
                        // not modelled by UsersDetails untouched on the stored item.
                        DynamoDBMapperConfig dynamoDBMapperConfig = new DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE);
                        mDynamoDBMapper.save(mUsersDetails,dynamoDBMapperConfig);
                        // Success is fixed once the profile is saved. The history and email steps
                        // below catch their own failures, so they cannot change the user-facing
                        // result.
                        isSuccess = true;

                        try{
                            // Calendar.MONTH is zero-based, so a submission in the third month of
                            // year Y gives the ID Feedback_2_Y. Each month and year gets its own
                            // history item.
                            int currentmonth = Calendar.getInstance().get(Calendar.MONTH);
                            int currentyear = Calendar.getInstance().get(Calendar.YEAR);
                            String ID = "Feedback"+"_"+String.valueOf(currentmonth)+"_"+String.valueOf(currentyear);

                            ResponseHistory mResponseHistory = mDynamoDBMapper.load(ResponseHistory.class, ID, 0, Config);
                            // For an existing month item, this user's response is appended and the
                            // item is saved with the same UPDATE config.
                            if(mResponseHistory != null){
                                List<Response> responseList = mResponseHistory.getResponseList();

                                Response mResponse = new Response();
                                mResponse.setID(userEmail.getValue());
                                mResponse.setTime(createdTime);

                                if(responseList == null){
                                    responseList = new ArrayList<Response>();
                                }
                                responseList.add(mResponse);

                                mResponseHistory.setResponseList(responseList);

                                mDynamoDBMapper.save(mResponseHistory,dynamoDBMapperConfig);
                                Log.i("My","-------Saved mResponseHistory with Old data--------");
                            }else{
                                // For the first submission of the month, the item is created with
                                // a single response, and this save uses the mapper's default
                                // config.
                                ResponseHistory mResponseHistory1 = new ResponseHistory();

                                Response mResponse = new Response();
                                mResponse.setID(userEmail.getValue());
                                mResponse.setTime(createdTime);

                                List<Response> responseList = new ArrayList<Response>();
                                responseList.add(mResponse);

                                mResponseHistory1.setID(ID);
                                mResponseHistory1.setResponseList(responseList);

                                Log.i("My","-------New mResponseHistory Created--------");

                                mDynamoDBMapper.save(mResponseHistory1);

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            // The profile ID is passed as the email address shown in the
                            // notification body.
                            sendNotificationEmails(mUsersDetails.getName(),mUsersDetails.getID());
                        } catch (Exception e) {
                            Log.e("My"," Exception from Sending Notification Email: "+e.getMessage());
                        }
                    }

                }catch (Exception e) {
                    // Any failure before isSuccess was set ends here with the generic error
                    // dialog, including a null profile or a failed profile save.
                    Log.e("My"," Exception from doInBackground: "+e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //Dismissing Progress Dialog
                            dismissProgressBar();

                            showAlertDialog("Error!", "Some Error occurred while posting your feedback, please make sure to have proper internet connection and try again later!", "OK", false);
                        }
                    });

                } finally {
                    // Copied to a final local so the anonymous Runnable can capture it. The
                    // success dialog finishes the activity when its button is tapped.
                    final boolean isUploadSuccess = isSuccess;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //Dismissing Progress Dialog
                            if(isUploadSuccess) {
                                dismissProgressBar();

                                showAlertDialog("Thank You!", "Your feedback has been noted, if required, we will get back to you via email for more details. Thanks for providing feedback!", "OK", true);

                            }
                        }
                    });
                }
            }else{
                // With no stored email, the user is told to log in and nothing is uploaded or
                // mailed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Dismissing Progress Dialog
                        dismissProgressBar();

                        showAlertDialog("Login Error!", "You have to be logged in to send the feedback. Please login from menu and then come here and try again!", "OK", false);
                    }
                });
            }


            // Reached after every branch above, because the user-flow branch catches all its
            // exceptions, so Realm is closed on the thread that opened it.
            exitLocalDatabase();

            return "Executed";
        }
    }
}
