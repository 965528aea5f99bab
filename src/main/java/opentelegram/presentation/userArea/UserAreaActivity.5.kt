package opentelegram.presentation.userArea

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.haroldadmin.cnradapter.NetworkResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.dto.response.TokenPageTokensByBlockchainResponse
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.data.remote.dto.request.ReportIssueRequest
import opentelegram.data.remote.ioScope
import opentelegram.ioc.RepositoryServiceLocator
import opentelegram.presentation.userArea.main.selecttoken.SelectTokenActivity
import opentelegram.presentation.userArea.main.selecttoken.SelectTokenListType
import opentelegram.presentation.userArea.main.tokenpage.share.ShareTokenActivity
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapter
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapterAddNewModel
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapterCellModel
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapterTitleModel
import opentelegram.presentation.view.UserAreaBalanceView
import opentelegram.repository.tokens.TokenListResponse
import opentelegram.utils.CrashlyticsLog
import opentelegram.utils.checkUserFiatType
import opentelegram.utils.isRuVersion
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.BuildVars
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.browser.Browser
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.EditTextBoldCursor
import org.telegram.ui.Components.ScrollSlidingTextTabStrip
import org.telegram.utils.toast

class UserAreaActivity : BaseFragment() {

    private val vm = UserAreaViewModel(userConfig.clientUserId)

    /**
     * Rebuilds the whole token list on every emission. Attached tokens come first, then the rest,
     * then the add-new row. Only enabled tokens are listed.
     */
    private val tokensObserver = Observer<TokenListResponse> { response ->
        tokensByBlockchain = response.byBlockchain

        setAdapterRoles(response.adapterRoles)

        // Non-null only when exactly one blockchain has tokens. With zero or several such
        // blockchains, the stored selection is left as it is.
        val singleBlockchainId = tokensByBlockchain
            ?.filter { it.tokens?.isNotEmpty() == true }
            ?.takeIf { it.size == 1 }?.firstOrNull()?.id

        // A lone blockchain with tokens is saved as the selected network, so the filter below
        // reads it back even if another network was chosen before.
        if (singleBlockchainId != null) {
            RepositoryServiceLocator.walletRepo.setSelectedBlockchainNetwork(
                singleBlockchainId
            )
        }

        val selectedBlockchainNetwork =
            RepositoryServiceLocator.walletRepo.getSelectedBlockchainNetwork()

        // Keeps only the selected network's entries that have tokens. The elvis branch runs only
        // when tokensByBlockchain is null, since filter never returns null.
        val filteredTokens = tokensByBlockchain
            ?.filter { it.id == selectedBlockchainNetwork }
            ?.filter { it.tokens?.isNotEmpty() == true }
            ?.filter {
                // A network not marked canDisplay still passes when it is the selected one, or
                // when it is TEEGRA_NETWORK_NAME and nothing is selected.
                it.canDisplay || (selectedBlockchainNetwork
                    ?: Constant.TEEGRA_NETWORK_NAME) == it.id
            }
            ?: if (BuildVars.DEBUG_PRIVATE_VERSION)
                emptyList()
            else
                tokensByBlockchain
                    ?.filter { it.tokens?.isNotEmpty() == true }
                    ?.filter { it.canDisplay }
                    ?: emptyList()

        val newModels = mutableListOf<Any>()
        val attachedTokens = mutableListOf<Any>()
        val notAttached = mutableListOf<Any>()

        filteredTokens.forEach { token ->
            val tokens = token.tokens
            if (tokens.isNullOrEmpty()) return@forEach
            val blockchainName = token.name ?: return@forEach

            tokens.forEachIndexed { index, model ->
                val isLast = index == tokens.lastIndex

                if (model.isEnabled) {
                    if (model.isAttached) {
                        // These lists span every blockchain, so each section gets one title, named
                        // after the first blockchain that adds to it.
                        if (attachedTokens.isEmpty()) {
                            attachedTokens += TokenAdapterTitleModel(
                                titleResId = blockchainName,
                                isAttachedType = true
                            )
                        }
                        attachedTokens += TokenAdapterCellModel(
                            model = model,
                            isLast = isLast,
                            blockchainName = blockchainName,
                            isAttachedType = true
                        )
                    } else {
                        if (notAttached.isEmpty()) {
                            notAttached += TokenAdapterTitleModel(
                                titleResId = blockchainName,
                                isAttachedType = false
                            )
                        }
                        notAttached += TokenAdapterCellModel(
                            model = model,
                            isLast = isLast,
                            blockchainName = blockchainName,
                            isAttachedType = false
                        )
                    }
                }
            }
        }

        // The add-new row is always appended, so the adapter never receives an empty list.
        newModels += attachedTokens
        newModels += notAttached
        newModels += TokenAdapterAddNewModel

        // Loading turns off here, after checkTokens switched it on, before the new list is shown.
        setTokenPageLoadingState(false)
        // Runs after the diff is applied. If only the trailing add-new row is left and the list
        // was scrolled away from the top, it jumps back to position 0.
        tokenAdapter.submitList(newModels) {
            val currentIndex = layoutManager?.findFirstVisibleItemPosition() ?: 0
            val oldCount = tokenAdapter.itemCount - 1
            if (currentIndex != 0 && oldCount == 0) {
                layoutManager?.scrollToPosition(0)
            }
        }
    }

