/*
 * Fluent builder that fills one InstaObject through chained with calls and checks it in build().
 * Validation requires a non-empty data URL and username, a valid main Media, a non-empty list when
 * the object reports itself as an album, and a valid URL for every list entry. The first failed
 * check throws InstaException.
 */
package privatia.instadownloader.data;

import android.text.TextUtils;

import privatia.instadownloader.data.model.InstaException;
import privatia.instadownloader.data.model.InstaObject;
import privatia.instadownloader.data.model.Media;

import java.util.List;

public class InstaMediaBuilder {

        /**
         * The single object that all with calls modify and that build() returns, so a second build
         * returns the same instance.
         */
        private InstaObject object = new InstaObject();

        public static InstaMediaBuilder create(){
            return new InstaMediaBuilder();
        }

        /**
         * The required URL depends on isVideo: an image needs a non-empty display URL and a video
         * a non-empty video URL, while the other URL is not checked. TextUtils.isEmpty treats null
         * and "" alike.
         */
        private void validateMedia(Media media) throws InstaException {
            if (!media.isVideo()) {
                if (TextUtils.isEmpty(media.getDisplayUrl())) {
                    throw new InstaException("Display URL null");
                }
            } else {
                if (TextUtils.isEmpty(media.getVideoUrl())) {
                    throw new InstaException("Video URL not found");
                }
            }
        }

        private void validate() throws InstaException {
            if (TextUtils.isEmpty(object.getInstaDataUrl()))
                throw new InstaException("Instagram Data Url is null");

            if (TextUtils.isEmpty(object.getUsername())){
                throw new InstaException("Unable to retrieve Username");
            }
            validateMedia(object.getMedia());

            // An album with an empty list is rejected here, while a non-album with an empty list
            // passes because the loop below has nothing to check.
            if (object.isAlbum() && object.getMediaList().size() == 0) {
                throw new InstaException("Unable to retrieve Album Data");
            }

            // getMediaList() must not be null, or this loop throws NullPointerException. withAlbum is
            // expected before build().
            for (Media media : object.getMediaList()) {
                validateMedia(media);
            }
        }

        public InstaMediaBuilder withUrl(String instStoryUrl){
            object.setInstaDataUrl(instStoryUrl);
            return this;
        }

        public InstaMediaBuilder withMedia(Media media) {
            object.setMedia(media);
            return this;
        }

        public InstaMediaBuilder withAlbum(List<Media> mediaList){
            object.setMediaList(mediaList);
            return this;
        }

        /**
         * Validation runs on every call, so the with calls must all come before build.
         */
        public InstaObject build() throws InstaException {
            validate();
            return object;
        }

        public InstaMediaBuilder withCaption(String caption) {
            object.setText(caption);
            return this;
        }

        public InstaMediaBuilder withUsername(String username) {
            object.setUsername(username);
            return this;
        }

        public InstaMediaBuilder withFullName(String fullName) {
            object.setFullName(fullName);
            return this;
        }

        public InstaMediaBuilder withProfilePicUrl(String profilePicUrl) {
            object.setProfilePicUrl(profilePicUrl);
            return this;
        }
}
