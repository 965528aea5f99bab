// Stand-in for the host messenger app's ConnectionsManager: answers requests locally, without network.
package org.telegram.tgnet;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ConnectionsManager {
    public interface RequestDelegate {
        void run(TLObject response, TLRPC.TL_error error);
    }

    private static final HashMap<Integer, ConnectionsManager> instances = new HashMap<>();
    private static final AtomicLong lastPhotoId = new AtomicLong();
    private final AtomicInteger lastRequestToken = new AtomicInteger();
    private volatile boolean pushConnectionEnabled;

    public static synchronized ConnectionsManager getInstance(int account) {
        ConnectionsManager instance = instances.get(account);
        if (instance == null) {
            instance = new ConnectionsManager();
            instances.put(account, instance);
        }
        return instance;
    }

    public void setPushConnectionEnabled(boolean enabled) {
        pushConnectionEnabled = enabled;
    }

    public boolean isPushConnectionEnabled() {
        return pushConnectionEnabled;
    }

    // A profile photo upload gets a new photo made from the uploaded file; other requests get an error.
    public int sendRequest(TLObject request, RequestDelegate onComplete) {
        TLObject response = null;
        TLRPC.TL_error error = null;
        if (request instanceof TLRPC.TL_photos_uploadProfilePhoto && ((TLRPC.TL_photos_uploadProfilePhoto) request).file != null) {
            String path = ((TLRPC.TL_photos_uploadProfilePhoto) request).file.name;
            TLRPC.TL_photos_photo photos = new TLRPC.TL_photos_photo();
            photos.photo = new TLRPC.Photo();
            photos.photo.id = lastPhotoId.incrementAndGet();
            for (int side : new int[]{150, 800}) {
                TLRPC.PhotoSize size = TLRPC.PhotoSize.fromFile(path, side == 150 ? "s" : "x", side);
                if (size != null) {
                    photos.photo.sizes.add(size);
                }
            }
            response = photos;
        } else {
            error = new TLRPC.TL_error();
            error.code = 400;
            error.text = "REQUEST_NOT_SUPPORTED";
        }
        if (onComplete != null) {
            onComplete.run(response, error);
        }
        return lastRequestToken.incrementAndGet();
    }
}
