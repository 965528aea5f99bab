// Stand-in for the host messenger app's NotificationsController: the id of its "other" notification channel.
package org.telegram.messenger;

public class NotificationsController {
    public static String OTHER_NOTIFICATIONS_CHANNEL = "other_notifications";
}
