/*
 * Binds each item of a subclass-supplied list to a square grid cell. The saved picture is loaded
 * with centre cropping, and the video file is used when there is no picture path; a video marker
 * shows for videos. The list is fetched through getItems() on every bind and count and is never
 * copied, so changes show once the caller notifies the adapter. Taps are forwarded as adapter
 * positions to an optional listener.
 */
package privatia.instadownloader.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.insta.downloader.pro.R;

import privatia.instadownloader.data.model.InstaObject;
import privatia.instadownloader.data.model.Media;
import privatia.instadownloader.util.AppUtils;

import java.io.File;
import java.util.List;

/**
 * Square cells of one of AppMain's lists, read live, so notifyDataSetChanged shows its current
 * state. A tap reports the cell's position.
 */
public abstract class AbstractGridDataAdapter extends RecyclerView.Adapter<AbstractGridDataAdapter.ViewHolder> {

    private RequestManager imageLoader;
    private OnItemClickListener listener;

    public AbstractGridDataAdapter(RequestManager imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Read on every getItemCount and bind; it must not return null, because getItemCount calls
     * size() on it directly.
     */
    protected abstract List<InstaObject> getItems();

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Media media = getItems().get(position).getMedia();
        // Prefers the display picture path and falls back to the video file when it is null or
        // empty. For example, a video with no saved frame is loaded from its video path.
        String path = AppUtils.isNullOrEmpty(media.getDisplayMediaSavedPath())
                ? media.getVideoSavedPath() : media.getDisplayMediaSavedPath();
        imageLoader.load(new File(path)).centerCrop().into(holder.imageView);
        holder.videoView.setVisibility(media.isVideo() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, not captured at bind, so a cell that has moved
                // since binding reports where it is now.
                if (listener != null) listener.onPositionSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    public interface OnItemClickListener {
        void onPositionSelected(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final View videoView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imgGridItem);
            videoView = itemView.findViewById(R.id.imgGridVideo);
        }
    }
}
