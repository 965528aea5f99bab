/*
 * Holds an optional bottom sheet and its details view for subclasses; other code can read the
 * sheet, but only subclasses assign it.
 */
package opentelegram.presentation.userArea.main

import opentelegram.presentation.base.BaseTonWalletFragment
import opentelegram.presentation.view.bottomsheet.BottomSheetDetailsView
import org.telegram.ui.ActionBar.BottomSheet

abstract class BaseBottomSheetOwnerActivity : BaseTonWalletFragment() {

    protected var bottomSheetView: BottomSheetDetailsView? = null

    var bottomSheet: BottomSheet? = null
        protected set

}
