package im.autobot.drabefen.fragment.voice;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.traffic.TrafficSearch;
import com.amap.api.services.traffic.TrafficStatusResult;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.bean.CalendarEvent;
import im.autobot.drabefen.bean.ChatMessage;
import im.autobot.drabefen.bean.ChatMessage2;
import im.autobot.drabefen.bean.NewsItem;
import im.autobot.drabefen.common.AppConfig;
import im.autobot.drabefen.utils.CalendarEventUtils;
import im.autobot.drabefen.utils.NewsApi;
import im.autobot.drabefen.utils.SharedPreferenceUtil;
import im.autobot.drabefen.utils.TimeFormatUtil;
import im.autobot.drabefen.utils.ToastUtil;
import im.autobot.drabefen.views.VoiceViewWave;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Handles voice-assistant results for places, traffic, routes, schedules, parking and news, and
 * answers through robot replies. The static mainActivity, the voiceFragment field and the handler
 * must all be assigned before these methods run, since none of them is null-checked here.
 */
public class VoiceFaceFragment extends Fragment {


    public static MainActivity3 mainActivity;
    private SpeechSynthesizer mSpeechSynthesizer;

    public VoiceFaceFragment voiceFragment;
    private int idleCount = 0;
    private VoiceViewWave voiceWave3;
    private VoiceViewWave recordWaveView;
    private VoiceViewWave waveView;
    private Timer timer = null;

    /**
     * A code of 0 shows the success toast; any other code is ignored without a message.
     */
    private class SpeechInitListener implements InitListener {

        @Override
        public void onInit(int code) {
            if (code == 0) {
                ToastUtil.showShortToast(getActivity(), "Init Success");
            }
        }
    }

    private boolean stateFlag = false;

    @SuppressLint("HandlerLeak")
    public Handler handler;



