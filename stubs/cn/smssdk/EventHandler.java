/* Stand-in for the Mob SMSSDK's event handler (see cn.smssdk.SMSSDK). */
package cn.smssdk;

public abstract class EventHandler {
    /** Called off the main thread: event 2 = code sent, 3 = code checked; result -1 = done, else data is a Throwable. */
    public void afterEvent(int event, int result, Object data) {
    }
}
