/*
 * List adapter over AppMain's getOtherItems list. canSave() returns false, so every row shows
 * Share and hides Save; the base class applies that visibility once when each row is created.
 */
package privatia.instadownloader.ui.adapter;

import com.bumptech.glide.RequestManager;

import privatia.instadownloader.data.model.InstaObject;
import privatia.instadownloader.ui.AppMain;

import java.util.List;

/**
 * The items moved to the gallery; their rows offer Share.
 */
public class SavedListAdapter extends AbstractListDataAdapter {

    public SavedListAdapter(RequestManager imageLoader) {
        super(imageLoader);
    }

    @Override
    protected List<InstaObject> getItems() {
        return AppMain.getInstance().getOtherItems();
    }

    @Override
    protected boolean canSave() {
        return false;
    }
}
