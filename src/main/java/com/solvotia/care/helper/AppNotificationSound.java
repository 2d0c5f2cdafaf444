/*
 * Maps each notification sound file name to two resource ids: the string resource that holds its
 * channel id, and the raw resource that holds the audio. A name arriving from elsewhere is
 * resolved with the lookup method. The two getters then supply the channel id and the sound
 * resource for channel setup. The file name is used only for matching and has no getter.
 */
package com.solvotia.care.helper;

import com.solvotia.care.R;

import java.util.Arrays;
import java.util.Optional;

public enum AppNotificationSound {
    /**
     * Constants come in plain and 2X pairs, and the lookup compares file names exactly, so
     * "alarm_2x.wav" with a lower-case x would find nothing.
     */
    ALARM_LEGACY("alarm.wav", R.string.notification_channel_alarm_legacy, R.raw.solvotia_alarm),
    ALARM_LEGACY_2X("alarm_2X.wav", R.string.notification_channel_alarm_legacy_2x, R.raw.solvotia_alarm_2x),
    ALARM_STANDARD("standard_alarm.wav", R.string.notification_channel_alarm_standard, R.raw.solvotia_standard_alarm),
    ALARM_STANDARD_2X("standard_alarm_2X.wav", R.string.notification_channel_alarm_standard_2x, R.raw.solvotia_standard_alarm_2x),

    WARNING_LEGACY("warning.wav", R.string.notification_channel_warning_legacy, R.raw.solvotia_warning),
    WARNING_LEGACY_2X("warning_2X.wav", R.string.notification_channel_warning_legacy_2x, R.raw.solvotia_warning_2x),
    WARNING_LOUD("warning_loud.wav", R.string.notification_channel_warning_loud, R.raw.solvotia_warning_loud),
    WARNING_LOUD_2X("warning_loud_2X.wav", R.string.notification_channel_warning_loud_2x, R.raw.solvotia_warning_loud_2x),
    WARNING_STANDARD("standard_warning.wav", R.string.notification_channel_warning_standard, R.raw.solvotia_standard_warning),
    WARNING_STANDARD_2X("standard_warning_2X.wav", R.string.notification_channel_warning_standard_2x, R.raw.solvotia_standard_warning_2x),

    IMMOBILITY_STANDARD("immobility_standard.wav", R.string.notification_channel_immobility_warning_standard, R.raw.solvotia_immobility_standard),
    IMMOBILITY_STANDARD_2X("immobility_standard_2X.wav", R.string.notification_channel_immobility_warning_standard_2x, R.raw.solvotia_immobility_standard_2x),

    SOLVOTIA_1("solvotia_1.wav", R.string.notification_channel_solvotia_1, R.raw.solvotia_1),
    SOLVOTIA_1_2X("solvotia_1_2X.wav", R.string.notification_channel_solvotia_1_2x, R.raw.solvotia_1_2x),
    SOLVOTIA_2("solvotia_2.wav", R.string.notification_channel_solvotia_2, R.raw.solvotia_2),
    SOLVOTIA_2_2X("solvotia_2_2X.wav", R.string.notification_channel_solvotia_2_2x, R.raw.solvotia_2_2x),
    SOLVOTIA_3("solvotia_3.wav", R.string.notification_channel_solvotia_3, R.raw.solvotia_3),
    SOLVOTIA_3_2X("solvotia_3_2X.wav", R.string.notification_channel_solvotia_3_2x, R.raw.solvotia_3_2x),
    SOLVOTIA_4("solvotia_4.wav", R.string.notification_channel_solvotia_4, R.raw.solvotia_4),
    SOLVOTIA_4_2X("solvotia_4_2X.wav", R.string.notification_channel_solvotia_4_2x, R.raw.solvotia_4_2x),
    ;

    /**
     * This is the key the lookup matches against; it is private and has no getter.
     */
    private final String fileName;
    private final int channelStringId;
    private final int soundResourceId;

    AppNotificationSound(String fileName, int channelStringId, int soundResourceId) {
        this.fileName = fileName;
        this.channelStringId = channelStringId;
        this.soundResourceId = soundResourceId;
    }

    /**
     * Scans all values in declaration order and returns the first exact match. It returns empty
     * when nothing matches, including for a null argument, because equals(null) on a stored name
     * is false.
     */
    public static Optional<AppNotificationSound> getNotificationSoundByFileName(String fileName) {
        return Arrays.stream(values()).filter(v -> v.fileName.equals(fileName)).findFirst();
    }

    /**
     * This is a string resource id, not the channel id text; resolve it with Context.getString to
     * get the actual id.
     */
    public int getChannelStringId() {
        return channelStringId;
    }

    /**
     * This is the raw resource id that NotificationChannelHelper appends to its android.resource
     * URI prefix to point at the audio.
     */
    public int getSoundResourceId() {
        return soundResourceId;
    }
}
