/*
 * Groups typed card digits in fours by inserting a space before each fifth character when the
 * length is a multiple of five, up to three spaces.
 */
package opentelegram.presentation.userArea.main

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

class FourDigitCardFormatWatcher : TextWatcher{
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        if (s.isEmpty() || s.length % 5 != 0)
            return;
        var c = s[s.length - 1];
        // Drops a trailing space at a group boundary, as in "1234 " after a backspace.
        if (' '.equals(c)) {
            s.delete(s.length - 1, s.length);
        }
        if (s.isEmpty() || s.length % 5 != 0)
            return;
        c = s[s.length - 1];
        if (Character.isDigit(c)) {
            if (TextUtils.split(s.toString(), " ").size <= 3) {
                s.insert(s.length - 1, " ");
            }
        }
    }
}
