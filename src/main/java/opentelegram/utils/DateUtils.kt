/*
 * Formats dates as yyyy-MM-dd strings and turns them into a day plus month-name pattern.
 */
package opentelegram.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

object DateUtils {

    /**
     * Computed once on first access, so it keeps that day for the rest of the process.
     */
    val currentDate by lazy {
        SimpleDateFormat("yyyy-MM-dd").format(Date())
    }

    fun parseDateToUiPattern(date: String?): String {
        if (date == null) {
            return ""
        }
        var result: String = date
        try {
            val serverFormat = SimpleDateFormat("yyyy-MM-dd")
            val uiFormat = SimpleDateFormat("d MMMM")
            val initialDate = serverFormat.parse(date)
            result = uiFormat.format(initialDate)
        } catch (e: ParseException) {
            CrashlyticsLog.log("DateUtils",e.toString())
        }
        return result
    }

}
