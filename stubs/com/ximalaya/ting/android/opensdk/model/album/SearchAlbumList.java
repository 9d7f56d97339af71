/* Stand-in for the Ximalaya open SDK's album search result (see CommonRequest). */
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class SearchAlbumList extends AlbumList {
    public SearchAlbumList(List<Album> albums) {
        super(albums);
    }
}
