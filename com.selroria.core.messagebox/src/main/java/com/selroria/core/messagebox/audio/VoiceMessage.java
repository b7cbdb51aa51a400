/*
 * Voice note held as an in-memory byte array. The array is filled either directly or by draining a
 * stream. Both `getFile` and `getDuration` first write the bytes to a fresh temporary .wav file.
 * `getDuration` then reads the audio header through the Java Sound API and deletes the file.
 */
package com.selroria.core.messagebox.audio;

import com.selroria.common.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * A simple voice note
 */
public class VoiceMessage implements IVoiceMessage {
    
    /**
     * Stores the given array reference itself, so later changes to `buf` by the caller show in
     * this message.
     */
    public VoiceMessage( final byte[] buf ) {
        buffer = buf;
    }
    
    /**
     * Reads until the end of the stream, and the stream is not closed here. If
     * reading throws, buffer stays null.
     */
    public VoiceMessage( final InputStream in ) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int read = 0;
        // Reads in chunks of up to 1024 bytes. A chunk of 0 bytes is skipped rather than ending
        // the loop.
        int readBytes = 1024;
        byte[] buf = new byte[ readBytes ];
        try {
            while ( ( read = in.read( buf,
                                      0,
                                      readBytes ) ) != -1 ) {
                if ( read > 0 ) {
                    out.write( buf,
                               0,
                               read );
                }
            }
            out.flush();
            buffer = out.toByteArray();
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }
    
    public int getDuration() {
        // Each call writes a new temporary file. The file is deleted right after the duration is
        // read.
        final File f = createTempWavFile();
        final int duration = readDurationMillis( f );
        f.delete();
        return duration;
    }
    
    public File getFile() {
        // Each call creates a new file that is also marked for deletion at JVM exit. The caller
        // decides when to delete it sooner.
        return createTempWavFile();
    }
    
    public byte[] getBuffer() {
        return buffer;
    }
    
    private int readDurationMillis( final File f ) {
        // -1 is returned when the file format is unsupported or reading fails, because both
        // exceptions are swallowed.
        int result = -1;
        AudioInputStream in = null;
        try {
            in = AudioSystem.getAudioInputStream( f );
            // Duration in milliseconds is frames × 1000 / sample rate, rounded. For example, 44100
            // frames at 22050 Hz give 2000 ms.
            result = ( int ) Math.round( ( 1000.0 * in.getFrameLength() ) / in.getFormat().getSampleRate() );
        } catch ( UnsupportedAudioFileException uafex ) {
        } catch ( IOException ioex ) {
        } finally {
            try {
                if ( in != null ) in.close();
            } catch ( IOException ioex ) {
            }
        }
        return result;        
    }
    
    private File createTempWavFile() {
        File f = null;
        // Writes from a copy of the buffer rather than from the field itself.
        final byte[] tmpBuf = new byte[ buffer.length ];
        int i = 0;
        while ( i < buffer.length ) {
            tmpBuf[ i ] = buffer[ i ];
            ++i;
        }
        int read = 0;
        int readBytes = 1024;
        byte buf[] = new byte[ readBytes ];
        FileOutputStream out = null;
        try {
            f = File.createTempFile( "voice-message_", ".wav", FileUtil.getTempDirectory() );
            f.deleteOnExit();
            out = new FileOutputStream( f );
            ByteArrayInputStream in = new ByteArrayInputStream( tmpBuf );
            // `available` on a `ByteArrayInputStream` is the count of bytes not yet read, so the
            // loop ends once the whole copy is written.
            while ( in.available() > 0 ) {
                read = in.read( buf,
                                0,
                                readBytes );
                if ( read > 0 ) {
                    out.write( buf,
                               0,
                               read );
                }
            }
            out.flush();
        } catch ( Exception ex ) {
            // Errors are printed only. The returned file may be null if creation failed, or it may
            // be only partly written.
            ex.printStackTrace();
        } finally {
            try {
                // Closes the file stream on every path, including after an exception.
                if ( out != null ) out.close();
            } catch ( IOException ioex ) {}
        }
        return f;        
    }
        
    private static final long serialVersionUID = -792699315858541560L;
    private byte[] buffer;
}
