/*
 * Shows a picture whose file path arrives in the launching intent, lets the user wrap it in a
 * coloured frame, and saves or shares the result. The decoded picture is kept in bmp, and its size
 * is cached in bitmapWidth and bitmapHeight; every framing method sizes its canvas from those two
 * fields, so they are updated together with bmp in onCreate and onActivityResult. Tapping the
 * paint view steps colorCounter through white, black and translucent black frames. Each frame is
 * rebuilt from the unframed bmp. Save and share read the bitmap back out of the ImageView, so they
 * output whatever frame is on screen at that moment. Saving and picking first pass a Dexter
 * storage-permission check and act only in its granted callback.
 */
package com.jalrevel.com.statussaver;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class EditImageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * image displays the current result, framed or not, and is the source for save and share; a
     * tap on painter cycles the frame colour.
     */
    ImageView image, painter;
    TextView save, back, pick, share;
    /**
     * The unframed picture. Framing always draws from this field, never from the view, so repeated
     * taps do not stack frames.
     */
    Bitmap bmp;
    /**
     * Taken from the NAME extra and used as the tail of the saved file's name.
     */
    String fileName;
    ProgressDialog progressDialog;
    Handler handler;
    private AdView adView;
    Paint paint;
    Canvas canvas;
    /**
     * Counts taps on painter: 1, 2 and 3 select white, black and translucent black frames. The
     * count drops back to 0 after 3, or when the view has no drawable.
     */
    int colorCounter = 0;
    /**
     * SNAP_CODE2 tags the picker request so onActivityResult can recognise its result;
     * bitmapHeight and bitmapWidth cache the size of bmp.
     */
    int SNAP_CODE2 = 102, bitmapHeight, bitmapWidth;

    InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_edit_activity);

        // Starts the mobile ads SDK; the completion listener does nothing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Must run first, because the lines below use the views and fields it assigns.
        setUI();

        back.setTypeface(Icon_Manager.getIcons("fonts/ionicons.ttf", this));
        save.setTypeface(Icon_Manager.getIcons("fonts/ionicons.ttf", this));

        // IMAGE carries the path of the file to decode; NAME is read into fileName for saving.
        String imagePath = getIntent().getStringExtra("IMAGE");
        fileName = getIntent().getStringExtra("NAME");


        mInterstitialAd = new InterstitialAd(this);
        // The interstitial is shown only if isLoaded already reports true when checked right after
        // loadAd; otherwise a debug line is logged and nothing more is done.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        //loading ad in the app
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        //if the ad is loaded now
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            //if not
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }


        // The size is cached right after decoding because the framing methods size their canvases
        // from these fields rather than from the bitmap.
        bmp = BitmapFactory.decodeFile(imagePath);

        bitmapHeight = bmp.getHeight();
        bitmapWidth = bmp.getWidth();

        image.setImageBitmap(bmp);


        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The file is written only inside onPermissionGranted, after
                // WRITE_EXTERNAL_STORAGE has been granted.
                Dexter.withActivity(EditImageActivity.this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {

                                // The save button is hidden while writing and shown again on both
                                // the failure path and the success path below.
                                save.setVisibility(View.GONE);

                                Random rand = new Random();

                                int range_min = 18;
                                int range_count = 27;

                                // nextInt(27) yields 0 to 26, so nValue is 18 to 44. A draw of 5
                                // gives 23, and a NAME of "pic.jpg" is then saved as
                                // SaverStatus/Images/23pic.jpg. Two saves can draw the same number
                                // and reuse a name.
                                int  nValue = rand.nextInt(range_count) + range_min;
                                // save every image under a name with a random prefix
                                if (!imageViewToFile(image, Environment.getExternalStorageDirectory() + "/SaverStatus/Images/"+nValue+fileName)) {
                                    Toast.makeText(EditImageActivity.this, "Not saved", Toast.LENGTH_SHORT).show();
                                    save.setVisibility(View.VISIBLE);
                                    return;
                                }
                                Toast.makeText(EditImageActivity.this, "Saved..", Toast.LENGTH_SHORT).show();

                                // Rebuilds the same path with the same nValue so the media scanner
                                // indexes the new file and gallery apps can list it.
                                MediaScannerConnection.scanFile(EditImageActivity.this, new String[]{
                                        Environment.getExternalStorageDirectory() + "/SaverStatus/Images/"+nValue+fileName},
                                        null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, Uri uri) {
                                                Log.i("TAG", "Finished scanning " + path);
                                            }
                                        });
                                save.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                // A permanent denial gets a dialog that can open this app's
                                // settings; an ordinary denial gets a short toast only.
                                if (response.isPermanentlyDenied()) {
                                    new AlertDialog.Builder(EditImageActivity.this)
                                            .setTitle("Permission Denied")
                                            .setMessage("Permission to access device storage is denied,you need to allow permisssion in other to upload pics.")
                                            .setNegativeButton("Cancel", null)
                                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    Intent intent = new Intent();
                                                    // Application-details settings, addressed with a
                                                    // package: Uri of this app, opens the page where the
                                                    // user can grant the permission by hand.
                                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                    intent.setData(Uri.fromParts("package", EditImageActivity.this.getPackageName(), null));
                                                    startActivity(intent);
                                                }
                                            })
                                            .show();
                                } else {
                                    Toast.makeText(EditImageActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Continues straight to the system permission prompt without
                                // showing a custom rationale first.
                                token.continuePermissionRequest();
                            }
                        }).check();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is opened only after READ_EXTERNAL_STORAGE is granted. Its result
                // comes back to onActivityResult tagged with SNAP_CODE2.
                Dexter.withActivity(EditImageActivity.this).withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {

                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(Intent.createChooser(intent, "Select Picture"), SNAP_CODE2);

                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                // Same denial handling as the save path: settings dialog when
                                // permanently denied, toast otherwise.
                                if (response.isPermanentlyDenied()) {
                                    new android.app.AlertDialog.Builder(EditImageActivity.this)
                                            .setTitle("Permission Denied")
                                            .setMessage("Permission to access device storage is denied,you need to allow permisssion in other to upload pics.")
                                            .setNegativeButton("Cancel", null)
                                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    Intent intent = new Intent();
                                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                    intent.setData(Uri.fromParts("package", EditImageActivity.this.getPackageName(), null));
                                                    startActivity(intent);
                                                }
                                            })
                                            .show();
                                } else {
                                    Toast.makeText(EditImageActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).check();
            }

        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image is shared as currently shown, with any frame. It is first inserted
                // into MediaStore to obtain a content Uri for EXTRA_STREAM, or null when it cannot.
                Bitmap icon = ((BitmapDrawable) image.getDrawable()).getBitmap();
                // The share intent carries the content Uri as EXTRA_STREAM and a text line as
                // EXTRA_TEXT, and is sent through a chooser.
                Intent shareIntent = new Intent();
                String path = MediaStore.Images.Media.insertImage(getContentResolver(), icon, "Image Description", null);
                if (path == null) {
                    Toast.makeText(EditImageActivity.this, "Not shared", Toast.LENGTH_SHORT).show();
                    return;
                }
                Uri imageUri = Uri.parse(path);


                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Download Save It App to save Your Friends Status https://play.google.com/store/apps/details?id=com.example.statusapp");
                startActivity(Intent.createChooser(shareIntent, "Share Image"));


            }
        });



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the picker started with SNAP_CODE2 are handled. A cancelled pick, an
        // empty result or a picture that cannot be read leaves the current image as it is.
        if (requestCode == SNAP_CODE2) {
            if (resultCode == RESULT_OK) {
                if (data != null) {

                    // The returned Uri is turned into a string and parsed back, then passed to
                    // RealPathUtil.getRealPath. Its result is used as a file path for decodeFile.
                    String absoluteFile = RealPathUtil.getRealPath(this, Uri.parse(data.getData() + ""));
                    Bitmap picked = BitmapFactory.decodeFile(absoluteFile);
                    if (picked == null) {
                        return;
                    }
                    // bmp and the cached size are replaced together, so the next frame is sized
                    // for the new picture. colorCounter is left alone, so the next paint tap
                    // carries on from the current step of the cycle.
                    bmp = picked;

                    bitmapHeight = bmp.getHeight();
                    bitmapWidth = bmp.getWidth();

                    image.setImageBitmap(bmp);
                }
            }
        }


    }

    /**
     * Binds the views, prepares the progress dialog, loads the banner ad, creates the handler and
     * hooks painter to this activity's onClick.
     */
    private void setUI() {
        save = findViewById(R.id.save);
        back = findViewById(R.id.back);
        image = findViewById(R.id.image);
        painter = findViewById(R.id.paint);
        pick = findViewById(R.id.pick);
        share = findViewById(R.id.share);

        // A horizontal bar running from 0 to 100 that the user cannot dismiss; DataSaver shows it,
        // advances it and dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Downloading ..");
        progressDialog.setMessage("Saving file to memory");
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);


        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Created during onCreate on the main thread, so Runnables posted to it run on the UI
        // thread.
        handler = new Handler();


        // The activity is painter's click listener, so taps land in onClick below.
        painter.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {


        colorCounter++;

        // With no drawable there is nothing to frame, so the cycle restarts and the user is told
        // to pick an image.
        if (image.getDrawable() == null) {
            colorCounter = 0;

            Toast.makeText(this, "Pick an image first", Toast.LENGTH_SHORT).show();
            return;
        }
        if (colorCounter > 3) {
            colorCounter = 0;
        } else if (colorCounter == 1) {

            image.setImageBitmap(null);

            // The photo's orientation picks which side grows by 300 px: taller canvas for
            // landscape, wider for portrait, both for square. The background and the composite
            // come from the same branch, so their sizes match.
            if (bitmapWidth > bitmapHeight) {
                Bitmap firstImage = getFirstImageForGreaterWidth(ContextCompat.getColor(this, R.color.appColorWhite));
                Bitmap bitmap = getBitmapForGreaterWidth(firstImage, getSecondImage());
                image.setImageBitmap(bitmap);

            } else if (bitmapWidth < bitmapHeight) {

                Bitmap firstImage = getFirstImageForGreaterHeight(ContextCompat.getColor(this, R.color.appColorWhite));
                Bitmap bitmap = getBitmapForGreaterHeight(firstImage, getSecondImage());
                image.setImageBitmap(bitmap);

            } else if (bitmapWidth == bitmapHeight) {

                Bitmap firstImage = getFirstImageForEquals(ContextCompat.getColor(this, R.color.appColorWhite));
                Bitmap bitmap = getBitmapForEqualHeightWidth(firstImage, getSecondImage());
                image.setImageBitmap(bitmap);

            }


        } else if (colorCounter == 2) {

            // Each colour step repeats the same three orientation branches; only the colour
            // resource differs.
            image.setImageBitmap(null);

            if (bitmapWidth > bitmapHeight) {
                Bitmap firstImage = getFirstImageForGreaterWidth(ContextCompat.getColor(this, R.color.colorBlack));
                Bitmap bitmap = getBitmapForGreaterWidth(firstImage, getSecondImage());
                image.setImageBitmap(bitmap);

            } else if (bitmapWidth < bitmapHeight) {

                Bitmap firstImage = getFirstImageForGreaterHeight(ContextCompat.getColor(this, R.color.colorBlack));
                Bitmap bitmap = getBitmapForGreaterHeight(firstImage, getSecondImage());
                image.setImageBitmap(bitmap);

            } else if (bitmapWidth == bitmapHeight) {

                Bitmap firstImage = getFirstImageForEquals(ContextCompat.getColor(this, R.color.colorBlack));
                Bitmap bitmap = getBitmapForEqualHeightWidth(firstImage, getSecondImage());
                image.setImageBitmap(bitmap);

            }


        } else if (colorCounter == 3) {

            // The last step uses the transparentBlack resource as the background colour.
            image.setImageBitmap(null);

            if (bitmapWidth > bitmapHeight) {
                Bitmap firstImage = getFirstImageForGreaterWidth(ContextCompat.getColor(this, R.color.transparentBlack));
                Bitmap bitmap = getBitmapForGreaterWidth(firstImage, getSecondImage());
                image.setImageBitmap(bitmap);

            } else if (bitmapWidth < bitmapHeight) {

                Bitmap firstImage = getFirstImageForGreaterHeight(ContextCompat.getColor(this, R.color.transparentBlack));
                Bitmap bitmap = getBitmapForGreaterHeight(firstImage, getSecondImage());
                image.setImageBitmap(bitmap);

            } else if (bitmapWidth == bitmapHeight) {

                Bitmap firstImage = getFirstImageForEquals(ContextCompat.getColor(this, R.color.transparentBlack));
                Bitmap bitmap = getBitmapForEqualHeightWidth(firstImage, getSecondImage());
                image.setImageBitmap(bitmap);

            }


        }


    }

    /**
     * Builds a landscape frame: the canvas keeps the photo's width and is 300 px taller. For
     * 1080x720 the canvas is 1080x1020 and the photo is drawn at y = (1020 - 720) / 2 = 150, so
     * the bands above and below are equal.
     */
    public Bitmap getBitmapForGreaterWidth(Bitmap bitmap1, Bitmap bitmap2) {

        // The background from getFirstImageForGreaterWidth has the same size as this canvas, so
        // drawing it at (0, 0) covers the whole canvas.
        float fixedHeight = 300;
        float fixedHeights = bitmapHeight + fixedHeight;
        Bitmap overlayBmp = Bitmap.createBitmap(bitmapWidth,
                (int) fixedHeights,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlayBmp);
        canvas.drawBitmap(bitmap1, 0, 0, null);
        canvas.drawBitmap(bitmap2, 0, (fixedHeights - getSecondImage().getHeight()) / 2, null);
        return overlayBmp;

    }

    /**
     * Builds a portrait frame: the canvas keeps the photo's height and is 300 px wider. For
     * 720x1080 the canvas is 1020x1080 and the photo is drawn at x = (1020 - 720) / 2 = 150, so
     * the side bands are equal.
     */
    public Bitmap getBitmapForGreaterHeight(Bitmap bitmap1, Bitmap bitmap2) {

        float fixedHeight = 300;
        float fixedWidth = bitmapWidth + fixedHeight;


        // Logs the canvas width and height used for this portrait frame.
        Log.d(getClass().getSimpleName(), "DETAILS: " + fixedWidth + " ,"+bitmapHeight);

        Bitmap overlayBmp = Bitmap.createBitmap((int) fixedWidth,
                bitmapHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlayBmp);
        canvas.drawBitmap(bitmap1, 0, 0, null);
        canvas.drawBitmap(bitmap2, (fixedWidth - getSecondImage().getWidth()) / 2, 0, null);
        return overlayBmp;

    }

    /**
     * Builds a square frame that grows 300 px each way. For 1000x1000 the canvas is 1300x1300 and
     * the photo sits at (150, 150), giving an equal band on all four sides.
     */
    public Bitmap getBitmapForEqualHeightWidth(Bitmap bitmap1, Bitmap bitmap2) {

        float fixedHeight = 300;
        float fixedWidth = bitmapWidth + fixedHeight;
        float fixedHeights = bitmapHeight + fixedHeight;

        Bitmap overlayBmp = Bitmap.createBitmap((int) fixedWidth,
                (int) fixedHeights,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlayBmp);
        canvas.drawBitmap(bitmap1, 0, 0, null);
        canvas.drawBitmap(bitmap2, (fixedWidth - getSecondImage().getWidth()) / 2, (fixedHeights - getSecondImage().getHeight()) / 2, null);
        return overlayBmp;

    }


    /**
     * Solid background for a portrait frame, sized bitmapWidth + 300 by bitmapHeight to match
     * getBitmapForGreaterHeight.
     */
    public Bitmap getFirstImageForGreaterHeight(int color) {

        float fixedHeight = 300;
        float fixedWidths = bitmapWidth + fixedHeight;

        Bitmap bmpMonochrome = Bitmap.createBitmap((int) fixedWidths, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpMonochrome);
        // drawColor fills every pixel of the new bitmap with the given colour.
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        return bmpMonochrome;

    }

    /**
     * Solid background for a landscape frame, sized bitmapWidth by bitmapHeight + 300 to match
     * getBitmapForGreaterWidth.
     */
    public Bitmap getFirstImageForGreaterWidth(int color) {

        float fixedHeight = 300;
        float fixedHeights = bitmapHeight + fixedHeight;

        Bitmap bmpMonochrome = Bitmap.createBitmap(bitmapWidth, (int) fixedHeights, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpMonochrome);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        return bmpMonochrome;

    }

    /**
     * Solid background for a square frame, 300 px larger each way to match
     * getBitmapForEqualHeightWidth.
     */
    public Bitmap getFirstImageForEquals(int color) {

        float fixedHeight = 300;
        float fixedWidths = bitmapWidth + fixedHeight;
        float fixedHeights = bitmapHeight + fixedHeight;

        Bitmap bmpMonochrome = Bitmap.createBitmap((int) fixedWidths, (int) fixedHeights, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpMonochrome);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        return bmpMonochrome;

    }

    /**
     * Returns the unframed picture. The framing methods use it both as the image drawn on top and
     * for the centring offsets, so those offsets follow bmp's real size.
     */
    public Bitmap getSecondImage() {
        return bmp;
    }


    /**
     * Writes the bitmap the view currently shows, including any frame, as PNG. The PNG format
     * ignores the quality value of 100. The drawable must be a BitmapDrawable. The target folder
     * is created first if it is missing. Returns whether the file was written.
     */
    private boolean imageViewToFile(ImageView iv, String fileName) {
        // The bitmap is read from the view, not from bmp, so a frame shown on screen is part of
        // the saved file.
        Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        File f = new File(fileName);
        // Creates SaverStatus/Images and any missing parent folders before the stream is opened.
        f.getParentFile().mkdirs();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            // compress reports whether encoding succeeded; that result is what the method returns.
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return written;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Copies the file named by its first argument into SaverStatus/Images under fileName, without
     * the random prefix the save button adds, and shows copy progress in progressDialog.
     */
    private class DataSaver extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {


            // Creates the target folder when it does not exist yet.
            File saveDir = new File(Environment.getExternalStorageDirectory() + "/SaverStatus/Images");

            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }

            File sourceFile = new File(strings[0]);


            try {
                FileInputStream fileInputStream = new FileInputStream(sourceFile);
                OutputStream outputStream = new FileOutputStream(Environment.getExternalStorageDirectory() + "/SaverStatus/Images/" + fileName);

                //saving photos to storage and showing progress in the mean time
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.show();
                    }
                });


                // Copies in 8 KB chunks. total comes from available(), the stream's count of bytes
                // still readable. For a 32768-byte file the first chunk gives 8192 / 32768 * 100 =
                // 25 percent.
                byte[] buffer = new byte[8 * 1024];
                float increment = 0;
                int length;
                int total = fileInputStream.available();
                while ((length = fileInputStream.read(buffer)) != -1) {
                    increment += length;
                    outputStream.write(buffer, 0, length);
                    progressDialog.setProgress((int) (increment / total * 100));
                }
                // Indexes the copied file so gallery apps can list it.
                MediaScannerConnection.scanFile(EditImageActivity.this, new String[]{
                        Environment.getExternalStorageDirectory() + "/SaverStatus/Images/" + fileName},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("TAG", "Finished scanning " + path);
                            }
                        });
                progressDialog.dismiss();
                fileInputStream.close();
                outputStream.close();
                outputStream.flush();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;


        }


    }




}
