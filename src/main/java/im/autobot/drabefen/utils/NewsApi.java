package im.autobot.drabefen.utils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import im.autobot.drabefen.common.AppConfig;

/**
 * The news service the voice page reads from. Its answers are {"data":{"data":[story...]}}, a story being
 * {news_id,title,summary,image,audio,catalog_name,catalog_id,tags,source,duration,human_time};
 * authorize answers {"data":{"token":T}}, the token the other two send.
 */
public class NewsApi {

    public static void fetchRecommendedNews(Callback callback) {
        OkHttpUtils.get().url(AppConfig.newsUrl + "/news/recommend")
                .addParams("token", AppConfig.getToken())
                .build().execute(callback);
    }

    public static void searchNews(Callback callback, String keyword) {
        OkHttpUtils.get().url(AppConfig.newsUrl + "/news/search")
                .addParams("keyword", keyword)
                .addParams("token", AppConfig.getToken())
                .build().execute(callback);
    }

    public static void authorize(Callback callback) {
        OkHttpUtils.get().url(AppConfig.newsUrl + "/auth")
                .addParams("app_key", AppConfig.getAppId())
                .build().execute(callback);
    }
}
