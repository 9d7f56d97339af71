/*
 * Listener with one method that receives a RecongnizerUtils.RecongizerAction value.
 */
package im.autobot.drabefen.callback;

import im.autobot.drabefen.utils.RecongnizerUtils;

public interface RecognizerActionCallback {
    void onAction(RecongnizerUtils.RecongizerAction action);
}
