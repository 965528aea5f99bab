/*
 * Shows a tabbed screen of token options: the first tab lists the tokens of every blockchain entry
 * passed in, and each further tab lists one blockchain's tokens, with rows wired to view-model
 * calls for enabling and attaching. createView builds the action bar with a sliding tab strip, a
 * root frame that turns horizontal drags into page movement, and two stacked pages held in
 * viewPages. Slot 0 is the page on screen and slot 1 the page being brought in; a completed swipe
 * animation exchanges them. Filling a page inflates the options layout into it and lets initPage
 * submit a sorted list to the one shared adapter. Tab ids map to data by position: id 0 is the
 * combined tab and id i + 1 is tokens[i].
 */
package opentelegram.presentation.userArea.tokens.tokenoptions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup.LayoutParams
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import opentelegram.data.remote.dto.response.TokenPageTokensByBlockchainResponse
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapterCellModel
import opentelegram.presentation.userArea.tokens.tokenoptions.adapter.TokenOptionAdapter

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.Components.LayoutHelper
import org.telegram.ui.Components.ScrollSlidingTextTabStrip

/**
 * Keeps the per-blockchain token lists for the fragment's lifetime; both the tab titles and every
 * page's rows are derived from this list, in updateTabs and on each tab change.
 */
class TokenOptionsActivity(
    private val tokens: List<TokenPageTokensByBlockchainResponse>
) : BaseFragment() {
    /**
     * Declared before tokenOptionAdapter, which matters because Kotlin runs property initializers
     * in order and the adapter's method references are bound to this instance.
     */
    private val vm = TokenOptionsViewModel(
        userId= userConfig.clientUserId
    )
    /**
     * Direction of the current page change: when true the incoming page sits one width to the
     * right of slot 0, otherwise to the left; it sets the sign of every translation below.
     */
    var animatingForward = false
    /**
     * Set when a released swipe returns to the current page instead of completing;
     * checkTabsAnimationInProgress and the end listener read it to decide the final positions and
     * whether slots are swapped.
     */
    var backAnimation = false
    /**
     * Cap in pixels per second handed to VelocityTracker; filled from ViewConfiguration in
     * createView, so it is 0 before then.
     */
    var maximumVelocity = 0
    var scrollSlidingTextTabStrip: ScrollSlidingTextTabStrip? = null
    /**
     * Recomputed on tab selection and after a completed swipe as whether the first tab is the one
     * showing.
     */
    var swipeBackEnabled = false
    /**
     * The running snap animation, or null once it ends or is cancelled.
     */
    var tabsAnimation: AnimatorSet? = null
    /**
     * Stays true from the animation's start until its end listener runs; while true, touches are
     * swallowed and page translations drive the tab indicator.
     */
    var tabsAnimationInProgress = false
    /**
     * One of the two swappable pages: selectedType is the tab id whose list the page shows, and
     * fragmentView is the inner frame that receives the inflated layout and the top padding set in
     * onMeasure.
     */
    open inner class ViewPage(context: Context?) : FrameLayout(context) {
        var layoutManager: LinearLayoutManager? = null
        var selectedType = 0
        var fragmentView: View? = null
    }

    /**
     * One adapter instance serves both pages, so each initPage call replaces the list that any
     * page bound to it shows.
     */
    private val tokenOptionAdapter = TokenOptionAdapter(
        onEnabledListener = vm::onTokenEnabledClicked,
        onAttachedListener = vm::onTokenAttachClicked
    )
    /**
     * Exactly two slots; index 0 is the visible page and index 1 the page a tab change or swipe
     * brings in.
     */
    val viewPages = arrayOfNulls<ViewPage>(2)
    private var recyclerView: RecyclerView? = null

    override fun createView(context: Context?): View {
        // The bar is configured before the tab strip is added to it; its 44dp extra height matches
        // the 44dp frame the strip gets at the bottom.
        initActionBar()
        scrollSlidingTextTabStrip = ScrollSlidingTextTabStrip(context)
        scrollSlidingTextTabStrip!!.setUseSameWidth(false)
        actionBar.addView(
            scrollSlidingTextTabStrip,
            LayoutHelper.createFrame(
                LayoutParams.MATCH_PARENT,
                44f,
                Gravity.LEFT or Gravity.BOTTOM
            )
        )
        // A tab tap loads the chosen tab into slot 1 and makes that page visible, then records the
        // direction; slot 0 is left as it is here.
        scrollSlidingTextTabStrip!!.setDelegate(object : ScrollSlidingTextTabStrip.ScrollSlidingTabStripDelegate {
            override fun onPageSelected(id: Int, forward: Boolean) {
                swipeBackEnabled = id == scrollSlidingTextTabStrip!!.firstTabId
                viewPages[1]?.selectedType = id
                viewPages[1]?.visibility = View.VISIBLE
                switchToCurrentSelectedMode(true)
                animatingForward = forward
            }

            override fun onPageScrolled(progress: Float) {
            }
        })
        // Read once the context exists, so flings measured later are capped at the platform's
        // maximum.
        maximumVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity
        // Root view: measures the pages under the overlaid action bar, draws the header shadow,
        // and turns horizontal drags and flings into page movement and snap animations.
        val frameLayout: FrameLayout = @SuppressLint("ClickableViewAccessibility") object : FrameLayout(context!!) {
            // True only while onMeasure changes page padding, so the padding's layout requests are
            // ignored.
            private var globalIgnoreLayout = false
            // maybeStartTracking marks a touch that went down and may still become a swipe,
            // startedTracking a swipe that the pages follow; the pointer id and down position let
            // later events from other pointers be ignored and the drag distance be measured.
            var velocityTracker: VelocityTracker? = null
            private var startedTrackingPointerId = 0
            var startedTracking = false
            private var startedTrackingX = 0
            private var startedTrackingY = 0
            var maybeStartTracking = false
            // Takes the full size given, measures the action bar first so its height can serve as
            // each page's top padding, then measures the remaining visible children.
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                val widthSize = MeasureSpec.getSize(widthMeasureSpec)
                val heightSize = MeasureSpec.getSize(heightMeasureSpec)
                setMeasuredDimension(widthSize, heightSize)
                measureChildWithMargins(actionBar, widthMeasureSpec, 0, heightMeasureSpec, 0)
                val actionBarHeight = actionBar.measuredHeight
                // Padding changes request a layout; with the flag set, the requestLayout override
                // below returns at once, so measuring does not schedule another pass.
                globalIgnoreLayout = true
                for (a in viewPages.indices) {
                    if (viewPages[a] == null || viewPages[a]!!.fragmentView == null) {
                        continue
                    }
                    viewPages[a]!!.fragmentView!!
                        .setPadding(
                            0,
                            actionBarHeight,
                            0,
                            AndroidUtilities.dp(4f)
                        )
                }
                globalIgnoreLayout = false
                var a = 0
                val n = childCount
                while (a < n) {
                    val child = getChildAt(a)
                    if (child == null || child.visibility == GONE) {
                        a++
                        continue
                    }
                    // Already measured above, before its height was read.
                    if (child === actionBar) {
                        a++
                        continue
                    }
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
                    a++
                }
            }

            // The shadow is drawn after the children, at the action bar's bottom edge including
            // its current vertical translation.
            override fun dispatchDraw(canvas: Canvas) {
                super.dispatchDraw(canvas)
                parentLayout?.drawHeaderShadow(
                    canvas,
                    actionBar.measuredHeight + actionBar.translationY.toInt()
                )
            }

            override fun requestLayout() {
                if (globalIgnoreLayout) {
                    return
                }
                super.requestLayout()
            }

            // Lets a touch cut short an animation that is within one pixel of its end: pages are
            // put at their final positions and the set is cancelled, which on Android also calls
            // onAnimationEnd, so the listener's swap and flag resets run. Returns true only while
            // an animation is still visibly moving.
            fun checkTabsAnimationInProgress(): Boolean {
                if (tabsAnimationInProgress) {
                    var cancel = false
                    if (backAnimation) {
                        if (abs(viewPages[0]!!.translationX) < 1) {
                            viewPages[0]!!.translationX = 0f
                            // Returning: slot 0 rests at 0 and slot 1 goes back one page width to
                            // the side it came from.
                            viewPages[1]!!.translationX = (if (animatingForward) 1 else -1) *
                                    viewPages[0]!!.measuredWidth.toFloat()
                            cancel = true
                        }
                    } else {
                        if (abs(viewPages[1]!!.translationX) < 1) {
                            // Completing: slot 0 moves one width off the opposite side and slot 1
                            // rests at 0.
                            viewPages[0]!!.translationX = (if (animatingForward) -1 else 1) *
                                    viewPages[0]!!.measuredWidth.toFloat()
                            viewPages[1]!!.translationX = 0f
                            cancel = true
                        }
                    }
                    if (cancel) {
                        if (tabsAnimation != null) {
                            tabsAnimation!!.cancel()
                            tabsAnimation = null
                        }
                        tabsAnimationInProgress = false
                    }
                    return tabsAnimationInProgress
                }
                return false
            }

            // Swallows touches while pages or the strip's indicator animate; otherwise the gesture
            // code decides, and it returns true only once a swipe is tracked, so children keep
            // receiving events until then.
            override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
                return if (checkTabsAnimationInProgress() || scrollSlidingTextTabStrip!!.isAnimatingIndicator) {
                    true
                } else onTouchEvent(ev)
            }

            @SuppressLint("Recycle")
            override fun onTouchEvent(ev: MotionEvent): Boolean {
                // No gesture handling while the fragment itself is in a transition or the pages
                // are still moving.
                if (parentLayout.checkTransitionAnimation() || checkTabsAnimationInProgress()) {
                    return false
                }
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain()
                }
                velocityTracker!!.addMovement(ev)
                // A fresh down arms tracking and clears the tracker so the velocity covers only
                // this gesture.
                if (ev.action == MotionEvent.ACTION_DOWN && !startedTracking && !maybeStartTracking) {
                    startedTrackingPointerId = ev.getPointerId(0)
                    maybeStartTracking = MotionEvent.ACTION_DOWN == ev.action
                    startedTrackingX = ev.x.toInt()
                    startedTrackingY = ev.y.toInt()
                    velocityTracker!!.clear()
                } else if (ev.action == MotionEvent.ACTION_MOVE && ev.getPointerId(0) == startedTrackingPointerId) {
                    val dx = (ev.x - startedTrackingX).toInt()
                    val dy = abs(ev.y.toInt() - startedTrackingY)
                    // When a tracked swipe reverses past its start and prepareForMoving returns
                    // false, tracking falls back to the armed state, slot 0 returns to 0, slot 1
                    // to its off-screen side, and the indicator shows the incoming tab at progress
                    // 0.
                    if (startedTracking && (animatingForward && dx > 0 || !animatingForward && dx < 0)) {
                        if (!prepareForMoving(ev, dx < 0)) {
                            maybeStartTracking = true
                            startedTracking = false
                            if (viewPages[0] != null) {
                                viewPages[0]!!.translationX = 0f
                            }
                            if (viewPages[1] != null) {
                                viewPages[1]!!.translationX =
                                    if (animatingForward) viewPages[0]!!.measuredWidth.toFloat() else -viewPages[0]!!.measuredWidth
                                        .toFloat()
                            }
                            scrollSlidingTextTabStrip!!.selectTabWithId(
                                viewPages[1]!!.selectedType,
                                0f
                            )
                        }
                    }
                    if (maybeStartTracking && !startedTracking) {
                        // An armed touch becomes a swipe only when the horizontal distance reaches
                        // this slop and exceeds the vertical one, leaving vertical list scrolling
                        // to the children; e.g. slop 30 px, dx = -40, dy = 10 calls
                        // prepareForMoving with forward true.
                        val touchSlop = AndroidUtilities.getPixelsInCM(0.3f, true).toFloat()
                        if (abs(dx) >= touchSlop && abs(dx) > dy) {
                            prepareForMoving(ev, dx < 0)
                        }
                    } else if (startedTracking) {
                        // While tracking, slot 0 follows the finger and slot 1 is kept exactly one
                        // page width beside it: to its right when animatingForward, to its left
                        // otherwise.
                        if (animatingForward) {
                            viewPages[0]!!.translationX = dx.toFloat()
                            viewPages[1]!!.translationX = dx.toFloat() + viewPages[0]!!.measuredWidth
                        } else {
                            viewPages[0]!!.translationX = dx.toFloat()
                            viewPages[1]!!.translationX = dx.toFloat() - viewPages[0]!!.measuredWidth
                        }
                        // Progress is the fraction of a page width dragged; e.g. dx = -270 on a
                        // 1080 px page gives 0.25 for the indicator.
                        val scrollProgress = abs(dx) / viewPages[0]!!.measuredWidth.toFloat()
                        scrollSlidingTextTabStrip!!.selectTabWithId(
                            viewPages[1]!!.selectedType,
                            scrollProgress
                        )
                    }
                } else if (ev.getPointerId(0) == startedTrackingPointerId && (ev.action == MotionEvent.ACTION_CANCEL || ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_POINTER_UP)) {
                    // Velocity in pixels per second, capped at maximumVelocity; on cancel both
                    // velocities stay 0.
                    velocityTracker!!.computeCurrentVelocity(1000, maximumVelocity.toFloat())
                    var velX = 0f
                    var velY = 0f
                    if (ev.action != MotionEvent.ACTION_CANCEL) {
                        velX = velocityTracker!!.xVelocity
                        velY = velocityTracker!!.yVelocity
                        if (!startedTracking) {
                            // A fast horizontal fling of at least 3000 px/s can start a swipe even
                            // though the slop was never crossed.
                            if (abs(velX) >= 3000 && abs(velX) > abs(velY)) {
                                prepareForMoving(ev, velX < 0)
                            }
                        }
                    }
                    if (startedTracking) {
                        val x = viewPages[0]!!.x
                        tabsAnimation = AnimatorSet()
                        // The page returns when it moved less than a third of its width and the
                        // release was not a fast horizontal fling: on a 1080 px page, x = 200 with
                        // velX = 1000 returns, x = 500 completes, and x = 200 with velX = 4000 and
                        // velY = 0 completes.
                        backAnimation = abs(x) < viewPages[0]!!.measuredWidth / 3.0f &&
                                (abs(velX) < 3500 || abs(velX) < abs(velY))
                        val distToMove: Float
                        val duration: Int
                        if (backAnimation) {
                            // distToMove is what is left to travel: the current offset when
                            // returning, the rest of the page width when completing.
                            distToMove = abs(x)
                            if (animatingForward) {
                                tabsAnimation!!.playTogether(
                                    ObjectAnimator.ofFloat(viewPages[0], View.TRANSLATION_X, 0f),
                                    ObjectAnimator.ofFloat(
                                        viewPages[1],
                                        View.TRANSLATION_X,
                                        viewPages[1]!!.measuredWidth.toFloat()
                                    )
                                )
                            } else {
                                tabsAnimation!!.playTogether(
                                    ObjectAnimator.ofFloat(viewPages[0], View.TRANSLATION_X, 0f),
                                    ObjectAnimator.ofFloat(
                                        viewPages[1],
                                        View.TRANSLATION_X,
                                        -viewPages[1]!!.measuredWidth.toFloat()
                                    )
                                )
                            }
                        } else {
                            distToMove = viewPages[0]!!.measuredWidth - abs(x)
                            if (animatingForward) {
                                tabsAnimation!!.playTogether(
                                    ObjectAnimator.ofFloat(
                                        viewPages[0],
                                        View.TRANSLATION_X,
                                        -viewPages[0]!!.measuredWidth.toFloat()
                                    ),
                                    ObjectAnimator.ofFloat(viewPages[1], View.TRANSLATION_X, 0f)
                                )
                            } else {
                                tabsAnimation!!.playTogether(
                                    ObjectAnimator.ofFloat(
                                        viewPages[0],
                                        View.TRANSLATION_X,
                                        viewPages[0]!!.measuredWidth.toFloat()
                                    ),
                                    ObjectAnimator.ofFloat(viewPages[1], View.TRANSLATION_X, 0f)
                                )
                            }
                        }
                        tabsAnimation!!.interpolator = interpolator
                        // With a nonzero velocity the duration is four times the time to cover the
                        // influenced distance at that speed; with none it grows from 100 ms with
                        // distance, e.g. distToMove = 540 on a 1080 px width gives (0.5 + 1) * 100
                        // = 150 ms. Either result is clamped to 150..600 ms, so 800 ms becomes
                        // 600.
                        val width = measuredWidth
                        val halfWidth = width / 2
                        val distanceRatio = min(1.0f, 1.0f * distToMove / width)
                        val distance =
                            halfWidth + halfWidth * AndroidUtilities.distanceInfluenceForSnapDuration(
                                distanceRatio
                            )
                        velX = abs(velX)
                        duration = if (velX > 0) {
                            4 * Math.round(1000 * abs(distance / velX))
                        } else {
                            ((distToMove / measuredWidth.toFloat() + 1.0f) * 100f).toInt()
                        }
                        tabsAnimation!!.duration = max(150, min(duration, 600)).toLong()
                        tabsAnimation!!.addListener(object : AnimatorListenerAdapter() {
                            // On completion the slots are exchanged so slot 0 is the page on
                            // screen and the old page hides in slot 1; on return only slot 1
                            // hides. Both paths reset the tracking flags and re-enable the action
                            // bar and tab strip.
                            override fun onAnimationEnd(animation: Animator) {
                                tabsAnimation = null
                                if (backAnimation) {
                                    viewPages[1]!!.visibility = GONE
                                } else {
                                    val tempPage = viewPages[0]
                                    viewPages[0] = viewPages[1]
                                    viewPages[1] = tempPage
                                    viewPages[1]!!.visibility = GONE
                                    swipeBackEnabled =
                                        viewPages[0]!!.selectedType == scrollSlidingTextTabStrip!!.firstTabId
                                    scrollSlidingTextTabStrip!!
                                        .selectTabWithId(viewPages[0]!!.selectedType, 1.0f)
                                }
                                tabsAnimationInProgress = false
                                maybeStartTracking = false
                                startedTracking = false
                                actionBar.isEnabled = true
                                scrollSlidingTextTabStrip!!.isEnabled = true
                            }
                        })
                        // startedTracking is cleared once the animation starts, so this gesture
                        // returns false from here on and the animation alone moves the pages.
                        tabsAnimation!!.start()
                        tabsAnimationInProgress = true
                        startedTracking = false
                    } else {
                        // A release that never became a swipe only disarms tracking.
                        maybeStartTracking = false
                        actionBar.isEnabled = true
                        scrollSlidingTextTabStrip!!.isEnabled = true
                    }
                    // The tracker is recycled at the end of each gesture and obtained anew by the
                    // next event.
                    if (velocityTracker != null) {
                        velocityTracker!!.recycle()
                        velocityTracker = null
                    }
                }
                return startedTracking
            }

            // Always lets the swipe between pages proceed.
            private fun prepareForMoving(ev: MotionEvent, forward: Boolean): Boolean {
                return true
            }
        }
        fragmentView = frameLayout
        frameLayout.setWillNotDraw(false)
        for (i in viewPages.indices) {
            // While an animation runs, slot 0's offset over its width is fed to the tab strip as
            // progress towards slot 1's tab, so the indicator moves with the animated pages.
            val viewPage: ViewPage = @SuppressLint("ViewConstructor") object : ViewPage(context) {
                override fun setTranslationX(translationX: Float) {
                    super.setTranslationX(translationX)
                    if (tabsAnimationInProgress && viewPages[0] === this) {
                        val scrollProgress =
                            abs(viewPages[0]!!.translationX) / viewPages[0]!!.measuredWidth
                        scrollSlidingTextTabStrip!!
                            .selectTabWithId(viewPages[1]!!.selectedType, scrollProgress)
                    }
                }
            }
            frameLayout.addView(
                viewPage,
                LayoutHelper.createFrame(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT.toFloat()
                )
            )
            viewPages[i] = viewPage
            if (viewPages[i] != null) {
                viewPages[i]!!.layoutManager = @SuppressLint("WrongConstant")
                object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
                    override fun supportsPredictiveItemAnimations(): Boolean {
                        return false
                    }
                }
            }
            if (viewPages[i] != null) {
                // Each page gets its own inner frame; switchToCurrentSelectedMode clears and
                // refills it.
                viewPages[i]!!.fragmentView = FrameLayout(context)
            }
            viewPages[i]?.addView(
                viewPages[i]?.fragmentView,
                LayoutHelper.createFrame(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT.toFloat()
                )
            )
            // Only slot 0 starts visible; slot 1 is shown when a tab is picked.
            if (i != 0) {
                viewPages[i]?.visibility = View.GONE
            }
        }
        // Added last so it is drawn above the pages, whose content onMeasure pads down by the
        // bar's height.
        frameLayout.addView(
            actionBar,
            LayoutHelper.createFrame(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT.toFloat()
            )
        )

        // Tabs are built first so viewPages[0].selectedType holds the strip's current tab before
        // page 0 is filled.
        updateTabs()
        switchToCurrentSelectedMode(forward = false)
        return fragmentView
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Tab ids mirror list positions: 0 is the combined tab and id i + 1 is tokens[i], e.g.
     * blockchains A and B give tabs 0, 1 = A and 2 = B. Returns early when the strip has not been
     * created.
     */
    private fun updateTabs() {
        scrollSlidingTextTabStrip ?: return

        scrollSlidingTextTabStrip!!.addTextTab(0, LocaleController.getString("TonHintTokenOptionsAll", R.string.TonHintTokenOptionsAll))

        tokens.forEachIndexed{index, item ->
            scrollSlidingTextTabStrip?.addTextTab(index + 1, item.name)
        }

        scrollSlidingTextTabStrip?.visibility = View.VISIBLE

        actionBar.setExtraHeight(AndroidUtilities.dp(44f))

        val id = scrollSlidingTextTabStrip!!.currentTabId
        // A negative id is not copied, so the page keeps its default 0, the combined tab.
        if (id >= 0) {
            viewPages[0]?.selectedType = id
        }
        scrollSlidingTextTabStrip?.finishAddingTabs()
    }

    private fun switchToCurrentSelectedMode(forward: Boolean) {
        // forward fills slot 1, the page a tab tap brings in, otherwise slot 0; the page's tab id
        // is read before its content is rebuilt.
        val a = if (forward) 1 else 0
        val selectedTabType: Int = viewPages[a]!!.selectedType

        viewPages[a]?.run {
            // Without a fragmentView or context nothing is inflated, yet initPage still runs with
            // that page.
            fragmentView?.context?.let {
                val view = LayoutInflater.from(it).inflate(
                    R.layout.f_token_options,
                    viewPages[a]!!.fragmentView as FrameLayout?,
                    false
                )
                // The page's earlier content is dropped, so only the new layout stays.
                (viewPages[a]!!.fragmentView as FrameLayout).removeAllViews()
                (viewPages[a]!!.fragmentView as FrameLayout).addView(
                    view,
                    LayoutHelper.createFrame(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT.toFloat()
                    )
                )
            }
        }

        initPage(selectedTabType, viewPages[a]?.fragmentView)
    }

    /**
     * Fills the list for one tab id: 0 merges every blockchain's tokens, skipping null lists, and
     * any other id uses tokens[id - 1]; an id past the end submits nothing and leaves the
     * adapter's list as it was.
     */
    private fun initPage(selectedMode: Int, page: View?) {
        // The list is looked up in the page being filled and gets the shared adapter and a fresh
        // vertical layout manager.
        recyclerView = page?.findViewById(R.id.tokenOptionsRecycler)

        recyclerView?.run {
            adapter = tokenOptionAdapter
            layoutManager = LinearLayoutManager(context)
        }

        // Rows are ordered enabled first, then attached, then by name, because false sorts before
        // true for the negated flags: an enabled unattached token comes before a disabled attached
        // one.
        if(selectedMode == 0) {
            val items: MutableList<UserTokenResponse> = mutableListOf()
            tokens.forEach {
                it.tokens?.run {
                    items.addAll(this)
                }
            }

            tokenOptionAdapter.submitList(items
               .mapIndexed { index, item ->
                   if(index == items.size - 1) TokenAdapterCellModel(
                       token = item,
                       isLast = true,
                       blockchainName = "",
                       isAttached = item.isAttached
                   )
                   else TokenAdapterCellModel(
                       token = item,
                       isLast = false,
                       blockchainName = "",
                       isAttached = item.isAttached
                   )
               }.sortedWith(
                    compareBy(
                        { !it.token.isEnabled },
                        { !it.token.isAttached },
                        { it.token.name }
                    )
                )
            )
        } else {
            // Inside run, tokens refers to this blockchain's own list rather than the fragment's
            // property, so the tab shows only that blockchain's tokens.
            tokens.getOrNull(selectedMode - 1)?.run {
                tokenOptionAdapter.submitList(
                    tokens.orEmpty()
                        .mapIndexed { index, item ->
                            if(index == tokens!!.size - 1) TokenAdapterCellModel(
                                token = item,
                                isLast = true,
                                blockchainName = "",
                                isAttached = item.isAttached
                            )
                            else TokenAdapterCellModel(
                                token = item,
                                isLast = false,
                                blockchainName = "",
                                isAttached = item.isAttached
                            )
                        }.sortedWith(
                            compareBy(
                                { !it.token.isEnabled },
                                { !it.token.isAttached },
                                { it.token.name }
                            )
                        ))
            }
        }

    }

    private fun initActionBar() {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(
            LocaleController.getString(
                "TonTitleUserArea",
                R.string.TonTitleUserArea
            )
        )

        // On tablets the bar does not take space for the status bar.
        if (AndroidUtilities.isTablet()) {
            actionBar.setOccupyStatusBar(false)
        }
        actionBar.setExtraHeight(AndroidUtilities.dp(44f))
        actionBar.setAllowOverlayTitle(false)
        // createView adds the bar to the root frame itself, above the pages.
        actionBar.setAddToContainer(false)
        actionBar.setClipContent(true)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Item id -1 closes the fragment.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
    }

    /**
     * Pairs views with the theme keys for their colors: window background, the action bar's
     * background, icons, title and selector, and the tab strip's active and inactive text,
     * indicator line and selector. Tab strip entries get a null target when the strip has not been
     * created.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription?> {
        val themeDescriptions: ArrayList<ThemeDescription?> =
            ArrayList()
        themeDescriptions.add(
            ThemeDescription(
                fragmentView, 0, null, null, null,
                null, Theme.key_windowBackgroundGray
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
        themeDescriptions.add(
            ThemeDescription(
                if (scrollSlidingTextTabStrip != null) scrollSlidingTextTabStrip!!.tabsContainer else null,
                ThemeDescription.FLAG_TEXTCOLOR or ThemeDescription.FLAG_CHECKTAG,
                arrayOf(TextView::class.java),
                null,
                null,
                null,
                Theme.key_actionBarTabActiveText
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                if (scrollSlidingTextTabStrip != null) scrollSlidingTextTabStrip!!.tabsContainer else null,
                ThemeDescription.FLAG_TEXTCOLOR or ThemeDescription.FLAG_CHECKTAG,
                arrayOf(TextView::class.java),
                null,
                null,
                null,
                Theme.key_actionBarTabUnactiveText
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                if (scrollSlidingTextTabStrip != null) scrollSlidingTextTabStrip!!.tabsContainer else null,
                ThemeDescription.FLAG_BACKGROUNDFILTER or ThemeDescription.FLAG_DRAWABLESELECTEDSTATE,
                arrayOf(TextView::class.java),
                null,
                null,
                null,
                Theme.key_actionBarTabLine
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                null,
                0,
                null,
                null,
                arrayOf<Drawable?>(if (scrollSlidingTextTabStrip != null) scrollSlidingTextTabStrip!!.selectorDrawable else null),
                null,
                Theme.key_actionBarTabSelector
            )
        )
        return themeDescriptions
    }

    /**
     * The fragment's swipe-back gesture is off for this screen, whatever swipeBackEnabled holds.
     */
    override fun isSwipeBackEnabled(ev: MotionEvent?): Boolean {
        return false
    }

    companion object {
        /**
         * Ease-out curve (t - 1)^5 + 1 for the snap animation: 0 maps to 0, 1 to 1, and 0.5
         * already to 0.96875, so most of the movement happens early.
         */
        private val interpolator = Interpolator { t ->
            var t1 = t
            t1 -= 1f
            t1 * t1 * t1 * t1 * t1 + 1f
        }
    }
}
