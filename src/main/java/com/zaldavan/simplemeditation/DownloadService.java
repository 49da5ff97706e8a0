/*
 * Runs on the IntentService worker thread, one intent at a time. It walks every stored card, picks
 * those of type 1 or 2 that have an audio URL, and downloads each one whose file is not yet in the
 * SimpleMeditation folder on external storage. File names come from the URL's last path segment,
 * so two cards with the same segment share one file and the second is skipped.
 */
package com.zaldavan.simplemeditation;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.zaldavan.simplemeditation.models.Cards;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Saves the audio file of every Session and Calming Music card to external storage, skipping the
 * files already there.
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File folder = new File(Environment.getExternalStorageDirectory(), "SimpleMeditation");
        // The result is not checked; if the folder cannot be made, each write below fails and is
        // only logged.
        folder.mkdirs();
        Realm mRealm = Realm.getDefaultInstance();
        try {
            for (Cards mCards : mRealm.where(Cards.class).findAll()) {
                if ((mCards.getTypeOfCard() == 1 || mCards.getTypeOfCard() == 2) && mCards.getAudioURL() != null) {
                    File file = new File(folder, Uri.parse(mCards.getAudioURL()).getLastPathSegment());
                    if (!file.exists()) {
                        download(mCards.getAudioURL(), file);
                    }
                }
            }
        } finally {
            mRealm.close();
        }
    }

    private void download(String url, File file) {
        // Bytes go to a ".part" file that is renamed only after a full copy. An interrupted
        // download therefore never leaves a file under the final name, which the exists check
        // would then skip for good; track.mp3 is first written as track.mp3.part.
        File partFile = new File(file.getPath() + ".part");
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(partFile)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            Log.i("My", "Exception from DownloadService: " + url + " " + e.getMessage());
            // Removes the half-written part so the next run starts that file over.
            partFile.delete();
            return;
        }
        partFile.renameTo(file);
    }
}
