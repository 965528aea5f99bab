/*
 * A PIN entry screen built from a code view, a custom number keyboard, a back button and a red
 * error line. When every code field is filled, the listener branches on the route given to the
 * constructor. USER_AREA and TRANSFER_FIRST_VISIT create a PIN: the first entry is kept in
 * firstAttemptCode, and a matching second entry is upserted into the PIN DAO under the current
 * client user id. All other routes check the typed code against that stored PIN, then finish with
 * the callback or open the secret key screen. The route must be set before createView, because it
 * picks the view's initial state there.
 */
package opentelegram.presentation.register.checkCode

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import opentelegram.data.local.db.DBProvider
import opentelegram.data.local.db.entity.PinEntity
import opentelegram.data.remote.ioScope
import opentelegram.presentation.base.BaseTonWalletFragment
import opentelegram.presentation.secretKey.SecretKeyActivity
import opentelegram.presentation.userArea.UserAreaActivity
import opentelegram.presentation.view.CheckCodeSmsView
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.Components.CustomPhoneKeyboardView
import org.telegram.ui.Components.LayoutHelper
import org.telegram.utils.toast

class CheckCodeActivity : BaseTonWalletFragment {

    private var backButtonView: ImageView? = null
    private var checkCodeView: CheckCodeSmsView? = null
    private var keyboardView: CustomPhoneKeyboardView? = null
    private var problemText: TextView? = null
    /**
     * Set after the first entry on the USER_AREA route and never reset in this class, so after a
     * mismatch every later entry is again compared with the same firstAttemptCode.
     */
    private var isCodeWasFilled: Boolean = false
    /**
     * Shared by both PIN creation routes; it holds the keyboard text captured by the first entry
     * until the repeat entry is compared with it.
     */
    private var firstAttemptCode: String? = null
    /**
     * Same role as isCodeWasFilled, but for the TRANSFER_FIRST_VISIT route.
     */
    private var isCodeFromChatsWasFilled: Boolean = false
    private var route: CheckCodeRoutes? = null
    /**
     * Invoked after a successful check on the payment routes, and after the PIN is saved on
     * TRANSFER_FIRST_VISIT; it stays null with the one-argument constructor.
     */
    private var callback: (() -> Unit)? = null

    companion object {
        /**
         * Built once and shared by every instance, then passed to setParams with false; the
         * "length" of 4 sets how many code fields are filled before the code-filled listener
         * fires.
         */
        private val PIN_CONFIG_BUNDLE: Bundle = Bundle().apply {
            putInt("type", 2)
            putInt("length", 4)
        }
    }

    /**
     * Entry goes only through the in-screen keyboard, so the system keyboard is hidden when the
     * screen becomes fully visible.
     */
    override fun onBecomeFullyVisible() {
        AndroidUtilities.hideKeyboard(fragmentView)
        super.onBecomeFullyVisible()
    }

