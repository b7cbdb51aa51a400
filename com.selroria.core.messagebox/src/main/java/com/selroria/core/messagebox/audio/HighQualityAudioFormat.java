package com.selroria.core.messagebox.audio;

import javax.sound.sampled.AudioFormat;

public class HighQualityAudioFormat extends AudioFormat {

    /**
     * Creates a new high quality PCM sampling rate
     * <br>Sample rate: 44.1kHz
     * <br>Stereo
     * <br>16 bits per sample
     */
    public HighQualityAudioFormat() {
        // Frame size 4 is two channels of two bytes each. The data is little-endian, 176400 bytes
        // per second.
        super( Encoding.PCM_SIGNED,
               44100.0F,
               16,
               2,
               4,
               44100.0F,
               false );
    }
}
