/*
 * An immutable message with two constructors: type 1 carries the recording flag and no value, and
 * any other type carries a value with the flag false.
 */
package com.tortetec;

/**
 * What a fragment reports to its activity: type 1 the recording state, other types a new value
 * (sound, resolution, double view, photo size).
 */
public class Interaction {
    public final int type;
    public final boolean isRecording;
    public final String value;

    public Interaction(int type, boolean isRecording) {
        this.type = type;
        this.isRecording = isRecording;
        this.value = null;
    }

    public Interaction(int type, String value) {
        this.type = type;
        this.isRecording = false;
        this.value = value;
    }
}