    override fun createView(context: Context?): View? {
        // Without a context nothing is built, and the current fragmentView, which may be null, is
        // returned.
        context ?: return fragmentView
        actionBar.setAddToContainer(false)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Item id -1 is handled as back; the fragment finishes only when onBackPressed
                // returns true, matching the back button below.
                if (id == -1) {
                    if (onBackPressed()) {
                        finishFragment()
                    }
                }
            }
        })

        fragmentView = FrameLayout(context)
        // Consuming every touch keeps touches from reaching whatever lies under this full-screen
        // layout.
        fragmentView?.setOnTouchListener { _, _ -> true }
        checkCodeView = CheckCodeSmsView(context, 1)
        (fragmentView as FrameLayout).addView(
            checkCodeView, LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT.toFloat(),
                Gravity.TOP or Gravity.LEFT,
                18f,
                80f,
                18f,
                0f
            )
        )

        // The keyboard is 230 dp tall at the bottom; problemText gets a 240 dp bottom margin
        // below, which places it 10 dp above the keyboard.
        keyboardView = CustomPhoneKeyboardView(context, true)
        (fragmentView as FrameLayout).addView(
            keyboardView,
            LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT,
                230,
                Gravity.BOTTOM
            )
        )

        backButtonView = ImageView(context)
        backButtonView?.setImageResource(R.drawable.ic_ab_back)
        backButtonView?.setColorFilter(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        backButtonView?.setBackground(Theme.createSelectorDrawable(Theme.getColor(Theme.key_listSelector)))
        backButtonView?.setOnClickListener {
            if (onBackPressed()) {
                finishFragment()
            }
        }

        backButtonView?.contentDescription = LocaleController.getString(R.string.Back)
        val backPadding = AndroidUtilities.dp(4f)
        backButtonView?.setPadding(backPadding, backPadding, backPadding, backPadding)
        (fragmentView as FrameLayout).addView(
            backButtonView,
            LayoutHelper.createFrame(
                32,
                32f,
                Gravity.TOP or Gravity.LEFT,
                16f,
                36f,
                0f,
                0f
            )
        )

        // Height is measured with at most 100 dp, so a long error message cannot grow upward over
        // the code fields.
        problemText = object : TextView(context) {
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                super.onMeasure(
                    widthMeasureSpec,
                    View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(100f), View.MeasureSpec.AT_MOST)
                )
            }
        }
        problemText?.setTextColor(context.resources.getColor(R.color.custom_input_stroke_red))
        problemText?.setLineSpacing(AndroidUtilities.dp(2f).toFloat(), 1.0f)
        problemText?.setPadding(0, AndroidUtilities.dp(2f), 0, AndroidUtilities.dp(10f))
        problemText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        problemText?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        (fragmentView as FrameLayout).addView(
            problemText, LayoutHelper.createFrame(
                LayoutHelper.WRAP_CONTENT,
                LayoutHelper.WRAP_CONTENT.toFloat(),
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
                0f,
                0f,
                0f,
                240f
            )
        )

        // The route decides whether the view opens in create-PIN state (USER_AREA) or in default
        // state (all others).
        checkCodeView?.let { smsView ->
            if (route == CheckCodeRoutes.USER_AREA) {
                smsView.setCreatePinState()
            } else {
                smsView.setDefaultState()
            }
            smsView.setParams(PIN_CONFIG_BUNDLE, false)
            smsView.setSendAgainListener { }
            smsView.codeFieldContainer?.codeField?.forEach { field ->
                field.setShowSoftInputOnFocusCompat(false)
                field.setOnClickListener { }
                field.setOnFocusChangeListener { view, hasFocus ->
                    if (hasFocus) {
                        keyboardView?.setEditText(view as EditText)
                        keyboardView?.setDispatchBackWhenEmpty(true)
                    }
                }
            }
            // The first field is focused after a 200 ms delay on the main dispatcher, which binds
            // the keyboard through the focus listener above.
            CoroutineScope(Dispatchers.Main).launch {
                delay(200)
                smsView.codeFieldContainer?.codeField?.firstOrNull()?.requestFocus()
            }
            keyboardView?.setDispatchBackWhenEmpty(true)
            smsView.setCodeFilledListener {
                when (route) {
                    CheckCodeRoutes.USER_AREA -> {
                        // The first entry is stored and the view is switched to repeat state; the
                        // next filled code takes the comparison branch.
                        if (isCodeWasFilled) {
                            secondTimeCodeFilled()
                        } else {
                            smsView.setRepeatPinState()
                            firstTimeCodeFilled()
                        }
                    }

                    CheckCodeRoutes.TRANSFER_FIRST_VISIT -> {
                        if (isCodeFromChatsWasFilled) {
                            secondTimeCodeFilledFromChats()
                        } else {
                            smsView.setRepeatPinState()
                            firstTimeCodeFilledFromChats()
                        }
                    }

                    else -> {
                        // Verification compares the keyboard's accumulated text with the PIN read
                        // for clientUserId on the calling thread. A missing DAO or row makes dbPin
                        // null, so any typed code counts as wrong and both inputs are cleared.
                        val filledCode = keyboardView?.fullText
                        val dbPin = DBProvider.getPinDao()?.getById(userConfig.clientUserId)
                        if (filledCode == null || filledCode != dbPin?.pin) {
                            problemText?.visibility = View.VISIBLE
                            problemText?.text = LocaleController.getString(
                                "TonAlertPinIncorrect",
                                R.string.TonAlertPinIncorrect
                            )
                            smsView.errorCallback {}
                            keyboardView?.clearFullText()
                            smsView.clearCode()
                        }

                        // The text and stored PIN are read again. On a match the block above did
                        // nothing and this check passes with the same text; on a mismatch the
                        // input has already been cleared before this comparison.
                        val filledCode2 = keyboardView?.fullText
                        val dbPin2 = DBProvider.getPinDao()?.getById(userConfig.clientUserId)
                        if (filledCode2 != null && filledCode2 == dbPin2?.pin) {
                            keyboardView?.clearFullText()
                            smsView.clearCode()
                            // The five payment routes finish this fragment and then run the
                            // callback. SECRET_KEY opens SecretKeyActivity with presentFragment's
                            // second argument true, as the USER_AREA path does for
                            // UserAreaActivity.
                            when (route) {
                                CheckCodeRoutes.DEPOSIT,
                                CheckCodeRoutes.WITHDRAWAL,
                                CheckCodeRoutes.TRANSFER,
                                CheckCodeRoutes.TRANSACTION_REPEAT,
                                CheckCodeRoutes.PROFILE_TRANSACTION -> {
                                    finishFragment()
                                    callback?.invoke()
                                }

                                CheckCodeRoutes.SECRET_KEY -> {
                                    presentFragment(SecretKeyActivity(), true)
                                }

                                else -> {
                                    // Any other route matched the PIN but has no destination, so
                                    // only an error is logged.
                                    Log.e(
                                        CheckCodeActivity::class.java.name,
                                        "nonexpected check code route $route"
                                    )
                                }
                            }
                        } else {
                            smsView.errorCallback {}
                        }
                    }
                }
            }
        }
        return fragmentView
    }

    /**
     * Compares the current keyboard text with firstAttemptCode, and returns false when the text is
     * null. For example, a first entry of 1234 and a second of 1234 gives true, while 1243 gives
     * false.
     */
    private fun isCodeSame(): Boolean {
        val secondEnteredCode = keyboardView?.fullText
        if (secondEnteredCode != null) {
            return secondEnteredCode == firstAttemptCode
        }
        return false
    }

    /**
     * Saves the first entry before clearing both the keyboard and the fields; the order matters
     * because clearFullText wipes the text being saved. A toast then asks for the PIN again.
     */
    private fun firstTimeCodeFilled() {
        firstAttemptCode = keyboardView?.fullText
        keyboardView?.clearFullText()
        checkCodeView?.clearCode()
        isCodeWasFilled = true
        val text = LocaleController.getString(
            "HintRepeatPinCode",
            R.string.HintRepeatPinCode
        )
        toast(this, text)
    }

    /**
     * On a match, the PIN is upserted on ioScope and UserAreaActivity opens without waiting for
     * the write to finish. On a mismatch, an error is shown while the flag stays set. When
     * fullText is null, the early return skips the clearing at the end.
     */
    private fun secondTimeCodeFilled() {
        if (isCodeSame()) {
            val pin = keyboardView?.fullText ?: return
            // The PIN is copied into a local before the launch, because the keyboard text is
            // cleared right after this block, possibly before the coroutine runs.
            ioScope.launch {
                DBProvider.getPinDao()?.upsert(
                    PinEntity(
                        id = userConfig.clientUserId,
                        pin = pin
                    )
                )
            }

            this.presentFragment(UserAreaActivity(), true)
        } else {
            problemText?.visibility = View.VISIBLE
            problemText?.text = LocaleController.getString("TonAlertPinsNotSame", R.string.TonAlertPinsNotSame)
        }
        keyboardView?.clearFullText()
        checkCodeView?.clearCode()
    }

    /**
     * Follows the same flow as secondTimeCodeFilled, but on a match it runs the callback instead
     * of opening a screen; the fragment itself is not finished here.
     */
    private fun secondTimeCodeFilledFromChats() {
        if (isCodeSame()) {
            val pin = keyboardView?.fullText ?: return
            ioScope.launch {
                DBProvider.getPinDao()?.upsert(
                    PinEntity(
                        id = userConfig.clientUserId,
                        pin = pin
                    )
                )
            }
            callback?.invoke()
        } else {
            problemText?.visibility = View.VISIBLE
            problemText?.text = LocaleController.getString("TonAlertPinsNotSame", R.string.TonAlertPinsNotSame)
        }
        keyboardView?.clearFullText()
        checkCodeView?.clearCode()
    }

    /**
     * Mirrors firstTimeCodeFilled for the TRANSFER_FIRST_VISIT route, setting
     * isCodeFromChatsWasFilled instead.
     */
    private fun firstTimeCodeFilledFromChats() {
        firstAttemptCode = keyboardView?.fullText
        keyboardView?.clearFullText()
        checkCodeView?.clearCode()
        isCodeFromChatsWasFilled = true
        val text = LocaleController.getString(
            "HintRepeatPinCode",
            R.string.HintRepeatPinCode
        )
        toast(this, text)
    }

    /**
     * Registers the fragment background and the action bar's background, icon, title and selector
     * colors with their theme keys.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        val themeDescriptions = ArrayList<ThemeDescription>()
        themeDescriptions.add(
            ThemeDescription(
                fragmentView,
                ThemeDescription.FLAG_BACKGROUND,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundWhite
            )
        )

        themeDescriptions.add(
            ThemeDescription(
                actionBar,
                ThemeDescription.FLAG_BACKGROUND,
                null,
                null,
                null,
                null,
                Theme.key_actionBarDefault
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                actionBar,
                ThemeDescription.FLAG_AB_ITEMSCOLOR,
                null,
                null,
                null,
                null,
                Theme.key_actionBarDefaultIcon
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                actionBar,
                ThemeDescription.FLAG_AB_TITLECOLOR,
                null,
                null,
                null,
                null,
                Theme.key_actionBarDefaultTitle
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                actionBar,
                ThemeDescription.FLAG_AB_SELECTORCOLOR,
                null,
                null,
                null,
                null,
                Theme.key_actionBarDefaultSelector
            )
        )
        return themeDescriptions
    }

    /**
     * With this constructor callback stays null, so on the payment routes a correct PIN only
     * finishes the fragment.
     */
    constructor(route: CheckCodeRoutes) : super() {
        this.route = route
    }

    constructor(route: CheckCodeRoutes, callback: () -> Unit) : super() {
        this.route = route
        this.callback = callback
    }
}
