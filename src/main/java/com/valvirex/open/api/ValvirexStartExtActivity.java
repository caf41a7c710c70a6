package com.valvirex.open.api;

/**
 * Called when the user minimises the call screen, so the host can show its own activity.
 */
public interface ValvirexStartExtActivity {

    void startExtActivityCallback();
}
