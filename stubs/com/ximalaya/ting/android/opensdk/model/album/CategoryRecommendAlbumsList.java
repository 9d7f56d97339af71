/* Stand-in for the Ximalaya open SDK's category recommendations (see CommonRequest). */
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class CategoryRecommendAlbumsList {
    private final List<CategoryRecommendAlbums> groups;

    public CategoryRecommendAlbumsList(List<CategoryRecommendAlbums> groups) {
        this.groups = groups;
    }

    public List<CategoryRecommendAlbums> getCategoryRecommendAlbumses() {
        return groups;
    }
}
