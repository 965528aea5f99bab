// Stand-in for the host messenger app's SendMessagesHelper: records each photo the wallet hands to the host to send.
package org.telegram.messenger;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SendMessagesHelper {
    public static class SendingMediaInfo {
        public Uri uri;
        public String path;
        public boolean isVideo;
    }

    public static class SentPhoto {
        public final int account;
        public final String path;
        public final Uri uri;
        public final long dialogId;
        public final CharSequence caption;
        public final boolean notify;
        public final int scheduleDate;

        SentPhoto(int account, String path, Uri uri, long dialogId, CharSequence caption, boolean notify, int scheduleDate) {
            this.account = account;
            this.path = path;
            this.uri = uri;
            this.dialogId = dialogId;
            this.caption = caption;
            this.notify = notify;
            this.scheduleDate = scheduleDate;
        }
    }

    // Every photo the host was asked to send, in order.
    public static final List<SentPhoto> sentPhotos = Collections.synchronizedList(new ArrayList<>());

    /**
     * Unlike the host, which prepares and sends the photo, this stub sends nothing: it only
     * appends a SentPhoto to sentPhotos, using the selected account when accountInstance is null.
     */
    public static void prepareSendingPhoto(AccountInstance accountInstance, String imageFilePath, Uri imageUri, long dialogId,
                                           Object replyTo, Object replyToTop, Object quote, CharSequence caption,
                                           ArrayList<?> entities, ArrayList<?> stickers, Object inputContent, int ttl,
                                           Object editingMessage, boolean notify, int scheduleDate) {
        int account = accountInstance == null ? UserConfig.selectedAccount : accountInstance.getCurrentAccount();
        sentPhotos.add(new SentPhoto(account, imageFilePath, imageUri, dialogId, caption, notify, scheduleDate));
    }
}
