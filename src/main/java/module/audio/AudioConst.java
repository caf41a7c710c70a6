/*
 * Groups audio constants: event strings visible only inside this package and bit flags for audio
 * enhancement features.
 */
package module.audio;

public final class AudioConst {

    private AudioConst() {
        
    }
    
    public static final class AudioEvent {
        static final String AUDIO_SPEAKER_ON = "speaker on";
        static final String AUDIO_HEADSET_ON = "headset on";
        
        private AudioEvent() {
        };
    }
    //audiocap参数
    public static final class AudioAEFeatures
    {
        /**
         * Each flag is one distinct bit, so features combine with bitwise OR; AGC with NS gives
         * 0x0002 | 0x0004 = 0x0006, and a single feature is tested with &.
         */
        public static final int AUDIO_AE_AGC      = 0x0002;
        public static final int AUDIO_AE_NS       = 0x0004;
        public static final int AUDIO_AE_POST_CLIP = 0x0008;
        public static final int AUDIO_AE_VOICE_DETECT = 0x0010;
        public static final int AUDIO_AE_NOISE_CONTROL = 0x0020;
        public static final int AUDIO_AE_DRC = 0x0040;
        public static final int AUDIO_AE_HOWLING_DETECT = 0x0080;
        public static final int AUDIO_AE_STREAM_ALIGNMENT = 0x0100;
        private AudioAEFeatures() {
        };
    }
}
