/* Stand-in for the Ximalaya open SDK's discovery recommendations (see CommonRequest). */
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class DiscoveryRecommendAlbumsList {
    private final List<DiscoveryRecommendAlbums> groups;

    public DiscoveryRecommendAlbumsList(List<DiscoveryRecommendAlbums> groups) {
        this.groups = groups;
    }

    public List<DiscoveryRecommendAlbums> getDiscoveryRecommendAlbumses() {
        return groups;
    }
}
