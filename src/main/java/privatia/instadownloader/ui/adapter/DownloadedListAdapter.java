/*
 * List adapter over AppMain's downloaded items. canSave() returns true, so every row shows Save
 * and hides Share, because AbstractListDataAdapter sets that visibility once per created row.
 */
package privatia.instadownloader.ui.adapter;

import com.bumptech.glide.RequestManager;

import privatia.instadownloader.data.model.InstaObject;
import privatia.instadownloader.ui.AppMain;

import java.util.List;

/**
 * The downloads still in the app's storage; their rows offer Save.
 */
public class DownloadedListAdapter extends AbstractListDataAdapter {

    public DownloadedListAdapter(RequestManager imageLoader) {
        super(imageLoader);
    }

    @Override
    protected List<InstaObject> getItems() {
        return AppMain.getInstance().getDownloadedItems();
    }

    @Override
    protected boolean canSave() {
        return true;
    }
}
