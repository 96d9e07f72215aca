/*
 * Shows one page per item of an album's media list, loading each saved picture with centre
 * cropping into a full-page ImageView. Items are set as a whole through setItems, which redraws
 * every page; until then the list is empty and no pages show.
 */
package privatia.instadownloader.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.insta.downloader.pro.R;

import privatia.instadownloader.data.model.Media;
import privatia.instadownloader.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One page per album item, showing its saved picture (or the video file where it has none).
 */
public class AlbumPagerAdapter extends RecyclerView.Adapter<AlbumPagerAdapter.ViewHolder> {

    private RequestManager imageLoader;
    /**
     * Starts empty, so getItemCount is 0 before setItems is first called.
     */
    private List<Media> items = new ArrayList<>();

    public AlbumPagerAdapter(RequestManager imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show only after another
     * notify.
     */
    public void setItems(List<Media> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public Media getItem(int position) {
        return items.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated root is cast to ImageView, so the root of item_album_page must be an
        // ImageView or this throws ClassCastException.
        return new ViewHolder((ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_page, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Media media = items.get(position);
        // Uses the display picture, or the video file when that path is null or empty.
        String path = AppUtils.isNullOrEmpty(media.getDisplayMediaSavedPath()) ? media.getVideoSavedPath() : media.getDisplayMediaSavedPath();
        imageLoader.load(new File(path)).centerCrop().into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(ImageView itemView) {
            super(itemView);
            imageView = itemView;
        }
    }
}
