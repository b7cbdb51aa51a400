/*
 * Builds negative-acknowledgement messages that carry an SFNackMessagePayload. Every constructor
 * chains down to the three-argument one, which installs an empty payload. setPayloadObject can
 * later replace that payload with a ready payload, or with a bare SFError wrapped into a new
 * payload.
 */
package com.selroria.core.messagebox.service.sf;

import com.selroria.common.dht.message.SFError;
import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.core.messagebox.service.AbstractMessage;

public class SFNackMessage extends AbstractMessage {

	private static final long serialVersionUID = -115591827676424333L;

	public SFNackMessage() {
		this(null, null);
	}
	
	public SFNackMessage(String sender, String destination) {
		this(sender, destination, MessageDirection.OUTGOING);
	}
	
	public SFNackMessage(String sender, String destination,
			MessageDirection direction) {
		super(sender, destination, direction);
		// Set before any setPayloadObject call, so getNackPayload has a payload object to cast
		// even if none is ever supplied.
		this.payload = new SFNackMessagePayload();
	}
	
	protected SFNackMessagePayload getNackPayload() {
		return (SFNackMessagePayload) payload;
	}
	
	public boolean isRead() {
		return true;
	}

	@Override
	public void setPayloadObject(Object object) {
		// Any other object, null included, is ignored and the current payload is kept.
		if (object instanceof SFNackMessagePayload) 
			payload = (SFNackMessagePayload) object;
		else
			// a bare error is wrapped with "0" as the original message id
			if ((object instanceof SFError)) 
				this.payload = new SFNackMessagePayload((SFError) object, "0");
	}
	
}
