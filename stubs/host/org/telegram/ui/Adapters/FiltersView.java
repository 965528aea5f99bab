// Stand-in for the host messenger app's FiltersView: only its search filter type is used by the wallet.
package org.telegram.ui.Adapters;

public class FiltersView {
    public static class MediaFilterData {
    }
}
