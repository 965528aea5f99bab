/*
 * Shows one wallet token: its icon, its balance in the user's fiat currency, its balance in the
 * token itself, the actions the token allows, and its transaction history grouped by day.
 * createView binds the views from f_token_page, and initView fills and wires them from the token
 * passed to the constructor. initObservers then subscribes to the view model's LiveData before
 * vm.viewCreated(token) starts loading. Transaction lists flow from vm.transactions through
 * handleServerHistory into transactionAdapter, while vm.shimmerVisibility drives the loading
 * placeholder. Both subscriptions use observeForever and are removed in onFragmentDestroy.
 */
package opentelegram.presentation.userArea.main.tokenpage

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Browser
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import java.math.BigDecimal
import opentelegram.data.RateUtils
import opentelegram.data.remote.dto.TransactionHistoryResponse
import opentelegram.data.remote.dto.response.TokenCurrencyType
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.presentation.base.BaseTonWalletFragment
import opentelegram.presentation.userArea.main.deposit.depositmethod.DepositMethodActivity
import opentelegram.presentation.userArea.main.story.adapter.TransactionAdapter
import opentelegram.presentation.userArea.main.story.adapter.cellmodel.TransactionHistoryCellModel
import opentelegram.presentation.userArea.main.story.adapter.cellmodel.TransactionHistoryHolder
import opentelegram.presentation.userArea.main.story.adapter.cellmodel.TransactionHistoryTitleModel
import opentelegram.presentation.userArea.main.story.transaction.TransactionActivity
import opentelegram.presentation.userArea.main.tokenpage.share.ShareTokenActivity
import opentelegram.presentation.userArea.main.tokenpage.swap.TokenSwapActivity
import opentelegram.presentation.userArea.main.transfer.ChooseTransferTypeActivity
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.DirectionListActivity
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.DirectionListType
import opentelegram.utils.DateUtils
import opentelegram.utils.FiatType
import opentelegram.utils.checkUserFiatSign
import opentelegram.utils.checkUserFiatType
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.Components.FlickerLoadingView

/**
 * Fragment for a single token. The token is a val fixed at construction and read by every handler,
 * so the screen never switches to another token.
 */
@SuppressLint("ViewConstructor")
class TokenPageActivity(private val token: UserTokenResponse) : BaseTonWalletFragment() {

    /**
     * These view references stay null until createView binds them, and every use goes through ?.,
     * so a missing id in the layout only skips that view. Each action (swap, deposit, trade,
     * receive, send, withdraw) has an image and a label that share one click handler and one
     * visibility rule.
     */
    private var swapImage: ImageView? = null
    private var swapText: TextView? = null
    private var depositImage: ImageView? = null
    private var depositText: TextView? = null
    private var tradeImage: ImageView? = null
    private var tradeText: TextView? = null
    private var receiveImage: ImageView? = null
    private var receiveText: TextView? = null
    private var sendImage: ImageView? = null
    private var sendText: TextView? = null
    private var withdrawImage: ImageView? = null
    private var withdrawText: TextView? = null
    private var noTransactionsTitle: TextView? = null
    private var transactionHistoryRecycler: RecyclerView? = null
    private var transactionHistoryTitle: TextView? = null
    private var historyShimmer: FlickerLoadingView? = null

    /**
     * tokenImage receives the icon. In initView, priceCryptoText is filled with the fiat balance
     * and priceFiatText with the token amount.
     */
    private var tokenImage: ImageView? = null
    private var priceCryptoText: TextView? = null
    private var priceFiatText: TextView? = null

    /**
     * Built while the fragment object is constructed, so userConfig.clientUserId must already be
     * readable at that point.
     */
    private val vm = TokenPageViewModel(userConfig.clientUserId)

