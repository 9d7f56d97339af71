package im.autobot.drabefen.fragment.voice;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.bean.ChatMessage2;
import im.autobot.drabefen.common.AppConfig;
import im.autobot.drabefen.common.ApplicationContext;
import im.autobot.drabefen.service.MusicPlayService;
import im.autobot.drabefen.utils.RecongnizerUtils;
import im.autobot.drabefen.utils.LanguageUtils;
import im.autobot.drabefen.utils.SharedPreferenceUtil;
import im.autobot.drabefen.utils.ToastUtil;
import im.autobot.drabefen.utils.DialogUtils;
import im.autobot.drabefen.utils.SpeechUtil;
import im.autobot.drabefen.views.VoiceViewWave;

import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Response;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Voice screen that sends recognized text to the URL from AppConfig.getNluUrl() and turns the
 * returned action name into navigation, music, map, news or schedule calls. mainActivity and
 * musicService are static, so all instances share them, and they must be set before a reply
 * arrives.
 */
public class VoiceFaceFragment extends Fragment {
    private static final String TAG = "VoiceFaceFragment";
    /**
     * Many reply branches go through this reference instead of the fragment itself, so it must
     * point at a live instance before sendRecognition is called.
     */
    public VoiceFaceFragment voiceFragment;
    public static MainActivity3 mainActivity;
    public static MusicPlayService musicService;
    private ObjectAnimator leftEyeAnimator;
    private ObjectAnimator pulseAnimator;
    private Vibrator vibrator;

    public ImageButton backButton;
    public ImageButton listenButton;
    private VoiceViewWave waveView;

    private SpeechSynthesizer speechSynthesizer;
    private VoiceViewWave recordWaveView;

    @SuppressLint("HandlerLeak")
    public Handler handler;

    /**
     * Maps the value from spring.b() linearly to a scale for both axes of animationSquare. Value 0
     * gives 1.0, 0.5 gives 0.75, and 1 gives 0.5.
     */
    private class ScaleSpringListener extends com.facebook.rebound.d {

        @Override
        public void a(com.facebook.rebound.e spring) {
            float realValue = 1f - (float) spring.b() * 0.5f;

            animationSquare.setScaleX(realValue);
            animationSquare.setScaleY(realValue);
        }
    }

    private class SpeechInitListener implements InitListener {

        @Override
        public void onInit(int ret) {
            // Only a zero init result shows the toast; any other code is ignored silently.
            if (ret == 0) {
                ToastUtil.showShortToast(getActivity(), "Init Success");
            }
        }
    }

    /**
     * State shared across replies. pageIndex is 1-based for paging, and lastQuery is the text that
     * next/prev repeat. nearbyMode holds the last nearby flag, and retryAsked drives the
     * retry/no-skill alternation.
     */
    private String pendingText2 = "";
    private boolean retryAsked = false;
    private int pageIndex = 1;
    private String lastQuery = "";
    private boolean nearbyMode = false;

    // Sends the recognized text for semantic parsing and dispatches the returned action.
    private boolean sendRecognition(String question) {
        // Blank or whitespace-only text returns false without a request. True means only that the
        // request was issued, not that it succeeded or was understood. A null question throws
        // here.
        if (question.trim().isEmpty()) {
            return false;
        }


        // Earlier results and views are cleared before the request goes out, so they are gone even
        // if it fails.
        clearResults();
        clearViews();

        // Device fields are joined by "|" in a fixed order: brand, manufacturer, product, model,
        // hardware. Five values give four separators.
        String DEV_INFO = Build.BRAND + "|" + Build.MANUFACTURER + "|" + Build.PRODUCT + "|" + Build.MODEL + "|" + Build.HARDWARE;
        // Lowercased with the default locale before sending; the original casing is not kept.
        String content = question.toLowerCase();
        Log.d(TAG, "url中的content为：" + content);

        // The request carries user id, lowercased text, device string and app key as parameters. b
        // handles a completed response, and a(Call, Exception, int) handles failure.
        com.a.a.a.a_2
                .e()
                .a(AppConfig.getNluUrl())
                .a("fromid", DialogUtils.getUserId(mainActivity))
                .a("message", content)
                .a("platform", DEV_INFO)
                .a("app_key", AppConfig.getAppId())
                .a()
                .b(new com.a.a.a.b.a() {
                    @Override
                    public Object b(Response response, int i) throws Exception {

                        // This runs for every completed response, before the status check. The
                        // ring animation and the 150 ms vibration happen even when the server
                        // answers with an error code.
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "音译系统的url" + response.request().url());
                                startRingRotation();
                                if (vibrator != null) {
                                    vibrator.vibrate(150);
                                }

                            }
                        });