    private val balanceObserver = Observer<String> { response ->
        balanceUpdated(response)
    }

    var scrollSlidingTextTabStrip: ScrollSlidingTextTabStrip? = null
    private var mainPageBalanceView: UserAreaBalanceView? = null
    private var tokenListBalanceView: UserAreaBalanceView? = null

    inner class ViewPage(context: Context) : FrameLayout(context) {
        var fragmentView: View? = null
        var layoutManager: LinearLayoutManager? = null
        var selectedType = 0
    }

    private var savedBalance: String? = null
    val viewPages: Array<ViewPage?> = arrayOfNulls<ViewPage>(2)
    private val tokenAdapter = TokenAdapter(
        onTokenClick = ::showTokenDetail,
        onGetClick = ::getClicked)

    private var tokensByBlockchain: List<TokenPageTokensByBlockchainResponse>? = null

    /**
     * Filters the last loaded data locally, with no network call. A blank query shows everything.
     * Otherwise the match is a case-insensitive substring of the token name, and tokens with a
     * null name never match. Every blockchain in tokensByBlockchain is scanned, not just the
     * selected network.
     */
    private fun searchTextChanged(query: String) {

        val newModels = mutableListOf<Any>()
        val attachedTokens = mutableListOf<Any>()
        val notAttached = mutableListOf<Any>()

        tokensByBlockchain?.forEach { token ->

            val tokens = token.tokens
            if (tokens.isNullOrEmpty()) return@forEach
            val blockchainName = token.name ?: return@forEach

            // Per-blockchain lists, so each blockchain keeps its own section title while
            // searching.
            val attachedTokensLocal = mutableListOf<Any>()
            val notAttachedLocal = mutableListOf<Any>()

            token.tokens
                ?.filter {
                    query.isBlank() || it.name
                        ?.lowercase()
                        ?.contains(query.lowercase()) == true
                }
                ?.forEachIndexed { index, model ->

                    val isLast = index == tokens.lastIndex

                    if (model.isEnabled) {
                        if (model.isAttached) {
                            if (attachedTokensLocal.isEmpty()) {
                                attachedTokensLocal += TokenAdapterTitleModel(
                                    titleResId = blockchainName,
                                    isAttachedType = true
                                )
                            }
                            attachedTokensLocal += TokenAdapterCellModel(
                                model = model,
                                isLast = isLast,
                                blockchainName = blockchainName,
                                isAttachedType = true
                            )
                        } else {
                            if (notAttachedLocal.isEmpty()) {
                                notAttachedLocal += TokenAdapterTitleModel(
                                    titleResId = blockchainName,
                                    isAttachedType = false
                                )
                            }
                            notAttachedLocal += TokenAdapterCellModel(
                                model = model,
                                isLast = isLast,
                                blockchainName = blockchainName,
                                isAttachedType = false
                            )
                        }
                    }
                }

            attachedTokens += attachedTokensLocal
            notAttached += notAttachedLocal
        }

        newModels += attachedTokens
        newModels += notAttached
        newModels += TokenAdapterAddNewModel

        tokenAdapter.submitList(newModels)
    }

    /**
     * observeForever is not tied to a lifecycle. destroyObservers must undo it, or the observers
     * keep this fragment reachable and keep firing.
     */
    private fun initObservers() {
        vm.apply {
            tokens.observeForever(tokensObserver)
            balance.observeForever(balanceObserver)
        }
    }

