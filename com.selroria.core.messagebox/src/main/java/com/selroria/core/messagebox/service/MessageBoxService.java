package com.selroria.core.messagebox.service;

import com.selroria.core.timedservice.TimedService;
import com.selroria.common.dht.message.PeerMessagePayload;
import com.selroria.common.dht.message.SFMessage;
import com.selroria.core.messagebox.IMessageModel;

/**
 * The message box service, run as a distributed service.
 */
public interface MessageBoxService extends TimedService {
    public static final String SERVICE_ID = MessageBoxService.class.getName();

    /**
     * Store a message.
     * 
     * @param msg
     *            The message to store
     */
    public void storeMessage(IMessageModel msg);

    public void flush();

    public PeerMessagePayload decodePayload(byte[] payload,
            String destId, byte[] encryptedDestKey);

    public SFMessage decodeMessage(byte[] raw, String destId,
            byte[] encryptedDestKey);

}
