/*
 * Message model contract that adds text, voice and duration accessors. SecureMessage implements
 * it, keeping text and voice in its payload and the duration on the message itself.
 */
package com.selroria.core.messagebox.service;

import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.audio.VoiceMessage;

public interface ISecureMessageModel extends IMessageModel {

    public abstract String getTextMessage();

    public abstract void setTextMessage(String textMessage);

    public abstract VoiceMessage getVoiceMessage();

    public abstract void setVoiceMessage(VoiceMessage voiceMessage);

    public abstract int getDuration();

    public abstract void setDuration(int duration);

    /**
     * fromName/toName represents who from/to whom a message was received/sent
     */
    public abstract void setToName(String fromPerson);
}
