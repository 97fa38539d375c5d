// Stand-in for the SMS verification SDK (cn.smssdk): callers override afterEvent.
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
