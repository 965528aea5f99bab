// Stand-in for the host messenger app's ProfileActivity: only the callbacks it hands to the wallet are used.
package org.telegram.ui;

import opentelegram.presentation.userArea.nft.NftDto;

public class ProfileActivity {
    public interface AddNewNftCallback {
        void callingBack();
    }

    public interface NftSelectedCallback {
        void callingBack(NftDto nft);
    }

    public interface NftAvatarOwner {
        void callingBack(boolean isNftAvatar);
    }
}
