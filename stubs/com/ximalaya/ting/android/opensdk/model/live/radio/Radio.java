/* Stand-in for the Ximalaya open SDK's live radio station (see CommonRequest). */
package com.ximalaya.ting.android.opensdk.model.live.radio;

public class Radio {
    private final long dataId;
    private final String radioName;
    private final String programName;
    private final String coverUrl;

    public Radio(long dataId, String radioName, String programName, String coverUrl) {
        this.dataId = dataId;
        this.radioName = radioName;
        this.programName = programName;
        this.coverUrl = coverUrl;
    }

    public long getDataId() {
        return dataId;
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
