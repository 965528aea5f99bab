// Stand-in for the host messenger app's ChatAttachAlert: a sheet to pick gallery photos, with a send button.
package org.telegram.ui.Components;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.MediaController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;

public class ChatAttachAlert extends BottomSheet {
    public interface ChatAttachViewDelegate {
        // Button 7 is "send the selected photos".
        void didPressedButton(int button, boolean arg, boolean notify, int scheduleDate, boolean forceDocument);

        void doOnIdle(Runnable runnable);

        void onCameraOpened();

        boolean needEnterComment();

        void didSelectBot(TLRPC.User user);
    }

    // The gallery page: one row per gallery photo; a click on a row selects or unselects it.
    public static class PhotoLayout extends LinearLayout {
        // Selected entries by image id, and the ids in the order they were picked.
        public final HashMap<Object, Object> selectedPhotos = new HashMap<>();
        public final ArrayList<Object> selectedPhotosOrder = new ArrayList<>();
        private int maxSelectedPhotos = -1;

        PhotoLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        public void loadGalleryPhotos() {
            removeAllViews();
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            // This stub queries the media store on the calling thread and rebuilds the rows at
            // once, whereas the real layout loads gallery albums in the background.
            try (Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    addPhotoRow(new MediaController.PhotoEntry(cursor.getInt(0), cursor.getString(1)));
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
        }

        private void addPhotoRow(MediaController.PhotoEntry entry) {
            // Each photo becomes a text row showing its file name, whereas the real alert shows a
            // grid of thumbnails.
            TextView row = new TextView(getContext());
            row.setText(new File(entry.path).getName());
            row.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            row.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
            row.setOnClickListener(v -> row.setSelected(selectPhoto(entry)));
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Toggles the entry; returns whether it is selected now (false also when the limit is reached).
        public boolean selectPhoto(MediaController.PhotoEntry entry) {
            if (selectedPhotos.remove(entry.imageId) != null) {
                selectedPhotosOrder.remove((Object) entry.imageId);
                return false;
            }
            if (maxSelectedPhotos > 0 && selectedPhotos.size() >= maxSelectedPhotos) {
                return false;
            }
            selectedPhotos.put(entry.imageId, entry);
            selectedPhotosOrder.add(entry.imageId);
            return true;
        }
    }

    public final PhotoLayout photoLayout;
    private final Button sendButton;
    private ChatAttachViewDelegate delegate;

    public ChatAttachAlert(Context context, BaseFragment parentFragment, boolean forceDarkTheme, boolean showingFromDialog) {
        super(context, true);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        photoLayout = new PhotoLayout(context);
        content.addView(photoLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sendButton = new Button(context);
        sendButton.setText(android.R.string.ok);
        sendButton.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.didPressedButton(7, true, true, 0, false);
            }
        });
        content.addView(sendButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        containerView.addView(content);
    }

    public Button getSendButton() {
        return sendButton;
    }

    public void setDelegate(ChatAttachViewDelegate delegate) {
        this.delegate = delegate;
    }

    public void setMaxSelectedPhotos(int count, boolean order) {
        // The order flag is ignored in this stub; the real alert stores it along with the limit.
        photoLayout.maxSelectedPhotos = count;
    }

    // Opens fresh: no photo selected.
    public void init() {
        photoLayout.selectedPhotos.clear();
        photoLayout.selectedPhotosOrder.clear();
        for (int a = 0; a < photoLayout.getChildCount(); a++) {
            photoLayout.getChildAt(a).setSelected(false);
        }
    }

    public void dismiss(boolean passConfirmationAlert) {
        dismiss();
    }

    public void dismissWithButtonClick(int item) {
        dismiss();
    }

    // The stand-in has no camera preview to pause or resume.
    public void onResume() {
    }

    public void onPause() {
    }
}