    private fun destroyObservers() {
        vm.apply {
            tokens.removeObserver(tokensObserver)
            balance.removeObserver(balanceObserver)
        }
    }

    /**
     * Views refresh on every emission. A token refresh is requested only when the balance changes
     * from an earlier non-null value. The first value is just stored, so no extra refresh is made.
     */
    private fun balanceUpdated(savedBalance: String) {
        // Decimal commas become dots, e.g. "1234,56" becomes "1234.56".
        val enterValidBalance: String = savedBalance.replace(',', '.')
        mainPageBalanceView?.apply {
            setBalance(enterValidBalance)
            setCurrency(checkUserFiatType().toString())
        }
        tokenListBalanceView?.apply {
            setBalance(enterValidBalance)
            setCurrency(checkUserFiatType().toString())
        }
        // The parameter shadows the field, so this. refers to the last stored balance.
        if (this.savedBalance == savedBalance) return
        if (this.savedBalance != null) {
            vm.checkNetworkTokens()
        }
        this.savedBalance = savedBalance
    }

    private fun showIssueReportForm() {
        // Passed only as the inflate parent so layout params resolve. attachToRoot is false.
        val parentLayout = FrameLayout(fragmentView.context)
        // Swallow touches so they don't pass through the dialog content
        parentLayout.setOnTouchListener { _, _ -> true }

        val childView = LayoutInflater
            .from(fragmentView.context)
            .inflate(
                R.layout.v_issue_alert,
                parentLayout,
                false
            )

        val editText = childView.findViewById<EditTextBoldCursor?>(
            R.id.issueAlertEditText
        )?.apply {
            setTextSize(
                TypedValue.COMPLEX_UNIT_DIP, 18f
            )
            setHintTextColor(
                Theme.getColor(Theme.key_windowBackgroundWhiteHintText)
            )
            setTextColor(
                Theme.getColor(Theme.key_windowBackgroundWhiteBlackText)
            )
            setBackgroundDrawable(
                Theme.createEditTextDrawable(context, false)
            )
            // Multi-line, so longer issue descriptions wrap.
            setSingleLine(false)
            gravity = if (LocaleController.isRTL)
                Gravity.RIGHT
            else
                Gravity.LEFT

            inputType = (InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    or InputType.TYPE_TEXT_FLAG_AUTO_CORRECT)

            imeOptions = EditorInfo.IME_ACTION_DONE
            hint = LocaleController.getString(
                "TonHintDescribeYourIssue",
                R.string.TonHintDescribeYourIssue
            )
            setCursorColor(
                Theme.getColor(Theme.key_windowBackgroundWhiteBlackText)
            )
            setCursorSize(AndroidUtilities.dp(20f))
            setCursorWidth(1.5f)
        }

        AlertDialog.Builder(parentActivity).apply {
            setTitle(
                LocaleController.getString(
                    "TonMenuOptionReportIssue",
                    R.string.TonMenuOptionReportIssue
                )
            )
            setPositiveButton(
                LocaleController.getString(
                    "TonActionConfirmPayment",
                    R.string.TonActionConfirmPayment
                )
            ) { _, _ ->
                sendIssueReport(editText?.text.toString())

                val infoText = LocaleController.getString(
                    "TonHintThanksForFeedback",
                    R.string.TonHintThanksForFeedback
                )
                toast(infoText)
            }
            setNegativeButton(
                LocaleController.getString(
                    "Cancel",
                    R.string.Cancel
                ),
                null
            )
            setView(childView)
        }.create().apply {
            showDialog(this)
        }
    }

