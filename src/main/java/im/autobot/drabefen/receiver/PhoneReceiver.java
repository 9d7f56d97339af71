/*
 * Watches the phone's call state and, when a call goes off-hook, sends a broadcast with the action
 * "cancel". Each onReceive registers the call-state listener with TelephonyManager and stores the
 * context that sendCancelBroadcast later uses. The idle and ringing states do nothing.
 */
package im.autobot.drabefen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneReceiver extends BroadcastReceiver {
    /**
     * The context from the latest onReceive, used by sendCancelBroadcast.
     */
    private Context context;
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    break;

                // Off-hook covers both answering and dialing a call, and either one triggers the
                // cancel broadcast.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    sendCancelBroadcast();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Log.v("PhoneReceiver", intent.getAction());

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_CALL_STATE delivers call-state changes to phoneStateListener.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }


    void sendCancelBroadcast() {

        Intent broadCastIntent = new Intent();
        // The broadcast is implicit, has no extras, and is identified only by its "cancel" action.
        broadCastIntent.setAction("cancel");
        context.sendBroadcast(broadCastIntent);
    }
}
