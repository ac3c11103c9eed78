// Stand-in for JPush's CustomMessage: a pushed in-app message.
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
    public String contentType;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{message=" + message + ", contentType=" + contentType + ", extra=" + extra + "}";
    }
}
