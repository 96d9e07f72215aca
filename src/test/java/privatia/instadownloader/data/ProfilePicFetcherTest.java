package privatia.instadownloader.data;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import instagram.InstagramSite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ProfilePicFetcherTest {

    @org.junit.Rule
    public privatia.instadownloader.AppRule appRule = new privatia.instadownloader.AppRule();

    private static String fetch(String username) {
        final List<String> result = new ArrayList<>();
        ProfilePicFetcher fetcher = new ProfilePicFetcher(username);
        fetcher.setCallback(new ProfilePicFetcher.ProfilePicCallback() {
            @Override
            public void onProfilePicFetched(String profilePicLink) {
                result.add(profilePicLink);
            }
        });
        fetcher.run();
        return result.get(0);
    }

    @Test
    public void fullSizePictureAddressOrNothing() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                .putString("siteAddress", "http://www.instagram.com/").commit();
        InstagramSite site = new InstagramSite(new File("stubs/site/sample")).useAsProxy();
        try {
            assertEquals("http://www.instagram.com/media/users/anna/pic.jpg", fetch("anna"));
            assertEquals("", fetch("p/photo1/"));
            assertEquals("", fetch("nobody"));
        } finally {
            site.stop();
        }
    }
}
