/*
 * Turns a post page link into an InstaObject inside the constructor. The page is downloaded as one
 * string, the JSON assigned to window._sharedData in a script tag is cut out and parsed with
 * Jackson, and the tree is walked down to entry_data.PostPage[0].graphql.shortcode_media. Helpers
 * read the main media, caption, owner fields and sidecar children from that node, and
 * InstaMediaBuilder assembles and validates them. A network error, a missing marker or a failed
 * validation leaves the constructor as an exception; on success the result is read through
 * getInstaObject().
 */
package privatia.instadownloader.data;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import privatia.instadownloader.data.model.Dimensions;
import privatia.instadownloader.data.model.InstaObject;
import privatia.instadownloader.data.model.Media;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InstaDataGenerator {

    /**
     * Assigned only in the constructor; getInstaObject returns it.
     */
    private InstaObject instaObject;

    public InstaDataGenerator(String link) throws Exception {
        String mDataString = downloadPage(link);
        Log.d("InstaDataGenerator", "InstaDataGenerator: mDataString " + mDataString);
        // From here on the string holds only the script payload, so readTree parses that JSON and
        // not the surrounding HTML.
        mDataString = extractSharedData(mDataString);

        ObjectMapper mapper = new ObjectMapper();
        JsonNode jsonDataNode = mapper.readTree(mDataString);
        // In Jackson, path never returns null: a missing key or index yields a missing node. A
        // page without this structure therefore gives a missing node whose fields all read as
        // empty or zero rather than failing here.
        jsonDataNode = jsonDataNode.path("entry_data")
                .path("PostPage")
                .path(0)
                .path("graphql")
                .path("shortcode_media");

        if (jsonDataNode != null) {
            // Each with call sets one field, so their order does not matter; build() at the end
            // runs validation, so an empty username or a missing media URL throws InstaException
            // out of this constructor.
            InstaMediaBuilder mediaBuilder = InstaMediaBuilder.create()
                    .withUrl(link).withMedia(parseMedia(jsonDataNode))
                    .withCaption(getCaption(jsonDataNode))
                    .withUsername(getUsername(jsonDataNode))
                    .withFullName(getFullName(jsonDataNode))
                    .withProfilePicUrl(getProfilePicUrl(jsonDataNode))
                    .withAlbum(parseAlbum(jsonDataNode));
            instaObject = mediaBuilder.build();
            Log.d("InstaDataGenerator", "InstaDataGenerator: print caption " + getCaption(jsonDataNode));
            Log.d("InstaDataGenerator", "InstaDataGenerator: instaobject " + instaObject.toString());
        }
        Log.d("InstaDataGenerator", "InstaDataGenerator: jsonDataNode " + jsonDataNode.toString());
    }

    /**
     * Returns the text between the end of the marker and the first following </script>. For
     * example, '...window._sharedData = {}</script>' gives '{}'. When the marker is absent, a
     * plain Exception is thrown.
     */
    private String extractSharedData(String inputString) throws Exception {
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
     * Reads each entry of edge_sidecar_to_children.edges and unwraps its node field into a Media
     * with the same four fields as parseMedia. A post with no children yields an empty list,
     * because path gives a missing node whose elements() iterator is empty.
     */
    private List<Media> parseAlbum(JsonNode jsonDataNode) {
        List<Media> mediaList = new ArrayList<>();
        JsonNode albumNode = jsonDataNode.path("edge_sidecar_to_children")
                .path("edges");
        Log.d("InstaDataGenerator", "InstaDataGenerator: album node " + albumNode.toString());
        if (albumNode != null && !albumNode.isNull()) {
            Iterator<JsonNode> nodIter = albumNode.elements();
            while (nodIter.hasNext()) {
                JsonNode node = nodIter.next();
                node = node.path("node");
                if (node != null && !node.isNull()) {
                    Media media = new Media();

                    JsonNode jsonNodeDimension = node.path("dimensions");
                    if (jsonNodeDimension != null && !jsonNodeDimension.isNull()) {
                        // Dimensions takes height first, then width; asInt gives 0 for a missing
                        // key.
                        media.setDimensions(new Dimensions(jsonNodeDimension.path("height").asInt(), jsonNodeDimension.path("width").asInt()));
                    }
                    JsonNode jsonNodeDisplayUrl = node.path("display_url");
                    if (jsonNodeDisplayUrl != null && !jsonNodeDisplayUrl.isNull()) {
                        media.setDisplayUrl(jsonNodeDisplayUrl.asText());
                    }

                    JsonNode jsonNodeIsVideo = node.path("is_video");
                    if (jsonNodeIsVideo != null && !jsonNodeIsVideo.isNull()) {
                        media.setVideo(jsonNodeIsVideo.asBoolean());
                    }

                    JsonNode jsonNodeVideoUrl = node.path("video_url");
                    if (jsonNodeVideoUrl != null && !jsonNodeVideoUrl.isNull()) {
                        media.setVideoUrl(jsonNodeVideoUrl.asText());
                    }
                    // A child is added even when none of its fields were present; the builder's
                    // validateMedia later rejects it if the required URL is empty.
                    mediaList.add(media);
                }

            }
        }
        return mediaList;
    }

    /**
     * A missing owner or profile_pic_url gives an empty string through asText on a missing node,
     * since only JSON null is caught by the check below.
     */
    private String getProfilePicUrl(JsonNode jsonDataNode) {
        JsonNode jsonNodeProfile = jsonDataNode.path("owner");
        Log.d("InstaDataGenerator", "getProfilePicUrl: jsonNodeProfile " + jsonNodeProfile);
        if (jsonNodeProfile == null || jsonNodeProfile.isNull()) {
            return "";
        }
        return jsonNodeProfile.path("profile_pic_url").asText();
    }

    /**
     * Connects with a 15 s connect timeout and a 30 s read timeout and reads the page line by
     * line. The host check runs after openConnection but before getInputStream, so a host with no
     * dot, such as 'localhost', is rejected before any data is read. Lines are appended without
     * separators, so the page's line breaks are dropped.
     */
    private String downloadPage(String link) throws IOException {
        BufferedReader br = null;
        InputStreamReader isr = null;
        try {
            URL pageUrl = new URL(link);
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

            return linkContentBuilder.toString();

        } finally {
            // Closing the BufferedReader also closes the wrapped InputStreamReader, so the second
            // close has no further effect; it still runs when only isr was created.
            if (br!=null)
                br.close();
            if (isr!=null)
                isr.close();
        }
    }


    /**
     * Same owner lookup as getProfilePicUrl, reading full_name instead.
     */
    private String getFullName(JsonNode jsonDataNode) {
        JsonNode jsonNodeProfile = jsonDataNode.path("owner");
        Log.d("InstaDataGenerator", "getFullName: jsonNodeProfile "+jsonNodeProfile);
        if (jsonNodeProfile == null || jsonNodeProfile.isNull()) {
            return "";
        }
        return jsonNodeProfile.path("full_name").asText();
    }

    /**
     * An empty result here makes build() throw, because validate requires a username.
     */
    private String getUsername(JsonNode jsonDataNode) {
        JsonNode jsonNodeProfile =  jsonDataNode.path("owner");
        Log.d("InstaDataGenerator", "getUsername: jsonNodeProfile "+jsonNodeProfile);
        if (jsonNodeProfile == null || jsonNodeProfile.isNull()) {
            return "";
        }
        return jsonNodeProfile.path("username").asText();
    }

    /**
     * Reads the text of the first caption edge's node. Unlike path, get returns null when the key
     * is absent, and the check below turns that into an empty string, as it does for a JSON null
     * text.
     */
    private String getCaption(JsonNode jsonDataNode) {
        JsonNode jsonNodeCaption =  jsonDataNode.path("edge_media_to_caption")
                .path("edges")
                .path(0)
                .path("node")
                .get("text");
        Log.d("InstaDataGenerator", "getCaption: json node caption "+jsonNodeCaption);
        if (jsonNodeCaption == null || jsonNodeCaption.isNull())
            return "";
        return jsonNodeCaption.asText();
    }


    /**
     * Reads the top-level media fields; a setter is skipped only when its key holds JSON null. A
     * missing key is not skipped, because a missing node is not isNull. For example, a missing
     * video_url calls setVideoUrl with an empty string, and missing dimensions give 0 by 0.
     */
    private Media parseMedia(JsonNode jsonDataNode) {
        Media media = new Media();
        JsonNode jsonNodeDimension =  jsonDataNode.path("dimensions");
        Log.d("InstaDataGenerator", "getMedia: "+jsonNodeDimension);
        if (jsonNodeDimension != null && !jsonNodeDimension.isNull()) {
            media.setDimensions(new Dimensions (jsonNodeDimension.path("height").asInt(), jsonNodeDimension.path("width").asInt()));
        }

        JsonNode jsonNodeDisplayUrl = jsonDataNode.path("display_url");
        Log.d("InstaDataGenerator", "getMedia: jsonNodeDisplayUrl "+jsonNodeDisplayUrl);
        if (jsonNodeDisplayUrl != null && !jsonNodeDisplayUrl.isNull())
            media.setDisplayUrl(jsonNodeDisplayUrl.asText());


        JsonNode jsonNodeIsVideo = jsonDataNode.path("is_video");
        Log.d("InstaDataGenerator", "getMedia: jsonNodeIsVideo "+jsonNodeIsVideo);
        if (jsonNodeIsVideo != null && !jsonNodeIsVideo.isNull())
            media.setVideo(jsonNodeIsVideo.asBoolean());

        JsonNode jsonNodeVideoUrl = jsonDataNode.path("video_url");
        Log.d("InstaDataGenerator", "getMedia: jsonNodeVideoUrl "+jsonNodeVideoUrl);
        if (jsonNodeVideoUrl != null && !jsonNodeVideoUrl.isNull())
            media.setVideoUrl(jsonNodeVideoUrl.asText());

        Log.d("InstaDataGenerator", "InstaDataGenerator: media "+media);
        return media;
    }



    public InstaObject getInstaObject() {
        return instaObject;
    }
}
