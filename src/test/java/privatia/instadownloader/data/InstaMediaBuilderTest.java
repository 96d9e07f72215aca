/*
 * Checks the order of InstaMediaBuilder's validation by starting from a builder with several
 * faults and fixing one at a time, expecting each build to report the next message. failure
 * returns the InstaException message, or null when build succeeds. The steps show that a video
 * main media needs a video URL, a photo needs a display URL, album photos need display URLs too,
 * and an album video passes with only a video URL.
 */
package privatia.instadownloader.data;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import privatia.instadownloader.AppRule;
import privatia.instadownloader.data.model.InstaException;
import privatia.instadownloader.data.model.Media;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class InstaMediaBuilderTest {

    @Rule
    public AppRule appRule = new AppRule();

    private static Media media(boolean video, String displayUrl, String videoUrl) {
        Media media = new Media();
        media.setVideo(video);
        media.setDisplayUrl(displayUrl);
        media.setVideoUrl(videoUrl);
        return media;
    }

    private static String failure(InstaMediaBuilder builder) {
        try {
            builder.build();
            return null;
        } catch (InstaException e) {
            return e.getMessage();
        }
    }

    @Test
    public void checksRunInOrder() {
        // Missing URL, username, video URL and album display URL at once; only the first of these
        // is reported.
        InstaMediaBuilder builder = InstaMediaBuilder.create().withMedia(media(true, "", ""))
                .withAlbum(Collections.singletonList(media(false, "", "")));
        assertEquals("Instagram Data Url is null", failure(builder));
        builder.withUrl("http://www.instagram.com/p/x/");
        assertEquals("Unable to retrieve Username", failure(builder));
        builder.withUsername("anna");
        assertEquals("Video URL not found", failure(builder));
        builder.withMedia(media(false, "", "v"));
        assertEquals("Display URL null", failure(builder));
        // The main media now passes, so the same message now comes from the album item with an
        // empty display URL.
        builder.withMedia(media(false, "d", ""));
        assertEquals("Display URL null", failure(builder));
        // The video item has no display URL yet passes, so album videos are checked on their video
        // URL only.
        builder.withAlbum(Arrays.asList(media(false, "d1", ""), media(true, "", "v2")));
        assertNull(failure(builder));
    }

}
