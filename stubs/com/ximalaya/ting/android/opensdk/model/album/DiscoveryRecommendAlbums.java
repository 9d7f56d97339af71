/* Stand-in for the Ximalaya open SDK's discovery group (see CommonRequest): a category and its first albums. */
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class DiscoveryRecommendAlbums {
    private final String categoryId;
    private final String categoryName;
    private final String displayCategoryName;
    private final List<Album> albumList;

    public DiscoveryRecommendAlbums(String categoryId, String categoryName, String displayCategoryName,
            List<Album> albumList) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.displayCategoryName = displayCategoryName;
        this.albumList = albumList;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getDisplayCategoryName() {
        return displayCategoryName;
    }

    public List<Album> getAlbumList() {
        return albumList;
    }
}
