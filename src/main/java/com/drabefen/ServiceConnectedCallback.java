package com.drabefen;

import com.drabefen.android.commonapi.ICommonAPIService;

/** Told each time the head unit's common API service is bound. */
public interface ServiceConnectedCallback {
    void connected(ICommonAPIService service);
}
