package com.drabefen.lib;

/** Handed the application once the head unit's common API service is usable (see getContext). */
public interface ServiceReadyCallback {
    void connected(DrabeFenApplicationContext context);
}
