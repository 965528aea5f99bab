// Stand-in for the host messenger app's AlertsCreator: the confirm/cancel dialog the wallet shows after starting an operation.
package org.telegram.ui.Components;

import android.content.Context;

import org.telegram.ui.ActionBar.AlertDialog;

public class AlertsCreator {
    public interface IntCallback {
        void run(int result);
    }

    // The confirm button answers 1, the cancel button 0.
    public static AlertDialog.Builder createTeegraOperationProceedDialog(Context context, IntCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(context.getString(android.R.string.ok), (dialog, which) -> callback.run(1));
        builder.setNegativeButton(context.getString(android.R.string.cancel), (dialog, which) -> callback.run(0));
        return builder;
    }
}
