/*
 * Serializable pair holding the SFError of a rejected message and the id of the message it
 * answers. With the no-argument constructor, both fields stay null until the setters fill them.
 */
package com.selroria.core.messagebox.service.sf;

import com.selroria.common.dht.message.SFError;

import java.io.Serializable;

public class SFNackMessagePayload implements Serializable {

	private static final long serialVersionUID = -7335581455605205314L;
	private String originalMsgId;
	private SFError sfError;
	
	public SFNackMessagePayload() {
	}

	public SFNackMessagePayload(SFError sfError, String originalMsgId) {
		this.sfError = sfError;
		this.originalMsgId = originalMsgId;
	}
	
	public String getOriginalMsgId() {
		return originalMsgId;
	}
	
	public void setOriginalMsgId(String originalMsgId) {
		this.originalMsgId = originalMsgId;
	}
	
	public SFError getSfError() {
		return sfError;
	}

	public void setSfError(SFError sfError) {
		this.sfError = sfError;
	}
	
}
