/*
 * Runs the main screen: a two-page pager of image and video fragments, two icon tabs whose colours
 * follow the page, a share button and a version check at startup. onCreate starts the ads SDK,
 * sets up the alarm and calls checker to build the request queue before it wires the views. The
 * check is a Volley GET whose text reply goes to LoaderClass, which parses it off the main thread
 * and opens an update dialog when the installed version name differs. The first back press after a
 * pause returns to page 0, and the next one sends the user to the home screen.
 */
package com.jalrevel.com.statussaver;

import FragmentPackage.ImageFragment;
import FragmentPackage.VidsFragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    ViewAdapter viewAdapter;
    ViewPager viewPager;
    TextView home_vids;
    TextView home_img;
    /**
     * Back presses since the last pause: at 0 the next press only returns to page 0, and at 1 or
     * more it leaves to the home screen.
     */
    private int backButtonCount = 0;
    /**
     * Installed version name, set by LoaderClass.onPreExecute on the main thread before the reply
     * is compared in onPostExecute.
     */
    String currentVersion;
    /**
     * Built and started in checker, so onDestroy needs onCreate to have reached that call.
     */
    RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_home);
        // The result of initialisation is ignored and nothing on this screen waits for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        //Alarm Setup
        notifyUser();
        // Sends the version request now; any dialog appears later, after the reply arrives and has
        // been parsed in the background.
        checker();
        viewPager = findViewById(R.id.pager);
        home_vids = findViewById(R.id.home_vids);
        home_img = findViewById(R.id.home_image);
        FloatingActionButton fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API 28 (P) on, only the text is shared; on lower levels the promotional
                // drawable is also written to the gallery and attached.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/*");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Download Save It App to save Your Friends Status " +
                            "https://play.google.com/store/apps/details?id=com.jalrevel.com.statussaver");
                    startActivity(Intent.createChooser(sendIntent, "Share This App on"));
                } else {
                    Bitmap bitmap = BitmapFactory.decodeResource(HomeActivity.this.getResources(), R.drawable.saveit_advert);
                    // insertImage adds a new gallery entry each time the button is pressed on
                    // these levels. It gives null when it cannot, and then only the text is sent.
                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Image Description", null);

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType(path == null ? "text/*" : "image/*");
                    share.putExtra(Intent.EXTRA_TEXT, "Download Save It App to save Your Friends Status & stop asking your friend to send " +
                            "you that video or picture. https://play.google.com/store/apps/details?id=com.jalrevel.com.statussaver");
                    if (path != null) {
                        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                    }
                    startActivity(Intent.createChooser(share, "Share This App on"));
                }
            }
        });
        // FragmentStatePagerAdapter keeps the saved state of pages it removes and builds them
        // again through getItem.
        viewAdapter = new ViewAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(viewAdapter);
        viewPager.addOnPageChangeListener(this);
        // Page 0 is the images page, which matches the home_img tab.
        viewPager.setCurrentItem(0);
        // Both tabs use the same icon font, so the second call gets the Typeface cached by the
        // first.
        home_img.setTypeface(Icon_Manager.getIcons("fonts/ionicons.ttf",this));
        home_vids.setTypeface(Icon_Manager.getIcons("fonts/ionicons.ttf",this));
        home_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap sets the page and the colours at once; onPageScrolled then repaints them
                // while the pager moves.
                viewPager.setCurrentItem(0);
                setAllColors(home_img, home_vids);

            }
        });

        home_vids.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewPager.setCurrentItem(1);
                setAllColors(home_vids, home_img);

            }
        });
    }

    /**
     * i is the leftmost visible page, so while dragging from page 0 toward 1 it stays 0 and the
     * images tab stays active until page 1 fills the screen.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {

        if (i == 0) {
            setAllColors(home_img, home_vids);
        } else if (i == 1) {
            setAllColors(home_vids, home_img);
        }

    }

    /**
     * The first argument gets the active color and the second the inactive one.
     */
    private void setAllColors(TextView active, TextView inactive) {
        active.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.appColor3));
        inactive.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.appColorWhite));
    }

    /**
     * Tab colours are handled in onPageScrolled, so these two callbacks are empty.
     */
    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Supplies the pages: titles sets the count to two, and getItem maps 0 to images and 1 to
     * videos.
     */
    public class ViewAdapter extends FragmentStatePagerAdapter {

        private final String[] titles = {"Images", "Videos"};
        private int heightpref;
        private Context mContext;

        public ViewAdapter(FragmentManager manager, Context context) {
            super(manager);
            mContext = context;
            // Adding 0.5 before the int cast rounds to the nearest whole number: at density 2.0,
            // (int)(2.0 + 24.0 + 0.5) = 26.
            heightpref = (int) (context.getResources().getDisplayMetrics().density + 24.0 + 0.5);
        }

        @Override
        public Fragment getItem(int position) {

            // Any position other than 0 or 1 returns null; getCount keeps the pager to those two.
            Fragment fragment = null;
            if (position == 0) {
                fragment = new ImageFragment();
            } else if (position == 1) {

                fragment = new VidsFragment();
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
            return titles[position];
        }

    }

    @Override
    public void onBackPressed() {

        // A second press brings the home screen to the front instead of calling finish, so this
        // activity stays in its task.
        if (backButtonCount >= 1) {

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // NEW_TASK lets the launcher start in its own task from this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            viewPager.setCurrentItem(0);
            backButtonCount++;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the version check's dispatcher threads with this screen.
        mRequestQueue.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resetting here means that after leaving and coming back, two presses are needed again to
        // reach the home screen.
        backButtonCount = 0;
    }

    /**
     * Builds the queue on a HurlStack that uses TLSSocketFactory for its sockets; if that factory
     * cannot be made for a key or algorithm reason, a default HurlStack is used and the request
     * still goes out.
     */
    private void checker() {
        HurlStack hurlStack;
        try {
            hurlStack = new HurlStack(null, new TLSSocketFactory());
        } catch (KeyManagementException e) {
            e.printStackTrace();
            Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
            hurlStack = new HurlStack();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
            hurlStack = new HurlStack();
        }
        // The cast picks the newRequestQueue overload that takes an HttpStack.
        mRequestQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
        mRequestQueue.start();
        checkUpdate(mRequestQueue);
    }


    public void checkUpdate(RequestQueue queue) {
        // The reply is read as raw text here; LoaderClass expects it to be a JSON array of version
        // objects.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://updates.example/api/check_app_version.php?name=Saver",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String data) {
                        // Volley delivers this on the main thread, so the JSON and Gson work are
                        // passed to LoaderClass to run in the background.
                        if (data != null) {
                            new LoaderClass(data).execute();
                        }
                    }
                }, new Response.ErrorListener() {
            // A failed request is dropped without any message or dialog.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        queue.add(stringRequest);
    }

    /**
     * Works in three steps: onPreExecute reads the installed version, doInBackground turns the
     * reply into one version string, and onPostExecute compares the two and may open the dialog.
     */
    public class LoaderClass extends AsyncTask<Void, String, String> {
        private String json;

        public LoaderClass(String json) {
            this.json = json;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                // If the package lookup fails, currentVersion keeps whatever value it had before.
                currentVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            JSONArray versions = null;
            CurrentVersionClass latest = null;

            try {
                versions = new JSONArray(json);
                Gson gson = new Gson();
                // Each entry overwrites latest, so only the last object counts: entries with
                // versions 1.0 then 1.2 give 1.2.
                for (int i = 0; i < versions.length(); i++) {
                    JSONObject object = versions.getJSONObject(i);

                    latest = gson.fromJson(object.toString(), CurrentVersionClass.class);
                }

            } catch (JSONException e1) {
                // Malformed JSON stops the loop at the failing entry, and latest keeps the last
                // entry read before it, or null if there was none.
                e1.printStackTrace();
            }


            // Returns null when nothing was parsed, and onPostExecute then shows no dialog.
            return latest != null ? latest.getCurrent_version() : null;
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            // A reply that comes after the screen was left or recreated shows no dialog.
            if (onlineVersion != null && !onlineVersion.isEmpty() && !isFinishing() && !isDestroyed()) {
                // The versions are compared as exact strings, not as numbers: "1.10" against "1.9"
                // counts as a difference, and "1.2" against "1.2" does not.
                if (!currentVersion.equals(onlineVersion)) {

                    // The dialog uses the activity as its context, which is why the isFinishing
                    // and isDestroyed checks run first.
                    final Dialog dialog = new Dialog(HomeActivity.this);
                    dialog.setContentView(R.layout.update_app_layout);
                    dialog.setTitle("");
                    Button later = dialog.findViewById(R.id.later);
                    Button update = dialog.findViewById(R.id.update);
                    TextView version = dialog.findViewById(R.id.version);
                    version.setText("New Version " + onlineVersion + " is out now.");
                    later.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tries the store app's market: URI first; if no app handles it,
                            // ActivityNotFoundException falls back to the store's web page.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jalrevel.com.whatsappstatussaver")));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.jalrevel.com.whatsappstatussaver")));
                            }
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }

            }

            // Logs both values for every reply that arrives, whether or not the dialog was shown.
            Log.d("update", "Current version " + currentVersion + "playstore version " + onlineVersion);
        }
    }

    /**
     * Passes alarm setup to NotificationEventReceiver; onCreate calls it, so it runs each time
     * this screen is created.
     */
    public void notifyUser() {
        NotificationEventReceiver.setupAlarm(this);
    }


}
