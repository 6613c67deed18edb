/*
 * Feeds a RecyclerView from one mixed list of objects, choosing a row layout by the runtime class
 * of each element: plain status images, checkable images, videos, and a scroller entry with save,
 * share and edit buttons. getItemViewType maps each element to a type code, and onCreateViewHolder
 * inflates a matching holder. onBindViewHolder casts that holder and calls a configure method,
 * which loads the file and wires clicks. Clicks are not handled here but forwarded, with a
 * position, to listeners kept in static fields, so every adapter instance shares whichever
 * listener was set last.
 */
package AdapterPackage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrevel.com.statussaver.CircleTransform2;
import com.jalrevel.com.statussaver.Icon_Manager;
import com.jalrevel.com.statussaver.PicassoTrustAll;
import com.jalrevel.com.statussaver.R;
import com.jalrevel.com.statussaver.ScrollerStatus;
import com.jalrevel.com.statussaver.WhatsappStatus;
import com.jalrevel.com.statussaver.WhatsappStatusClicked;
import com.jalrevel.com.statussaver.WhatsappStatusVids;

import java.io.File;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, not copied; the owner changes its contents and then calls a notify
     * method. Elements may be of several classes, and each class decodes to one view type.
     */
    private List<Object> list;
    /**
     * View type codes returned by getItemViewType. Only 0, 1, 2 and 6 get their own holder; 7, 9,
     * 10 and -1 fall to the default branch of onCreateViewHolder.
     */
    private static final int IMAGE_VIEW = 0;
    private static final int VIDEO_VIEW = 1;
    private static final int IMAGE_VIEW_CLICKED = 2;

    private static final int SCROLL_VIEW = 6;

    private static final int TOP_VIEW2 = 7;

    private static final int PROGRESS_VIEW = 9;
    private static final int TRYAGAIN_VIEW = 10;
    private Context context;
    /**
     * Static, so a setter call replaces the listener for every adapter instance at once. Each use
     * checks for null, so an unset listener means clicks of that kind do nothing.
     */
    private static OnImageListener onImageListener;

    private static OnEditImageListener onEditImageListener;
    private static OnSaveImageListener onSaveImageListener;
    private static OnShareImageListener onShareImageListener;
    private static OnImageCheckClickListener onImageCheckClickListener;
    private static OnImageLongClickListener onImageLongClickListener;
    private static VidsOnClickedListened vidsOnclicked;

    public static void setOnEditImageListener(OnEditImageListener onEditImageListener) {
        ImageAdapter.onEditImageListener = onEditImageListener;
    }

    public static void setOnSaveImageListener(OnSaveImageListener onSaveImageListener) {
        ImageAdapter.onSaveImageListener = onSaveImageListener;
    }

    public static void setOnShareImageListener(OnShareImageListener onShareImageListener) {
        ImageAdapter.onShareImageListener = onShareImageListener;
    }

    public static void setOnImageCheckClickListener(OnImageCheckClickListener onImageCheckClickListener) {
        ImageAdapter.onImageCheckClickListener = onImageCheckClickListener;
    }

    public static void setOnImageListener(OnImageListener onImageListener) {
        ImageAdapter.onImageListener = onImageListener;
    }

    public static void setVidsOnclicked(VidsOnClickedListened vidsOnclicked) {
        ImageAdapter.vidsOnclicked = vidsOnclicked;
    }

    public static void setOnImageLongClickListener(OnImageLongClickListener onImageLongClickListener) {
        ImageAdapter.onImageLongClickListener = onImageLongClickListener;
    }

    /**
     * The context is used by the configure methods for the image loaders and the icon font.
     */
    public ImageAdapter(Context context, List<Object> list) {
        this.list = list;
        this.context = context;
    }


    @Override
    public int getItemViewType(int position) {
        // Tests run in this order and the first match wins. For example, a Double yields 7, a
        // Float 9 and a Boolean 10, while any unlisted class, or null, yields -1.
        if (list.get(position) instanceof WhatsappStatus) {
            return IMAGE_VIEW;
        } else if (list.get(position) instanceof WhatsappStatusVids) {
            return VIDEO_VIEW;
        } else if (list.get(position) instanceof Double) {
            return TOP_VIEW2;
        } else if (list.get(position) instanceof Float) {
            return PROGRESS_VIEW;
        } else if (list.get(position) instanceof Boolean) {
            return TRYAGAIN_VIEW;
        } else if (list.get(position) instanceof WhatsappStatusClicked) {
            return IMAGE_VIEW_CLICKED;
        } else if (list.get(position) instanceof ScrollerStatus) {
            return SCROLL_VIEW;
        }

        return -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Types 7, 9, 10 and -1 all reach the default branch, which gives a bare Last holder on
        // the platform's one-line item layout.
        switch (viewType) {
            case IMAGE_VIEW:
                view = inflater.inflate(R.layout.custom_image_lay, parent, false);
                viewHolder = new ImageViewClass(view);
                break;
            // This uses the same layout as IMAGE_VIEW, but the holder also looks up the check
            // button, which configureCheckableImage shows.
            case IMAGE_VIEW_CLICKED:
                view = inflater.inflate(R.layout.custom_image_lay, parent, false);
                viewHolder = new ImageViewClass2(view);
                break;
            case SCROLL_VIEW:
                view = inflater.inflate(R.layout.custom_scroll_lay, parent, false);
                viewHolder = new ScrollViewer(view);
                break;
            case VIDEO_VIEW:
                view = inflater.inflate(R.layout.custom_video_lay, parent, false);
                viewHolder = new VideoViewClass(view);
                break;

            default: {
                view = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
                viewHolder = new Last(view);
            }
            break;
        }


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own type, which matches the class built in onCreateViewHolder,
        // so each cast holds. Types with no case bind nothing and keep the row as inflated.
        switch (holder.getItemViewType()) {
            case IMAGE_VIEW:
                configureImage((ImageViewClass) holder, position);
                break;
            case IMAGE_VIEW_CLICKED:
                configureCheckableImage((ImageViewClass2) holder, position);
                break;
            case VIDEO_VIEW:
                configureVideo((VideoViewClass) holder, position);
                break;
            case SCROLL_VIEW:
                configureScroller((ScrollViewer) holder, position);
                break;
        }
    }


    /**
     * Holder with no fields, for rows that show no content of their own.
     */
    public class Last extends RecyclerView.ViewHolder {

        public Last(View view) {
            super(view);
        }
    }

    /**
     * Registers itself once, in the constructor, as the click listener of all three text buttons;
     * onClick tells them apart by view id.
     */
    public class ScrollViewer extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView save, share, edit;

        public ScrollViewer(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            save = view.findViewById(R.id.save);
            share = view.findViewById(R.id.share);
            edit = view.findViewById(R.id.edit);

            save.setOnClickListener(this);
            share.setOnClickListener(this);
            edit.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.edit:
                    if (onEditImageListener != null) {
                        // getAdapterPosition is read at click time, not captured at bind time.
                        // RecyclerView returns NO_POSITION (-1) for it while the adapter is being
                        // updated.
                        onEditImageListener.onEditImageListener(view, getAdapterPosition());

                    }
                    break;
                case R.id.save:
                    if (onSaveImageListener != null) {
                        onSaveImageListener.onSaveImageListener(view, getAdapterPosition());
                    }
                    break;
                case R.id.share:
                    if (onShareImageListener != null) {
                        onShareImageListener.onShareImageListener(view, getAdapterPosition());
                    }
                    break;
            }
        }
    }


    /**
     * Only the thumbnail is looked up; click listeners go on itemView during binding.
     */
    public class ImageViewClass extends RecyclerView.ViewHolder {

        ImageView image;

        public ImageViewClass(View view) {
            super(view);
            image = view.findViewById(R.id.image);

        }
    }

    /**
     * Uses the same layout as ImageViewClass but also looks up the check button, which only this
     * holder shows.
     */
    public class ImageViewClass2 extends RecyclerView.ViewHolder {

        ImageView image;
        RadioButton check;

        public ImageViewClass2(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            check = view.findViewById(R.id.check);
        }
    }

    public class TryAgainView extends RecyclerView.ViewHolder {

        Button btn;

        public TryAgainView(View view) {
            super(view);

            btn = view.findViewById(R.id.textStart);


        }
    }

    /**
     * Views are looked up once here; content and click listeners are set in configureVideo.
     */
    public class VideoViewClass extends RecyclerView.ViewHolder {

        TextView name;
        ImageButton play, save;
        ImageView video;

        public VideoViewClass(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            play = view.findViewById(R.id.play);
            save = view.findViewById(R.id.save);
            video = view.findViewById(R.id.video);


        }
    }

    /**
     * Loads the item's file through the app's Picasso wrapper, fitted to the view, center-cropped
     * and passed through CircleTransform2. It then replaces the row's click and long-click
     * listeners on each bind.
     */
    private void configureImage(final ImageViewClass ivc, final int position) {
        WhatsappStatus status = (WhatsappStatus) list.get(position);

        File file = new File(status.getPath());

        PicassoTrustAll.getInstance(context).load(file).fit()
                .centerCrop().transform(new CircleTransform2()).into(ivc.image);
        ivc.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each listener captures the position given at bind time and reports that index.
                if (onImageListener != null) {
                    onImageListener.onImageListener(view, position);

                }
            }
        });
        ivc.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onImageLongClickListener != null) {
                    onImageLongClickListener.onImageLongClickedListener(view, position);
                }
                // Returning true consumes the long press, so no ordinary click fires after it.
                return true;
            }
        });


    }

    /**
     * Fits the whole image inside the view without cropping, unlike the circular thumbnails.
     * Clicks on the three buttons were already wired in the ScrollViewer constructor.
     */
    private void configureScroller(final ScrollViewer ivc, final int position) {
        ScrollerStatus status = (ScrollerStatus) list.get(position);

        File file = new File(status.getPath());

        PicassoTrustAll.getInstance(context).load(file).centerInside().fit()
                .into(ivc.image);
        // The icon font is fetched by asset path for each button on every bind.
        ivc.save.setTypeface(Icon_Manager.getIcons("fonts/ionicons.ttf", context));
        ivc.share.setTypeface(Icon_Manager.getIcons("fonts/ionicons.ttf", context));
        ivc.edit.setTypeface(Icon_Manager.getIcons("fonts/ionicons.ttf", context));


    }

    /**
     * The callbacks receive the clicked view and an adapter position; the adapter only forwards to
     * them.
     */
    public interface OnEditImageListener {
        void onEditImageListener(View view, int position);
    }

    public interface OnSaveImageListener {
        void onSaveImageListener(View view, int position);
    }

    public interface OnImageCheckClickListener {
        void onImageCheckClickedListener(View view, int position);
    }

    public interface OnShareImageListener {
        void onShareImageListener(View view, int position);
    }


    private void configureCheckableImage(final ImageViewClass2 ivc, final int position) {
        // Declared final so the click listener below can flip the flag on this same item, which
        // later binds read again.
        final WhatsappStatusClicked statusClicked = (WhatsappStatusClicked) list.get(position);
        File file = new File(statusClicked.getPath());

        // Set visible on every bind because this holder type exists only for items in selection
        // mode. The check comes from the item, so a recycled row shows its own item's state.
        ivc.check.setVisibility(View.VISIBLE);
        ivc.check.setChecked(statusClicked.isChecked());

        PicassoTrustAll.getInstance(context).load(file).fit()
                .centerCrop().transform(new CircleTransform2()).into(ivc.image);

        // Reports the bound position. The fragment treats each click as a toggle, adding or
        // removing that position. A radio button only checks itself on a tap, so the toggled
        // state is set here.
        ivc.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped on the item before the button is updated. A checked item
                // tapped once becomes unchecked, and its position is reported once.
                statusClicked.setChecked(!statusClicked.isChecked());
                ivc.check.setChecked(statusClicked.isChecked());
                if (onImageCheckClickListener != null) {
                    onImageCheckClickListener.onImageCheckClickedListener(view, position);
                }
            }
        });


    }


    /**
     * Glide loads a center-cropped thumbnail from the path string.
     */
    private void configureVideo(VideoViewClass vvc, final int position) {
        final WhatsappStatusVids status = (WhatsappStatusVids) list.get(position);

        Glide.with(context).load(status.getPath()).centerCrop().into(vvc.video);

        // The row, the thumbnail and the play button all send the same callback with the bound
        // position; only the view argument tells them apart.
        vvc.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vidsOnclicked != null) {
                    vidsOnclicked.onVidsClicked(view, position);
                }
            }
        });

        vvc.video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vidsOnclicked != null) {
                    vidsOnclicked.onVidsClicked(view, position);
                }
            }
        });
        vvc.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vidsOnclicked != null) {
                    vidsOnclicked.onVidsClicked(view, position);
                }
            }
        });
        // The label shows the item's name.
        vvc.name.setText(status.getName());


    }

    /**
     * Called with the bound position of a tapped plain image row.
     */
    public interface OnImageListener {
        void onImageListener(View view, int position);
    }

    /**
     * Called with the bound position of a long-pressed plain image row.
     */
    public interface OnImageLongClickListener {
        void onImageLongClickedListener(View view, int position);
    }

    /**
     * Called with the bound position for a tap on a video row or its thumbnail or play button.
     */
    public interface VidsOnClickedListened {
        void onVidsClicked(View view, int position);
    }


    @Override
    public int getItemCount() {
        // Counts every element, including markers such as Double or Boolean that get content-free
        // rows.
        return list.size();
    }
}