    override fun createView(context: Context): View {
        // Runs first so the fallback title and back handling exist before initView may replace the
        // title with the token name.
        createActionBar()
        // Consume touches so they don't pass through to the fragment underneath
        fragmentView = FrameLayout(context).apply {
            setOnTouchListener { _, _ ->
                true
            }
        }

        // The FrameLayout only serves as the parent for layout parameters. With attachToRoot
        // false, the inflated root is returned and becomes fragmentView, and every findViewById
        // below searches it.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.f_token_page, fragmentView as FrameLayout, false)

        tokenImage = fragmentView?.findViewById(R.id.tokenPageImage)

        priceCryptoText = fragmentView?.findViewById(R.id.tokenPageTextPriceCrypto)

        priceFiatText = fragmentView?.findViewById(R.id.tokenPageTextPriceFiat)

        swapImage = fragmentView?.findViewById(R.id.tokenPageImageSwap)

        depositImage = fragmentView?.findViewById(R.id.tokenPageImageGet)

        tradeImage = fragmentView?.findViewById(R.id.tokenPageImageTrade)

        receiveImage = fragmentView?.findViewById(R.id.tokenPageImageReceive)

        sendImage = fragmentView?.findViewById(R.id.tokenPageImageSend)

        withdrawImage = fragmentView?.findViewById(R.id.tokenPageImageWithdrawal)

        swapText = fragmentView?.findViewById(R.id.tokenPageTextSwap)

        depositText = fragmentView?.findViewById(R.id.tokenPageTextGet)

        tradeText = fragmentView?.findViewById(R.id.tokenPageTextTrade)

        receiveText = fragmentView?.findViewById(R.id.tokenPageTextReceive)

        sendText = fragmentView?.findViewById(R.id.tokenPageTextSend)

        withdrawText = fragmentView?.findViewById(R.id.tokenPageTextWithdrawal)

        transactionHistoryRecycler = fragmentView?.findViewById(R.id.tokenPageList)

        historyShimmer = fragmentView?.findViewById(R.id.tokenPageShimmer)

        noTransactionsTitle = fragmentView?.findViewById(R.id.tokenPageTextEmpty)

        transactionHistoryTitle = fragmentView?.findViewById(R.id.tokenPageTextTransactionHistory)

        // Order matters here: views are bound before initView reads them, and observers are
        // attached before the view model is told to load.
        initView(context)
        initObservers()

        // The empty-history label starts visible. handleServerHistory hides it once a non-empty
        // list arrives.
        initHistoryVisibility(shown = true)
        vm.viewCreated(token)

        // Non-null here because fragmentView was just assigned the inflated view.
        return fragmentView!!
    }

    /**
     * A null list is ignored and leaves the screen as it is. An empty list still goes through
     * handleServerHistory, which then shows the empty label.
     */
    private val transactionsObserver: Observer<List<TransactionHistoryResponse>?> =
        Observer<List<TransactionHistoryResponse>?> {
            it?.let {
                handleServerHistory(it)
            }
        }

    /**
     * observeForever is not tied to any lifecycle, so these subscriptions stay active until
     * destroyObservers removes them.
     */
    private fun initObservers() {
        vm.apply {
            transactions.observeForever(transactionsObserver)
            shimmerVisibility.observeForever(shimmerVisibilityObserver)
        }
    }

    private fun destroyObservers() {
        vm.apply {
            transactions.removeObserver(transactionsObserver)
            shimmerVisibility.removeObserver(shimmerVisibilityObserver)
        }
    }

    override fun onFragmentDestroy() {
        // Removing the observers before super means the view model's LiveData no longer holds this
        // fragment's observers once it is destroyed.
        destroyObservers()
        super.onFragmentDestroy()
    }

    /**
     * Builds the flat adapter list: a date title followed by that date's transactions, for each
     * date. groupBy keeps keys in first-appearance order, so two passes are used to lift today's
     * group to the top. Example: the dates [yesterday, today, yesterday, older] give the groups
     * yesterday, today and older. The output is the today title and its row, then the yesterday
     * title and both yesterday rows, then the older title and its row.
     */
    private fun handleServerHistory(transferHistoryList: List<TransactionHistoryResponse>?) {
        val result = mutableListOf<TransactionHistoryHolder>()
        val history = transferHistoryList?.groupBy { response -> response.getBasicDate() }

        // Today's transactions go first, then the remaining dates in their original order
        history?.forEach { (date, transactions) ->

            when (date) {
                // This is a plain equality check, so basicDate must use the same format as
                // currentDate. Otherwise today's group is listed as an ordinary date.
                DateUtils.currentDate -> {
                    val hintToday = LocaleController.getString("TonHintToday", R.string.TonHintToday)
                    result.add(TransactionHistoryTitleModel(hintToday))
                    result.addAll(elements = transactions.map { response -> response.toAdapterModel() })
                }
            }
        }
        // The second pass emits every other date and skips today's group so it is not added twice.
        history?.forEach { (date, transactions) ->

            when (date) {
                DateUtils.currentDate -> {}

                else -> {
                    // Only keys other than today are reformatted; today's title uses the localized
                    // TonHintToday string instead.
                    val parsedDate = DateUtils.parseDateToUiPattern(date)
                    result.add(TransactionHistoryTitleModel(parsedDate))
                    result.addAll(elements = transactions.map { response -> response.toAdapterModel() })
                }
            }
        }
        // Every group adds a title row, so result is empty only when the server list itself was
        // empty, and only then is the empty label shown.
        initHistoryVisibility(shown = result.isEmpty())
        transactionAdapter.submitList(result)
    }

