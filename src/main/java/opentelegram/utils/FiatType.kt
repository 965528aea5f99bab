package opentelegram.utils

/**
 * Enum to store all fiat currencies the user can select
 */
enum class FiatType {
    /**
     * Stored by constant name in local storage, so renaming a constant breaks saved choices.
     */
    RUB, USD, EUR
}
