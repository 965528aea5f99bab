// Stand-in for the host messenger app's ImageUpdater: edits and uploads a new profile photo, then tells its delegate.
package org.telegram.ui.Components;

import android.content.Intent;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

public class ImageUpdater {
    public interface ImageUpdaterDelegate {
        void didUploadPhoto(TLRPC.InputFile photo, TLRPC.InputFile video, double videoStartTimestamp, String videoPath,
                            TLRPC.PhotoSize bigSize, TLRPC.PhotoSize smallSize, boolean isVideo, TLRPC.VideoSize emojiMarkup);
    }

    // The updater whose photo editor is open, waiting for the user to confirm (see confirmEdit).
    private static ImageUpdater pendingEdit;

    public BaseFragment parentFragment;
    public String currentPicturePath;
    private ImageUpdaterDelegate delegate;
    private String editPath;

    public ImageUpdater(boolean allowVideo, int type, boolean supportEmojiMarkup) {
    }

    public static ImageUpdater getPendingEdit() {
        return pendingEdit;
    }

    // The stand-in opens no camera.
    public void setOpenWithFrontfaceCamera(boolean value) {
    }

    public void setDelegate(ImageUpdaterDelegate delegate) {
        this.delegate = delegate;
    }

    public void clear() {
        editPath = null;
        if (pendingEdit == this) {
            pendingEdit = null;
        }
        parentFragment = null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    // The stand-in starts no camera or gallery activity, so no result of its own comes back.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // Opens the photo editor on this file; the photo is uploaded when the user confirms (confirmEdit).
    public void openPhotoForEdit(String path, String thumb, int orientation, boolean isVideo) {
        editPath = path;
        pendingEdit = this;
    }

    public String getEditPath() {
        return editPath;
    }

    // The user accepts the edited photo: it is "uploaded" as an input file and the delegate gets it with its sizes.
    public boolean confirmEdit() {
        String path = editPath;
        if (path == null) {
            return false;
        }
        editPath = null;
        if (pendingEdit == this) {
            pendingEdit = null;
        }
        TLRPC.InputFile file = new TLRPC.InputFile();
        file.name = path;
        TLRPC.PhotoSize bigSize = TLRPC.PhotoSize.fromFile(path, "x", 800);
        TLRPC.PhotoSize smallSize = TLRPC.PhotoSize.fromFile(path, "s", 150);
        if (delegate != null) {
            delegate.didUploadPhoto(file, null, 0, null, bigSize, smallSize, false, null);
        }
        return true;
    }
}
