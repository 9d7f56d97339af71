/*
 * Stand-in for the Ximalaya open SDK's requests (its OpenAPI servers can't be had here): answers from
 * its own catalogue, catalogue.json next to this file (provinces, radio stations by province, categories,
 * albums, tracks), filtered, sorted and counted by the parameters the caller sends. Answers come on the
 * main thread, as the SDK's do. A missing parameter or an unknown album is an error, as with the SDK.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.CategoryRecommendAlbums;
import com.ximalaya.ting.android.opensdk.model.album.CategoryRecommendAlbumsList;
import com.ximalaya.ting.android.opensdk.model.album.DiscoveryRecommendAlbums;
import com.ximalaya.ting.android.opensdk.model.album.DiscoveryRecommendAlbumsList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.live.provinces.Province;
import com.ximalaya.ting.android.opensdk.model.live.provinces.ProvinceList;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CommonRequest {
    static final String CATALOGUE = "stubs/com/ximalaya/ting/android/opensdk/datatrasfer/catalogue.json";
    /** Where the catalogue's cover pictures are served (the SDK's picture host). */
    private static final String coverHost = "http://imagev2.xmcdn.example";
    private static JSONObject catalogue;

    public static void getProvinces(Map<String, String> params, IDataCallBack<ProvinceList> callback) {
        answer(callback, () -> {
            List<Province> provinces = new ArrayList<>();
            for (JSONObject p : list("provinces")) {
                provinces.add(new Province(p.getLong("code"), p.getString("name")));
            }
            return new ProvinceList(provinces);
        });
    }

    /** radio_type 1 national, 2 of a province (province_code), 3 on the web. */
    public static void getRadios(Map<String, String> params, IDataCallBack<RadioList> callback) {
        answer(callback, () -> {
            int type = Integer.parseInt(required(params, "radio_type"));
            List<Radio> radios = new ArrayList<>();
            for (JSONObject r : list("radios")) {
                if (r.getInt("type") == type && (type != 2
                        || r.getLong("province") == Long.parseLong(required(params, "province_code")))) {
                    radios.add(new Radio(r.getString("name"), r.getString("program"),
                            coverHost + "/radio/" + r.getLong("id") + ".jpg"));
                }
            }
            return new RadioList(radios);
        });
    }

    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callback) {
        answer(callback, () -> {
            long albumId = Long.parseLong(required(params, "album_id"));
            Album album = null;
            for (Album a : albums(null)) {
                if (a.getId() == albumId) {
                    album = a;
                }
            }
            if (album == null) {
                throw new IllegalArgumentException("album " + albumId + " does not exist");
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : list("tracks")) {
                if (t.getLong("album") == albumId) {
                    rows.add(t);
                }
            }
            Comparator<JSONObject> byOrder = Comparator.comparingInt(t -> t.optInt("order"));
            rows.sort("desc".equals(params.get("sort")) ? byOrder.reversed() : byOrder);
            List<Track> tracks = new ArrayList<>();
            for (JSONObject t : page(rows, params)) {
                tracks.add(new Track(t.getLong("id"), t.getString("title"), t.getString("intro"),
                        t.getInt("duration"), album));
            }
            return new TrackList(tracks);
        });
    }

    /** Albums of a category ("0": all), most played first. */
    public static void getAlbumList(Map<String, String> params, IDataCallBack<AlbumList> callback) {
        answer(callback, () -> {
            String category = required(params, "category_id");
            return new AlbumList(page(albums("0".equals(category) ? null : category), params));
        });
    }

    /** Each category with its first display_count albums. */
    public static void getDiscoveryRecommendAlbums(Map<String, String> params,
            IDataCallBack<DiscoveryRecommendAlbumsList> callback) {
        answer(callback, () -> {
            int count = Integer.parseInt(required(params, "display_count"));
            List<DiscoveryRecommendAlbums> groups = new ArrayList<>();
            for (JSONObject c : list("categories")) {
                List<Album> albums = albums(c.getString("id"));
                groups.add(new DiscoveryRecommendAlbums(c.getString("id"), c.getString("name"),
                        c.getString("display"), albums.subList(0, Math.min(count, albums.size()))));
            }
            return new DiscoveryRecommendAlbumsList(groups);
        });
    }

    /** The albums of one category grouped by tag, display_count albums a group. */
    public static void getCategoryRecommendAlbums(Map<String, String> params,
            IDataCallBack<CategoryRecommendAlbumsList> callback) {
        answer(callback, () -> {
            String category = required(params, "category_id");
            int count = Integer.parseInt(required(params, "display_count"));
            List<String> tags = new ArrayList<>();
            List<CategoryRecommendAlbums> groups = new ArrayList<>();
            for (JSONObject a : list("albums")) {
                String tag = a.getString("tag");
                if (a.getString("category").equals(category) && !tags.contains(tag)) {
                    tags.add(tag);
                    List<Album> albums = new ArrayList<>();
                    for (JSONObject b : list("albums")) {
                        if (b.getString("category").equals(category) && b.getString("tag").equals(tag)
                                && albums.size() < count) {
                            albums.add(album(b));
                        }
                    }
                    groups.add(new CategoryRecommendAlbums(tag,
                            Character.toUpperCase(tag.charAt(0)) + tag.substring(1), albums));
                }
            }
            return new CategoryRecommendAlbumsList(groups);
        });
    }

    /** Albums whose title or intro holds the words q, a page of count at a time. */
    public static void getSearchedAlbums(Map<String, String> params, IDataCallBack<SearchAlbumList> callback) {
        answer(callback, () -> {
            String q = required(params, "q").toLowerCase();
            List<Album> found = new ArrayList<>();
            for (Album a : albums(null)) {
                if ((a.getAlbumTitle() + " " + a.getAlbumIntro()).toLowerCase().contains(q)) {
                    found.add(a);
                }
            }
            return new SearchAlbumList(page(found, params));
        });
    }

    private interface Query<T> {
        T run() throws Exception;
    }

    /**
     * The query runs on the caller's thread before the answer is posted here, unlike the SDK,
     * which fetches from its servers in the background; only the callback waits for the main
     * thread.
     */
    private static <T> void answer(IDataCallBack<T> callback, Query<T> query) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            T result = query.run();
            main.post(() -> callback.onSuccess(result));
        } catch (Exception e) {
            // Every failure here, whether a missing parameter, a bad number or a catalogue error,
            // reports code 604 with the exception's message, unlike the SDK, whose code depends on
            // the failure.
            main.post(() -> callback.onError(604, e.getMessage()));
        }
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("parameter " + name + " is missing");
        }
        return value;
    }

    /** The page of list that page (from 1) and count ask for; all of it when they are not sent. */
    private static <T> List<T> page(List<T> list, Map<String, String> params) {
        int count = params.containsKey("count") ? Integer.parseInt(params.get("count")) : list.size();
        int from = params.containsKey("page") ? (Integer.parseInt(params.get("page")) - 1) * count : 0;
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + count, list.size())));
    }

    /** The albums of a category (all when null), most played first. */
    private static List<Album> albums(String category) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : list("albums")) {
            if (category == null || a.getString("category").equals(category)) {
                rows.add(a);
            }
        }
        rows.sort(Comparator.comparingLong((JSONObject a) -> a.optLong("plays")).reversed());
        List<Album> albums = new ArrayList<>();
        for (JSONObject a : rows) {
            albums.add(album(a));
        }
        return albums;
    }

    private static Album album(JSONObject a) throws JSONException {
        return new Album(a.getLong("id"), a.getString("title"), a.getString("intro"),
                String.valueOf(a.getDouble("score")), coverHost + "/album/" + a.getLong("id") + ".jpg");
    }

    private static synchronized List<JSONObject> list(String name) throws Exception {
        if (catalogue == null) {
            catalogue = new JSONObject(new String(Files.readAllBytes(new File(CATALOGUE).toPath()),
                    StandardCharsets.UTF_8));
        }
        JSONArray array = catalogue.getJSONArray(name);
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            rows.add(array.getJSONObject(i));
        }
        return rows;
    }
}
