/*
 * Callbacks for a volume slide as a percentage, and for its end.
 */
package com.valvirex.base.widget;

public interface VolumeRequester {

    void onVolumeSlide(float percent);

    void onVolumeSlideEnd();

}