    /**
     * The flag controls the "history is empty" label, not the list. The RecyclerView's visibility
     * is not changed here.
     */
    private fun initHistoryVisibility(shown: Boolean) {
        noTransactionsTitle?.visibility = if (shown) View.VISIBLE else View.GONE
    }

    private val shimmerVisibilityObserver: Observer<Boolean?> = Observer<Boolean?> {
        // Null and false both hide the placeholder; only an explicit true shows it.
        historyShimmer?.visibility = if (it == true) View.VISIBLE else View.GONE
    }

    /**
     * Initialized during construction, before createView runs, so initView can attach it to the
     * RecyclerView. Rows call back into onTransactionClicked with the tapped model.
     */
    private val transactionAdapter: TransactionAdapter = TransactionAdapter(
        onClick = { model ->
            onTransactionClicked(model)
        },
        token,
    )

    /**
     * Opens the details screen for the tapped history row.
     */
    private fun onTransactionClicked(model: TransactionHistoryCellModel) {
        presentFragment(
            TransactionActivity(
                model,
            ),
        )
    }

    /**
     * Returns the result of presentFragment, which both swap click listeners discard.
     */
    private fun swapClicked(): Boolean {
        return presentFragment(
            TokenSwapActivity(
                token,
            ),
        )
    }

