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
            // BigDecimal of a double keeps its exact binary value, so the fraction can be long.
            // Rounded to the 15 significant digits a double holds, 0.29 stays 0.29 rather than
            // 0.2899... It is cut to digits below.
            val decimal = BigDecimal(numberDecimal * rate).round(MathContext(15))
            decimal.toPlainString().formatPlainString(digits)
        } else ""
    }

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
