/*
 * Shows the status images as a horizontal list that opens on the one tapped, with edit, save and
 * share actions. onCreate registers this activity as ImageAdapter's listener for all three
 * actions, reads the serialized list and the start index from the intent, and starts Loader, which
 * builds ScrollerStatus copies in the background and then attaches the adapter on the main thread.
 * Save and share both ask for storage write permission through Dexter. Save runs DataSaver, which
 * copies the file into SaverStatus/Images behind a progress dialog and then has the media scanner
 * index it. Share puts the image into the gallery and offers it through a chooser, and a hint view
 * fades out after five seconds.
 */
package com.jalrevel.com.statussaver;

import AdapterPackage.ImageAdapter;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles all three ImageAdapter callbacks; each one gets the tapped item's index pos.
 */
public class ImageViewerActivity extends AppCompatActivity implements ImageAdapter.OnEditImageListener,
        ImageAdapter.OnSaveImageListener, ImageAdapter.OnShareImageListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager manager;
    /**
     * Entries from the intent's LIST extra; Loader casts each one to WhatsappStatus.
     */
    private List<Object> list;
    /**
     * ScrollerStatus copies of list in the same order, built by Loader and given to ImageAdapter.
     */
    private List<Object> scrollerList;
    private ImageAdapter adapter;
    /**
     * Index from the POS extra; the recycler scrolls to it once the adapter is attached.
     */
    private int position;
    /**
     * Created in setUI on the main thread, so the Runnables that background tasks post to it run
     * on the main thread.
     */
    Handler handler;
    /**
     * One dialog that every save reuses; each DataSaver run shows it and takes it down.
     */
    ProgressDialog progressDialog;
    TextView back;
    ImageView image;
    /**
     * Hint overlay that fades and is hidden five seconds after the screen is created.
     */
    private View swiper;
    Animation out;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer_activity);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // setUI must run first: it creates handler, the fade animation and scrollerList, which the
        // lines below and Loader use.
        setUI();

        ImageAdapter.setOnEditImageListener(this);
        ImageAdapter.setOnSaveImageListener(this);
        ImageAdapter.setOnShareImageListener(this);
        // 5000 ms after creation the hint gets the fade-out animation and is set GONE.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swiper.setAnimation(out);
                swiper.setVisibility(View.GONE);
            }
        }, 5000);

        Intent intent = getIntent();
        // Unchecked cast: the LIST extra must be a serialized List whose elements Loader can cast
        // to WhatsappStatus.
        list = (List<Object>) intent.getSerializableExtra("LIST");
        // POS reads as 0 if the bundle has no such extra, so the viewer then opens on the first
        // image.
        position = intent.getExtras().getInt("POS");
        back.setTypeface(Icon_Manager.getIcons("fonts/ionicons.ttf", this));
        // scrollerList is filled in the background and the adapter is attached after that. The pos
        // values in the callbacks index scrollerList.
        new Loader().execute();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setUI() {

        back = findViewById(R.id.back);
        swiper = findViewById(R.id.swiper);
        // The platform's fade_out animation, attached to swiper when the hint is hidden.
        out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Downloading ..");
        progressDialog.setMessage("Saving file to memory");
        // Progress runs from 0 to 100 as DataSaver reports the percent copied; it cannot be
        // cancelled, so it stays until the copy ends or fails.
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        handler = new Handler();
        recyclerView = findViewById(R.id.imageRecycler);
        scrollerList = new ArrayList<>();
        // Horizontal and not reversed, so index 0 is the leftmost image.
        manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner ad request goes out during setup, whether or not the images have loaded.
        adView.loadAd(adRequest);

    }

    @Override
    public void onEditImageListener(View view, int pos) {
        // pos indexes scrollerList, which keeps the same order as the intent list.
        final ScrollerStatus status = (ScrollerStatus) scrollerList.get(pos);
        // Opens the editor through a custom action string, passing the file path as IMAGE and the
        // file name as NAME.
        Intent intent = new Intent("android.intent.action.EditImageActivityPOP");
        intent.putExtra("IMAGE", status.getPath());
        intent.putExtra("NAME", status.getName());
        startActivity(intent);
    }

    @Override
    public void onSaveImageListener(View view, int pos) {
        // The tapped item is looked up before the permission prompt, and the final variable
        // carries it into the callbacks.
        final ScrollerStatus status = (ScrollerStatus) scrollerList.get(pos);
        // Dexter asks for WRITE_EXTERNAL_STORAGE when needed and calls back with granted or
        // denied; the copy starts only on grant.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {

                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        // The name becomes the destination file name, and the path is DataSaver's
                        // single argument.
                        new DataSaver(status.getName()).execute(status.getPath());
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // When the denial is permanent the system prompt is not shown again, so
                        // this dialog offers the app's settings page, where the permission can be
                        // turned on.
                        if (response.isPermanentlyDenied()) {
                            new AlertDialog.Builder(ImageViewerActivity.this)
                                    .setTitle("Permission Denied")
                                    .setMessage("Permission to access device storage is denied,you need to allow permisssion " +
                                            "in other to upload pics.")
                                    .setNegativeButton("Cancel", null)
                                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            // A package URI with this app's name opens this app's
                                            // details screen.
                                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                                            startActivity(intent);
                                        }
                                    })
                                    .show();
                        } else {
                            // A denial that is not permanent only shows a toast, and the next tap
                            // asks again.
                            Toast.makeText(ImageViewerActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                        // Goes straight on to the system prompt without showing an explanation
                        // first.
                        token.continuePermissionRequest();

                    }
                }).check();

    }

    @Override
    public void onShareImageListener(View view, int pos) {
        final ScrollerStatus status = (ScrollerStatus) scrollerList.get(pos);
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {

                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {

                        String path = null;
                        try {
                            // insertImage copies the shown status file into the gallery and
                            // returns a content URI string, or null.
                            path = MediaStore.Images.Media.insertImage(getContentResolver(), status.getPath(),
                                    "Image Description", null);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // When nothing was put into the gallery, a toast is shown and no chooser
                        // opens.
                        if (path == null) {
                            Toast.makeText(ImageViewerActivity.this, "Not shared", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Uri imageUri = Uri.parse(path);

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_TEXT, "Download Save It App to save Your Friends Status " +
                                "https://play.google.com/store/apps/details?id=com.jalrevel.com.statussaver");
                        share.putExtra(Intent.EXTRA_STREAM, imageUri);
                        startActivity(Intent.createChooser(share, "Share Image"));

                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // Handles denial the same way as onSaveImageListener.
                        if (response.isPermanentlyDenied()) {
                            new AlertDialog.Builder(ImageViewerActivity.this)
                                    .setTitle("Permission Denied")
                                    .setMessage("Permission to access device storage is denied,you need to allow permisssion " +
                                            "in other to upload pics.")
                                    .setNegativeButton("Cancel", null)
                                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                                            startActivity(intent);
                                        }
                                    })
                                    .show();
                        } else {
                            Toast.makeText(ImageViewerActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                        token.continuePermissionRequest();

                    }
                }).check();

    }

    /**
     * Builds scrollerList off the main thread, then posts the adapter setup back through handler.
     */
    private class Loader extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Cleared first so that a second run does not add duplicate entries.
            scrollerList.clear();
            for (int i = 0; i < list.size(); i++) {
                WhatsappStatus status = (WhatsappStatus) list.get(i);
                ScrollerStatus scroller = new ScrollerStatus();
                scroller.setPath(status.getPath());
                scroller.setName(status.getName());
                scroller.setModified("Updated " + status.getModified());
                scrollerList.add(scroller);

            }

            // Views may only be touched on the main thread, so the adapter creation and the scroll
            // are posted to handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter = new ImageAdapter(ImageViewerActivity.this, scrollerList);
                    recyclerView.setLayoutManager(manager);
                    // Called before setAdapter, scrollToPosition stores position as pending, and
                    // the layout manager applies it at the first layout, so the viewer opens on
                    // the tapped image.
                    recyclerView.scrollToPosition(position);
                    recyclerView.setAdapter(adapter);
                }
            });
            return null;
        }
    }


    /**
     * Copies one file, from the path passed to execute, into SaverStatus/Images under the name
     * given to the constructor; FileOutputStream replaces any file with that name.
     */
    private class DataSaver extends AsyncTask<String, Void, Void> {
        private String fileName;

        private DataSaver(String name) {
            this.fileName = name;
        }

        @Override
        protected Void doInBackground(String... sourcePath) {

            // Creates the destination folders under external storage if they are missing; if that
            // fails, the error shows up as an IOException when the output is opened.
            File file = new File(Environment.getExternalStorageDirectory() + "/SaverStatus/Images");
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(sourcePath[0]);
            FileInputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = new FileInputStream(file);
                outputStream = new FileOutputStream(Environment.getExternalStorageDirectory() + "/SaverStatus/Images/" + fileName);
                // This code runs on a background thread, so the dialog is shown through handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.show();
                    }
                });
                // Copies in 8192-byte chunks.
                byte[] bytes = new byte[8192];
                int number;
                // total is a float so that total / all keeps its fraction.
                float total = 0;
                int all = inputStream.available();

                while ((number = inputStream.read(bytes)) != -1) {
                    total += number;
                    outputStream.write(bytes, 0, number);
                    // For example, 16384 bytes read with all = 65536 gives (int)(0.25 * 100) = 25
                    // percent.
                    progressDialog.setProgress((int) (total / all * 100));
                }
                progressDialog.dismiss();
                inputStream.close();
                outputStream.close();
                outputStream.flush();
                // Tells the media scanner about the new file so gallery apps can list it; the
                // callback only logs the scanned path.
                MediaScannerConnection.scanFile(ImageViewerActivity.this, new String[]{Environment.getExternalStorageDirectory() + "/SaverStatus/Images/" + fileName},
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("TAG", "Finished scanning " + path);
                            }
                        });
                // The success toast is posted to the main thread after the copy and the scan
                // request.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ImageViewerActivity.this, "Saved", Toast.LENGTH_LONG).show();

                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // The dialog cannot be cancelled, so it is taken down here and the failure told.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(ImageViewerActivity.this, "Not saved", Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }
    }


}
