package cn.jpush.android.api;

// Stand-in for the push client's notification message: the id of the message and the extras JSON
// its sender attached.
public class NotificationMessage {

    public String msgId;
    public String notificationExtras;
}
