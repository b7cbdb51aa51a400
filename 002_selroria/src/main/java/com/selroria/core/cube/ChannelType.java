package com.selroria.core.cube;

/**
 * Six channel kinds: RT and SF variants of video, audio and text.
 */
public enum ChannelType {
    VIDEO_RT, AUDIO_RT, TEXT_RT, VIDEO_SF, AUDIO_SF, TEXT_SF
}
