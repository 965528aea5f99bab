/*
 * Reports whether the active Telegram theme is a dark one.
 */
package opentelegram.utils

import org.telegram.ui.ActionBar.Theme

fun isDarkTheme(): Boolean =
    Theme.getActiveTheme().isDark
