/*
 * Displays the user's balance block: amount, currency title, a colored status line and
 * Send/Receive buttons, all inflated from v_user_area_balance. The send and get layouts are public
 * so callers can attach their own click handlers, while the text is changed only through the
 * setters. The IfEmpty setters let a caller supply a fallback that never overwrites a value
 * already shown.
 */
package opentelegram.presentation.view

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R

class UserAreaBalanceView(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {
    private var balanceText: TextView? = null
    private var balanceTitleText: TextView? = null
    private var statusText: TextView? = null

    var sendLayout: View? = null
    private var sendText: TextView? = null

    var getLayout: View? = null
    private var getText: TextView? = null

    private fun initializeView(context: Context) {
        inflate(context, R.layout.v_user_area_balance, this)

        this.balanceText = findViewById(R.id.userAreaBalanceViewTextBalance)
        this.balanceTitleText = findViewById(R.id.userAreaBalanceViewTextBalanceTitle)
        this.statusText = findViewById(R.id.userAreaBalanceViewTextStatus)

        this.sendLayout = findViewById(R.id.userAreaBalanceViewLayoutSend)
        this.sendText = findViewById(R.id.userAreaBalanceViewTextSend)

        this.getLayout = findViewById(R.id.userAreaBalanceViewLayoutGet)
        this.getText = findViewById(R.id.userAreaBalanceViewTextGet)

        initView()
    }

    init {
        initializeView(context)
    }

    fun setBalance(balance: String) {
        this.balanceText?.text = balance
    }

    fun setCurrency(currency: String) {
        this.balanceTitleText?.text = currency
    }

    fun setBalanceIfEmpty(balance: String) {
        // Fills the field only when it is unset or empty, so calling this after setBalance leaves
        // the real balance in place.
        if (this.balanceText?.text.isNullOrEmpty()) {
            this.balanceText?.text = balance
        }
    }

    fun setCurrencyIfEmpty(currency: String) {
        if (this.balanceTitleText?.text.isNullOrEmpty()) {
            this.balanceTitleText?.text = currency
        }
    }

    fun setStatus(status: String, statusColor: String) {
        // statusColor goes straight into the font color attribute, so it must be a value Html
        // accepts, such as "#2E7D32". The localized hint and the status are joined by one space.
        this.statusText?.text = Html.fromHtml(
            "<font color='$statusColor'>${LocaleController.getString("TonHintYourStatus", R.string.TonHintYourStatus)} $status</font>"
        )
    }

    private fun initView() {
        // These tags record a theme key only; no text color is derived from them here.
        this.balanceTitleText?.tag = org.telegram.ui.ActionBar.Theme.key_actionBarDefaultSubtitle
        this.statusText?.tag = org.telegram.ui.ActionBar.Theme.key_actionBarDefaultSubtitle

        this.getText?.text = LocaleController.getString("TonTitleReceive", R.string.TonTitleReceive)
        this.sendText?.text = LocaleController.getString("TonHintSend", R.string.TonHintSend)
    }
}
