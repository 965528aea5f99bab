/*
 * Hosts the two pages of UserAreaActivity under its action bar and turns horizontal drags into
 * page switches. ACTION_DOWN arms tracking. Once the horizontal move passes a slop, or a release
 * is a fast fling, prepareForMoving loads the neighbouring page id into viewPages[1] and parks
 * that page one width off to the side. During the drag both pages follow the finger and the tab
 * strip tracks the progress. On release an AnimatorSet either snaps back or completes the switch,
 * and SwipeAnimationListener handles its end. State is shared through activity fields:
 * tabsAnimation, tabsAnimationInProgress, backAnimation and animatingForward.
 */
package opentelegram.presentation.userArea

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.VelocityTracker
import android.widget.FrameLayout

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import org.telegram.messenger.AndroidUtilities

@SuppressLint("ViewConstructor")
class SwipeablePagesLayout(
  context: Context,
  private val activity: UserAreaActivity,
) : FrameLayout(context) {
  /**
   * Obtained on the first handled touch event, then recycled and set to null when the tracked
   * pointer lifts or the gesture is cancelled.
   */
  private var velocityTracker: VelocityTracker? = null
  /**
   * True only while onMeasure sets page paddings, so the requestLayout calls those padding changes
   * trigger are dropped.
   */
  private var globalIgnoreLayout = false

  /**
   * startedTracking means a page drag is under way; maybeStartTracking means a touch is armed but
   * the drag direction is not yet decided.
   */
  var startedTracking = false
  var maybeStartTracking = false
  /**
   * Pointer id and position from ACTION_DOWN; moves and releases whose first pointer has another
   * id are ignored.
   */
  private var startedTrackingPointerId = 0
  private var startedTrackingX = 0
  private var startedTrackingY = 0

  /**
   * Starts a drag toward the neighbouring page; callers pass forward = true when dx or the
   * velocity is negative, that is, when the finger moves left. Returns false and changes nothing
   * when the tab strip has no page that way (id below zero).
   */
  private fun prepareForMoving(ev: MotionEvent, forward: Boolean): Boolean {
    val id = activity.scrollSlidingTextTabStrip!!.getNextPageId(
      forward
    )
    if (id < 0) {
      return false
    }

    // Stops ancestors from intercepting the rest of the gesture once the swipe is claimed.
    parent.requestDisallowInterceptTouchEvent(true)

    maybeStartTracking = false
    startedTracking = true

    // Moves the x origin to the current point, so dx is measured from where the swipe started
    // rather than from ACTION_DOWN; the y origin stays.
    startedTrackingX = ev.x.toInt()
    // These are enabled again in onTouchEvent when a release ends without a drag.
    activity.actionBar.isEnabled = false
    activity.scrollSlidingTextTabStrip!!.isEnabled = false

    // viewPages[1] becomes the incoming page; its type and visibility are set before
    // switchToCurrentSelectedMode(true) runs.
    activity.viewPages[1]!!.selectedType = id
    activity.viewPages[1]!!.visibility = VISIBLE
    activity.animatingForward = forward
    activity.switchToCurrentSelectedMode(true)

    // The incoming page waits one full width to the right for a forward swipe or to the left for a
    // backward one: +1080 or -1080 for a 1080 px page.
    if (forward) {
      activity.viewPages[1]!!.translationX = activity.viewPages[0]!!.measuredWidth.toFloat()
    } else {
      activity.viewPages[1]!!.translationX = -activity.viewPages[0]!!.measuredWidth.toFloat()
    }

    return true
  }

  /**
   * The action bar is measured first so its height is known. Every page's fragmentView is then
   * padded by that height on top and 4 dp at the bottom, and the remaining visible children are
   * measured at full size.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    setMeasuredDimension(
      MeasureSpec.getSize(widthMeasureSpec),
      MeasureSpec.getSize(heightMeasureSpec)
    )

    measureChildWithMargins(
      /* child = */ activity.actionBar,
      /* parentWidthMeasureSpec = */ widthMeasureSpec,
      /* widthUsed = */ 0,
      /* parentHeightMeasureSpec = */ heightMeasureSpec,
      /* heightUsed = */ 0
    )

    val actionBarHeight = activity.actionBar.measuredHeight
    // Setting padding would call requestLayout from inside measurement, so the flag turns
    // requestLayout into a no-op for this stretch.
    globalIgnoreLayout = true

    for (i in activity.viewPages.indices) {
      if (activity.viewPages[i] != null && activity.viewPages[i]!!.fragmentView != null) {
        activity.viewPages[i]!!.fragmentView!!.setPadding(
          0, actionBarHeight, 0, AndroidUtilities.dp(4f)
        )
      }
    }

    globalIgnoreLayout = false

    for (index in 0 until childCount) {
      val child = getChildAt(index)
      if (child == null || child.visibility == GONE || child === activity.actionBar) {
        continue
      }

      measureChildWithMargins(
        /* child = */ child,
        /* parentWidthMeasureSpec = */ widthMeasureSpec,
        /* widthUsed = */ 0,
        /* parentHeightMeasureSpec = */ heightMeasureSpec,
        /* heightUsed = */ 0
      )
    }
  }

  override fun dispatchDraw(canvas: Canvas) {
    super.dispatchDraw(canvas)
    // The shadow is drawn on top of the children, at the action bar's bottom edge shifted by its
    // translationY. For example, height 56 and translationY -20 put it at y 36.
    activity.parentLayout?.drawHeaderShadow(
      canvas,
      activity.actionBar.measuredHeight + activity.actionBar.translationY.toInt()
    )
  }

  override fun requestLayout() {
    if (globalIgnoreLayout) {
      return
    }

    super.requestLayout()
  }

  /**
   * Returns whether a page animation still blocks touches. If the moving page is within 1 px of
   * its resting spot, both pages are forced to their final positions, the animator is cancelled
   * and the flag is cleared, so a new touch can start at once.
   */
  fun checkTabsAnimationInProgress(): Boolean {
    if (activity.tabsAnimationInProgress) {
      val cancel: Boolean
      // After a snap-back, viewPages[0] sits at 0 and viewPages[1] returns off-screen on the side
      // it came from.
      if (activity.backAnimation) {
        if (abs(activity.viewPages[0]!!.translationX) < 1) {
          activity.viewPages[0]!!.translationX = 0f

          activity.viewPages[1]!!.translationX = (
            activity.viewPages[0]!!.measuredWidth * if (
              activity.animatingForward
            ) 1 else -1
            ).toFloat()

          cancel = true
        } else cancel = false
      } else {
        // After a completed switch, viewPages[1] sits at 0 and viewPages[0] leaves to the other
        // side: -width when animatingForward.
        if (abs(activity.viewPages[1]!!.translationX) < 1) {
          activity.viewPages[0]!!.translationX = (
            activity.viewPages[0]!!.measuredWidth * if (
              !activity.animatingForward
            ) 1 else -1
            ).toFloat()

          activity.viewPages[1]!!.translationX = 0f

          cancel = true
        } else cancel = false
      }

      if (cancel) {
        if (activity.tabsAnimation != null) {
          activity.tabsAnimation!!.cancel()
          activity.tabsAnimation = null
        }

        activity.tabsAnimationInProgress = false
      }

      return activity.tabsAnimationInProgress
    }
    return false
  }

  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    // Intercepts while a page or tab-indicator animation runs, or once onTouchEvent reports an
    // active drag, so children stop receiving the gesture.
    return if (!checkTabsAnimationInProgress() && !activity.scrollSlidingTextTabStrip!!.isAnimatingIndicator && !onTouchEvent(
        ev
      )
    ) {
      false
    } else true
  }

  override fun onTouchEvent(ev: MotionEvent): Boolean {
    // No tracking during the parent layout's transition or a page animation, and the event is not
    // consumed.
    if (activity.parentLayout.checkTransitionAnimation() || checkTabsAnimationInProgress()) {
      return false
    }

    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain()
    }

    velocityTracker!!.addMovement(ev)

    if (ev.action == MotionEvent.ACTION_DOWN && !startedTracking && !maybeStartTracking) {
      startedTrackingPointerId = ev.getPointerId(0)

      maybeStartTracking = true
      startedTrackingX = ev.x.toInt()
      startedTrackingY = ev.y.toInt()

      // Clearing drops every sample, this down event included, so velocity comes only from the
      // moves that follow.
      velocityTracker!!.clear()

    } else if (ev.action == MotionEvent.ACTION_MOVE && (ev.getPointerId(0) == startedTrackingPointerId)) {
      // dx is signed and negative when the finger moves left; dy is the absolute vertical move.
      val dx = (ev.x - startedTrackingX).toInt()
      val dy = abs((ev.y.toInt() - startedTrackingY))
      // The finger crossed back past the origin, so the swipe is retried in the new direction. If
      // no page exists that way, tracking falls back to armed and both pages and the tab strip
      // return to the original page.
      if (startedTracking && (activity.animatingForward && dx > 0 || !activity.animatingForward && dx < 0)) {
        if (!prepareForMoving(ev, dx < 0)) {
          maybeStartTracking = true
          startedTracking = false

          activity.viewPages[0]?.translationX = 0f
          activity.viewPages[1]?.translationX = if (activity.animatingForward) activity.viewPages[0]!!.measuredWidth.toFloat() else -activity.viewPages[0]!!.measuredWidth.toFloat()

          activity.scrollSlidingTextTabStrip!!.selectTabWithId(activity.viewPages[1]!!.selectedType, 0f)
        }
      }

      if (maybeStartTracking && !startedTracking) {
        // The slop is 0.3 cm in pixels. A swipe starts only when |dx| reaches it and exceeds dy:
        // with a slop of 30, dx -40 and dy 10 start a forward swipe.
        val touchSlop = AndroidUtilities.getPixelsInCM(0.3f, true)

        if (abs(dx) >= touchSlop && abs(dx) > dy) {
          prepareForMoving(ev, dx < 0)
        }
      } else if (startedTracking) {
        // Both pages move by dx and stay one width apart. With width 1000 and dx -300 going
        // forward, page 0 is at -300 and page 1 is at 700.
        if (activity.animatingForward) {
          activity.viewPages[0]!!.translationX = dx.toFloat()
          activity.viewPages[1]!!.translationX = dx + activity.viewPages[0]!!.measuredWidth.toFloat()
        } else {
          activity.viewPages[0]!!.translationX = dx.toFloat()
          activity.viewPages[1]!!.translationX = dx - activity.viewPages[0]!!.measuredWidth.toFloat()
        }

        // The fraction of a page dragged (300 / 1000 = 0.3 above) moves the tab indicator toward
        // the incoming tab.
        val scrollProgress =
          (abs(dx)
            .toFloat()) / activity.viewPages[0]!!.measuredWidth.toFloat()

        activity.scrollSlidingTextTabStrip!!.selectTabWithId(activity.viewPages[1]!!.selectedType, scrollProgress)
      }
    } else if ((ev.getPointerId(0) == startedTrackingPointerId) && (ev.action == MotionEvent.ACTION_CANCEL || ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_POINTER_UP)) {
      // Velocity is in px per second, capped at the activity's maximumVelocity.
      velocityTracker!!.computeCurrentVelocity(1000, activity.maximumVelocity.toFloat())

      var velocityX = 0f
      var velocityY = 0f

      // On cancel both velocities stay 0, so no fling can start and only the position decides the
      // outcome.
      if (ev.action != MotionEvent.ACTION_CANCEL) {
        velocityX = velocityTracker!!.xVelocity
        velocityY = velocityTracker!!.yVelocity

        // A mostly horizontal fling of at least 3000 px/s starts a swipe even if the slop was
        // never reached.
        if (!startedTracking && abs(velocityX) >= 3000 && abs(
            velocityX
          ) > abs(velocityY)
        ) {
          prepareForMoving(ev, velocityX < 0)
        }
      }

      if (startedTracking) {
        val x = activity.viewPages[0]!!.x

        activity.tabsAnimation = AnimatorSet()
        // Snap back only when less than a third of the width was dragged and the release is not a
        // fast horizontal fling. With width 900, x -200 at 1000 px/s snaps back, while x -400, or
        // -4000 px/s, completes the switch.
        activity.backAnimation = abs(x) < activity.viewPages[0]!!.measuredWidth / 3.0f && (abs(velocityX) < 3500 || abs(velocityX) < abs(
          velocityY
        ))
        val distToMove: Float
        if (activity.backAnimation) {
          distToMove = abs(x)

          if (activity.animatingForward) {
            activity.tabsAnimation!!.playTogether(
              ObjectAnimator.ofFloat(
                activity.viewPages[0],
                TRANSLATION_X,
                0.toFloat()
              ),
              ObjectAnimator.ofFloat(
                activity.viewPages[1],
                TRANSLATION_X,
                activity.viewPages[1]!!.measuredWidth.toFloat()
              )
            )
          } else {
            activity.tabsAnimation!!.playTogether(
              ObjectAnimator.ofFloat(
                activity.viewPages[0],
                TRANSLATION_X,
                0.toFloat()
              ),
              ObjectAnimator.ofFloat(
                activity.viewPages[1],
                TRANSLATION_X,
                -activity.viewPages[1]!!.measuredWidth.toFloat()
              )
            )
          }
        } else {
          // Distance left to finish the switch, e.g. 1000 - 300 = 700.
          distToMove = activity.viewPages[0]!!.measuredWidth - abs(x)

          if (activity.animatingForward) {
            activity.tabsAnimation!!.playTogether(
              ObjectAnimator.ofFloat(
                activity.viewPages[0],
                TRANSLATION_X,
                -activity.viewPages[0]!!.measuredWidth.toFloat()
              ),
              ObjectAnimator.ofFloat(
                activity.viewPages[1],
                TRANSLATION_X,
                0.toFloat()
              )
            )
          } else {
            activity.tabsAnimation!!.playTogether(
              ObjectAnimator.ofFloat(
                activity.viewPages[0],
                TRANSLATION_X,
                activity.viewPages[0]!!.measuredWidth.toFloat()
              ),
              ObjectAnimator.ofFloat(
                activity.viewPages[1],
                TRANSLATION_X,
                0.toFloat()
              )
            )
          }
        }

        activity.tabsAnimation!!.interpolator = UserAreaActivity.interpolator

        val width = measuredWidth
        val halfWidth = width / 2

        val distanceRatio = min(1.0f, 1.0f * distToMove / width)
        // Base distance is half the width plus half the width scaled by
        // distanceInfluenceForSnapDuration of the remaining fraction, which is capped at 1.
        val distance = halfWidth + halfWidth * AndroidUtilities.distanceInfluenceForSnapDuration(distanceRatio)

        val velocity = abs(velocityX)
        var duration = if (velocity > 0) {
          // With a velocity, the duration is four times the milliseconds the distance takes at
          // that speed: 800 px at 5000 px/s gives 4 * 160 = 640.
          4 * Math.round(1000 * abs(distance / velocity))
        } else {
          // Without velocity, duration scales with the page fraction: 700 of 1000 gives (0.7 + 1)
          // * 100 = 170 ms.
          val pageDelta = distToMove / width
          ((pageDelta + 1.0f) * 100).toInt()
        }

        // Clamped to 150..600 ms, so the 640 above becomes 600.
        duration = max(150, min(duration, 600))

        activity.tabsAnimation!!.duration = duration.toLong()
        activity.tabsAnimation!!.addListener(SwipeAnimationListener(activity, this))
        activity.tabsAnimation!!.start()
        // Set after start; from here checkTabsAnimationInProgress blocks new gestures until the
        // animation is cancelled or near its end.
        activity.tabsAnimationInProgress = true
        startedTracking = false
      } else {
        // Released before a swipe began: disarm, and re-enable the action bar and tab strip.
        maybeStartTracking = false
        activity.actionBar.isEnabled = true
        activity.scrollSlidingTextTabStrip!!.isEnabled = true
      }

      if (velocityTracker != null) {
        velocityTracker!!.recycle()
        velocityTracker = null
      }
    }

    // Events are consumed only while a drag is active, and that result also drives
    // onInterceptTouchEvent.
    return startedTracking
  }
}
