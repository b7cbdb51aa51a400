// Stand-in for the maker's web-service client (com.selroria.wsclient.service.dht.config.client)
// that asks the maker's configuration server for the store-and-forward servers. That server is
// not part of this program and there is no store-and-forward server here, so the stand-in's
// answer is always the empty list: messages that can't be delivered directly are kept in the
// Outbox and retried, as when no server is reachable.
package com.selroria.wsclient.service.dht.config.client;

import com.xynk.server.dht.config.model.SFInfo;

public class SFInfoClient {

    private SFInfo[] infos;

    /** Asks for the store-and-forward servers. */
    public void run() {
        infos = new SFInfo[0];
    }

    /** The answer of the last run; null before any. */
    public SFInfo[] getSFInfo() {
        return infos;
    }
}
