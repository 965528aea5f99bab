// Stand-in for the host messenger app's TLRPC: the server data classes, with only the fields the wallet uses.
package org.telegram.tgnet;

import android.graphics.BitmapFactory;

import java.util.ArrayList;

public class TLRPC {
    public static class User extends TLObject {
        public long id;
        public String first_name;
        public String last_name;
        public String username;
        public String phone;
        public UserProfilePhoto photo;
    }

    public static class UserProfilePhoto extends TLObject {
        public long photo_id;
        public FileLocation photo_small;
        public FileLocation photo_big;
    }

    public static class TL_userProfilePhoto extends UserProfilePhoto {
    }

    public static class Dialog extends TLObject {
        public long id;
    }

    public static class FileLocation extends TLObject {
        // Where the stand-in keeps the file.
        public String path;
    }

    public static class PhotoSize extends TLObject {
        public String type;
        public int w;
        public int h;
        public FileLocation location;

        // Stand-in helper: the size of the image file at path scaled down to fit maxSide, or null if it is no image.
        public static PhotoSize fromFile(String path, String type, int maxSide) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            float scale = Math.min(1f, (float) maxSide / Math.max(options.outWidth, options.outHeight));
            PhotoSize size = new PhotoSize();
            size.type = type;
            size.w = Math.max(1, Math.round(options.outWidth * scale));
            size.h = Math.max(1, Math.round(options.outHeight * scale));
            size.location = new FileLocation();
            size.location.path = path;
            return size;
        }
    }

    public static class VideoSize extends TLObject {
    }

    public static class Photo extends TLObject {
        public long id;
        public ArrayList<PhotoSize> sizes = new ArrayList<>();
        public ArrayList<VideoSize> video_sizes = new ArrayList<>();
    }

    public static class InputFile extends TLObject {
        // The uploaded file's name; the stand-in uses the local path.
        public String name;
    }

    public static class TL_photos_uploadProfilePhoto extends TLObject {
        public int flags;
        public InputFile file;
        public InputFile video;
        public double video_start_ts;
    }

    public static class TL_photos_photo extends TLObject {
        public Photo photo;
    }

    public static class TL_error extends TLObject {
        public int code;
        public String text;
    }
}
