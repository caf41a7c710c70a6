package com.valvirex.open.api.model;

/**
 * A participant of the current call, as seen in the call layout.
 */
public class Participant {
    private int participantId;
    private String remoteName;
    private String remoteId;

    public Participant(int participantId, String remoteName, String remoteId) {
        this.participantId = participantId;
        this.remoteName = remoteName;
        this.remoteId = remoteId;
    }
}
