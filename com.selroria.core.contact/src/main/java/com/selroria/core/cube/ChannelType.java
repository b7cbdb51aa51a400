/*
 * Enumerates six communication channels, each fixed to a numeric id and a display label. The first
 * three labels name live calls or chat and the last three name messages.
 */
package com.selroria.core.cube;

public enum ChannelType {
    VIDEO_RT(1, "Video call"),
    AUDIO_RT(2, "Audio call"),
    TEXT_RT(3, "Text chat"),
    VIDEO_SF(4, "Message with video attachment"),
    AUDIO_SF(5, "Message with audio attachment"),
    TEXT_SF(6, "Text message");

    /**
     * Set once per constant: the ids run 1 to 6 in declaration order, so each equals ordinal()
     * plus one.
     */
    private final int id;

    private final String label;

    private ChannelType(int id, String label) {
        this.id = id;
        this.label = label;
    }

    /**
     * The id under which ChannelTypeRegistry finds this type, 1 to 6.
     */
    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
