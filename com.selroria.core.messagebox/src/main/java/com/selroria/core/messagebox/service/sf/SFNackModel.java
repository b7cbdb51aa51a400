/*
 * Factory that builds SFNackMessage instances and copies the factory's metadata onto each new
 * message before returning it.
 */
package com.selroria.core.messagebox.service.sf;

import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.core.messagebox.model.AbstractMessageFactory;

public class SFNackModel extends AbstractMessageFactory {

	public IMessageModel createDefaultMessage(MessageDirection direction) {
		// Sender and destination are left null, so only the direction is chosen here.
		return createMessage(null, null, direction);
	}
	
	public IMessageModel createMessage(String sender, String destination, MessageDirection direction) {
		SFNackMessage message = new SFNackMessage(sender, destination, direction);
		copyMetadataTo(message);
		return message;
	}
}
