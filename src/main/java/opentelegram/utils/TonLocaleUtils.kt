/*
 * Keeps the user's chosen fiat currency in memory and storage and maps currencies to localized
 * signs.
 */
package opentelegram.utils

import opentelegram.data.local.LocalStorage
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R

/**
 * Util for fetching current localization
 */

fun isRuVersion(): Boolean = LocaleController.getLocaleStringIso639() == "ru"

fun checkUserFiatType(): FiatType {
    return TonLocaleUtils.getUserFiatType()
}

/**
 * Same mapping as checkFiatSign, applied to the currently selected currency.
 */
fun checkUserFiatSign(): String {
    return when (TonLocaleUtils.getUserFiatType()) {
        FiatType.RUB -> LocaleController.getString("TonCurrencySignRub", R.string.TonCurrencySignRub)
        FiatType.USD -> LocaleController.getString("TonCurrencySignUsd", R.string.TonCurrencySignUsd)
        FiatType.EUR -> LocaleController.getString("TonCurrencySignEur", R.string.TonCurrencySignEur)
    }
}

fun checkFiatSign(fiatType: FiatType): String {
    return when (fiatType) {
        FiatType.RUB -> LocaleController.getString("TonCurrencySignRub", R.string.TonCurrencySignRub)
        FiatType.USD -> LocaleController.getString("TonCurrencySignUsd", R.string.TonCurrencySignUsd)
        FiatType.EUR -> LocaleController.getString("TonCurrencySignEur", R.string.TonCurrencySignEur)
    }
}

object TonLocaleUtils {

    /**
     * Read once when the object first loads; later changes go through fiatCurrencySelected.
     */
    private var userFiatType: FiatType = takeInitialFiatType()

    fun getUserFiatType(): FiatType = userFiatType

    /**
     * Updates memory at once and persists the name so takeInitialFiatType restores it on the next
     * launch.
     */
    fun fiatCurrencySelected(fiatType: FiatType) {
        userFiatType = fiatType
        LocalStorage.save("tonWalletUserFiatType", fiatType.toString())
    }

    private fun takeInitialFiatType(): FiatType {
        val initialFiat = LocalStorage.takeString("tonWalletUserFiatType")
        return if (initialFiat == null) {
            // With nothing stored, a ru locale defaults to RUB and any other locale to USD.
            if (isRuVersion()) FiatType.RUB else FiatType.USD
        } else {
            // A stored name that is not an enum constant makes valueOf throw.
            FiatType.valueOf(initialFiat)
        }
    }
}
