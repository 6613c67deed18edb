/*
 * Plays a video file named in the starting intent and lets the user save a copy to external
 * storage or share it. onCreate calls setUI to bind the views, dialog, handler and banner ad, then
 * loads an interstitial ad, starts playback and sets the click handlers. Save asks for storage
 * write permission and, once it is granted, runs DataSaver in the background to copy the file into
 * SaverStatus/Videos while a progress dialog shows. Share shows the interstitial if it is ready,
 * then offers the file from the statuses folder to a share chooser. setUI must run first, because
 * the handlers and DataSaver use what it creates.
 */
package com.jalrevel.com.statussaver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class VideoViewerActivity extends AppCompatActivity {

    /**
     * These are text views drawn with an icon font and used as buttons.
     */
    TextView back, save, share;

    /**
     * This comes from the NAME extra. It names the saved copy in DataSaver and completes the share
     * path.
     */
    String fileName;
    VideoView videoView;
    ProgressDialog progressDialog;
    /**
     * It is created on the main thread in setUI, so the runnables DataSaver posts to it run on the
     * UI thread.
     */
    Handler handler;
    /**
     * It is loaded in onCreate, and share shows it only once isLoaded reports true.
     */
    InterstitialAd mInterstitialAd;
    private AdView adView;

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_viewer_activity);

        // The listener is empty, so nothing waits for initialization to finish before the ads
        // below are requested.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // This must come before the next lines, which use back, save and share.
        setUI();

        // The ionicons font turns each button's glyph text into an icon.
        back.setTypeface(Icon_Manager.getIcons("fonts/ionicons.ttf", this));
        save.setTypeface(Icon_Manager.getIcons("fonts/ionicons.ttf", this));
        share.setTypeface(Icon_Manager.getIcons("fonts/ionicons.ttf", this));

        // The IMAGE extra holds the path that is played here and copied by DataSaver.
        final String filePath = getIntent().getStringExtra("IMAGE");
        fileName = getIntent().getStringExtra("NAME");

        mInterstitialAd = new InterstitialAd(VideoViewerActivity.this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        videoView.setVideoPath(filePath);

        MediaController mediaControls = new MediaController(VideoViewerActivity.this);

        // Anchoring to the video view places the playback controls over it.
        mediaControls.setAnchorView(videoView);

        videoView.setMediaController(mediaControls);

        videoView.start();

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is checked on every tap. When it is granted, DataSaver copies
                // filePath.
                Dexter.withActivity(VideoViewerActivity.this)

                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                new DataSaver().execute(filePath);
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                // A permanent denial offers a dialog that opens this app's
                                // settings page, where the user can grant the permission by hand.
                                // A plain denial only shows a toast.
                                if (response.isPermanentlyDenied()) {

                                    new AlertDialog.Builder(VideoViewerActivity.this).setTitle("Permission Denied")
                                            .setMessage("Permission to access device storage is denied,you need to allow permisssion in other to upload pics.")
                                            .setNegativeButton("Cancel", null)
                                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    Intent intent = new Intent();
                                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                    // The package scheme with this app's package name
                                                    // sends the settings screen to this app's details
                                                    // page.
                                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                    intent.setData(uri);
                                                    startActivity(intent);

                                                }
                                            })
                                            .show();
                                } else
                                    Toast.makeText(VideoViewerActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Continuing without showing a rationale lets the system
                                // permission dialog appear again.
                                token.continuePermissionRequest();
                            }
                        }).check();
            }
        });


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing goes ahead at once whether or not the ad was shown.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }

                // This path is built from the statuses folder and fileName, not from filePath, so
                // the file shared is the one in that folder with the same name.
                File mpath = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/.Statuses/" + fileName);

                Uri videoURI;

                // From API 24, a file URI passed to another app throws FileUriExposedException, so
                // a content URI from FileProvider is used instead. The authority given is the
                // package name and must match the provider's declared authority.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    videoURI = FileProvider.getUriForFile(VideoViewerActivity.this, getPackageName(), mpath);
                } else {
                    videoURI = Uri.fromFile(mpath);
                }


                ShareCompat.IntentBuilder.from(VideoViewerActivity.this).setStream(videoURI).setText("Download Save It App to save Your Friends Status https://play.google.com/store/apps/details?id=com.jalrevel.com.statussaver").setType("video/*")
                        .setChooserTitle("Share video...")
                        .startChooser();
            }
        });

    }

    private void setUI() {
        save = findViewById(R.id.save);
        back = findViewById(R.id.back);
        videoView = findViewById(R.id.video);
        share = findViewById(R.id.share);

        // A horizontal style with max 100 makes the progress value a percentage. Because the
        // dialog cannot be cancelled, only code can close it.
        progressDialog = new ProgressDialog(VideoViewerActivity.this);
        progressDialog.setTitle("Downloading ..");
        progressDialog.setMessage("Saving file to memory");
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);


        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // A Handler made here is bound to the main looper, because setUI runs on the main thread.
        handler = new Handler();
    }

    /**
     * As an inner class, DataSaver uses the activity's fileName, handler and progressDialog. Its
     * single argument is the source path.
     */
    @SuppressLint("StaticFieldLeak")
    private class DataSaver extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            // mkdirs also creates missing parent folders. Its result is ignored, and a missing
            // folder shows up as an IOException when the output stream is opened.
            File createDir = new File(Environment.getExternalStorageDirectory() + "/SaverStatus/Videos");
            if (!createDir.exists())
                createDir.mkdirs();

            File sourceFile = new File(strings[0]);


            FileInputStream in = null;
            try {
                in = new FileInputStream(sourceFile);

                // FileOutputStream truncates any existing file with the same name, so saving again
                // overwrites the earlier copy.
                OutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/SaverStatus/Videos/" + fileName);

                // doInBackground runs off the main thread, so showing the dialog is posted to the
                // main-thread handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.show();
                    }
                });
                float counter = 0;
                byte[] buffer = new byte[8192];

                // On a freshly opened FileInputStream, available gives the bytes left to read,
                // which serves as the file size for the progress percentage.
                int length = in.available();

                int len;
                while ((len = in.read(buffer)) != -1) {

                    counter = counter + len;
                    out.write(buffer, 0, len);

                    // Example: length 1,000,000 and counter 250,000 give 0.25 times 100, so
                    // progress is 25.
                    progressDialog.setProgress((int) (counter / length * 100));
                }


                // Scanning the new file lets gallery and media apps find the copy.
                MediaScannerConnection.scanFile(VideoViewerActivity.this,
                        new String[]{Environment.getExternalStorageDirectory() + "/SaverStatus/Videos/" + fileName}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("TAG", "Finished scanning " + path);
                            }
                        }
                );
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VideoViewerActivity.this, "Saved", Toast.LENGTH_LONG).show();
                    }
                });
                progressDialog.dismiss();
                in.close();
                out.close();
                out.flush();

            } catch (IOException e) {
                // Failures while opening, reading, writing or closing all end up here.
                e.printStackTrace();
                // The dialog cannot be cancelled, so it is taken down here and the failure told.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(VideoViewerActivity.this, "Not saved", Toast.LENGTH_LONG).show();
                    }
                });
            }


            // The result is Void and onPostExecute is not overridden, so all feedback to the user
            // goes through the handler posts above.
            return null;
        }
    }
}
