package com.drabefen;

/** Told each time the binding to the head unit's common API service is gone. */
public interface ServiceDisconnectedCallback {
    void disconnected();
}
