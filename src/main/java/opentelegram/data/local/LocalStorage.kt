/*
 * Wraps one private SharedPreferences file, opened lazily on first use, that stores all values as
 * strings. Null keys or values yield defaults or no-ops.
 */
package opentelegram.data.local

import android.content.Context
import android.content.SharedPreferences
import org.telegram.messenger.ApplicationLoader

object LocalStorage {
    private val prefs: SharedPreferences by lazy {
        ApplicationLoader.applicationContext.getSharedPreferences("zenApiLocal64", Context.MODE_PRIVATE)
    }

    fun takeString(key: String?): String? {
        return if (key != null) {
            prefs.getString(key, null)
        } else null
    }

    fun takeBool(key: String?): Boolean {
        return if (key != null) {
            // Only exactly "true" or "false" parses; anything else, or a missing key, gives false.
            prefs.getString(key, null)?.toBooleanStrictOrNull() ?: false
        } else false
    }

    fun saveSync(key: String?, value: String?) {
        if (key == null || value == null) return
        // commit writes to disk before returning; save below uses apply, which returns at once.
        prefs.edit().putString(key, value).commit()
    }

    fun save(key: String?, value: String?) {
        if (key == null || value == null) return
        prefs.edit().putString(key, value).apply()
    }
}
