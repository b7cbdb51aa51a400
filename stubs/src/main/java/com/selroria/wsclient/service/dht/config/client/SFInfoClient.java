// Stand-in for the maker's web-service client (com.selroria.wsclient.service.dht.config.client)
// that asks the maker's configuration server for the store-and-forward servers. That server is
// not part of this program: the stand-in's answer is the one store-and-forward server there is,
// the stand-in server that runs in this process (StandInSFServer), started when first asked for.
package com.selroria.wsclient.service.dht.config.client;

import com.xynk.server.dht.config.model.SFInfo;
import com.xynk.server.dht.sf.StandInSFServer;

public class SFInfoClient {

    private SFInfo[] infos;

    /** Asks for the store-and-forward servers. */
    public void run() throws Exception {
        infos = new SFInfo[] { StandInSFServer.getInstance().getInfo() };
    }

    /** The answer of the last run; null before any. */
    public SFInfo[] getSFInfo() {
        return infos;
    }
}