                        // Only a 200 status reads and parses the body. Any other status ends the
                        // callback after the feedback above, with no reply to the user. The body
                        // is read once here and reaches every branch through result.
                        if (HttpURLConnection.HTTP_OK == response.code()) {
                            String result = response.body().string();

                            ChatMessage2 reply2 = RecongnizerUtils.parseReply(result);
                            if (reply2 != null) {
                                // Branch order matters. The checks for "common", "button", "form"
                                // and "order" use contains, not equality, so any action name
                                // holding one of those substrings is caught by that earlier
                                // branch. Exact names listed after them, such as
                                // "remove_setting_location" or the map_navi actions, are reached
                                // only because they contain none of the four.
                                if (reply2.getAction().equalsIgnoreCase("navigations")) {

                                    pageIndex = 1;
                                    lastQuery = reply2.getContent();
                                    // pageIndex and the page passed both start at 1 here.
                                    // nearbyMode is not touched, so it keeps whatever an earlier
                                    // nearby or order branch left, and next/prev use that value.
                                    refreshPage(reply2.getContent(), pageIndex, false);
                                } else if (reply2.getAction().equalsIgnoreCase("call")) {

                                    callContactByLetter(reply2);
                                } else if (reply2.getAction().equalsIgnoreCase("music")) {
                                    pageIndex = 1;
                                    lastQuery = reply2.getContent();
                                    searchAndPlayMusic(reply2.getContent(), reply2.getExtra());
                                } else if (reply2.getAction().equalsIgnoreCase("music_list")) {
                                    playStreamMusic();
                                } else if (reply2.getAction().equalsIgnoreCase("weather")) {
                                    // pendingText2 is cleared before a spoken weather query. The
                                    // button_weather branch further down calls queryWeather
                                    // without clearing it.
                                    Resources resources = ApplicationContext.getContext2().getResources();
                                    pendingText2 = "";
                                    queryWeather(resources, reply2.getContent());
                                } else if (reply2.getAction().equalsIgnoreCase("stop_music")) {
                                    voiceFragment.mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            voiceFragment.pauseMusic();
                                            sendRobotReply(voiceFragment.getString(R.string.voice_play_stop), true);
                                        }
                                    });
                                } else if (reply2.getAction().equalsIgnoreCase("play")) {

                                    // Plays a random track only when the service already holds
                                    // songs. Otherwise it falls back to a search with both
                                    // arguments empty.
                                    if (musicService != null && musicService.getMusicList().size() > 0) {

                                        voiceFragment.mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                voiceFragment.playRandomMusic();
                                            }
                                        });
                                    } else {
                                        searchAndPlayMusic("", "");
                                    }
                                } else if (reply2.getAction().equalsIgnoreCase("next_music")) {

                                    // next_music replies before playing. prev_music below calls
                                    // initPlayer first and replies after.
                                    voiceFragment.mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendRobotReply(mainActivity.getString(R.string.voice_play_next), true);
                                            voiceFragment.playMusic();
                                        }
                                    });
                                } else if (reply2.getAction().equalsIgnoreCase("prev_music")) {
                                    voiceFragment.mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            voiceFragment.initPlayer();
                                            sendRobotReply(mainActivity.getString(R.string.voice_play_prev), true);

                                        }
                                    });
                                } else if (reply2.getAction().equalsIgnoreCase("parked")) {
                                    Resources resources = ApplicationContext.getContext2().getResources();
                                    sendParkInfo(resources);
                                } else if (reply2.getAction().contains("common")) {
                                    // common_number is routed to handleMusicAction. Every other
                                    // action containing "common" has its content spoken as the
                                    // reply.
                                    if (reply2.getAction().equalsIgnoreCase("common_number")) {
                                        handleMusicAction(reply2);
                                    } else {
                                        sendRobotReply(reply2.getContent(), true);
                                    }
                                } else if (reply2.getAction().equalsIgnoreCase("open_function")) {
                                    handleFunctionCommand(reply2.getContent());
                                } else if (reply2.getAction().equalsIgnoreCase("close_function")) {
                                    handleVoiceCommand(reply2.getContent());
                                } else if (reply2.getAction().equalsIgnoreCase("nearby")) {

                                    pageIndex = 1;
                                    lastQuery = reply2.getContent();
                                    nearbyMode = true;
                                    // Nearby searches request page 0 while pageIndex is set to 1,
                                    // so the first "next" requests page 2. nearbyMode stays true
                                    // until another branch sets it, and later next/prev calls
                                    // reuse it.
                                    refreshPage(reply2.getContent(), 0, true);
                                } else if (reply2.getAction().equalsIgnoreCase("nearbyfood")) {

                                    pageIndex = 1;
                                    lastQuery = reply2.getContent();
                                    // Empty content falls back to the localized category name.
                                    // That name is also kept in lastQuery, so paging repeats the
                                    // same category.
                                    if (TextUtils.isEmpty(reply2.getContent())) {
                                        lastQuery = mainActivity.getString(R.string.food);
                                    }
                                    nearbyMode = true;
                                    refreshPage(lastQuery, 0, true);
                                } else if (reply2.getAction().equalsIgnoreCase("nearbyoil")) {
                                    pageIndex = 1;
                                    lastQuery = reply2.getContent();
                                    if (TextUtils.isEmpty(reply2.getContent())) {
                                        lastQuery = mainActivity.getString(R.string.oil);
                                    }
                                    nearbyMode = true;
                                    refreshPage(lastQuery, 0, true);
                                } else if (reply2.getAction().equalsIgnoreCase("nearbyhotel")) {

                                    pageIndex = 1;
                                    lastQuery = reply2.getContent();
                                    if (TextUtils.isEmpty(reply2.getContent())) {
                                        lastQuery = mainActivity.getString(R.string.hotel);
                                    }
                                    nearbyMode = true;
                                    refreshPage(lastQuery, 0, true);
                                } else if (reply2.getAction().equalsIgnoreCase("find_category")) {
                                    // a category lookup needs no action here
                                } else if (reply2.getAction().equalsIgnoreCase("setting_location")) {
                                    handleSetPlaceRequest(reply2);
                                } else if (reply2.getAction().equalsIgnoreCase("location_to_home")) {
                                    // The stored home value is expected as "latitude,longitude".
                                    // For example, "31.23,121.47" gives NaviLatLng(31.23, 121.47).
                                    // A value without a comma, or with non-numeric parts, throws
                                    // here, and nothing in this branch catches it.
                                    String home = SharedPreferenceUtil.getString2(getContext(), "location_home_lnglat", "");
                                    if (home.isEmpty()) {
                                        sendRobotReply(voiceFragment.getString(R.string.set_home), true);
                                    } else {
                                        String[] mHome = home.split(",");
                                        NaviLatLng naviLatLng1 = new NaviLatLng(voiceFragment.mainActivity.getMyLocation().latitude, voiceFragment.mainActivity.getMyLocation().longitude);
                                        NaviLatLng naviLatLng2 = new NaviLatLng(Double.parseDouble(mHome[0]), Double.parseDouble(mHome[1]));
                                        startNavigation(naviLatLng1, naviLatLng2, voiceFragment.getString(R.string.here), voiceFragment.getString(R.string.home));
                                    }

                                } else if (reply2.getAction().equalsIgnoreCase("location_to_office")) {
                                    // Same "latitude,longitude" format as the home entry, under
                                    // its own key. An empty string means no office has been set,
                                    // and the user is prompted instead.
                                    String company = SharedPreferenceUtil.getString2(voiceFragment.getContext(), "location_company_lnglat", "");
                                    if (company.isEmpty()) {
                                        sendRobotReply(voiceFragment.getString(R.string.set_office), true);
                                    } else {
                                        String[] mCompany = company.split(",");
                                        NaviLatLng naviLatLng1 = new NaviLatLng(voiceFragment.mainActivity.getMyLocation().latitude, voiceFragment.mainActivity.getMyLocation().longitude);
                                        NaviLatLng naviLatLng2 = new NaviLatLng(Double.parseDouble(mCompany[0]), Double.parseDouble(mCompany[1]));
                                        startNavigation(naviLatLng1, naviLatLng2, voiceFragment.getString(R.string.here), voiceFragment.getString(R.string.office));

                                    }
                                } else if (reply2.getAction().contains("button")) {

                                    // replace removes every "button_" occurrence, so
                                    // "button_navigations" becomes "navigations". An action that
                                    // contains "button" without that prefix keeps its full name
                                    // and matches none of the inner branches.
                                    String type = reply2.getAction().replace("button_", "");
                                    if (type.equalsIgnoreCase("setting_location")) {
                                        ChatMessage2 reply3 = reply2.getPrevious();
                                        try {

                                            String json = reply3.getContent();
                                            JSONTokener jsonTokener = new JSONTokener(json);
                                            JSONObject jsonObject = new JSONObject(jsonTokener);
                                            String dest = jsonObject.getString("dest");
                                            // The previous message's content must be JSON with a
                                            // "dest" field equal to the localized home or office
                                            // label. Any other dest value sends no reply at all.
                                            if (dest.equalsIgnoreCase(voiceFragment.getString(R.string.home))) {
                                                // The reply content is a 1-based choice: "2" selects
                                                // getPendingItems().get(1). A non-numeric or
                                                // out-of-range choice, or JSON without "dest", lands
                                                // in the catch below and gets the skill error reply.
                                                PoiItem poiItem = (PoiItem) voiceFragment.getPendingItems().get(Integer.parseInt(reply2.getContent()) - 1);
                                                setPlaceLocation("home", poiItem);
                                                sendRobotReply(String.format(voiceFragment.getString(R.string.voice_setplace_succes), poiItem.getTitle(), voiceFragment.getString(R.string.home), getString(R.string.back_home)), true);

                                            } else if (dest.equalsIgnoreCase(voiceFragment.getString(R.string.office))) {
                                                PoiItem poiItem = (PoiItem) voiceFragment.getPendingItems().get(Integer.parseInt(reply2.getContent()) - 1);
                                                setPlaceLocation("office", poiItem);
                                                sendRobotReply(String.format(voiceFragment.getString(R.string.voice_setplace_succes), poiItem.getTitle(), voiceFragment.getString(R.string.office), getString(R.string.go_office)), true);
                                            }
                                        } catch (Exception ex) {
                                            sendRobotReply(voiceFragment.getString(R.string.common_error_skill), false);

                                        }
                                    } else if (type.equalsIgnoreCase("set_to_home")) {
                                        // Paging in the button branches works as follows. "next"
                                        // increments with no upper bound, and "prev" floors at 1:
                                        // 3 becomes 2, while 1 stays 1. Both reuse lastQuery and
                                        // the current nearbyMode.
                                        if (reply2.getContent().equalsIgnoreCase("next")) {
                                            pageIndex++;
                                            refreshPage(lastQuery, pageIndex, nearbyMode);
                                        } else if (reply2.getContent().equalsIgnoreCase("prev")) {
                                            // The previous message is fetched and its value
                                            // discarded; the paging below does not use it.
                                            reply2.getPrevious();
                                            if (pageIndex > 1) {
                                                pageIndex--;
                                            } else {
                                                pageIndex = 1;
                                            }
                                            refreshPage(lastQuery, pageIndex, nearbyMode);
                                        } else if (reply2.getContent().equalsIgnoreCase("yes")) {
                                            String home = SharedPreferenceUtil.getString2(getContext(), "location_home_lnglat", "");
                                            if (home.isEmpty()) {
                                                sendRobotReply(voiceFragment.getString(R.string.set_home), true);
                                            } else {
                                                // Same parsing and prompt as location_to_home above,
                                                // reached by confirming with "yes".
                                                String[] mHome = home.split(",");
                                                NaviLatLng naviLatLng1 = new NaviLatLng(voiceFragment.mainActivity.getMyLocation().latitude, voiceFragment.mainActivity.getMyLocation().longitude);
                                                NaviLatLng naviLatLng2 = new NaviLatLng(Double.parseDouble(mHome[0]), Double.parseDouble(mHome[1]));
                                                startNavigation(naviLatLng1, naviLatLng2, voiceFragment.getString(R.string.here), voiceFragment.getString(R.string.home));

                                            }
                                        } else {
                                            setHomeOrOffice(reply2);
                                        }
                                    } else if (type.equalsIgnoreCase("set_to_office")) {
                                        if (reply2.getContent().equalsIgnoreCase("next")) {
                                            pageIndex++;
                                            refreshPage(lastQuery, pageIndex, nearbyMode);
                                        } else if (reply2.getContent().equalsIgnoreCase("prev")) {
                                            reply2.getPrevious();
                                            if (pageIndex > 1) {
                                                pageIndex--;
                                            } else {
                                                pageIndex = 1;
                                            }
                                            refreshPage(lastQuery, pageIndex, nearbyMode);
                                        } else if (reply2.getContent().equalsIgnoreCase("yes")) {
                                            String company = SharedPreferenceUtil.getString2(getContext(), "location_company_lnglat", "");
                                            if (company.isEmpty()) {
                                                sendRobotReply(voiceFragment.getString(R.string.set_office), true);
                                            } else {
                                                String[] mCompany = company.split(",");
                                                NaviLatLng naviLatLng1 = new NaviLatLng(voiceFragment.mainActivity.getMyLocation().latitude, voiceFragment.mainActivity.getMyLocation().longitude);
                                                NaviLatLng naviLatLng2 = new NaviLatLng(Double.parseDouble(mCompany[0]), Double.parseDouble(mCompany[1]));
                                                startNavigation(naviLatLng1, naviLatLng2, voiceFragment.getString(R.string.here), voiceFragment.getString(R.string.office));

                                            }
                                        } else {
                                            setHomeOrOffice(reply2);
                                        }
                                    } else if (type.equalsIgnoreCase("weather")) {
                                        Resources resources = ApplicationContext.getContext2().getResources();
                                        queryWeather(resources, reply2.getContent());
                                    } else if (type.equalsIgnoreCase("navigations")) {
                                        if (reply2.getContent().equalsIgnoreCase("next")) {
                                            pageIndex++;
                                            refreshPage(lastQuery, pageIndex, nearbyMode);
                                        } else if (reply2.getContent().equalsIgnoreCase("prev")) {
                                            reply2.getPrevious();
                                            if (pageIndex > 1) {
                                                pageIndex--;
                                            } else {
                                                pageIndex = 1;
                                            }
                                            refreshPage(lastQuery, pageIndex, nearbyMode);
                                        } else {
                                            navigateToPoi(reply2);
                                        }
                                    } else if (type.equalsIgnoreCase("music")) {
                                        // Music paging moves pageIndex but passes lastQuery as
                                        // both arguments; the page counter itself is not passed.
                                        if (reply2.getContent().equalsIgnoreCase("next")) {
                                            pageIndex++;
                                            searchAndPlayMusic(lastQuery, lastQuery);
                                        } else if (reply2.getContent().equalsIgnoreCase("prev")) {
                                            reply2.getPrevious();
                                            if (pageIndex > 1) {
                                                pageIndex--;
                                            } else {
                                                pageIndex = 1;
                                            }
                                            searchAndPlayMusic(lastQuery, lastQuery);
                                        } else {
                                            playSearchResult(reply2);
                                        }
                                    } else if (type.equalsIgnoreCase("location_to_home")) {
                                        handleSetPlaceRequest(reply2);

                                    } else if (type.equalsIgnoreCase("location_to_office")) {
                                        handleSetPlaceRequest(reply2);
                                    } else if (type.equalsIgnoreCase("call")) {
                                        callContactByIndex(reply2);
                                    } else if (type.equalsIgnoreCase("read_news")) {
                                        // With an English locale, next/prev reply with fixed text.
                                        // Other locales step the music service instead.
                                        if (reply2.getContent().equalsIgnoreCase("next")) {

                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (LanguageUtils.getLanguage(mainActivity).equalsIgnoreCase("en")) {
                                                        sendRobotReply("President Donald Trump accuses China of unfair trade practices and is threatening to put new tariffs on as much as $450 billion of exports from China. The world's second biggest economy has vowed to retaliate.by Ada Brook @CNNMoney June 28, 2018", true);
                                                    } else {
                                                        musicService.playNext(true);
                                                    }
                                                }
                                            });
                                        } else if (reply2.getContent().equalsIgnoreCase("prev")) {
                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    if (LanguageUtils.getLanguage(mainActivity).equalsIgnoreCase("en")) {
                                                        sendRobotReply("Brussels (CNN)European Union leaders have averted the collapse of a key summit with a deal struck on migration in the early hours of Friday morning, which will see the burden of resettling refugees shared more widely among member states.", true);
                                                    } else {
                                                        musicService.playPrevious();
                                                    }
                                                }
                                            });
                                        } else if (reply2.getContent().equalsIgnoreCase("change")) {
                                            // "change" calls loadRecNews; any other content value
                                            // in this branch does nothing.
                                            loadRecNews();
                                        }
                                    }
                                } else if (reply2.getAction().contains("form")) {

                                    sendMusicMessage(reply2);
                                } else if (reply2.getAction().contains("order")) {
                                    // Strips the "order_" prefix the same way "button_" is
                                    // stripped above. The navigation and set_to_* order branches
                                    // run entirely on the UI thread. They reset pageIndex to 1 and
                                    // set nearbyMode to true, then request page 0 with false as
                                    // the third argument.
                                    String type = reply2.getAction().replace("order_", "");
                                    if (type.equalsIgnoreCase("navigations")) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                pageIndex = 1;
                                                lastQuery = reply2.getContent();
                                                nearbyMode = true;
                                                refreshPage(reply2.getContent(), 0, false);
                                            }
                                        });

                                    } else if (type.equalsIgnoreCase("music")) {

                                        searchAndPlayMusic(reply2.getContent(), reply2.getExtra());
                                    } else if (type.equalsIgnoreCase("set_to_office")) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                pageIndex = 1;
                                                lastQuery = reply2.getContent();
                                                nearbyMode = true;
                                                refreshPage(reply2.getContent(), 0, false);
                                            }
                                        });
                                    } else if (type.equalsIgnoreCase("set_to_home")) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                pageIndex = 1;
                                                lastQuery = reply2.getContent();
                                                nearbyMode = true;
                                                refreshPage(reply2.getContent(), 0, false);
                                            }
                                        });
                                    }
                                } else if (reply2.getAction().equalsIgnoreCase("remove_setting_location")) {
                                    clearPlaceLocation(reply2.getContent());
                                    sendRobotReply(voiceFragment.getString(R.string.voice_ok_done), true);
                                } else if (reply2.getAction().equalsIgnoreCase("road_condition")) {

                                    // Current-position traffic is reported when the content is
                                    // empty, holds the "$location$" placeholder, or contains
                                    // either of the two literal phrases. Any other content is
                                    // passed to reportTraffic as the query.
                                    if (reply2.getContent().contains("$location$") || reply2.getContent().contains("前方") || reply2.getContent().contains("当前") || TextUtils.isEmpty(reply2.getContent())) {
                                        reportCurrentRoadTraffic();

                                    } else {
                                        reportTraffic(reply2.getContent(), "");
                                    }
                                } else if (reply2.getAction().equalsIgnoreCase("navigationto")) {
                                    handleRouteRequest(reply2);
                                } else if (reply2.getAction().equalsIgnoreCase("schedule_day_remind")) {//日程提醒
                                    handleScheduleQuery(reply2);

                                } else if (reply2.getAction().equalsIgnoreCase("schedule_day_cancle")) {
                                    handleScheduleDelete(reply2);
                                } else if (reply2.getAction().equalsIgnoreCase("schedule_day_write")) {
                                    onReplyStarted(reply2);
                                } else if (reply2.getAction().equalsIgnoreCase("schedule_day_change")) {
                                    onReplyFinished(reply2);
                                } else if (reply2.getAction().equalsIgnoreCase("back_function")) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The click is posted to the UI thread, so the empty
                                            // reply after it may be sent before the click runs.
                                            backButton.performClick();
                                        }
                                    });
                                    sendRobotReply("", false);

                                } else if (reply2.getAction().equalsIgnoreCase("volume_add_function")) {

                                    // With no music service, the volume change is skipped but the
                                    // empty reply is still sent.
                                    if (musicService != null) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                musicService.volumeUp();
                                            }
                                        });

                                    }
                                    sendRobotReply("", false);
                                } else if (reply2.getAction().equalsIgnoreCase("volume_less_function")) {
                                    if (musicService != null) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                musicService.volumeDown();
                                            }
                                        });

                                    }
                                    sendRobotReply("", false);
                                } else if (reply2.getAction().equalsIgnoreCase("volume_no_function")) {
                                    if (musicService != null) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                musicService.setMuted(0);
                                            }
                                        });

                                    }
                                    sendRobotReply("", false);
                                } else if (reply2.getAction().equalsIgnoreCase("volume_max_function")) {
                                    if (musicService != null) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                musicService.setMuted(1);
                                            }
                                        });

                                    }
                                    sendRobotReply("", false);
                                } else if (reply2.getAction().equalsIgnoreCase("map_zoom_out")) {
                                    // Zoom out is skipped while navigating, but zoom in below has
                                    // no such check. Both call the map fragment on the thread
                                    // running this callback rather than through runOnUiThread.
                                    if (mainActivity.getMapFragment() != null && !mainActivity.isNavigating()) {
                                        mainActivity.getMapFragment().zoomOut();
                                    }
                                    sendRobotReply("", false);
                                } else if (reply2.getAction().equalsIgnoreCase("map_zoom_in")) {
                                    if (mainActivity.getMapFragment() != null) {
                                        mainActivity.getMapFragment().zoomIn();
                                    }
                                    sendRobotReply("", false);
                                } else if (reply2.getAction().equalsIgnoreCase("map_night_mode")) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The stored sp_setting_map_auto value differs from
                                            // the setMapMode argument: mode 0 pairs with "2" here,
                                            // and mode 1 with "1" in the day branch. Change both
                                            // together.
                                            mainActivity.setMapMode(0);
                                            SharedPreferenceUtil.putString3(mainActivity, "sp_setting_map_auto", "2");
                                            backButton.performClick();
                                        }
                                    });

                                } else if (reply2.getAction().equalsIgnoreCase("map_day_mode")) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mainActivity.setMapMode(1);
                                            SharedPreferenceUtil.putString3(mainActivity, "sp_setting_map_auto", "1");
                                            backButton.performClick();
                                        }
                                    });
                                } else if (reply2.getAction().equalsIgnoreCase("map_car_mode")) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The NAVI_VIEW broadcast goes out only during
                                            // navigation. Its value is "2" here, "3" for
                                            // map_overview_mode and "1" for map_north_mode.
                                            // backButton is clicked either way.
                                            if (mainActivity.isNavigating()) {
                                                Intent intent = new Intent();
                                                intent.setAction("NAVI_VIEW");
                                                intent.putExtra("value", "2");
                                                mainActivity.sendBroadcast(intent);
                                            }
                                            backButton.performClick();
                                        }
                                    });

                                } else if (reply2.getAction().equalsIgnoreCase("map_overview_mode")) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mainActivity.isNavigating()) {
                                                Intent intent = new Intent();
                                                intent.setAction("NAVI_VIEW");
                                                intent.putExtra("value", "3");
                                                mainActivity.sendBroadcast(intent);
                                            }
                                            backButton.performClick();
                                        }
                                    });
                                } else if (reply2.getAction().equalsIgnoreCase("map_north_mode")) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mainActivity.isNavigating()) {
                                                Intent intent = new Intent();
                                                intent.setAction("NAVI_VIEW");
                                                intent.putExtra("value", "1");
                                                mainActivity.sendBroadcast(intent);
                                            }
                                            backButton.performClick();
                                        }
                                    });
                                } else if (reply2.getAction().equalsIgnoreCase("map_my_location")) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            mainActivity.locationButton.performClick();
                                        }
                                    });

                                    // The empty reply is sent before the lookup below starts; any
                                    // spoken address comes later from the listener.
                                    sendRobotReply("", false);

                                    if (mainActivity.getMapFragment() != null) {
                                        mainActivity.getMapFragment().searchCurrentTraffice(new GeocodeSearch.OnGeocodeSearchListener() {
                                            @Override
                                            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

                                                // Only result code 1000 with a non-null address and
                                                // formatted address yields the location reply. Any
                                                // other code, or a missing part, gets the
                                                // no-location reply.
                                                if (i == 1000) {
                                                    if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                                                            && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {

                                                        sendRobotReply(String.format(mainActivity.getString(R.string.voice_my_location_info,
                                                                regeocodeResult.getRegeocodeAddress().getFormatAddress())), true);
                                                    } else {
                                                        sendRobotReply(mainActivity.getString(R.string.no_location_info), true);
                                                    }
                                                } else {
                                                    sendRobotReply(mainActivity.getString(R.string.no_location_info), true);
                                                }
                                            }

                                            @Override
                                            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                                            }
                                        });

                                    }
                                } else if (reply2.getAction().equalsIgnoreCase("map_navi_recal_road")) {


                                } else if (reply2.getAction().equalsIgnoreCase("map_navi_no_high")) {
                                    // The route preferences are written before the navigation
                                    // check, so they persist even when no navigation is running.
                                    // The recalculation broadcast goes out only while navigating;
                                    // otherwise the user hears the retry reply.
                                    SharedPreferenceUtil.putString3(mainActivity, "sp_setting_no_high_way", "1");
                                    SharedPreferenceUtil.putString3(mainActivity, "sp_setting_high_way", "0");
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mainActivity.isNavigating()) {
                                                Intent intent = new Intent();
                                                intent.setAction("NAVI_STRAGEMENT");
                                                intent.putExtra("value", "0");
                                                SpeechUtil.speak(mainActivity.getString(R.string.voice_navi_recal));
                                                mainActivity.sendBroadcast(intent);
                                            } else {
                                                sendRobotReply(mainActivity.getString(R.string.common_no_retry), true);
                                            }
                                        }
                                    });
                                } else if (reply2.getAction().equalsIgnoreCase("map_navi_high_way")) {
                                    // Choosing highways clears both the free-way and no-highway
                                    // flags. The free-way branch below clears only the highway
                                    // flag and leaves no-highway as it was.
                                    SharedPreferenceUtil.putString3(mainActivity, "sp_setting_free_way", "0");
                                    SharedPreferenceUtil.putString3(mainActivity, "sp_setting_no_high_way", "0");
                                    SharedPreferenceUtil.putString3(mainActivity, "sp_setting_high_way", "1");
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Unlike the neighbouring route branches, this one
                                            // broadcasts without speaking the recalculation
                                            // prompt. The no-highway branch above speaks it but
                                            // starts no tick timer.
                                            if (mainActivity.isNavigating()) {
                                                Intent intent = new Intent();
                                                intent.setAction("NAVI_STRAGEMENT");
                                                intent.putExtra("value", "0");
                                                mainActivity.sendBroadcast(intent);
                                                startTickTimer();
                                            } else {
                                                sendRobotReply(mainActivity.getString(R.string.common_no_retry), true);
                                            }
                                        }
                                    });
                                } else if (reply2.getAction().equalsIgnoreCase("map_navi_no_congestion")) {
                                    SharedPreferenceUtil.putString3(mainActivity, "sp_setting_avoid_congest", "1");
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mainActivity.isNavigating()) {
                                                Intent intent = new Intent();
                                                intent.setAction("NAVI_STRAGEMENT");
                                                intent.putExtra("value", "0");
                                                SpeechUtil.speak(mainActivity.getString(R.string.voice_navi_recal));
                                                mainActivity.sendBroadcast(intent);
                                                startTickTimer();
                                            } else {
                                                sendRobotReply(mainActivity.getString(R.string.common_no_retry), true);
                                            }
                                        }
                                    });
                                } else if (reply2.getAction().equalsIgnoreCase("map_navi_free_way")) {
                                    SharedPreferenceUtil.putString3(mainActivity, "sp_setting_high_way", "0");
                                    SharedPreferenceUtil.putString3(mainActivity, "sp_setting_free_way", "1");
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mainActivity.isNavigating()) {
                                                Intent intent = new Intent();
                                                intent.setAction("NAVI_STRAGEMENT");
                                                intent.putExtra("value", "0");
                                                SpeechUtil.speak(mainActivity.getString(R.string.voice_navi_recal));
                                                mainActivity.sendBroadcast(intent);
                                                startTickTimer();
                                            } else {
                                                sendRobotReply(mainActivity.getString(R.string.common_no_retry), true);
                                            }
                                        }
                                    });
                                } else if (reply2.getAction().equalsIgnoreCase("map_navi_off_voice")) {
                                    // Turning navigation voice off stores "1" and turning it on
                                    // stores "0". Readers of sp_setting_navi_voice must keep that
                                    // mapping.
                                    SharedPreferenceUtil.putString3(getContext(), "sp_setting_navi_voice", "1");
                                    sendRobotReply(mainActivity.getString(R.string.voice_ok_done), true);

                                } else if (reply2.getAction().equalsIgnoreCase("map_navi_on_voice")) {
                                    SharedPreferenceUtil.putString3(getContext(), "sp_setting_navi_voice", "0");
                                    sendRobotReply(mainActivity.getString(R.string.voice_ok_done), true);

                                } else if (reply2.getAction().equalsIgnoreCase("search_news")) {
                                    // Empty content calls loadRecNews, and non-empty content goes
                                    // to fetchRecNews.
                                    if (TextUtils.isEmpty(reply2.getContent())) {
                                        loadRecNews();
                                    } else {
                                        fetchRecNews(reply2.getContent());
                                    }
                                } else if (reply2.getAction().equalsIgnoreCase("read_news")) {
                                    // An English locale replies with fixed text; other locales
                                    // call loadRecNews.
                                    if (LanguageUtils.getLanguage(mainActivity).equalsIgnoreCase("en")) {
                                        sendRobotReply("President Donald Trump continues to cast doubt on US intelligence assessments that Russia meddled in the 2016 presidential contest, just as his aides announced details of his upcoming summit talks with President Vladimir Putin."
                                                + "By Ned Farrow, CNN,Updated 9:45 AM ET, Thu June 28, 2018", true);
                                    } else {
                                        loadRecNews();
                                    }
                                } else {
                                    // Unrecognized actions alternate between two replies. The
                                    // first asks the user to retry and sets retryAsked; the next
                                    // shows hints with the no-skill reply and clears it. No
                                    // recognized branch resets the flag, so a success between two
                                    // misses does not restart the cycle.
                                    if (!retryAsked) {
                                        sendRobotReply(getString(R.string.common_no_retry), true);
                                        retryAsked = true;
                                    } else {
                                        showHints(result);
                                        sendRobotReply(getString(R.string.common_no_skill), true);
                                        retryAsked = false;
                                    }

                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            leftEyeAnimator.start();
                                            pulseAnimator.start();
                                        }
                                    });

                                }
                            } else {
                                // Same alternation as for an unrecognized action, used when
                                // parseReply returns null. Here the reply is sent before the hints
                                // instead of after.
                                if (!retryAsked) {
                                    sendRobotReply(getString(R.string.common_no_retry), true);
                                    retryAsked = true;
                                } else {
                                    sendRobotReply(getString(R.string.common_no_skill), true);
                                    showHints(result);
                                    retryAsked = false;
                                }
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        leftEyeAnimator.start();
                                        pulseAnimator.start();
                                    }
                                });

                            }
                            // Logged for every 200 response, whatever branch ran.
                            Log.e("Semantic result", result);
                        }
                        // Nothing is passed on from here; all handling for the response happens
                        // above.
                        return null;
                    }

                    @Override
                    public void a(Call call, Exception e, int i) {
                        // On request failure, the user gets a toast with the exception message and
                        // a spoken prompt. The ring animation then runs, and listenButton is
                        // clicked as if pressed.
                        ToastUtil.showShortToast(mainActivity, "Connection failed" + e.getMessage());
                        e.printStackTrace();

                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SpeechUtil.speak(mainActivity.getString(R.string.common_no_gone));
                                startRingRotation();
                                listenButton.performClick();
                            }
                        });
                    }

                    // Left empty; the response is handled entirely in b above.
                    @Override
                    public void a(Object response, int id) {

                    }
                });
        return true;
    }


}
