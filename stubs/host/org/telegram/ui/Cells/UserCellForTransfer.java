// Stand-in for the host messenger app's UserCellForTransfer: a contact row with the user's name and a status line.
package org.telegram.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;

public class UserCellForTransfer extends LinearLayout {
    private final TextView nameTextView;
    private final TextView statusTextView;

    public UserCellForTransfer(Context context, int padding) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(AndroidUtilities.dp(16 + padding), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        nameTextView = new TextView(context);
        nameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTextView.setSingleLine(true);
        addView(nameTextView);
        statusTextView = new TextView(context);
        statusTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2));
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addView(statusTextView);
    }

    // The name is "first last", else whichever part exists, else @username.
    public void setData(TLRPC.User user, CharSequence status, int resId) {
        String name = user == null ? "" : TextUtils.join(" ", nonEmpty(user.first_name, user.last_name));
        if (name.isEmpty() && user != null && !TextUtils.isEmpty(user.username)) {
            name = "@" + user.username;
        }
        nameTextView.setText(name);
        statusTextView.setText(status);
        statusTextView.setVisibility(TextUtils.isEmpty(status) ? GONE : VISIBLE);
    }

    private static List<String> nonEmpty(String... parts) {
        ArrayList<String> list = new ArrayList<>();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                list.add(part);
            }
        }
        return list;
    }
}
