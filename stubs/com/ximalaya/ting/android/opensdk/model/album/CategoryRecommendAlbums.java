/* Stand-in for the Ximalaya open SDK's tag group of a category (see CommonRequest). */
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class CategoryRecommendAlbums {
    private final String tagName;
    private final String disPlayTagName;
    private final List<Album> albumList;

    public CategoryRecommendAlbums(String tagName, String disPlayTagName, List<Album> albumList) {
        this.tagName = tagName;
        this.disPlayTagName = disPlayTagName;
        this.albumList = albumList;
    }

    public String getTagName() {
        return tagName;
    }

    public String getDisPlayTagName() {
        return disPlayTagName;
    }

    public List<Album> getAlbumList() {
        return albumList;
    }
}
