package com.selroria.core.messagebox.model.impl;

import com.selroria.core.messagebox.audio.VoiceMessage;

import java.io.Serializable;

public class SecureMessagePayload implements Serializable {

    private static final long serialVersionUID = 6908432780463428673L;

    protected VoiceMessage voiceMessage=null;

    protected String textMessage = null;

    private int duration;

    /**
     * Return the textMessage.
     * @return String
     */
    public String getTextMessage() {
        return textMessage;
    }

    /**
     * Set the textMessage.
     * @param textMessage The textMessage to set
     */
    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    /**
     * Return the voiceMessage.
     * @return VoiceMessage
     */
    public VoiceMessage getVoiceMessage() {
        return this.voiceMessage;
    }

    /**
     * Set the voiceMessage.
     * @param voiceMessage The voiceMessage to set
     */
    public void setVoiceMessage(VoiceMessage voiceMessage) {
        this.voiceMessage = voiceMessage;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
