package com.selroria.core.messagebox.audio;

import javax.sound.sampled.AudioFormat;

public class LowQualityAudioFormat extends AudioFormat {

    /**
     * Creates a new low quality PCM sampling rate
     * <br>Sample rate: 22kHz
     * <br>16 bits per sample
     */
    public LowQualityAudioFormat() {
        // Signed little-endian mono PCM at 22050 Hz: one 2-byte frame per sample period.
        super( Encoding.PCM_SIGNED,
               22050.0F,
               16,
               1,
               2,
               22050.0F,
               false );
    }

}
