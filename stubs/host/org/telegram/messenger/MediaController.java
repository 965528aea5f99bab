// Stand-in for the host messenger app's MediaController: the gallery photo entry the attach alert hands out.
package org.telegram.messenger;

public class MediaController {
    public static class PhotoEntry {
        public int imageId;
        public String path;
        // Path of the edited copy, when the photo was edited.
        public String imagePath;

        public PhotoEntry(int imageId, String path) {
            this.imageId = imageId;
            this.path = path;
        }

        // Drops the edit state.
        public void reset() {
            imagePath = null;
        }
    }
}
