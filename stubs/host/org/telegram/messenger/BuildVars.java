// Stand-in for the host messenger app's BuildVars: the host build's version constants.
package org.telegram.messenger;

public class BuildVars {
    public static boolean DEBUG_PRIVATE_VERSION = false;
    public static int BUILD_VERSION = 1;
    public static String BUILD_VERSION_STRING = "1.0";
}
