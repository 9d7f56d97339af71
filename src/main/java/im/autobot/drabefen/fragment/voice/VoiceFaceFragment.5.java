package im.autobot.drabefen.fragment.voice;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.e;
import com.amap.api.services.core.PoiItem;
import com.facebook.rebound.j;
import com.iflytek.cloud.InitListener;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.bean.ChatMessage;
import im.autobot.drabefen.bean.ChatMessage2;
import im.autobot.drabefen.bean.Music;
import im.autobot.drabefen.fragment.audio.FmFragment;
import im.autobot.drabefen.fragment.audio.MusicFragment;
import im.autobot.drabefen.fragment.audio.PlayerFragment;
import im.autobot.drabefen.fragment.audio.album.XmFmFragment;
import im.autobot.drabefen.fragment.call.NumKeyFragment;
import im.autobot.drabefen.fragment.call.PhoneFragment;
import im.autobot.drabefen.fragment.call.RecentCallFragment;
import im.autobot.drabefen.fragment.call.RecentFragment;
import im.autobot.drabefen.fragment.navi.AmapFragment;
import im.autobot.drabefen.fragment.navi.NaviFragment;
import im.autobot.drabefen.service.MusicPlayService;
import im.autobot.drabefen.utils.SharedPreferenceUtil;
import im.autobot.drabefen.utils.TimeFormatUtil;
import im.autobot.drabefen.utils.ToastUtil;
import im.autobot.drabefen.utils.WeatherUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Routes recognised voice text to app screens, navigation, music, weather and app launching, and
 * shows the robot's replies.
 */
public class VoiceFaceFragment extends Fragment {

    private FrameLayout contentFrame;

    private boolean ready = false;


    public VoiceFaceFragment voiceFragment;



    /**
     * These are static, so every instance shares them. They must be set before any handler runs,
     * because the methods dereference them without null checks.
     */
    public static MainActivity3 mainActivity;

    public static MusicPlayService musicService;

     private final com.facebook.rebound.b springSystem = j.c();



    public Dialog dialog;

    @SuppressLint("HandlerLeak")
    public Handler handler;

