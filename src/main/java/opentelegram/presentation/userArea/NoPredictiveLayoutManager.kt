/*
 * A vertical, non-reversed LinearLayoutManager that reports predictive item animations as
 * unsupported, so RecyclerView does not run them.
 */
package opentelegram.presentation.userArea

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class NoPredictiveLayoutManager(context: Context) :
  LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {

  override fun supportsPredictiveItemAnimations(): Boolean = false
}
