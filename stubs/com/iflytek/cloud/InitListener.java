/* Stand-in for iFlytek's speech SDK (not served here): see SpeechSynthesizer and SpeechRecognizer. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
