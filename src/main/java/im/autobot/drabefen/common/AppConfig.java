package im.autobot.drabefen.common;

/**
 * The app's settings: the addresses of the servers it talks to and the folders it keeps files in. The
 * start and the tests point the addresses at the stand-ins on this machine.
 */
public class AppConfig {
    // -- navigation --

    // -- music --
    /** The song search (HttpUtil.searchSong) and the music charts (HttpUtil.fetchMusicRecommendations). */
    public static String musicSearchUrl = "https://api.music-search.example/music/tencent/search";
    public static String musicChartUrl = "http://os.app-server.example/music_rec";

    // -- settings --

    // -- voice --

    // -- dash cam --

}