    /**
     * Expects JSON content with "locl" and "dest" keys. A missing key, or a null voiceFragment or
     * navigation fragment, ends in the catch block and gives the generic skill-error reply.
     */
    private void handleSetPlace(ChatMessage2 chatMessage) {
        try {
            JSONTokener jsonTokener = new JSONTokener(chatMessage.getContent());
            JSONObject jsonObject = new JSONObject(jsonTokener);
            String address = jsonObject.getString("locl");
            String category = jsonObject.getString("dest");
            // If "locl" names home or office, the two values swap. Afterwards address holds the
            // place phrase and category holds home or office.
            if (address.contains(voiceFragment.getString(R.string.home)) || address.contains(voiceFragment.getString(R.string.office))) {
                address = category;
                category = jsonObject.getString("locl");;
            }
            // These phrases mean the user's current position, so the current map location is saved
            // instead of running a search.
            if (address.equalsIgnoreCase("当前位置") || address.equalsIgnoreCase("这里")
                    || address.equalsIgnoreCase("这儿") || address.equalsIgnoreCase("这")
                    || address.equalsIgnoreCase("我的位置") || address.equalsIgnoreCase("我这")) {
                String ss;
                if (category.equalsIgnoreCase(voiceFragment.getString(R.string.home))) {
                    LatLng latLng = mainActivity.getNaviFragment().getMyLatLng();
                    SharedPreferenceUtil.putString(this.voiceFragment.getContext(), "location_home_address", "Home");
                    // Stored as "latitude,longitude". handleRouteRequest splits on the comma and
                    // reads parts[0] as latitude, so the order must stay the same.
                    SharedPreferenceUtil.putString(this.voiceFragment.getContext(), "location_home_lnglat", latLng.latitude + "," + latLng.longitude);
                    ss = getString(R.string.back_home);
                } else if(category.equalsIgnoreCase(voiceFragment.getString(R.string.office))) {
                    LatLng latLng = mainActivity.getNaviFragment().getMyLatLng();
                    SharedPreferenceUtil.putString(this.voiceFragment.getContext(), "location_company_address", "Office");
                    SharedPreferenceUtil.putString(this.voiceFragment.getContext(), "location_company_lnglat", latLng.latitude + "," + latLng.longitude);
                    ss = getString(R.string.go_office);
                }else{
                    ss = getString(R.string.go_office);
                }
                sendRobotReply(String.format(this.voiceFragment.getString(R.string.voice_setplace_succes), address, category,ss), true);
            } else {
                // Without a navigation fragment, no POI search is possible, so the address is
                // handed to refreshPage instead.
                if (mainActivity.getNaviFragment() != null) {
                    String query = address;
                    String finalCategory = category;
                    mainActivity.getNaviFragment().searchPoi(query, new PoiSearch.OnPoiSearchListener() {

                        @Override
                        public void onPoiItemSearched(PoiItem poiItem, int i) {

                        }

                        @Override
                        public void onPoiSearched(PoiResult result, int resultCode) {
                            // This is posted before any marker Runnable below. The UI thread runs
                            // posts in order, so old markers are cleared before new ones are
                            // added.
                            voiceFragment.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if ( mainActivity.getNaviFragment().loadingDialog!=null && mainActivity.getNaviFragment().loadingDialog.isShowing()) {
                                        mainActivity.getNaviFragment().loadingDialog.dismiss();
                                    }
                                    mainActivity.getNaviFragment().clearPoiMarkers();
                                }
                            });
                            // 1000 is the success code of the AMap search callbacks. Any other
                            // code gives the no-result reply and a toast.
                            if (resultCode == 1000) {
                                final ArrayList<PoiItem> poiItems = result.getPois();
                                ArrayList<PoiItem> poiItems2 = new ArrayList();
                                String str = result.getQuery().getQueryString();
                                if (poiItems.size() > 0) {
                                    // i <= 4 caps the list at five items, tagged
                                    // "ic_location_point0" to "ic_location_point4".
                                    for (int i = 0; i < poiItems.size() && i <= 4; i++) {
                                        String tag = "ic_location_point" + i;
                                        final PoiItem item = (PoiItem) poiItems.get(i);
                                        poiItems2.add(item);
                                        voiceFragment.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mainActivity.getNaviFragment().addPoiMarker(item, tag);
                                                mainActivity.getNaviFragment().showPoi(item);

                                            }
                                        });
                                    }
                                    // Only the capped list of up to five is offered, with the
                                    // home/office category carried through.
                                    showPoiResults(poiItems2, 0, finalCategory);
                                } else {
                                    sendRobotReply(String.format(voiceFragment.getString(R.string.common_no_place), str), false);
                                }
                            } else {
                                sendRobotMessage(voiceFragment.getString(R.string.voice_no_map_result), true);
                                ToastUtil.showLongToast(voiceFragment.getContext(), voiceFragment.getString(R.string.amap_search_fail));
                            }
                        }
                    });
                } else {
                    voiceFragment.refreshPage(address, 0, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendRobotReply(voiceFragment.getString(R.string.common_error_skill), false);
        }
    }

    /**
     * The keys here are the literal strings "home" and "office", not the localized strings that
     * clearPlaceLocation compares against. A null location stores nothing. In the matching
     * branches poiItem must be non-null.
     */
    public void setPlaceLocation(String location, PoiItem poiItem) {
        if (location != null && "home".equals(location)) {
            SharedPreferenceUtil.putString(getContext(), "location_home_address", poiItem.getTitle());
            // Same "latitude,longitude" format that handleRouteRequest parses.
            SharedPreferenceUtil.putString(getContext(), "location_home_lnglat", poiItem.getLatLonPoint().getLatitude() + "," + poiItem.getLatLonPoint().getLongitude());
        } else if (location != null && "office".equals(location)) {
            SharedPreferenceUtil.putString(getContext(), "location_company_address", poiItem.getTitle());
            SharedPreferenceUtil.putString(getContext(), "location_company_lnglat", poiItem.getLatLonPoint().getLatitude() + "," + poiItem.getLatLonPoint().getLongitude());
        }
    }

    /**
     * location must not be null. A value matching neither home nor office removes nothing.
     */
    public void clearPlaceLocation(String location) {
        if (location.equalsIgnoreCase(getString(R.string.home))) {
            SharedPreferenceUtil.remove(getContext(), "location_home_address");
            SharedPreferenceUtil.remove(getContext(), "location_home_lnglat");
        } else if (location.equalsIgnoreCase(getString(R.string.office))) {
            SharedPreferenceUtil.remove(getContext(), "location_company_address");
            SharedPreferenceUtil.remove(getContext(), "location_company_lnglat");
        }
    }

    public void reportCurrentRoadTraffic() {
        // Reverse-geocodes the current position, then looks up traffic for the first road found.
        mainActivity.getNaviFragment().searchCurrentTraffice(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                Log.e("onRegeocodeSearched",i+""+ regeocodeResult+regeocodeResult.getRegeocodeAddress().getFormatAddress()+ regeocodeResult.getRegeocodeAddress().getRoads().size());
                // A failed search, a missing address or an empty road list all produce the same
                // no-traffic reply.
                if (i == 1000) {
                    if (regeocodeResult.getRegeocodeAddress() == null
                            || regeocodeResult.getRegeocodeAddress().getFormatAddress() == null) {
                        sendRobotReply(getString(R.string.no_traffic_info), true);
                    } else {
                        List<RegeocodeRoad> regeocodeRoads=regeocodeResult.getRegeocodeAddress().getRoads();
                        if (regeocodeRoads.size() >0) {
                            // only the first road is reported
                            for (RegeocodeRoad road:regeocodeRoads) {
                                // The area code comes from mainActivity, not from the
                                // reverse-geocode result that is logged next to it.
                                reportTraffic(road.getName(),mainActivity.getAdCode());
                                Log.e("onRegeocodeSearched",road.getName()+regeocodeResult.getRegeocodeAddress().getAdCode()+mainActivity.getCityCode());
                                break;
                            }
                        }else{
                            sendRobotReply(getString(R.string.no_traffic_info), true);
                        }
                    }
                }else{
                    sendRobotReply(getString(R.string.no_traffic_info), true);
                }

            }
        });
    }

    /**
     * On success, the traffic description is spoken as it is. Any other result code gives the
     * no-traffic reply.
     */
    public void reportTraffic(String roadName, String adcode) {
        mainActivity.getNaviFragment().searchRoadTraffic(roadName
                , new TrafficSearch.OnTrafficSearchListener() {
                    @Override
                    public void onRoadTrafficSearched(TrafficStatusResult trafficStatusResult, int i) {
                        Log.e("onRegeocodeSearched",i+"");
                        if (i == 1000) {
                            String str = trafficStatusResult.getDescription();
                            sendRobotReply(str, true);
                        } else {
                            sendRobotReply(getString(R.string.no_traffic_info), true);
                        }
                    }
                }, adcode);
    }

    public void startNavigation(final NaviLatLng start, final NaviLatLng end, final String startLoc, final String endLoc) {
        // Navigation is started on the UI thread, because this can be called from search
        // callbacks.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.startNavi(start,end,startLoc,endLoc);
            }
        });
    }

    public void handleRouteRequest(ChatMessage2 chatMessage) {
        try {
            JSONTokener jsonTokener = new JSONTokener(chatMessage.getContent());
            JSONObject jsonObject = new JSONObject(jsonTokener);
            // Content without a "from" key is silently ignored. A missing "to" key throws and
            // gives the skill-error reply.
            if (!jsonObject.has("from")) {
            } else {
                final String from = jsonObject.getString("from");
                final String to = jsonObject.getString("to");
                // Checking for "这" alone already matches the two longer phrases.
                if (from.contains("这里") || from.contains("这儿") || from.contains("这")) {
                    if (to.equalsIgnoreCase(getString(R.string.home))) {
                        String s = SharedPreferenceUtil.getString(getContext(), "location_home_lnglat", "");
                        // An empty stored value means no home location has been saved. The user is
                        // prompted instead of navigating.
                        if(s.isEmpty()){
                            sendRobotReply(getString(R.string.set_home), true);
                        }else {
                            String[] parts = s.split(",");
                            NaviLatLng sLatLng = new NaviLatLng(mainActivity.getMyLocation().latitude, mainActivity.getMyLocation().longitude);
                            // Expects the stored value in "lat,lng" form. Malformed text throws
                            // inside the try and gives the skill-error reply.
                            NaviLatLng eLatLng = new NaviLatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                            startNavigation(sLatLng, eLatLng, getString(R.string.here), getString(R.string.home));
                        }
                    }else if (to.equalsIgnoreCase(getString(R.string.office))) {
                        String s = SharedPreferenceUtil.getString(getContext(), "location_company_lnglat", "");
                        if(s.isEmpty()){
                            sendRobotReply(getString(R.string.set_home), true);
                        }else {
                            String[] parts = s.split(",");
                            NaviLatLng sLatLng = new NaviLatLng(mainActivity.getMyLocation().latitude, mainActivity.getMyLocation().longitude);
                            NaviLatLng eLatLng = new NaviLatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                            startNavigation(sLatLng, eLatLng, getString(R.string.here), getString(R.string.office));
                        }
                    } else {
                        // Any other destination is handled as a plain place search by replacing
                        // the message content with it.
                        chatMessage.setContent(to);
                        refreshPage(chatMessage.getContent(), 0, false);
                    }
                } else {
                    // When the origin is a named place, both ends go to mainActivity for
                    // name-based navigation.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.startNaviByName(from,to);
                        }
                    });
                }
            }
        } catch (Exception e) {
            sendRobotReply(getString(R.string.common_error_skill), false);
        }
    }

    private void querySchedule(ChatMessage2 chatMessage) {
        long start_begin = 0;
        long start_end = 0;
        // Only today, tomorrow and the day after are recognised. For any other content, both
        // bounds stay 0.
        String startdate = chatMessage.getContent();
        if (startdate.equalsIgnoreCase(getString(R.string.today))) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            start_begin = calendar.getTimeInMillis();
            // Each day window is start_begin plus 889032704. The day after tomorrow starts at
            // midnight plus 1778065408, which is twice that offset.
            start_end = start_begin + 889032704;
        } else if (startdate.equalsIgnoreCase(getString(R.string.tomorrow))) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            start_begin = calendar.getTimeInMillis() + 889032704;
            start_end = start_begin + 889032704;

        } else if (startdate.equalsIgnoreCase(getString(R.string.after_tomorrow))) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            start_begin = calendar.getTimeInMillis() + 1778065408;
            start_end = start_begin + 889032704;
        }

        // Start and end times come back as strings and are parsed with Long.parseLong. Non-numeric
        // text throws, and that is not caught here.
        ArrayList<CalendarEvent> calendarEventslist = CalendarEventUtils.queryEvents(mainActivity.getApplication(), 0
                , start_begin,start_end);
        if (calendarEventslist.size() > 0) {
            String finfalString = "";
            for (CalendarEvent calendarEvent:calendarEventslist) {
                finfalString += String.format(getString(R.string.schedule_remind_info),
                        TimeFormatUtil.formatDate(Long.parseLong(calendarEvent.getStartTime()), "yyyy-MM-dd"),
                        TimeFormatUtil.formatDate(Long.parseLong(calendarEvent.getStartTime()), "HH:mm"),
                        TimeFormatUtil.formatDate(Long.parseLong(calendarEvent.getEndTime()), "HH:mm"),
                        calendarEvent.getTitle(),
                        calendarEvent.getDescription());
                // Events are joined with ";", including one after the last event.
                finfalString += ";";
            }
            sendRobotReply(finfalString, true);
        } else {
            sendRobotReply(getString(R.string.common_no_schedule), true);
        }

    }
    private void deleteSchedule(ChatMessage2 chatMessage) {
        long start_begin = 0;
        long end_date = 0;
        // Only today and tomorrow are handled here. Other content deletes over the range 0 to 0.
        String startdate = chatMessage.getContent();
        //如果语义中有指定日期，则设置开始时间点
        if (startdate.equalsIgnoreCase(getString(R.string.today))) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            start_begin = calendar.getTimeInMillis();
            end_date = start_begin + 889032704;
        } else if (startdate.equalsIgnoreCase(getString(R.string.tomorrow))) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            start_begin = calendar.getTimeInMillis() + 889032704;
            end_date = start_begin + 889032704;

        }

        // A reply is sent only when at least one event was deleted. Otherwise the user hears
        // nothing.
        if (CalendarEventUtils.deleteEvents(mainActivity.getApplication(), start_begin,                end_date) > 0) {
            sendRobotReply(getString(R.string.schedule_delete_info), true);
        }

    }

    /**
     * Sends a parking card with a fixed period of "9:30" to "19:20" and a fixed duration of 28800.
     * It goes to the handler as what = 5, so handler must be non-null.
     */
    private void sendParkInfo(Resources resources) {
        Message msg = handler.obtainMessage();

        String tips = String.format(resources.getString(R.string.voice_park_period), "9:30","19:20");
        String t = TimeFormatUtil.formatDurationText(getContext(),28800L);
        ChatMessage chatMessage = new ChatMessage(resources.getString(R.string.voice_park_title), "robot",
                "parking time", t,tips, R.drawable.ic_park, true);

        String state = getActivity().getResources().getString(R.string.voice_park_time_result);
        chatMessage.setTimeText(TimeFormatUtil.formatDurationText(getContext(),28800L));
        msg.obj = chatMessage;
        msg.what = 5;
        handler.sendMessage(msg);
    }

    /**
     * Reuses one Timer. Any earlier task is cancelled first, because a TimerTask can be scheduled
     * only once. The new task runs at once and then every 1000 ms.
     */
    private void startTickTimer(){
        if(timer == null)
            timer = new Timer();

        if(idleTask != null){
            idleTask.cancel();
        }

        if(timer != null) {
            idleTask = new IdleTask();
            timer.schedule(idleTask, 0, 1000);
        }
    }

    /**
     * The cancelled Timer is set to null because a cancelled Timer cannot schedule again. The next
     * startTickTimer then builds a new one. idleCount restarts at 0.
     */
    private void stopTickTimer(){
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if(idleTask != null) {
            idleTask.cancel();
            idleTask = null;
        }

        idleCount = 0;
    }

    private IdleTask idleTask = null;


    /**
     * Shows the idle state first and starts the ring rotation once a response arrives.
     */
    private void fetchRecNews(final String keyword) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showIdleState();
            }
        });
        NewsApi.searchNews(new com.a.a.a.b.a() {
            @Override
            public Object b(Response response, int id) throws Exception {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startRingRotation();
                    }
                });
                Log.e("getRecNews",response.code()+""+response.request().url());
                // Non-200 responses send no reply and leave the list empty.
                if (response.code() == 200) {
                    String resultStr = response.body().string();
                    try {
                        JSONTokener jsonTokener = new JSONTokener(resultStr);
                        JSONObject jsonObject = new JSONObject(jsonTokener);
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = jsonObjectData.getJSONArray("data");
                        ArrayList<Object> newsItems = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Every item must have all these keys. One missing key or a non-int
                            // duration aborts the whole list and gives the no-news reply.
                            String news_id = jsonArray.getJSONObject(i).getString("news_id");
                            String title = jsonArray.getJSONObject(i).getString("title");
                            String summary = jsonArray.getJSONObject(i).getString("summary");
                            String image = jsonArray.getJSONObject(i).getString("image");
                            String audio = jsonArray.getJSONObject(i).getString("audio");
                            String catalog_name = jsonArray.getJSONObject(i).getString("catalog_name");
                            String catalog_id = jsonArray.getJSONObject(i).getString("catalog_id");
                            String tags = jsonArray.getJSONObject(i).getString("tags");
                            String source = jsonArray.getJSONObject(i).getString("source");
                            int duration = jsonArray.getJSONObject(i).getInt("duration");
                            String human_time = jsonArray.getJSONObject(i).getString("human_time");
                            NewsItem item = new NewsItem();

                            item.setAudio(audio);
                            item.setNewsId(news_id);
                            item.setCatalogId(catalog_id);
                            item.setCatalogName(catalog_name);
                            item.setDuration(duration);
                            item.setImage(image);
                            item.setSource(source);
                            item.setSummary(summary);
                            item.setTags(tags);
                            item.setTitle(title);
                            item.setHumanTime(human_time);
                            newsItems.add(item);
                        }
                        // A non-empty list is shown as "news" results. An empty "data" array gives
                        // the no-news reply.
                        if(newsItems.size()>0) {
                            ArrayList<Object> m_musics = (ArrayList<Object>) newsItems.clone();
                            showMusicResults(m_musics, "news", 1);
                        }else{
                            sendRobotReply(mainActivity.getString(R.string.voice_no_rec_news), true);
                        }
                    } catch (Exception e) {
                        Log.e("getRecNews",e.getMessage());
                        e.printStackTrace();
                        sendRobotReply(mainActivity.getString(R.string.voice_no_rec_news), true);
                    }
                }
                return null;
            }

            @Override
            public void a(Call call, Exception e, int id) {
                Log.e("getRecNews",e.getMessage());
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startRingRotation();
                        // refresh the token, then retry the news request
                        NewsApi.searchNews(new com.a.a.a.b.a() {
                            @Override
                            public Object b(Response response, int id) {
                                String result = null;
                                try {
                                    result = response.body().string();
                                    // This response is expected to have data.token. The token is
                                    // stored before fetchRecNews runs again, so the repeated
                                    // request uses it.
                                    JSONTokener jsonTokener = new JSONTokener(result);
                                    JSONObject jsonObject = new JSONObject(jsonTokener);
                                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                    AppConfig.setToken(jsonObjectData.getString("token"));
                                    fetchRecNews(keyword);
                                } catch (Exception e) {
                                    Log.e("VoiceFaceFragment",e.getMessage());
                                    sendRobotReply(mainActivity.getString(R.string.voice_no_rec_news), true);
                                }
                                return null;
                            }

                            @Override
                            public void a(Call call, Exception e, int id) {
                                ToastUtil.showShortToast(mainActivity, mainActivity.getString(R.string.voice_no_rec_news));
                                sendRobotReply(mainActivity.getString(R.string.voice_no_rec_news), true);
                            }

                            @Override
                            public void a(Object o, int id) {

                            }

                        },keyword);
                    }
                });

            }

            @Override
            public void a(Object o, int id) {

            }

        },keyword);
    }

}
