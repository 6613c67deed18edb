/*
 * Shows the image files from the WhatsApp statuses folder on external storage in a three-column
 * grid and lets the user choose several to share. onCreate registers the fragment as the adapter's
 * static image, long-click and check listeners. onViewCreated builds the views and starts Loader,
 * which scans the folder on a background thread and posts the results through a Handler into the
 * list the adapter reads. A long press reloads the same files as checkable items, and checkList
 * then records the chosen positions. The send button shares those positions, while cancel or a
 * refresh reloads plain items.
 */
package FragmentPackage;

import AdapterPackage.ImageAdapter;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrevel.com.statussaver.R;
import com.jalrevel.com.statussaver.WhatsappStatus;
import com.jalrevel.com.statussaver.WhatsappStatusClicked;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageFragment extends Fragment implements ImageAdapter.OnImageListener, ImageAdapter.OnImageLongClickListener, ImageAdapter.OnImageCheckClickListener, View.OnClickListener {

    /**
     * The same object the adapter reads. It is cleared and refilled only inside runnables posted
     * to the main thread, and each refill is followed by notifyDataSetChanged.
     */
    private List<Object> list;
    private RecyclerView recyclerView;
    private ImageAdapter adapter;
    View available;
    private GridLayoutManager manager;
    TextView cancel, send;


    View editBar;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created in setUI on the main thread, so runnables that the loaders post from background
     * threads run on the main thread.
     */
    private Handler handler;

    private ShimmerLayout shimmerLayout;

    /**
     * Positions in list of the checked items, held as Integer objects. They only match while list
     * holds WhatsappStatusClicked items.
     */
    private List<Integer> checkList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter's listeners are static, so these calls set the listeners for every
        // ImageAdapter. They run before any view or adapter exists.
        ImageAdapter.setOnImageListener(this);
        ImageAdapter.setOnImageLongClickListener(this);
        ImageAdapter.setOnImageCheckClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_images, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setUI must run first, because it creates the manager and adapter that the next two lines
        // attach.
        setUI(view);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        shimmerLayout.startShimmerAnimation();
        shimmerLayout.setVisibility(View.VISIBLE);
        new Loader().execute();
    }


    private void setUI(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);

        send = view.findViewById(R.id.send);
        editBar = view.findViewById(R.id.editBar);
        cancel = view.findViewById(R.id.cancel);

        manager = new GridLayoutManager(getContext(), 3);
        available = view.findViewById(R.id.available);
        // This list object is handed to the adapter, so later clear and addAll calls on it change
        // what the grid shows.
        list = new ArrayList<>();
        adapter = new ImageAdapter(getContext(), list);
        handler = new Handler();
        shimmerLayout = view.findViewById(R.id.shimmerLayout);
        swipeRefreshLayout = view.findViewById(R.id.swiper);
        checkList = new ArrayList<>();

        send.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (swipeRefreshLayout.isRefreshing()) {


                    Toast.makeText(getContext(), "Refreshing ..", Toast.LENGTH_SHORT).show();

                    // Reloads the plain items and, as Cancel does, leaves selection mode, whose
                    // positions would no longer match them.
                    cancel.performClick();

                } else {
                    shimmerLayout.startShimmerAnimation();
                    shimmerLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reloads plain WhatsappStatus items, which brings back the non-checkable rows.
                new Loader().execute();
                send.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                editBar.setVisibility(View.GONE);
                // The positions would no longer match the reloaded items.
                checkList.clear();
            }
        });

    }


    @Override
    public void onImageListener(View view, int position) {

        // Only plain image rows call this listener, so the element here is a WhatsappStatus.
        WhatsappStatus status = (WhatsappStatus) list.get(position);
        Intent intent = new Intent("android.intent.action.ImageViewerActivityPOP");

        intent.putExtra("IMAGE", status.getPath());
        intent.putExtra("NAME", status.getName());
        intent.putExtra("POS", position);
        // The whole list goes as one extra, so the ArrayList and every element must be
        // serializable.
        intent.putExtra("LIST", (Serializable) list);

        startActivity(intent);

    }

    @Override
    public void onImageLongClickedListener(View view, int position) {
        // The pressed position is not used: the folder is rescanned into checkable items, and the
        // controls show at once, before that scan finishes.
        new LoaderForMultipleFiles().execute();
        send.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.VISIBLE);
        editBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onImageCheckClickedListener(View view, int position) {
        // Toggles membership. Clicking position 3 twice adds it and then removes it;
        // Integer.valueOf makes remove drop the value 3 rather than the element at index 3.
        if (checkList.indexOf(position) == -1) {
            checkList.add(position);
        } else {
            checkList.remove(Integer.valueOf(position));
        }
    }

    @Override
    public void onClick(View view) {

        // Any non-empty selection is shared.
        if (checkList.size() > 0) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0; i < checkList.size(); i++) {
                // Each saved position is an index into list, which must still hold
                // WhatsappStatusClicked items for this cast to succeed.
                WhatsappStatusClicked clicked = (WhatsappStatusClicked) this.list.get(checkList.get(i));

                String imageUri;
                try {
                    // insertImage copies the file, found again from the folder path and the item's
                    // name, into MediaStore. It returns a content URI string, or null if the image
                    // could not be stored.
                    imageUri = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), Environment.getExternalStorageDirectory() + "/WhatsApp/Media/.Statuses/" + clicked.getName(), "Image Description", null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    imageUri = null;
                }


                // An image that could not be inserted, such as a removed file, is left out.
                if (imageUri != null) {
                    uris.add(Uri.parse(imageUri));
                }
            }


            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Download Save It App to save Your Friends Status https://play.google.com/store/apps/details?id=com.jalrevel.com.statussaver");
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, "Share images to.."));

            // The selection is emptied after the chooser starts, and the items are rebuilt
            // unchecked. The send, cancel and edit bar views stay visible.
            checkList.clear();
            new LoaderForMultipleFiles().execute();

        } else {
            Toast.makeText(getContext(), "Select More than 1 image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scans the folder away from the main thread and touches views only inside runnables given to
     * handler.post.
     */
    private class Loader extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {


            File folder = new File(Environment.getExternalStorageDirectory() +
                    "/WhatsApp/Media/.Statuses/");
            // listFiles() returns null when the folder is absent or cannot be listed, so length is
            // read only inside this branch.
            File[] listFile = folder.listFiles();
            if (folder.exists() && listFile != null) {
                // An empty folder shows the "available" view early, and the final runnable still
                // runs and empties the list.
                if (listFile.length == 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            available.setVisibility(View.VISIBLE);
                        }
                    });
                }
                // Filled here and swapped into the shared list on the main thread, where the grid
                // reads it.
                final List<Object> found = new ArrayList<>();
                for (int i = 0; i < listFile.length; i++) {
                    File file = listFile[i];
                    String type = getMimeType(file);

                    final WhatsappStatus status = new WhatsappStatus();
                    // Files that are not images, videos included, are skipped, and the unused
                    // status object is dropped.
                    if (type.contains("image/")) {

                        status.setPath(file.getPath());
                        status.setName(file.getName());
                        // lastModified gives milliseconds since the epoch, and that raw number is
                        // appended to the text.
                        status.setModified("Updated " + file.lastModified());
                        found.add(status);

                    }
                }

                if (found.size() == 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            available.setVisibility(View.VISIBLE);
                        }
                    });
                }


                // Posted last: it refills the list, hides the "available" view when there are
                // images, stops the shimmer and the pull-to-refresh spinner, and notifies.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        list.clear();
                        list.addAll(found);
                        if (list.size() > 0) {
                            available.setVisibility(View.GONE);
                        }
                        shimmerLayout.stopShimmerAnimation();
                        shimmerLayout.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.notifyDataSetChanged();

                    }
                });

            } else {
                // A missing or unlistable folder shows the "available" view and hides the shimmer,
                // and the list keeps its old contents.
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

    /**
     * Same scan as Loader, but each image becomes a WhatsappStatusClicked, which makes the adapter
     * use the checkable holder. A missing folder is treated as empty here, so the final runnable
     * always runs and empties the list in that case.
     */
    private class LoaderForMultipleFiles extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {

            final File folder = new File(Environment.getExternalStorageDirectory() +
                    "/WhatsApp/Media/.Statuses/");
            File[] listFile = folder.listFiles();
            // listFiles() returns null when the folder is absent or cannot be listed: no files.
            if (listFile == null) {
                listFile = new File[0];
            }


            if (listFile.length == 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        available.setVisibility(View.VISIBLE);
                    }
                });
            }
            final List<Object> found = new ArrayList<>();
            for (int i = 0; i < listFile.length; i++) {
                File file = listFile[i];
                String type = getMimeType(file);

                final WhatsappStatusClicked clicked = new WhatsappStatusClicked();
                if (type.contains("image/")) {
                    clicked.setPath(file.getPath());
                    clicked.setName(file.getName());
                    clicked.setModified("Updated " + file.lastModified());
                    found.add(clicked);

                }

            }

            if (found.size() == 0) {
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
                    if (list.size() > 0) {
                        available.setVisibility(View.GONE);
                    }
                    shimmerLayout.stopShimmerAnimation();
                    shimmerLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();

                }
            });


            return null;
        }


    }

    /**
     * Takes the type from the file name's extension only, lower-cased before lookup. For example,
     * "a.JPG" gives the extension "JPG", which is looked up as "jpg".
     */
    static String getMimeType(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.toString());
        String mimeType = null;

        if (extension != null) {

            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }

        // A file of unknown type, such as the folder's .nomedia marker, is not taken as an image.
        if (mimeType == null) {

            mimeType = "*/*";
        }

        return mimeType;

    }

}
