/*
 * Binds each item of a subclass-supplied list to a row with an avatar, name, expandable caption,
 * media preview and action buttons, and turns taps into MediaActionListener calls. Click handlers
 * are created once per holder in onCreateViewHolder and read the holder's current adapter position
 * at tap time, so a recycled row reports the item it shows now; onBindViewHolder only fills
 * content. canSave() chooses whether Save or Share is visible, and the options icon opens a popup
 * for details and delete. The list is read live through getItems().
 */
package privatia.instadownloader.ui.adapter;

import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.insta.downloader.pro.R;

import privatia.instadownloader.data.model.InstaObject;
import privatia.instadownloader.data.model.Media;
import privatia.instadownloader.ui.view.ExpandableTextView;
import privatia.instadownloader.ui.view.PopupMenuHelper;
import privatia.instadownloader.util.AppUtils;

import java.io.File;
import java.util.List;

/**
 * One post a row, from one of AppMain's lists, with its buttons. Paths are reported with whether
 * the file is outside the app's storage (an item that is no longer saved there).
 */
public abstract class AbstractListDataAdapter extends RecyclerView.Adapter<AbstractListDataAdapter.ViewHolder> {

    private RequestManager imageLoader;
    /**
     * Optional; every callback first checks it for null, so with no listener set, taps do nothing.
     */
    private MediaActionListener listener;

    public AbstractListDataAdapter(RequestManager imageLoader) {
        this.imageLoader = imageLoader;
    }

    protected abstract List<InstaObject> getItems();

    /** True where the row offers Save (to the gallery), false where it offers Share. */
    protected abstract boolean canSave();

    /**
     * Indexes straight into the live list, so an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public InstaObject getItem(int position) {
        return getItems().get(position);
    }

    public void setMediaActionListener(MediaActionListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false));
        // Visibility is set once per created row rather than per bind, because canSave() is fixed
        // for each subclass; exactly one of Save and Share is shown.
        holder.saveButton.setVisibility(canSave() ? View.VISIBLE : View.GONE);
        holder.shareButton.setVisibility(canSave() ? View.GONE : View.VISIBLE);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // Skips taps on a row whose item has been removed (NO_POSITION) and taps made
                // while no listener is set.
                if (listener == null || position == RecyclerView.NO_POSITION) return;
                InstaObject item = getItem(position);
                Media media = item.getMedia();
                // Unlike the preview in onBindViewHolder, the path here depends only on isVideo():
                // for example, a video reports its video file even when it also has a display
                // picture.
                String path = media.isVideo() ? media.getVideoSavedPath() : media.getDisplayMediaSavedPath();
                if (view == holder.copyButton) {
                    listener.onCopy(position);
                } else if (view == holder.saveButton) {
                    listener.onSave(position);
                } else if (view == holder.shareButton) {
                    // The flag passed is !item.isSaved(), so an item whose isSaved() is true
                    // reports false here; repost and play do the same.
                    listener.onShare(path, !item.isSaved(), media.isVideo());
                } else if (view == holder.repostButton) {
                    listener.onRepost(path, !item.isSaved(), media.isVideo());
                } else if (view == holder.playView) {
                    listener.onPlayVideo(media.getVideoSavedPath(), !item.isSaved());
                } else if (view == holder.optionView) {
                    showOptions(view, position);
                } else {
                    listener.onExpandCaptionView(position);
                }
            }
        };
        // All seven views share one listener, which tells them apart by identity; a view added
        // here without a branch above falls into the caption-expand case.
        for (View view : new View[]{holder.copyButton, holder.saveButton, holder.shareButton, holder.repostButton,
                holder.playView, holder.optionView, holder.mediaView}) {
            view.setOnClickListener(clickListener);
        }
        holder.captionView.setOnExpandListener(new ExpandableTextView.OnExpandListener() {
            @Override
            public void onExpand() {
                if (listener != null) listener.onExpandCaptionView(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    /**
     * The position is captured when the menu opens and is not re-read on selection, so a list
     * change while the menu is open can point it at a different item.
     */
    private void showOptions(View anchor, final int position) {
        PopupMenuHelper popup = new PopupMenuHelper(new ContextThemeWrapper(anchor.getContext(), R.style.PopupMenu), anchor, Gravity.RIGHT);
        popup.inflate(R.menu.menu_list_item);
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenuHelper.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (listener != null && item.getItemId() == R.id.action_popup_details) {
                    listener.onDetails(position);
                } else if (listener != null && item.getItemId() == R.id.action_popup_delete) {
                    listener.onDelete(position);
                }
                // Returns true for every menu item, so the click is always consumed, even for ids
                // other than details and delete.
                return true;
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        InstaObject item = getItem(position);
        Media media = item.getMedia();
        // A null or empty username shows the fixed label "Insta User".
        holder.nameView.setText(AppUtils.isNullOrEmpty(item.getUsername()) ? "Insta User" : item.getUsername());
        holder.captionView.setText(item.getText());
        // Loads the avatar from its saved file, with the default profile drawable shown while it
        // loads.
        imageLoader.load(new File(item.getProfilePicDataPath())).placeholder(R.drawable.ic_default_profile).into(holder.profileView);
        // Same fallback as the grid: the display picture, or the video file when that path is null
        // or empty.
        String path = AppUtils.isNullOrEmpty(media.getDisplayMediaSavedPath()) ? media.getVideoSavedPath() : media.getDisplayMediaSavedPath();
        imageLoader.load(new File(path)).placeholder(R.drawable.media_placeholder_small).into(holder.mediaView);
        holder.playView.setVisibility(media.isVideo() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    public interface MediaActionListener {
        void onPlayVideo(String videoPath, boolean cacheStatus);

        void onShare(String filePath, boolean isSaved, boolean isVideo);

        void onExpandCaptionView(int position);

        void onRepost(String filePath, boolean isSaved, boolean isVideo);

        void onCopy(int position);

        void onSave(int position);

        void onDelete(int position);

        void onDetails(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView profileView, mediaView, optionView, playView;
        final TextView nameView;
        final ExpandableTextView captionView;
        final View copyButton, saveButton, shareButton, repostButton;

        ViewHolder(View itemView) {
            super(itemView);
            profileView = (ImageView) itemView.findViewById(R.id.imgProfilePic);
            mediaView = (ImageView) itemView.findViewById(R.id.imgDownloadedMediaListItem);
            optionView = (ImageView) itemView.findViewById(R.id.imgOptionDownloadedMedia);
            playView = (ImageView) itemView.findViewById(R.id.imgVideoPlay);
            nameView = (TextView) itemView.findViewById(R.id.txtProfileName);
            captionView = (ExpandableTextView) itemView.findViewById(R.id.txtCaption);
            copyButton = itemView.findViewById(R.id.bottomButtonCopy);
            saveButton = itemView.findViewById(R.id.bottomButtonSave);
            shareButton = itemView.findViewById(R.id.bottomButtonShare);
            repostButton = itemView.findViewById(R.id.bottomButtonRepost);
        }
    }
}
