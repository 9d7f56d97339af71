/*
 * Groups the camera parameter enums as nested types of one holder class. Java numbers constants by
 * declaration order, so inserting a constant shifts the ordinal of every constant after it.
 */
package com.quademex.camera.constant;

public class Parameter {
    public enum CardStatus {
        CARD_REMOVED,
        CARD_INSERTED,
        CARD_LOCKED
    }

    public enum Mode {
        WIFI_APP_MODE_PHOTO,
        WIFI_APP_MODE_MOVIE,
        WIFI_APP_MODE_PLAYBACK
    }

    public enum Gsensor {
        GSENSOR_OFF,
        GSENSOR_LOW,
        GSENSOR_MED,
        GSENSOR_HIGH,
        GSENSOR_ID_MAX
    }

    public enum Exprosure {
        EV_P20,
        EV_P16,
        EV_P13,
        EV_P10,
        EV_P06,
        EV_P03,
        EV_00,
        EV_N03,
        EV_N06,
        EV_N10,
        EV_N13,
        EV_N16,
        EV_N20,
        /**
         * Has ordinal 13, one past the last EV level; EV_00 sits at ordinal 6, between six
         * positive and six negative steps.
         */
        EV_SETTING_MAX
    }

    public enum MovieSize {
        MOVIE_SIZE_1080P,
        MOVIE_SIZE_720P,
        MOVIE_SIZE_WVGA,
        MOVIE_SIZE_VGA,
        MOVIE_SIZE_1440P
    }

    public enum PhotoSize {
        PHOTO_SIZE_12M,
        PHOTO_SIZE_10M,
        PHOTO_SIZE_8M,
        PHOTO_SIZE_5M,
        PHOTO_SIZE_3M,
        PHOTO_SIZE_2MHD,
        PHOTO_SIZE_VGA,
        PHOTO_SIZE_1M,
        PHOTO_SIZE_ID_MAX
    }

    public enum Switch {
        OFF,
        ON
    }
}
