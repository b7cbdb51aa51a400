// Stand-in for the maker's peer network (com.selroria.common.dht): an in-process node. connect and
// disconnect go through CONNECTING/DISCONNECTING and tell each status listener of every change.
package com.selroria.common.dht;

import com.selroria.common.certificate.CertificateNotAvailableException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DHT implements DHTStatusSource {

    private final List<DHTStatusListener> listeners = new CopyOnWriteArrayList<DHTStatusListener>();
    private volatile DHTStatus status = DHTStatus.DISCONNECTED;

    public DHTStatus getStatus() {
        return status;
    }

    public boolean isConnected() {
        return status == DHTStatus.CONNECTED;
    }

    public void addStatusListener(DHTStatusListener listener) {
        listeners.add(listener);
    }

    public void removeStatusListener(DHTStatusListener listener) {
        listeners.remove(listener);
    }

    public synchronized void connect() throws CertificateNotAvailableException {
        if (status == DHTStatus.CONNECTED) {
            return;
        }
        setStatus(DHTStatus.CONNECTING);
        setStatus(DHTStatus.CONNECTED);
    }

    public synchronized void disconnect() {
        if (status == DHTStatus.DISCONNECTED) {
            return;
        }
        setStatus(DHTStatus.DISCONNECTING);
        setStatus(DHTStatus.DISCONNECTED);
    }

    protected void setStatus(DHTStatus newStatus) {
        status = newStatus;
        for (DHTStatusListener listener : listeners) {
            listener.onStatusChanged(this, newStatus);
        }
    }
}