    /**
     * A null tradeUrl does nothing. The URL opens in whichever app handles ACTION_VIEW. The
     * Browser extras ask a browser to open a new tab and tag the request with this app's package
     * name.
     */
    private fun tradeClicked(tradeUrl: String?) {
        tradeUrl ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(tradeUrl))
        intent.putExtra(Browser.EXTRA_CREATE_NEW_TAB, true)
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)
        context.startActivity(intent)
    }

    /**
     * Deposit needs the token slug; without one the click does nothing.
     */
    private fun depositClicked() {
        token.slug?.let { slug ->
            presentFragment(
                DepositMethodActivity(
                    type = DirectionListType.DEPOSIT,
                    tokenSlug = slug,
                    token = token,
                ),
            )
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initView(context: Context) {
        // Trade uses an explicit == true check, so a null canTrade hides both views.
        tradeText?.visibility = if (token.canTrade == true) View.VISIBLE else View.GONE
        tradeImage?.visibility = if (token.canTrade == true) View.VISIBLE else View.GONE

        // For these four flags, a null value leaves the visibility the layout declared. Send and
        // withdraw are checked again further down with == true, which hides them when their flag
        // is null.
        token.canSwap?.let { isVisible ->
            swapText?.visibility = if (isVisible) View.VISIBLE else View.GONE
            swapImage?.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
        token.canDeposit?.let { isVisible ->
            depositText?.visibility = if (isVisible) View.VISIBLE else View.GONE
            depositImage?.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
        token.canSend?.let { isVisible ->
            sendImage?.visibility = if (isVisible) View.VISIBLE else View.GONE
            sendText?.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
        token.canWithdraw?.let { isVisible ->
            withdrawImage?.visibility = if (isVisible) View.VISIBLE else View.GONE
            withdrawText?.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
        token.name?.let { setTitle(it) }
        // The icon is passed to Coil as request data, with SvgDecoder registered so SVG content
        // can be decoded. A new ImageLoader is built on every call. A null icon leaves the image
        // from the layout, and crossfade(500) sets a 500 ms fade.
        tokenImage?.let { imageView ->
            token.icon?.let { svgCode ->
                imageView.context.let { context ->
                    ImageLoader
                        .Builder(context)
                        .componentRegistry {
                            add(
                                SvgDecoder(
                                    imageView.context,
                                ),
                            )
                        }
                        .build().enqueue(
                            ImageRequest.Builder(imageView.context)
                                .crossfade(true)
                                .crossfade(500)
                                .data(svgCode)
                                .target(imageView)
                                .build(),
                        )
                }
            }
        }
        // Picks the first fiat balance whose currency matches the user's chosen fiat type. It
        // shows that amount with the user's fiat sign appended and no space between them. If the
        // list is null or no currency matches, the text keeps its layout value.
        priceCryptoText?.apply {
            setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
            tag = Theme.key_actionBarDefaultSubtitle
            token.fiatBalanceDtos?.let { balances ->
                balances.firstOrNull { dto ->
                    when (checkUserFiatType()) {
                        FiatType.RUB -> dto.currency == TokenCurrencyType.RUB
                        FiatType.USD -> dto.currency == TokenCurrencyType.USD
                        FiatType.EUR -> dto.currency == TokenCurrencyType.EUR
                    }
                }?.let { filtered ->
                    text = "${filtered.amount}${checkUserFiatSign()}"
                }
            }
        }
        priceFiatText?.apply {
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            tag = Theme.key_actionBarDefaultSubtitle

            // Shows the token amount followed by a space and token.currency. Amounts without a dot
            // are shown as received. Values with a dot that do not parse as numbers are also shown
            // raw.
            token.amount?.let { amount ->
                if (amount.contains(".")) {
                    if (amount.toDoubleOrNull() == null) {
                        text = "$amount ${token.currency}"
                    } else {
                        // BigDecimal removes exponent notation before the value goes to
                        // RateUtils.formatPlainString with 6. For example, "1.5E-7" parses as a
                        // double, and toPlainString turns it into "0.00000015".
                        val plainAmount = BigDecimal(amount).toPlainString()
                        text = "${RateUtils.formatPlainString(plainAmount, 6)} ${token.currency}"
                    }
                } else {
                    text = "${token.amount} ${token.currency}"
                }
            }
        }
        // The image and label of each action get the same handler, so tapping either one does the
        // same thing.
        swapImage?.let { imageView ->
            imageView.setOnClickListener {
                swapClicked()
            }
        }
        swapText?.apply {
            setOnClickListener {
                swapClicked()
            }
            text = LocaleController.getString("TonBtnSwap", R.string.TonBtnSwap)

            setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
            tag = Theme.key_actionBarDefaultSubtitle
        }
        depositImage?.let { imageView ->
            imageView.setOnClickListener {
                depositClicked()
            }
        }
        depositText?.apply {
            text = LocaleController.getString("TonTitleReplenish", R.string.TonTitleReplenish)
            setOnClickListener {
                depositClicked()
            }
            setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
            tag = Theme.key_actionBarDefaultSubtitle
        }
        tradeImage?.let { imageView ->
            imageView.setOnClickListener {
                tradeClicked(token.tradeUrl)
            }
        }
        tradeText?.apply {
            text = LocaleController.getString("TonTitleTrade", R.string.TonTitleTrade)
            setOnClickListener {
                tradeClicked(token.tradeUrl)
            }
            setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
            tag = Theme.key_actionBarDefaultSubtitle
        }
        // Unlike swap and deposit, receive passes true as the second argument of presentFragment,
        // as do send and withdraw below.
        receiveImage?.let { imageView ->
            imageView.setOnClickListener {
                presentFragment(ShareTokenActivity(token), true)
            }
        }
        receiveText?.apply {
            text = LocaleController.getString("TonTitleReceive", R.string.TonTitleReceive)
            setOnClickListener {
                presentFragment(ShareTokenActivity(token), true)
            }
            setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
            tag = Theme.key_actionBarDefaultSubtitle
        }

        // Visibility is recomputed here with == true, which overrides the earlier canSend check
        // for null. The listener is attached only when sending is allowed, so the hidden image
        // gets none.
        sendImage?.let { imageView ->
            if (token.canSend == true) {
                imageView.visibility = View.VISIBLE
                imageView.setOnClickListener {
                    presentFragment(ChooseTransferTypeActivity(null, token), true)
                }
            } else {
                imageView.visibility = View.GONE
            }
        }
        // Same rule as the send image. When sending is not allowed, the label also keeps its
        // layout text and colors.
        sendText?.apply {
            visibility = if (token.canSend == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
            if (token.canSend == true) {
                text = LocaleController.getString("TonHintSend", R.string.TonHintSend)
                setOnClickListener {
                    presentFragment(ChooseTransferTypeActivity(null, token), true)
                }
                setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
                tag = Theme.key_actionBarDefaultSubtitle
            }
        }

        // Same pattern as send, gated on canWithdraw. Tapping does nothing if the slug is null.
        withdrawImage?.let { imageView ->
            if (token.canWithdraw == true) {
                imageView.visibility = View.VISIBLE
                imageView.setOnClickListener {
                    token.slug?.let { slug ->
                        presentFragment(
                            DirectionListActivity(
                                type = DirectionListType.WITHDRAWAL,
                                tokenSlug = slug,
                                token = token,
                            ),
                        )
                    }
                }
            } else {
                imageView.visibility = View.GONE
            }
        }
        // Uses the same == true check as withdrawImage, so the label and image are shown or hidden
        // together.
        withdrawText?.apply {
            visibility = if (token.canWithdraw == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
            if (token.canWithdraw == true) {
                text = LocaleController.getString("TonHintWithdraw", R.string.TonHintWithdraw)
                setOnClickListener {
                    token.slug?.let { slug ->
                        presentFragment(
                            DirectionListActivity(
                                type = DirectionListType.WITHDRAWAL,
                                tokenSlug = slug,
                                token = token,
                            ),
                        )
                    }
                }
                setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
                tag = Theme.key_actionBarDefaultSubtitle
            }
        }
        transactionHistoryTitle?.apply {
            // The header's size, medium font, end ellipsis and color are all set in code.
            text = LocaleController.getString("TonHintStory", R.string.TonHintStory)
            setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                14f,
            )
            typeface = AndroidUtilities.getTypeface("fonts/rmedium.ttf")
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader))
        }

        // A vertical list backed by the same transactionAdapter field that handleServerHistory
        // submits to.
        transactionHistoryRecycler?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = transactionAdapter
        }

        // Sets only the empty-state text and color; initHistoryVisibility decides whether it
        // shows.
        noTransactionsTitle?.apply {
            text = LocaleController.getString("TonHintHistoryIsEmpty", R.string.TonHintHistoryIsEmpty)
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        }

        // The placeholder is shown immediately so something appears while the history loads.
        // shimmerVisibilityObserver hides it when the view model reports false or null.
        historyShimmer?.let { shimmer ->
            shimmer.visibility = View.VISIBLE
            shimmer.setViewType(202)
            shimmer.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            shimmer.animate()
                .alpha(1.0f)
                .setDuration(150)
                .start()
        }
    }

    /**
     * Replaces the action bar title. initView calls it only when token.name is non-null.
     */
    private fun setTitle(title: String) {
        actionBar?.setTitle(title)
    }

    /**
     * Sets a fallback title, which initView replaces with the token name when one exists. Item id
     * -1 finishes the fragment; any other id is ignored.
     */
    private fun createActionBar() {
        actionBar?.apply {
            setBackButtonImage(R.drawable.ic_ab_back)
            setAllowOverlayTitle(true)
            setTitle(
                LocaleController.getString("TonTitleTransfer", R.string.TonTitleTransfer),
            )
            setActionBarMenuOnItemClick(
                object : ActionBar.ActionBarMenuOnItemClick() {
                    override fun onItemClick(id: Int) {
                        when (id) {
                            -1 -> {
                                finishFragment()
                            }
                        }
                    }
                },
            )
        }
    }

    /**
     * Lists the fragment background and the action bar's background, icon, title and selector
     * colors, each with its theme key. The other views set their colors once in initView and are
     * not listed here.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        val themeDescriptions = ArrayList<ThemeDescription>()
        themeDescriptions.add(ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite))
        themeDescriptions.add(ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_actionBarDefault))
        themeDescriptions.add(ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, Theme.key_actionBarDefaultIcon))
        themeDescriptions.add(ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle))
        themeDescriptions.add(ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, Theme.key_actionBarDefaultSelector))
        return themeDescriptions
    }
}
