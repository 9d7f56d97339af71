/* Stand-in for the Ximalaya open SDK's live radio station (see CommonRequest). */
package com.ximalaya.ting.android.opensdk.model.live.radio;

public class Radio {
    private final String radioName;
    private final String programName;
    private final String coverUrl;

    public Radio(String radioName, String programName, String coverUrl) {
        this.radioName = radioName;
        this.programName = programName;
        this.coverUrl = coverUrl;
    }

    public String getRadioName() {
        return radioName;
    }

    public String getProgramName() {
        return programName;
    }

    public String getCoverUrlLarge() {
        return coverUrl;
    }
}
