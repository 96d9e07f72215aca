/*
 * Grid adapter whose cells come from AppMain's downloaded-items list, read through the singleton
 * on every call, so the grid shows that list's current contents after a notify.
 */
package privatia.instadownloader.ui.adapter;

import com.bumptech.glide.RequestManager;

import privatia.instadownloader.data.model.InstaObject;
import privatia.instadownloader.ui.AppMain;

import java.util.List;

/**
 * The downloads still in the app's storage.
 */
public class DownloadedGridAdapter extends AbstractGridDataAdapter {

    public DownloadedGridAdapter(RequestManager imageLoader) {
        super(imageLoader);
    }

    @Override
    protected List<InstaObject> getItems() {
        return AppMain.getInstance().getDownloadedItems();
    }
}
