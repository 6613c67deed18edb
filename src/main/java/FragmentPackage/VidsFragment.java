/*
 * Lists the video files found in the device's hidden statuses folder as a vertical list and opens
 * a full-screen viewer when one is tapped. onViewCreated builds the views through setUI, shows a
 * shimmer placeholder and starts a Loader, and each swipe-to-refresh starts another Loader. The
 * Loader scans on a background thread and hands every list and view change to the handler, so
 * setUI must have created that handler first. The list, adapter and views are shared by setUI, the
 * Loader and onVidsClicked.
 */
package FragmentPackage;

import AdapterPackage.ImageAdapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.jalrevel.com.statussaver.R;
import com.jalrevel.com.statussaver.WhatsappStatusVids;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VidsFragment extends Fragment implements ImageAdapter.VidsOnClickedListened
{


    private LinearLayoutManager manager;
    RecyclerView recyclerView ;
    private List<Object> list;
    private ImageAdapter adapter;

    private Handler handler;
    private SwipeRefreshLayout swipeRefreshLayout;

    View available;
    private ShimmerLayout shimmerLayout;

    private AdView adView;

    /**
     * Derives the type from the file's extension through MimeTypeMap; an unknown or missing
     * extension gives null, so the fallback applies, and since the fallback lacks "video/" the
     * Loader drops such files.
     */
    static String getMimeType(File file) {
        String type = null;
        String url = file.toString();

        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());}
        if (type == null)
        {
            type = "image/*"; // fallback type. You might set it to */*
        }
        return type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registers this fragment as the adapter's tap callback before any view or list exists.
        ImageAdapter.setVidsOnclicked(this);


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_videos,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before the next lines, which use the manager, adapter and shimmer view that
        // setUI assigns.
        setUI(view);

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        shimmerLayout.startShimmerAnimation();
        shimmerLayout.setVisibility(View.VISIBLE);

        // The shimmer stays visible until a runnable posted by this Loader hides it.
        new Loader().execute();




    }
    private void setUI(View view) {
        recyclerView =  view.findViewById(R.id.recyclerView);
        manager = new LinearLayoutManager(getContext());
        list = new ArrayList<>();
        available = view.findViewById(R.id.available);
        // The adapter gets the same list instance that the Loader later clears and refills, so
        // notifyDataSetChanged shows new entries without a new adapter.
        adapter = new ImageAdapter(getContext(),list);
        // Created on the main thread here, so the Loader's posted runnables run on the main thread
        // where views may be touched.
        handler = new Handler();
        shimmerLayout = view.findViewById(R.id.shimmerLayout);

        swipeRefreshLayout = view.findViewById(R.id.swiper);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe gesture turns the indicator on before calling this listener, so the
                // first branch is the usual one; the Loader's posted runnable turns it off again.
                if(swipeRefreshLayout.isRefreshing())
                {
                    Toast.makeText(getContext(), "Refreshing ..", Toast.LENGTH_SHORT).show();
                    new Loader().execute();
                }
                else
                {
                    shimmerLayout.startShimmerAnimation();
                    shimmerLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    @Override
    public void onVidsClicked(View view, int position) {


       // The position indexes the shared list, which only the Loader fills, and only with
       // WhatsappStatusVids objects, so the cast holds.
       WhatsappStatusVids statusVids = (WhatsappStatusVids) list.get(position);
        // The viewer is reached through this action string, with the file path under "IMAGE" and
        // the file name under "NAME".
        Intent fullScreenIntent = new Intent("android.intent.action.VideoViewerActivityPOP");
        fullScreenIntent.putExtra("IMAGE",statusVids.getPath());
        fullScreenIntent.putExtra("NAME",statusVids.getName());
        startActivity(fullScreenIntent);

    }

    /**
     * Scans the folder on a background thread and posts the list refill and every view change
     * through the handler.
     */
    private class Loader extends AsyncTask<Void,Void,Void>
    {

        @Override
        protected Void doInBackground(Void... voids) {
            File src = new File(Environment.getExternalStorageDirectory()+"/WhatsApp/Media/.Statuses/");
            File[] fileList = src.listFiles();

            // listFiles() returns null when the folder cannot be read
            if (src.exists() && fileList != null)
            {


                // Filled here and swapped into the shared list on the main thread, where the list
                // view reads it, so a refresh replaces the entries instead of appending duplicates.
                final List<Object> found = new ArrayList<>();
                for (int i = 0 ; i < fileList.length; i++)
                {

                    File file = fileList[i];
                    String type = getMimeType(file);

                    WhatsappStatusVids statusVids = new WhatsappStatusVids();

                    // Keeps only video types, so a folder holding only images produces an empty
                    // result.
                    if (type.contains("video/"))
                    {

                        statusVids.setPath(file.getPath());
                        statusVids.setName(file.getName());

                        // The raw lastModified value in epoch milliseconds is appended
                        // unformatted.
                        statusVids.setModified("Updated "+file.lastModified());
                        found.add(statusVids);


                    }

                }//for

                // Both posts run in order on the main thread, so the empty view appears before the
                // second runnable stops the shimmer.
                if (found.size() == 0)
                {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        available.setVisibility(View.VISIBLE);
                    }
                });
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        list.clear();
                        list.addAll(found);
                        if (list.size() > 0)
                        {
                            // A non-empty refill hides the empty view a previous empty scan may
                            // have shown.
                            available.setVisibility(View.GONE);
                        }
                        shimmerLayout.stopShimmerAnimation();
                        shimmerLayout.setVisibility(View.GONE);

                        swipeRefreshLayout.setRefreshing(false);
                        adapter.notifyDataSetChanged();
                    }
                });

            }//if

            else
            {


                // The folder is missing or unreadable, so the shared list is left unchanged and
                // entries from an earlier scan remain.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        available.setVisibility(View.VISIBLE);
                        shimmerLayout.setVisibility(View.GONE);

                    }
                });

            }

           return null;

        }
    }

}
