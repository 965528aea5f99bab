// Interim stand-in for the host's launcher, in the build only until the full one (stubs/host) compiles.
package org.telegram.ui;

import android.app.Activity;

public class LaunchActivity extends Activity {
}
