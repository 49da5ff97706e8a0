/*
 * Gives every screen shared helpers. Subclasses call init with themselves and a screen name, which
 * is logged, and isScreenVisible follows onResume and onPause. The progress helpers keep at most
 * one ProgressDialog in progressDialog. The watch-later dialog reads a flag through Utils and
 * hands the change to a DBTask on a background thread. The rate, share and like actions open a
 * page or chooser and then record a persistent flag.
 */
package com.zaldavan.simplemeditation.views;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zaldavan.simplemeditation.Constants;
import com.zaldavan.simplemeditation.DBTask;
import com.zaldavan.simplemeditation.R;
import com.zaldavan.simplemeditation.Utils;

/**
 * Base of every screen: visibility, banner ads, progress and message dialogs, sharing, watch later,
 * the storage permission and the rate, share and like actions.
 */
public class CommonActivity extends AppCompatActivity {

    /**
     * Written only by onResume and onPause: false from creation until the first resume, and false
     * again once paused.
     */
    public boolean isScreenVisible = false;
    Activity activity;
    String screenName;
    ProgressDialog progressDialog;

    public void init(Activity activity, String screenName) {
        this.activity = activity;
        this.screenName = screenName;
        Log.i("My", "Screen: " + screenName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isScreenVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isScreenVisible = false;
    }

    /**
     * Requests a banner into the holder; a paid user gets none, and onAdDidntLoad is called when
     * no ad comes.
     */
    public void loadBannerAd(LinearLayout holder) {
        // A paid user goes straight to the hook, which leaves the holder's current views
        // untouched.
        if (Constants.isPaidUser) {
            onAdDidntLoad();
            return;
        }
        AdView adView = new AdView(this);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("My", "Ad failed to load: " + errorCode);
                // A failed load reuses the paid-user hook, so a subclass handles both cases in one
                // place; the AdView stays in the holder.
                onAdDidntLoad();
            }
        });
        // Clearing first means repeated calls leave only one banner in the holder.
        holder.removeAllViews();
        holder.addView(adView);
        adView.loadAd(new AdRequest());
    }

    /**
     * Does nothing by default, so without an override the holder keeps whatever it had.
     */
    public void onAdDidntLoad() {
    }

    public void showProgressBar(String message, boolean cancelable) {
        // Any earlier dialog is dismissed first, so at most one is open and the reference always
        // points at the latest.
        dismissProgressBar();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void updateProgressBar(String message) {
        // No-op when no dialog is open, so callers need not check first.
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    public void dismissProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared so that later update and dismiss calls are no-ops until showProgressBar runs
        // again.
        progressDialog = null;
    }

    public void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    public void startShareCardsDialog(String title, String description, String shareURL, int typeOfCard, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Title, description and link go on three lines; requestCode lets the caller match the
        // result in onActivityResult.
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + shareURL);
        startActivityForResult(Intent.createChooser(intent, "Share via"), requestCode);
    }

    /**
     * Asks to add the card to Watch Later, or to remove it when it is set, then saves the choice
     * and swaps the icon.
     */
    public void showWatchLaterDialog(final String name, String title, int typeOfTemplate, final ImageView icon, boolean isFromDetails, final String typeOfCardAndTemplate) {
        // Only the presence of a value counts, not its content; for name c7, the key read is
        // c7_isWatchLaterSet.
        final boolean isWatchLaterSet = Utils.getInstance().getPersistentValue(name + "_" + "isWatchLaterSet") != null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Watch Later");
        builder.setMessage(isWatchLaterSet ? "Remove \"" + title + "\" from Watch Later?" : "Add \"" + title + "\" to Watch Later?");
        builder.setPositiveButton(isWatchLaterSet ? "Remove" : "Add", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // DBTask gets the name, then null to clear or typeOfCardAndTemplate to set, then
                // 2, and runs off the UI thread; the icon below changes at once without waiting
                // for that write.
                Utils.getInstance().executeThread(new DBTask(name, isWatchLaterSet ? null : typeOfCardAndTemplate, 2));
                icon.setImageResource(isWatchLaterSet ? R.drawable.reminder_grey : R.drawable.reminder_fill);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

    /**
     * True when external storage may be written; otherwise asks for the permission and the answer
     * comes to onRequestPermissionsResult.
     */
    public boolean getRuntimePermission(int requestCode) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The answer arrives later and carries requestCode, so the caller can tell which request
        // it belongs to.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
    }

    public boolean isExternalStorageWritable() {
        // MEDIA_MOUNTED means mounted read-write; a read-only mount reports
        // MEDIA_MOUNTED_READ_ONLY, which gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public void onRateApp(View v) {
        // The market scheme opens the store app; when no app handles it, openPage falls back to
        // the web page.
        openPage("market://details?id=" + getPackageName(), "https://play.google.com/store/apps/details?id=" + getPackageName());
        // Recorded as soon as the page is asked to open, whether or not the user actually rates.
        Utils.getInstance().setPersistentValue("Rate5Star", "true");
    }

    public void onShareApp(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + ": https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, "Share the App"));
        Utils.getInstance().setPersistentValue("ShareAppUrl", "true");
    }

    public void onLikeFBPage(View v) {
        openPage("https://www.facebook.com/YOUR_FACEBOOK_PAGE", null);
        // There is no fallback here, so if no app can open the page nothing opens, yet the flag is
        // still recorded.
        Utils.getInstance().setPersistentValue("LikeFacebookPage", "true");
    }

    private void openPage(String url, String fallbackUrl) {
        // Any exception from the first start, such as no app for the scheme, triggers the
        // fallback; a failure of the fallback itself is not caught.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            if (fallbackUrl != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
            }
        }
    }
}
