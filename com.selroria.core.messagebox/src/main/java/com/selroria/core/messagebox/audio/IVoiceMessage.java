package com.selroria.core.messagebox.audio;

import java.io.File;
import java.io.Serializable;

/**
 * A minimalist interface for a simple voice note or audio file
 */
public interface IVoiceMessage extends Serializable {
    
    /**
     * In VoiceMessage this is milliseconds, or -1 when the audio cannot be read.
     */
    public int getDuration();
    
    public File getFile();
    
    byte[] getBuffer();
}
