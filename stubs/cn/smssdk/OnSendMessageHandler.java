/* Stand-in for the Mob SMSSDK's send check (see cn.smssdk.SMSSDK). */
package cn.smssdk;

public interface OnSendMessageHandler {
    /** Returns true to stop the code from being sent. */
    boolean onSendMessage(String country, String phone);
}
