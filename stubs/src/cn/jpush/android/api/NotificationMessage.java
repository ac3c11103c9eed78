// Stand-in for JPush's NotificationMessage: a tapped notification.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;
}
