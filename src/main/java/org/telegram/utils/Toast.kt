package org.telegram.utils

import android.content.Context
import android.widget.Toast
import org.telegram.ui.ActionBar.BaseFragment

/**
 * Shows [text] as a short toast; nothing is shown without text or without a screen to show it on.
 */
fun Context.toast(text: String?) {
    if (text.isNullOrEmpty()) return
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun toast(fragment: BaseFragment, text: String?) {
    fragment.parentActivity?.toast(text)
}

@JvmName("fragmentToast")
infix fun BaseFragment.toast(text: String?) = toast(this, text)
