/*
 * Finishes a page-swipe animation for UserAreaActivity by settling which page slot is current,
 * then clearing the animation state and re-enabling the action bar and tab strip.
 */
package opentelegram.presentation.userArea

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class SwipeAnimationListener(
    private val activity: UserAreaActivity,
    private val swipeTouchHandler: SwipeablePagesLayout
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animator: Animator) {
        activity.tabsAnimation = null
        // With backAnimation set, page 0 stays current and page 1 is hidden. Otherwise the two
        // slots swap, so the page swiped to becomes index 0 and the old one is hidden.
        if (activity.backAnimation) {
            activity.viewPages[1]!!.visibility = View.GONE
        } else {
            val tempV = activity.viewPages[0]

            activity.viewPages[0] = activity.viewPages[1]

            activity.viewPages[1] = tempV

            activity.viewPages[1]!!.visibility = View.GONE
            // Swipe-back is allowed only when the now-current page shows the first tab. The tab
            // strip is then moved fully, with progress 1.0, onto that page's tab.
            activity.swipeBackEnabled = activity.viewPages[0]!!.selectedType == activity.scrollSlidingTextTabStrip!!.firstTabId
            activity.scrollSlidingTextTabStrip!!.selectTabWithId(activity.viewPages[0]!!.selectedType, 1.0f)

        }

        activity.tabsAnimationInProgress = false
        // Clearing both tracking flags lets the next touch begin a fresh swipe.
        swipeTouchHandler.maybeStartTracking = false
        swipeTouchHandler.startedTracking = false
        activity.actionBar.setEnabled(true)
        activity.scrollSlidingTextTabStrip!!.setEnabled(true)
    }

}
