package opentelegram.data

import java.math.BigDecimal
import java.math.MathContext

object RateUtils {
    /**
     * Returns an empty string when amount is not a number.
     */
    fun calcSum(amount: String, rate: Double, digits: Int): String {
        val numberDecimal = amount.toDoubleOrNull()
        return if (numberDecimal != null) {
            // The plain form can have a long fraction. It is cut to digits below.
            plainStringOf(numberDecimal * rate).formatPlainString(digits)
        } else ""
    }

    /**
     * The plain decimal form of a double, with no exponent. BigDecimal of a double keeps its exact
     * binary value, so it is rounded to the 15 significant digits a double holds: 0.29 gives
     * "0.29" rather than "0.2899...".
     */
    fun plainStringOf(value: Double): String = BigDecimal(value).round(MathContext(15)).toPlainString()

    @JvmName("formatPlainStringOf")
    fun formatPlainString(value: String, digitCount: Int): String = value.formatPlainString(digitCount)

    fun String.formatPlainString(digits: Int): String {
        return if (contains(".")) {
            val integer = substringBefore(".")
            val decimal = substringAfter(".").take(digits)

            val checkFirst = decimal.toIntOrNull()

            // An all-zero fraction is kept as is, since "1000" minus 1 would lose a digit.
            if (checkFirst == 0) {
                "$integer.$decimal"
            } else {
                buildString {
                    // The leading 1 keeps leading zeros: "0.0500" with digits 3 gives "050", 1050,
                    // result "0.050".
                    append("1$decimal".toInt())
                    deleteCharAt(0)
                    insert(0, "$integer.")
                }
            }
        } else this
    }
}