    /**
     * Shows the weather at the current location, in English or Chinese depending on the language setting
     */
    private void queryWeather(Resources r, String item) {

        // Without a map manager there is no position, so the user gets the "cannot locate" reply
        // and no weather is fetched.
        if (mainActivity.getMapManager() != null) {
            double lng = mainActivity.getMapManager().getCurrentLatLng().longitude;
            double lat = mainActivity.getMapManager().getCurrentLatLng().latitude;

            // The idle state is posted to the UI thread before the weather lookup, because this
            // method may run off the main thread.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    showIdleState();
                }
            });

            // The language defaults to "zh". Only "en", in any case, gets the summary. Every other
            // value gets the forecast with "cn" and "m".
            if (SharedPreferenceUtil.getString(getContext(), "sp_setting_lang", "zh").equalsIgnoreCase("en")) {
                showWeatherSummary(r, item, lat, lng);
            } else {
                queryWeatherForecast(r, "cn", "m", item, lat, lng);
            }

        } else {
            sendRobotReply(getString(R.string.common_no_locate), true);
        }

    }

    private void showWeather(int type, String min, String max, String item, String date, String dir) {

        LayoutInflater inflater = LayoutInflater.from(mainActivity);
        View weatherView = inflater.inflate(R.layout.layout_weather_show, null);
        TextView tv_min = (TextView) weatherView.findViewById(R.id.temperature_min);
        TextView tv_max = (TextView) weatherView.findViewById(R.id.temperature_max);
        TextView tv_city = (TextView) weatherView.findViewById(R.id.weather_city);
        TextView tv_date = (TextView) weatherView.findViewById(R.id.weather_date);
        TextView tv_dir = (TextView) weatherView.findViewById(R.id.weather_wind);
        ImageView imageView1 = (ImageView) weatherView.findViewById(R.id.weather_ic);
        ImageView imageView2 = (ImageView) weatherView.findViewById(R.id.weather_ic2);

        tv_min.setText(min);
        tv_max.setText(max);
        tv_city.setText(item);
        // Relative day words become concrete dates: today adds 0 days, tomorrow 1, after tomorrow
        // 2, and the next word 3. Any other text is shown unchanged.
        if (date.equalsIgnoreCase(mainActivity.getString(R.string.today))) {
            tv_date.setText(TimeFormatUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
        } else if (date.equalsIgnoreCase(mainActivity.getString(R.string.tomorrow))) {
            Calendar a = Calendar.getInstance();
            // Calendar.add carries across month and year ends, so the formatted date is always a
            // valid yyyy-MM-dd.
            a.add(Calendar.DATE, 1);
            tv_date.setText(TimeFormatUtil.formatDate(a.getTime().getTime(), "yyyy-MM-dd"));
        } else if (date.equalsIgnoreCase(mainActivity.getString(R.string.after_tomorrow))) {
            Calendar a = Calendar.getInstance();
            a.add(Calendar.DATE, 2);
            tv_date.setText(TimeFormatUtil.formatDate(a.getTime().getTime(), "yyyy-MM-dd"));
        } else if (date.equalsIgnoreCase(mainActivity.getString(R.string.after_after_tomorrow))) {
            Calendar a = Calendar.getInstance();
            a.add(Calendar.DATE, 3);
            tv_date.setText(TimeFormatUtil.formatDate(a.getTime().getTime(), "yyyy-MM-dd"));
        } else {
            tv_date.setText(date);
        }

        tv_dir.setText(dir);
        final com.facebook.rebound.e mSpring = springSystem.b();
        mSpring.a(com.facebook.rebound.f.a(60, 2));
        com.facebook.rebound.d springAnimationScale = new com.facebook.rebound.d() {
            @Override
            public void a(com.facebook.rebound.e spring) {
                // 刻度计算.
                float value = (float) spring.b();
                // This maps the spring reading to a scale. A reading of 0 gives 1.0, 0.5 gives
                // 0.75, 1 gives 0.5 and 2 gives 0.0.
                float mappedValue = 1f - (value * 0.5f);
                weatherView.setScaleX(mappedValue);
                weatherView.setScaleY(mappedValue);

            }
        };
        mSpring.a(springAnimationScale);
        WeatherUtils.setWeatherIcons(mainActivity, type, imageView1, imageView2);

        mSpring.a(2);
        mSpring.b(0);
        contentFrame.addView(weatherView);

    }

    /**
     * Opens the function or the app named by the recognized text
     */
    private void handleFunctionCommand(String text) {
        if (text.equalsIgnoreCase(voiceFragment.getString(R.string.voice_function_player))) {
            PlayerFragment a = PlayerFragment.newInstance();
            mainActivity.i().a().b(R.id.pop, a, "playTag").c();
            voiceFragment.sendRobotMessage(String.format(voiceFragment.getString(R.string.voice_open_function), text), true);
        } else if (text.equalsIgnoreCase(voiceFragment.getString(R.string.voice_function_fm))) {
            FmFragment fm = FmFragment.newInstance();
            mainActivity.i().a().b(R.id.pop, fm, "fmTag").c();
            voiceFragment.sendRobotMessage(String.format(voiceFragment.getString(R.string.voice_open_function), text), true);
        } else if (text.equalsIgnoreCase(voiceFragment.getString(R.string.voice_function_contact))) {
            RecentCallFragment contact = RecentCallFragment.newInstance();
            mainActivity.i().a().b(R.id.pop, contact, "contactsTag").c();
            voiceFragment.sendRobotMessage(String.format(voiceFragment.getString(R.string.voice_open_function), text), true);
        } else if (text.equalsIgnoreCase(voiceFragment.getString(R.string.voice_function_contact))) {
            RecentFragment contact = RecentFragment.newInstance();
            mainActivity.i().a().b(R.id.pop, contact, "recentTag").c();
            voiceFragment.sendRobotMessage(String.format(voiceFragment.getString(R.string.voice_open_function), text), true);
        } else if (text.equalsIgnoreCase(voiceFragment.getString(R.string.voice_function_phone))) {
            PhoneFragment phone = PhoneFragment.newInstance();
            mainActivity.i().a().b(R.id.pop, phone, "phoneTag").c();
            voiceFragment.sendRobotMessage(String.format(voiceFragment.getString(R.string.voice_open_function), text), true);
        } else if (text.equalsIgnoreCase(voiceFragment.getString(R.string.voice_function_keypad))) {
            NumKeyFragment keyn = NumKeyFragment.newInstance();
            mainActivity.i().a().b(R.id.pop, keyn, "keynumTag").c();
            voiceFragment.sendRobotMessage(String.format(voiceFragment.getString(R.string.voice_open_function), text), true);
        } else if (text.contains(voiceFragment.getString(R.string.voice_function_navi))) {//开启语音播报
            SharedPreferenceUtil.putString(getContext(), "sp_setting_navi_voice", "1");
            voiceFragment.sendRobotMessage(String.format(mainActivity.getString(R.string.voice_ok_done)), true);
        } else if (text.equalsIgnoreCase(voiceFragment.getString(R.string.voice_function_music))) {
            MusicFragment music = MusicFragment.newInstance();
            mainActivity.i().a().b(R.id.pop, music, "musicTag").c();
            voiceFragment.sendRobotMessage(String.format(voiceFragment.getString(R.string.voice_open_function), text), true);
        } else if (text.equalsIgnoreCase(voiceFragment.getString(R.string.voice_chart_navi))) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    e fragmentManager = mainActivity.i();

                    VoiceFaceFragment vFrag = (VoiceFaceFragment) fragmentManager.a("VoiceFragment");
                    if (vFrag != null) {
                        fragmentManager.a().a(vFrag).c();

                    }

                    if (mainActivity.getMapManager() != null) {
                        mainActivity.showMapView();
                        AmapFragment MainAmap = (AmapFragment) fragmentManager.a("MainAMap");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (MainAmap != null) {

                            // Navigation in progress is exited first, so the new navigation screen
                            // never starts on top of a running route.
                            if (mainActivity.isNavigating()) {
                                mainActivity.exitNaviButton.performClick();
                            }

                            // With no destination set, the user is asked where to go, and the
                            // navigation screen is not opened.
                            if (mainActivity.getMapManager().getDestinationCount() <= 0) {
                                sendRobotReply(mainActivity.getString(R.string.voice_where_navi), true);
                                return;
                            }
                            Bundle b = new Bundle();
                            // VOICE=true tells NaviFragment that voice started it.
                            b.putBoolean("VOICE", true);
                            NaviFragment nFrag = new NaviFragment();
                            nFrag.setArguments(b);
                            fragmentManager.a().b(MainAmap).a(R.id.fl_amap_container, nFrag, "NavFragment").d();
                        }
                    }

                }
            });

        } else {
            // An empty package means that no app entry matched. That gives the "not supported"
            // reply.
            String pkg = "";
            String file = readAssetFile("apps.json");
            try {
                // apps.json is an array of objects with "name" and "package". The first
                // case-insensitive name match wins. An empty or missing file makes the JSONArray
                // constructor throw, and that is logged and treated as no match.
                JSONArray jsonArray = new JSONArray(file);
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (text.equalsIgnoreCase(jsonArray.getJSONObject(i).getString("name"))) {
                        pkg = jsonArray.getJSONObject(i).getString("package");
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(pkg)) {
                launchInstalledApp(pkg);

            } else {
                sendRobotReply(voiceFragment.getString(R.string.not_support_app), true);


            }

        }

    }

    /**
     * Read file from assets
     */
    public String readAssetFile(String packageNmae) {
        StringBuilder stringBuilder = new StringBuilder();

        try {
            AssetManager assetManager = mainActivity.getAssets();
            BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open(packageNmae)));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators. On an IOException, whatever was read so far
                // is returned, possibly "".
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    /**
     * Explicitly Lauch App
     *
     * @param pkg packagename
     */
    private void launchInstalledApp(String pkg) {
        PackageInfo pi = null;
        PackageManager pm = mainActivity.getPackageManager();
        try {
            // An app that is not installed throws NameNotFoundException. That leaves pi null and
            // gives the "not installed" reply.
            pi = mainActivity.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pi == null || pi.packageName == null) {
            sendRobotReply(voiceFragment.getString(R.string.not_installation), true);

            return;
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);


        // Only the first launcher activity of the package is started. A package with no launcher
        // activity is skipped with no reply.
        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
        if (ri != null) {
            String packageName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;

            Intent intent = new Intent(Intent.ACTION_MAIN);
            // NEW_TASK starts the other app in its own task instead of stacking it on this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ComponentName cn = new ComponentName(packageName, className);

            intent.setComponent(cn);
            mainActivity.startActivity(intent);
        }


    }

    private void handleVoiceCommand(String tts) {
        // An exact "music" match, or any text containing the play phrase, pauses playback.
        if (tts.equalsIgnoreCase(voiceFragment.getString(R.string.music)) || tts.contains(voiceFragment.getString(R.string.voice_play_text))) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    voiceFragment.pauseMusic();
                    sendRobotReply(voiceFragment.getString(R.string.voice_play_stop), true);
                }
            });


        } else if (tts.equalsIgnoreCase("广播")) {

        } else if (tts.equalsIgnoreCase(voiceFragment.getString(R.string.voice_chart_navi))) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Both the missing map and the not-navigating case give the same "nothing
                    // open" reply.
                    if (mainActivity.getMapManager() != null) {
                        if (mainActivity.isNavigating()) {
                            mainActivity.exitedByVoice = true;
                            mainActivity.exitNavigation();
                            // "close_voice" is passed with the reply. That is the only reply here
                            // that carries it.
                            sendRobotMessage(voiceFragment.getString(R.string.voice_ok_done), "close_voice", true);

                        } else {
                            sendRobotReply(voiceFragment.getString(R.string.voice_no_open_function), true);

                        }
                    } else {
                        sendRobotReply(voiceFragment.getString(R.string.voice_no_open_function), true);

                    }
                }
            });


        } else if (tts.contains(voiceFragment.getString(R.string.voice_function_navi))) {//关闭语音播报


            SharedPreferenceUtil.putString(getContext(), "sp_setting_navi_voice", "0");
            voiceFragment.sendRobotMessage(String.format(mainActivity.getString(R.string.voice_ok_done)), true);

        } else {
            sendRobotReply(voiceFragment.getString(R.string.common_no_skill), true);
        }

    }

    /**
     * Set The Place to custom home or office
     **/
    private void setHomeOrOffice(final ChatMessage2 chat) {

        if (voiceFragment.getPendingItems().size() > 0) {

            if (Integer.parseInt(chat.getIndex()) > 0) {
                // The index is 1-based: index 1 selects pending item 0. Zero or a negative index
                // is ignored here without a reply. A non-numeric index makes parseInt throw
                // NumberFormatException.
                final PoiItem poi = (PoiItem) voiceFragment.getPendingItems().get(Integer.parseInt(chat.getIndex()) - 1);
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Any place text containing "home" sets home. Every other text sets
                        // office.
                        if (chat.getPlace().contains("home")) {
                            setPlaceLocation("home", poi);
                        } else {
                            setPlaceLocation("office", poi);
                        }
                        // The pending results are cleared only after the chosen item has been
                        // stored, so a later numbered reply cannot pick from this list again.
                        voiceFragment.getPendingItems().clear();

                        sendRobotReply(String.format(voiceFragment.getString(R.string.voice_if_go)), true);
                        Message msg = handler.obtainMessage();
                        ChatMessage sendNext = new ChatMessage("robot", "robot", String.format(voiceFragment.getString(R.string.voice_if_go)), true);
                        sendNext.setFlag(true);
                        msg.obj = sendNext;
                        // This is message 5, flagged, carrying the same prompt just shown. It
                        // queues the follow-up question through the handler.
                        msg.what = 5;
                        handler.sendMessage(msg);


                        if (mainActivity.getMapManager() != null) {
                            mainActivity.getMapManager().refreshPlaces();
                        }
                    }
                });


            }

        }


    }


    /**
     * Navi To Destinaton
     **/
    private void navigateToPoi(final ChatMessage2 chat) {
        Log.e("manPlace", chat.getIndex() + chat.getPlace());

        if (voiceFragment.getPendingItems().size() > 0) {
            if (Integer.parseInt(chat.getIndex()) > 0) {
                // The index is 1-based, so index 3 selects pending item 2. Only indexes above zero
                // reach this line, and the list has been checked to be non-empty.
                final PoiItem poi = (PoiItem) voiceFragment.getPendingItems().get(Integer.parseInt(chat.getIndex()) - 1);

                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!(mainActivity.getMapManager() == null)) {
                            if (mainActivity.isNavigating()) {
                                // The flag is set before the exit click so that the exit path can
                                // see that voice caused it. Then a new route is started to the
                                // chosen point.
                                mainActivity.exitedByVoice = true;
                                mainActivity.exitNaviButton.performClick();
                            }
                            mainActivity.navigateTo(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
                        }
                        // The pending list is cleared even when there is no map manager, so the
                        // numbered choice is used once whether or not navigation started.
                        voiceFragment.getPendingItems().clear();
                    }
                });


            } else {

                sendRobotReply(voiceFragment.getString(R.string.common_error_skill), false);

            }
        } else {
            sendRobotReply(voiceFragment.getString(R.string.common_error_skill), false);
        }
    }


    /**
     * Play music After Search result
     * @param chat user input
     */
    private void playSearchResult(final ChatMessage2 chat) {

        if (voiceFragment.getPendingItems().size() > 0) {

            if (Integer.parseInt(chat.getIndex()) > 0) {
                // The index is 1-based. The item can be an Album or a Music. Any other type falls
                // through both branches, and the pending list is left as it is.
                final Object item = voiceFragment.getPendingItems().get(Integer.parseInt(chat.getIndex()) - 1);

                if (item instanceof Album) {
                    voiceFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            XmFmFragment fragment = XmFmFragment.newInstance();
                            fragment.setSourceType("track");
                            fragment.setAlbumId("" + ((Album) item).getId());
                            mainActivity.i().a().b(R.id.pop, fragment, "xmtrackTag").c();

                            voiceFragment.getPendingItems().clear();
                        }
                    });


                } else if (item instanceof Music) {
                    voiceFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            musicService.playMusicById(((Music) item).getId());
                            mainActivity.setMusicPlaying(true);
                            PlayerFragment fragment = PlayerFragment.newInstance();
                            voiceFragment.getActivity().i().a().a(R.id.pop, fragment, "playTag").c();
                            voiceFragment.getPendingItems().clear();
                        }
                    });


                }


            } else {
                sendRobotReply(voiceFragment.getString(R.string.common_error_skill), false);

            }

        } else {
            sendRobotReply(voiceFragment.getString(R.string.common_error_skill), false);
        }

    }

    /**
     * Scale Animation listener
     */
    private class ScaleSpringListener extends com.facebook.rebound.d {

        @Override
        public void a(com.facebook.rebound.e spring) {
            // This uses the same mapping as the weather card: 0 gives full size and 1 gives half
            // size.
            float mappedValue = 1.0F - (float) spring.b() * 0.5F;
            animationSquare.setScaleX(mappedValue);
            animationSquare.setScaleY(mappedValue);

        }
    }

    private class SpeechInitListener implements InitListener {

        @Override
        public void onInit(int code) {
            // Only code 0 shows a toast. Other codes pass silently.
            if (code == 0) {
                ToastUtil.showShortToast(getActivity(), "Init Success");
            }
        }

    }

}
