// Stand-in for the host messenger app's FileLoader: picks a photo size.
package org.telegram.messenger;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

public class FileLoader {
    // The size whose longer side is closest to side; null for an empty list.
    public static TLRPC.PhotoSize getClosestPhotoSizeWithSize(ArrayList<TLRPC.PhotoSize> sizes, int side) {
        if (sizes == null) {
            return null;
        }
        TLRPC.PhotoSize closest = null;
        int bestDiff = Integer.MAX_VALUE;
        for (TLRPC.PhotoSize size : sizes) {
            if (size == null) {
                continue;
            }
            int diff = Math.abs(Math.max(size.w, size.h) - side);
            if (diff < bestDiff) {
                bestDiff = diff;
                closest = size;
            }
        }
        return closest;
    }
}
