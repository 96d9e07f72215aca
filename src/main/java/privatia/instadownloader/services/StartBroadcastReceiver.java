/*
 * Starts DownloadServiceNew, with no action extra, on any broadcast this receiver gets, which
 * begins clipboard watching.
 */
package privatia.instadownloader.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mIntent = new Intent(context, DownloadServiceNew.class);
        context.startService(mIntent);
    }
}
