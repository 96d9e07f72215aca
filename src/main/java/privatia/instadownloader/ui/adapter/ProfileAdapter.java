/*
 * Binds each entry of AppMain's profile history to a row and sends taps to a ProfileClickListener.
 * Handlers are attached once per holder and read the current adapter position at tap time. A tap
 * on the copy button copies the username, a tap on the thumbnail selects a tab, a tap elsewhere on
 * the row opens the profile, and a long press selects the profile by username. The history list is
 * read live, so callers run refresh() after changing it.
 */
package privatia.instadownloader.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.insta.downloader.pro.R;

import privatia.instadownloader.data.model.Profile;
import privatia.instadownloader.ui.AppMain;

import java.io.File;

/**
 * The profile history (AppMain.getHistoryEntries): username, full name and the saved profile
 * picture of each.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ViewHolder> {

    private RequestManager imageLoader;
    /**
     * Optional; with none set, taps are ignored and long presses return false.
     */
    private ProfileClickListener listener;

    public ProfileAdapter(RequestManager imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setClickListener(ProfileClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds every row, since the adapter cannot tell which history entries changed.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Looks the entry up on each call instead of caching it, so it always reflects the singleton's
     * current list.
     */
    private Profile getItem(int position) {
        return AppMain.getInstance().getHistoryEntries().get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile, parent, false));
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // Ignores taps on a row whose entry was removed (NO_POSITION) and taps made while
                // no listener is set.
                if (listener == null || position == RecyclerView.NO_POSITION) return;
                if (view == holder.copyButton) {
                    // Passes the username, not a link, even though the callback parameter is named
                    // url.
                    listener.onCopyRequested(getItem(position).getUsername());
                } else if (view == holder.thumbView) {
                    listener.onTabSelected(position);
                } else {
                    listener.onItemClick(position, getItem(position));
                }
            }
        };
        holder.itemView.setOnClickListener(clickListener);
        holder.copyButton.setOnClickListener(clickListener);
        holder.thumbView.setOnClickListener(clickListener);
        // A long press on the row reports the username; returning true consumes the press so no
        // click follows, and returning false when nothing was handled leaves the event to the
        // view.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int position = holder.getAdapterPosition();
                if (listener == null || position == RecyclerView.NO_POSITION) return false;
                listener.onProfileSelected(getItem(position).getUsername());
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Profile profile = getItem(position);
        holder.usernameView.setText(profile.getUsername());
        holder.fullNameView.setText(profile.getFullName());
        // Loads the saved profile picture from its file, with the default profile drawable as a
        // placeholder.
        imageLoader.load(new File(profile.getProfilePicPath())).placeholder(R.drawable.ic_default_profile).into(holder.thumbView);
    }

    @Override
    public int getItemCount() {
        // Counted from the same live list that getItem reads, so count and lookup stay consistent
        // between refreshes.
        return AppMain.getInstance().getHistoryEntries().size();
    }

    public interface ProfileClickListener {
        void onItemClick(int position, Profile model);

        void onCopyRequested(String url);

        void onProfileSelected(String url);

        void onTabSelected(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbView;
        final TextView usernameView, fullNameView;
        final View copyButton;

        ViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.imgProfileThumb);
            usernameView = (TextView) itemView.findViewById(R.id.txtProfileUsername);
            fullNameView = (TextView) itemView.findViewById(R.id.txtProfileFullName);
            copyButton = itemView.findViewById(R.id.bottomButtonCopy);
        }
    }
}
