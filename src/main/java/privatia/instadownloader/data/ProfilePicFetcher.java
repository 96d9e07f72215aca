/*
 * Background thread that looks up a user's profile picture URL. run() downloads the profile page
 * at the configured site address plus the username, cuts out the window._sharedData JSON, and
 * reads entry_data.ProfilePage[0].user.profile_pic_url. The result, or an empty string on any
 * failure, is passed to ProfilePicCallback on this worker thread, not on the caller's. A callback
 * set after run() has reached its null checks is never called.
 */
package privatia.instadownloader.data;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import privatia.instadownloader.ui.AppMain;
import privatia.instadownloader.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ProfilePicFetcher extends Thread {

    /**
     * profilePicUrl holds the last extracted value and is written only in run().
     */
    private String username = "", profilePicUrl = "";
    private ProfilePicCallback callback;

    public ProfilePicFetcher(String username) {
        this.username = username;
    }

    /**
     * Same marker search as InstaDataGenerator.extractSharedData. A missing marker throws a plain
     * Exception, which is caught by the second handler in run().
     */
    private String parseSharedData(String inputString) throws Exception {
        String sharedDataPre = "<script type=\"text/javascript\">window._sharedData = ";
        String sharedDataPost = "</script>";
        int startSubstringIndex = inputString.indexOf(sharedDataPre);
        if (startSubstringIndex != -1) {
            startSubstringIndex += sharedDataPre.length();
            int endSubstringIndex = inputString.indexOf(sharedDataPost, startSubstringIndex);
            return inputString.substring(startSubstringIndex, endSubstringIndex);
        }
        throw new Exception("Unable to retrieve data from data string");
    }

    /**
     * Removing '/s150x150' drops that path segment from the URL, so '.../s150x150/abc.jpg' becomes
     * '.../abc.jpg'. A missing path anywhere in the chain yields an empty string, since asText on
     * a missing node is empty.
     */
    private String extractProfilePicUrl(String jsonData) throws IOException {
        if (AppUtils.isNullOrEmpty(jsonData)) return "";
        ObjectMapper mapper = new ObjectMapper();
        JsonNode jsonDataNode = mapper.readTree(jsonData);
        return jsonDataNode.path("entry_data")
                .path("ProfilePage")
                .path(0)
                .path("user")
                .path("profile_pic_url")
                .asText()
                .replace("/s150x150", "");
    }

    /**
     * Same download steps as InstaDataGenerator.downloadPage, with the same timeouts and host
     * check, but the whole response is also logged.
     */
    private String fetchPage(String url) throws IOException {
        BufferedReader br = null;
        InputStreamReader isr = null;
        try {
            URL pageUrl = new URL(url);
            URLConnection uc = pageUrl.openConnection();
            uc.setConnectTimeout(15000);
            uc.setReadTimeout(30000);
            String host = pageUrl.getHost();
            if (host == null || !host.contains(".")) {
                throw new MalformedURLException("Invalid Host");
            }
            isr = new InputStreamReader(uc.getInputStream());
            br = new BufferedReader(isr);

            StringBuilder linkContentBuilder = new StringBuilder();
            // A read error is logged and thrown to the caller
            try {
                String inputLine;
                while ((inputLine = br.readLine()) != null) {
                    linkContentBuilder.append(inputLine);
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            Log.d("ObtainProfilePicLink", "getDataString: response " + linkContentBuilder);

            return linkContentBuilder.toString();

        } finally {
            if (br != null)
                br.close();
            if (isr != null)
                isr.close();
        }
    }

    public void setCallback(ProfilePicCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Both catch blocks pass an empty string, so the callback cannot tell a network error, a
        // missing marker and a parse failure apart, nor these from a page with no picture URL.
        try {
            // The username is appended as given to form the profile page URL.
            // The site's address is a setting ("Options": siteAddress), so runs can point it elsewhere.
            String dataString = fetchPage(AppMain.getInstance().getSharedPreferences("Options", Context.MODE_PRIVATE)
                    .getString("siteAddress", "https://www.instagram.com/") + username);
            dataString = parseSharedData(dataString);
            Log.d("ObtainProfilePicLink", "run: " + dataString);
            profilePicUrl = extractProfilePicUrl(dataString);
            Log.d("ObtainProfilePicLink", "run: mProfileUrl " + profilePicUrl);
            // Without a callback the result is only stored in profilePicUrl, which has no getter
            // here.
            if (callback != null) {
                callback.onProfilePicFetched(profilePicUrl);
            }
        } catch (IOException ioe) {
            Log.d("ObtainProfilePicLink", "run: error " + ioe.getMessage());
            if (callback != null) {
                callback.onProfilePicFetched("");
            }
            ioe.printStackTrace();
        } catch (Exception e) {
            if (callback != null) {
                callback.onProfilePicFetched("");
            }
            e.printStackTrace();
        }
    }

    public interface ProfilePicCallback {
        void onProfilePicFetched(String profilePicLink);
    }
}