    private fun sendIssueReport(issueText: String) {
        // Blank text sends and logs nothing.
        if (issueText.isBlank())
            return
        // Reads like "<manufacturer> <model> SDK <api level>".
        val deviceInfo = "${Build.MANUFACTURER} ${Build.MODEL} SDK ${Build.VERSION.SDK_INT}"
        val nickName = userConfig.currentUser.username.orEmpty()
        // Format is "<version string> (<build number>)".
        val appVersion = BuildVars.BUILD_VERSION_STRING + " (${BuildVars.BUILD_VERSION})"
        val reportIssueModel = ReportIssueRequest(
            issue = issueText,
            deviceInfo = deviceInfo,
            nickName = nickName,
            appVersion = appVersion
        )

        // Logged before the request, so it is recorded even when sending fails.
        CrashlyticsLog.logIssue(issueText)

        ioScope.launch {
            val response = HttpClient.client.reportIssue(
                clientUserId = userConfig.clientUserId,
                body = reportIssueModel
            )
            // Only connection failures reach the user. Success and server or unknown errors stay
            // silent.
            when (response) {
                is NetworkResponse.NetworkError -> {
                    // Switches back to the main thread for UI work.
                    CoroutineScope(Dispatchers.Main).launch {
                        sendIssueReportNetworkError(activity = this@UserAreaActivity)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Adds three tabs, with ids 0 to 2, and reserves 44dp of action bar height for the strip.
     */
    private fun updateTabs() {
        if (scrollSlidingTextTabStrip == null) return

        scrollSlidingTextTabStrip!!.addTextTab(
            0,
            LocaleController.getString("TonHintUserAreaTabTokens", R.string.TonHintUserAreaTabTokens)
        )
        scrollSlidingTextTabStrip?.addTextTab(
            1,
            LocaleController.getString("TonHintUserAreaTabMain", R.string.TonHintUserAreaTabMain)
        )
        scrollSlidingTextTabStrip?.addTextTab(
            2,
            LocaleController.getString("TonHintUserAreaTabNFT", R.string.TonHintUserAreaTabNFT)
        )
        scrollSlidingTextTabStrip?.setVisibility(View.VISIBLE)
        actionBar.setExtraHeight(AndroidUtilities.dp(44f))

        val id: Int = scrollSlidingTextTabStrip!!.currentTabId
        // A negative id means no current tab, so the page keeps its selectedType.
        if (id >= 0) viewPages[0]?.selectedType = id
        scrollSlidingTextTabStrip?.finishAddingTabs()
    }

    /**
     * Shows the cached fiat balance while fresh data loads. The IfEmpty setters never overwrite a
     * value that is already shown, and a blank cache changes nothing.
     */
    private fun setLocalBalance() {
        val savedBalance = RepositoryServiceLocator.notificationRepo.lastSavedFiatBalance
        if (savedBalance.isNullOrBlank()) return

        val fiatCurrency = checkUserFiatType()

        mainPageBalanceView?.apply {
            setBalanceIfEmpty(savedBalance)
            setCurrencyIfEmpty(fiatCurrency.toString())
        }
        tokenListBalanceView?.apply {
            setBalanceIfEmpty(savedBalance)
            setCurrencyIfEmpty(fiatCurrency.toString())
        }
    }

    /**
     * Fetches on the IO scope and hands the response, success or failure, to setAdapterNfts on the
     * main thread.
     */
    private fun checkNfts() {
        ioScope.launch {
            val response = HttpClient.client.getUserNftList(
                clientUserId = userConfig.clientUserId
            )
            CoroutineScope(Dispatchers.Main).launch {
                setAdapterNfts(
                    activity = this@UserAreaActivity,
                    response = response
                )
            }
        }
    }

    /**
     * Cached balance and loading state come first so the page is filled at once. The network
     * refresh goes last, and its result clears loading in tokensObserver.
     */
    private fun checkTokens() {
        setLocalBalance()
        setTokenPageLoadingState(true)
        createTokensPageMenu()
        vm.checkNetworkTokens()
    }

    fun checkWallet() {
        setLocalBalance()
    }

    private fun onSupportOptionClicked() {
        val url = HttpClient.zenApiSupportUrl
        // A blank support URL opens nothing.
        if (url.isBlank()) return
        Browser.openUrl(fragmentView.context, url)
    }

    private fun onCommunityOptionClicked() {
        val url = if (isRuVersion()) "https://community.example/ru" else "https://community.example/en"
        Browser.openUrl(fragmentView.context, url)
    }

    private fun getClicked() {
        presentFragment(
            SelectTokenActivity(
                listType = SelectTokenListType.GET,
                clickListener = { token ->
                    Bundle().apply {
                        putLong("user_id", userConfig.clientUserId)
                        // true removes the token picker from the stack, so leaving the share
                        // screen does not return to it.
                        presentFragment(
                            ShareTokenActivity(
                                token = token,
                            ), true
                        )
                    }
                }
            )
        )
    }
}
