/*
 * Message type whose payload is a SecureMessagePayload holding text and voice content. The text
 * and voice accessors delegate to that payload. The duration is kept on the message itself and is
 * refreshed from the voice message whenever one is set directly or arrives with a replacement
 * payload.
 */
package com.selroria.core.messagebox.model.impl;

import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.core.messagebox.audio.VoiceMessage;
import com.selroria.core.messagebox.service.AbstractMessage;
import com.selroria.core.messagebox.service.ISecureMessageModel;

public class SecureMessage extends AbstractMessage implements ISecureMessageModel {

    private static final long serialVersionUID = -7425607588648371274L;

    /**
     * Starts at 0 and changes only through setDuration, including the calls made when a voice
     * message is assigned; the payload's own duration field is not read here.
     */
    int duration = 0;

    /**
     * Constructor for SecureMessage.
     */
    public SecureMessage() {
        this(null, null);
    }

    public SecureMessage(String fromPerson, String destinationList) {
        this(fromPerson,destinationList, MessageDirection.OUTGOING);
    }

    /**
     * Every constructor ends here. The payload is created after super returns, replacing the base
     * class's untyped payload field.
     */
    public SecureMessage(String fromPerson, String destinationList, MessageDirection direction) {
        super(fromPerson, destinationList, direction);
        payload = new SecureMessagePayload();
    }

    protected SecureMessagePayload getSecurePayload() {
        return (SecureMessagePayload)payload;
    }

    public String getTextMessage() {
        return getSecurePayload().getTextMessage();
    }

    public void setTextMessage(String textMessage) {
        getSecurePayload().setTextMessage(textMessage);
    }

    public VoiceMessage getVoiceMessage() {
        return getSecurePayload().getVoiceMessage();
    }

    public void setVoiceMessage(VoiceMessage voiceMessage) {
        getSecurePayload().setVoiceMessage(voiceMessage);
        // A null voice message keeps the previous duration rather than resetting it to 0.
        if(voiceMessage != null) {
            setDuration(voiceMessage.getDuration());
        }
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isRead() {
        return true;
    }

    /**
     * Replaces the payload and takes the duration from its voice message.
     *
     * @see com.selroria.core.messagebox.IMessageModel#setPayloadObject(Object)
     */
    @Override
    public void setPayloadObject(Object object) {
        // The cast runs before the assignment, so an object of another class throws
        // ClassCastException and leaves the old payload in place.
        payload = (SecureMessagePayload) object;
        VoiceMessage voiceMessage = getSecurePayload().getVoiceMessage();
        if (voiceMessage != null){
            setDuration(voiceMessage.getDuration());
        }
    }

}
