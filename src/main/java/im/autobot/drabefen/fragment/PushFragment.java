/*
 * Shows a pop-up page with two grids. The first holds recently played items, rebuilt from one
 * play-history record in shared preferences. The second is a grouped list of six fixed program
 * albums plus three chart entries. On view creation the page starts and binds the music play
 * service. Taps on history or chart entries hand a queue to that service, close this page through
 * the back button, and open the player or album page in the same container. Chart songs are
 * fetched and cached per source only when the "qq" entry is missing, and the chart section joins
 * the grouped adapter only after that step. While resumed, a receiver reloads the history when
 * playback starts.
 */
package im.autobot.drabefen.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.Callback;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.adapter.GroupAdapter;
import im.autobot.drabefen.adapter.PushAdapter;
import im.autobot.drabefen.adapter.PushHeaderAdapter;
import im.autobot.drabefen.bean.Music;
import im.autobot.drabefen.bean.OnlineMusic;
import im.autobot.drabefen.fragment.audio.PlayerFragment;
import im.autobot.drabefen.fragment.audio.album.XmFmFragment;
import im.autobot.drabefen.service.MusicPlayService;
import im.autobot.drabefen.utils.DensityUtils;
import im.autobot.drabefen.utils.GridDividerDecoration;
import im.autobot.drabefen.utils.HttpUtil;
import im.autobot.drabefen.utils.SharedPreferenceUtil;
import im.autobot.drabefen.utils.ToastUtil;
import im.autobot.drabefen.views.CircleSmileView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PushFragment extends Fragment {
    /**
     * Replaced on each resume and kept so that the previous instance can be unregistered first;
     * onDestroy unregisters the last one.
     */
    private MusicStatusReceiver receiver;

    private MainActivity3 activity;
    private RecyclerView recentPlayList;
    private GridLayoutManager recentLayoutManager;
    private PushAdapter recentAdapter;
    private RecyclerView listRecycler;
    private GridLayoutManager listLayoutManager;

    private GroupAdapter groupAdapter;
    private PushHeaderAdapter newsListAdapter;
    private PushHeaderAdapter topListAdapter;
    /**
     * Filled by buildNewsList. The program tap handler reads album ids from it by section
     * position, so its order must match the adapter's.
     */
    private List<Music> newsList;
    /**
     * loadRecentHistory clears and refills this same instance rather than replacing it. The
     * receiver then calls notifyDataSetChanged on the adapter built over it.
     */
    private List<Music> recentMusic = new ArrayList<>();
    /**
     * Keeps playService in step with the binding. The history and chart tap handlers check
     * playService for null, so taps before the bind completes or after a disconnect do nothing.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicPlayService.MusicBinder binder = (MusicPlayService.MusicBinder) service;
            playService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playService = null;
        }
    };
    private MusicPlayService playService;
    private RelativeLayout recentLayout;
    private ImageButton backButton;
    private CircleSmileView voiceSearchButton;

    public static PushFragment newInstance() {
        PushFragment fragment = new PushFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_push, container, false);
        // Kept for the listeners and callbacks below. The host must be a MainActivity3, or this
        // cast throws ClassCastException.
        activity = (MainActivity3) getActivity();
        Intent intent = new Intent(getActivity(), MusicPlayService.class);
        // Starting the service as well as binding it lets the service outlive the unbind in
        // onDestroy; a bind alone would tie its life to this page.
        activity.startService(intent);
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        backButton = root.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the fragment in the R.id.pop container, cast to PushFragment, and asks
                // the activity to show its main page again. The tap handlers below call
                // performClick on this button to reuse that teardown before adding their own page.
                FragmentManager fragmentManager = getFragmentManager();
                PushFragment pushFragment = (PushFragment) fragmentManager.findFragmentById(R.id.pop);
                fragmentManager.beginTransaction().remove(pushFragment).commit();
                activity.restoreMainPage();
            }
        });

        voiceSearchButton = root.findViewById(R.id.btn_search_voice);
        voiceSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startVoiceSearch();
            }
        });
        recentLayout = root.findViewById(R.id.recent_rl);
        recentPlayList = root.findViewById(R.id.recent_play_rv);
        // Three columns. The divider spacing is converted from dp so it scales with screen
        // density.
        recentLayoutManager = new GridLayoutManager(activity, 3);
        recentPlayList.addItemDecoration(new GridDividerDecoration(DensityUtils.dp2px(activity, 5f), DensityUtils.dp2px(activity, 10f)));
        recentPlayList.setLayoutManager(recentLayoutManager);
        listRecycler = root.findViewById(R.id.rv_auslese);
        // History is loaded before the adapter is built so the adapter starts with the current
        // entries. With no stored history, the recent section is hidden.
        loadRecentHistory();
        recentAdapter = new PushAdapter(activity, recentMusic);
        recentAdapter.setOnItemClickListener(new PushAdapter.PushItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // History is one stored Music whose fields each hold ";"-joined values, one per
                // entry. With names "A;B;C", position 1 picks "B" and the second value of every
                // other field. Empty values keep their place, so a field whose last values are empty
                // gives "" there.
                Music music = (Music) SharedPreferenceUtil.getObject("PLAY_HISTORY", "MUSIC");
                if (music != null) {
                    String types = music.getType();
                    String paths = music.getAudioUrl();
                    String urls = music.getUrl();
                    String names = music.getName();
                    String artists = music.getArtist();
                    String durations = music.getTime();

                    // Without the -1 limit, "a;;" would split into one item instead of three, and
                    // position 2 would be out of range.
                    String[] typeItems = types.split(";", -1);
                    String[] streamItems = paths.split(";", -1);
                    // Covers use the default split, which drops trailing empty values, so the
                    // cover is bounds-checked below and falls back to "".
                    String[] albumItems = urls.split(";");
                    String[] nameItems = names.split(";");
                    String[] authorItems = artists.split(";", -1);
                    String[] durationItem = durations.split(";", -1);

                    String type = typeItems[position];
                    String streamUrl = streamItems[position];
                    String songCoverUrl = "";
                    if (position < albumItems.length)
                        songCoverUrl = albumItems[position];
                    String name = nameItems[position];
                    String author = authorItems[position];
                    String duration = durationItem[position];
                    if (playService != null) {
                        // LOCAL entries keep a local track id in the audio-URL field, so it is
                        // parsed as an int; a non-numeric value throws NumberFormatException.
                        if (type.equalsIgnoreCase("LOCAL")) {
                            int id = Integer.parseInt(streamUrl);
                            playService.playMusicById(id);
                            // performClick runs the back-button teardown first. The player page is
                            // then added to the same container under the "playTag" tag, and the
                            // activity is told that an audio page opened.
                            backButton.performClick();
                            PlayerFragment playerFragment = PlayerFragment.newInstance();
                            activity.getSupportFragmentManager().beginTransaction().remove(PushFragment.this).add(R.id.pop, playerFragment, "playTag").commit();
                            activity.onAudioPageOpened();
                        } else {
                            if (type.equalsIgnoreCase("STREAM")) {
                                OnlineMusic onlineMusic = new OnlineMusic();
                                onlineMusic.setSongUrl(streamUrl);
                                onlineMusic.setCoverUrl(songCoverUrl);
                                onlineMusic.setTitle(name);
                                onlineMusic.setArtist(author);
                                // The stored duration is text and must parse as an int; an empty
                                // value throws NumberFormatException.
                                onlineMusic.setDuration(Integer.parseInt(duration));
                                List<OnlineMusic> onlineMusicList = new ArrayList<>();
                                onlineMusicList.add(onlineMusic);
                                // A one-item queue, started at index 0.
                                playService.playItems(onlineMusicList, 0);
                                backButton.performClick();
                                PlayerFragment playerFragment = PlayerFragment.newInstance();
                                activity.getSupportFragmentManager().beginTransaction().remove(PushFragment.this).add(R.id.pop, playerFragment, "playTag").commit();
                                activity.onAudioPageOpened();
                            } else {
                                // For "track" entries the audio-URL field holds an album id, which
                                // is handed to the album page instead of being played here. Any
                                // other type does nothing.
                                if (type.equalsIgnoreCase("track")) {
                                    backButton.performClick();
                                    XmFmFragment xmFmFragment = XmFmFragment.newInstance();
                                    xmFmFragment.setSourceType("track");
                                    xmFmFragment.setAlbumId(streamUrl);
                                    activity.getSupportFragmentManager().beginTransaction().remove(PushFragment.this).add(R.id.pop, xmFmFragment, "xmtrackTag").commit();
                                }
                            }
                        }
                    }
                }
            }
        });
        recentPlayList.setAdapter(recentAdapter);

        groupAdapter = new GroupAdapter();
        // Section titles come from string resources. The program section is added now; the chart
        // section is added only once loadChartData finds or fetches its cache.
        newsListAdapter = new PushHeaderAdapter(activity, activity.getResources().getString(R.string.select_show), buildNewsList());
        topListAdapter = new PushHeaderAdapter(activity, activity.getResources().getString(R.string.top), buildTopLists());
        groupAdapter.addHeaderAdapter(newsListAdapter);
        listLayoutManager = new GridLayoutManager(activity, 3);
        listRecycler.addItemDecoration(new GridDividerDecoration(DensityUtils.dp2px(activity, 5f), DensityUtils.dp2px(activity, 10f)));
        listLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 rows span all three columns and any other type takes one cell. For
                // example, a type-0 row followed by six others lays out as one full-width row and
                // then two rows of three.
                if (groupAdapter.getItemViewType(position) != 0) {
                    return 1;
                }
                return 3;
            }
        });

        topListAdapter.setOnShowClickListener(new PushHeaderAdapter.OnShowClickListener() {
            @Override
            public void onShow(int position) {
                // Turns the grid position into a position within the chart section. Values 0, 1
                // and 2 map to the three cache keys written by loadChartData; any other value is
                // ignored.
                int albumPosition = groupAdapter.getPositionInSection(position);
                switch (albumPosition) {
                    case 0:
                        playStreamQueue("qq");
                        break;
                    case 1:
                        playStreamQueue("kugou");
                        break;
                    case 2:
                        playStreamQueue("net");
                        break;
                    default:
                        break;
                }
            }
        });

        newsListAdapter.setOnShowClickListener(new PushHeaderAdapter.OnShowClickListener() {
            @Override
            public void onShow(int position) {
                // The section position indexes newsList, whose audio-URL field holds the album id.
                // This works because the adapter was built from that same list, in the same order.
                int albumPosition = groupAdapter.getPositionInSection(position);
                backButton.performClick();
                XmFmFragment xmFmFragment = XmFmFragment.newInstance();
                xmFmFragment.setSourceType("track");
                xmFmFragment.setAlbumId(newsList.get(albumPosition).getAudioUrl());
                activity.getSupportFragmentManager().beginTransaction().remove(PushFragment.this).add(R.id.pop, xmFmFragment, "xmtrackTag").commit();
            }
        });
        // setHasFixedSize tells RecyclerView that adapter changes do not resize the view, so it
        // can skip re-measuring. Nested scrolling is turned off for both lists.
        recentPlayList.setHasFixedSize(true);
        recentPlayList.setNestedScrollingEnabled(false);
        listRecycler.setHasFixedSize(true);
        listRecycler.setNestedScrollingEnabled(false);
        listRecycler.setLayoutManager(listLayoutManager);
        listRecycler.setAdapter(groupAdapter);
        // Runs after the grouped adapter is first set; it may set that adapter again once the
        // chart section is added.
        loadChartData();
        // A clickable root consumes touches, so they do not reach views beneath this pop-up.
        root.setClickable(true);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause does not unregister, so the receiver from an earlier resume is removed here
        // before a new one is registered. Without this, each pause/resume cycle would add another
        // registration.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
        receiver = new MusicStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MUSIC_STATUS");
        activity.registerReceiver(receiver, intentFilter);
        Log.d("PushFragment", "onResume: ");
        // Analytics page tracking starts here and ends in onPause.
        MobclickAgent.onPageStart("PushFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PushFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both calls use the same activity reference that bound the service and registered the
        // receiver.
        activity.unbindService(serviceConnection);
        activity.unregisterReceiver(receiver);
    }

    /**
     * Parses the response once per source key and reads that key's "Body" array. When the array is
     * long enough, each of its first ten songs is saved as a STREAM item under
     * "STREAM_MUSIC_LOCAL" and the key. A JSON error on one key shows a toast, and the loop moves
     * on to the next key.
     */
    private void cacheNetworkMusic(String networkResponse, List<String> indexes) {
        for (int j = 0; j < indexes.size(); j++) {
            try {
                JSONTokener jsonTokener = new JSONTokener(networkResponse);
                JSONObject object = new JSONObject(jsonTokener);
                JSONArray jsonArray = object.getJSONObject(indexes.get(j)).getJSONArray("Body");
                // More than 9 means at least 10 entries. A chart with 9 or fewer is skipped
                // entirely, so that key stays uncached.
                if (jsonArray != null && jsonArray.length() > 9) {
                    //只取前10首
                    for (int i = 0; i < 10; i++) {
                        JSONObject musicObj = jsonArray.getJSONObject(i);
                        String songname = musicObj.getString("name");
                        String songautor = musicObj.getString("singer");
                        int songtime = musicObj.getInt("time");
                        String songPicUrl = musicObj.getString("pic");
                        String songUrl = musicObj.getString("url");
                        Music music = new Music();
                        music.setName(songname);
                        music.setArtist(songautor);
                        music.setUrl(songPicUrl);
                        music.setsId("");
                        music.setsCoverId("");
                        // Stored as text to fit Music's time field; playStreamQueue parses it back
                        // with Integer.parseInt.
                        music.setTime(songtime + "");
                        music.setAudioUrl(songUrl);
                        music.setType("STREAM");
                        // Songs are saved one call at a time under the same key. playStreamQueue
                        // later reads them back by splitting each field on ";".
                        SharedPreferenceUtil.savePlayHistory(activity, music, "STREAM_MUSIC_LOCAL", indexes.get(j), 10);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.no_network_failed));
            }
        }
    }

    /**
     * Builds the six fixed program albums for the first section and keeps them in newsList. In
     * each one, the audio-URL field holds an album id for the album page, not a playable URL.
     */
    private List<Music> buildNewsList() {
        newsList = new ArrayList<>();
        Music breakfastMusic = new Music();
        breakfastMusic.setName(activity.getResources().getString(R.string.news_breakfast));
        breakfastMusic.setUrl("http://fdfs.xmcdn.com/group18/M01/19/DE/wKgJKleDXj2QJYOuAAFbNixU8BI237_mobile_large.png");
        breakfastMusic.setAudioUrl("4519297");
        breakfastMusic.setArtist(activity.getResources().getString(R.string.himalaya));
        newsList.add(breakfastMusic);

        Music wuxiaoboMusic = new Music();
        wuxiaoboMusic.setName(activity.getResources().getString(R.string.wuxiaobo));
        wuxiaoboMusic.setUrl("http://fdfs.xmcdn.com/group5/M06/D5/8C/wKgDtlSJEZvxIRaKAArO7X1ML0w347_mobile_large.jpg");
        wuxiaoboMusic.setAudioUrl("269179");
        wuxiaoboMusic.setArtist(activity.getResources().getString(R.string.himalaya));
        newsList.add(wuxiaoboMusic);

        Music jokeComing = new Music();
        jokeComing.setName(activity.getResources().getString(R.string.joke_coming));
        jokeComing.setUrl("http://fdfs.xmcdn.com/group5/M03/A6/D8/wKgDtlR1MD_T1DQHAANqZDyk48s720_mobile_large.jpg");
        jokeComing.setAudioUrl("203355");
        jokeComing.setArtist(activity.getResources().getString(R.string.himalaya));
        newsList.add(jokeComing);

        Music guoMusic = new Music();
        guoMusic.setName(activity.getResources().getString(R.string.guodegang));
        guoMusic.setUrl("http://fdfs.xmcdn.com/group6/M02/01/3E/wKgDhFUk65CB148cAAHQGDUsfAE500_mobile_large.jpg");
        guoMusic.setAudioUrl("2667276");
        guoMusic.setArtist(activity.getResources().getString(R.string.himalaya));
        newsList.add(guoMusic);

        Music talk = new Music();
        talk.setName(activity.getResources().getString(R.string.talk_show));
        talk.setUrl("http://fdfs.xmcdn.com/group36/M01/9A/C8/wKgJUlovNdKgd-2wAAC1Qap1MEk697_mobile_large.jpg");
        talk.setAudioUrl("11963058");
        talk.setArtist(activity.getResources().getString(R.string.himalaya));
        newsList.add(talk);

        Music gov = new Music();
        gov.setName(activity.getResources().getString(R.string.national));
        gov.setUrl("http://fdfs.xmcdn.com/group39/M05/49/50/wKgJnlqDjlHgMmw7AAFcImMQ6KA527_mobile_large.jpg");
        gov.setAudioUrl("11849616");
        gov.setArtist(activity.getResources().getString(R.string.himalaya));
        newsList.add(gov);
        return newsList;
    }

    /**
     * Three chart entries whose order must match the switch in the chart tap handler. A drawable
     * id goes into the id field and the artist field carries the label text.
     */
    private List<Music> buildTopLists() {
        List<Music> topLists = new ArrayList<>();
        Music hot = new Music();
        hot.setName(activity.getResources().getString(R.string.hot_song_list));
        hot.setId(R.drawable.push_hot);
        hot.setUrl("");
        hot.setAudioUrl("");
        hot.setArtist("Top50");
        topLists.add(hot);

        Music pop = new Music();
        pop.setName(activity.getResources().getString(R.string.most_pop_lists));
        pop.setId(R.drawable.push_pop);
        pop.setUrl("");
        pop.setAudioUrl("");
        pop.setArtist("Top20");
        topLists.add(pop);

        Music fashion = new Music();
        fashion.setName(activity.getResources().getString(R.string.most_fashion_lists));
        fashion.setId(R.drawable.push_fashion);
        fashion.setUrl("");
        fashion.setAudioUrl("");
        fashion.setArtist("Top30");
        topLists.add(fashion);
        return topLists;
    }

    /**
     * Handles "MUSIC_STATUS" broadcasts. Only a true "status" extra reloads the history grid;
     * false leaves it as it is.
     */
    class MusicStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Bundle.getBoolean returns false when the "status" key is absent.
            boolean isPlaying = intent.getExtras().getBoolean("status");
            if (isPlaying) {
                loadRecentHistory();
                recentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds recentMusic in place from the single history record, one item per name. When there
     * is no record, the recent section is hidden instead.
     */
    private void loadRecentHistory() {
        recentMusic.clear();
        Music music = (Music) SharedPreferenceUtil.getObject("PLAY_HISTORY", "MUSIC");
        if (music != null) {
            String names = music.getName();
            String artists = music.getArtist();
            String urls = music.getUrl();
            String sIds = music.getsId();
            String sCoverIds = music.getsCoverId();

            // The default split drops trailing empty values, so other fields can come out shorter
            // than the names. For example, names "A;B" with artists "X;" give artist "" for B
            // through the length checks below.
            String[] nameItems = names.split(";");
            String[] artistItems = artists.split(";");
            String[] urlItems = urls.split(";");
            String[] sIdItems = sIds.split(";");
            String[] sCoverItems = sCoverIds.split(";");

            for (int i = 0; i < nameItems.length; i++) {
                Music recentMusicItem = new Music();
                recentMusicItem.setName(nameItems[i]);
                if (urlItems.length > i) {
                    recentMusicItem.setUrl(urlItems[i]);
                } else {
                    recentMusicItem.setUrl("");
                }
                if (artistItems.length > i) {
                    recentMusicItem.setArtist(artistItems[i]);
                } else {
                    recentMusicItem.setArtist("");
                }
                if (sIdItems.length > i) {
                    recentMusicItem.setsId(sIdItems[i]);
                    recentMusicItem.setsCoverId(sCoverItems[i]);
                } else {
                    recentMusicItem.setsId("");
                    recentMusicItem.setsCoverId("");
                }
                recentMusic.add(recentMusicItem);
            }
        } else {
            recentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a queue from a cached chart and starts it at index 0. The loop runs backwards, so
     * with 10 stored entries index 9 is queued first. A tap while no service is bound does nothing.
     */
    private void playStreamQueue(String type) {
        Music music = (Music) SharedPreferenceUtil.getObject("STREAM_MUSIC_LOCAL", type);
        if (music != null && playService != null) {
            String names = music.getName();
            String artists = music.getArtist();
            String urls = music.getUrl();
            String durations = music.getTime();
            String audioUrls = music.getAudioUrl();

            String[] nameItems = names.split(";");
            String[] artistItems = artists.split(";");
            String[] urlItems = urls.split(";");
            String[] durationItem = durations.split(";");
            String[] audioUrlsItems = audioUrls.split(";");
            List<OnlineMusic> onlineMusicList = new ArrayList<>();
            for (int i = nameItems.length - 1; i > -1; i--) {
                OnlineMusic onlineMusic = new OnlineMusic();
                onlineMusic.setSongUrl(audioUrlsItems[i]);
                onlineMusic.setCoverUrl(urlItems[i]);
                onlineMusic.setTitle(nameItems[i]);
                onlineMusic.setArtist(artistItems[i]);
                onlineMusic.setDuration(Integer.parseInt(durationItem[i]));
                onlineMusicList.add(onlineMusic);
            }
            // Same hand-off as a history tap: start the queue, run the back-button teardown, add
            // the player page, then notify the activity.
            playService.playItems(onlineMusicList, 0);
            backButton.performClick();
            PlayerFragment playerFragment = PlayerFragment.newInstance();
            activity.getSupportFragmentManager().beginTransaction().remove(PushFragment.this).add(R.id.pop, playerFragment, "playTag").commit();
            activity.onAudioPageOpened();
        }
    }

    /**
     * The "qq" entry serves as the marker for the whole cache. If it is present, the chart section
     * is added at once; otherwise all three sources are fetched and cached first.
     */
    private void loadChartData() {
        Music fast = (Music) SharedPreferenceUtil
                .getObject("STREAM_MUSIC_LOCAL",
                        "qq");
        if (fast == null) {
            HttpUtil.fetchMusicRecommendations(new Callback() {

                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    // The adapter change below is posted with runOnUiThread because this parse
                    // step runs off the main thread.
                    String result = response.body().string();
                    Log.d("PushFragment", "parseNetworkResponse: " + result);
                    List<String> typeList = new ArrayList<>();
                    typeList.add("qq");//QQ 音乐
                    typeList.add("kugou");//酷狗 音乐
                    typeList.add("net");//网易云 音乐
                    cacheNetworkMusic(result, typeList);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The chart section is added even if some keys failed to cache. A tap
                            // on such a key finds no record and does nothing.
                            groupAdapter.addHeaderAdapter(topListAdapter);
                            listRecycler.setAdapter(groupAdapter);
                        }
                    });
                    return null;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.d("PushFragment", "onError: " + e.getMessage());
                    // On failure the grid shows only the program section. No "qq" entry was saved,
                    // so the next creation of this page fetches again.
                    ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.no_network_failed));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listRecycler.setAdapter(groupAdapter);
                        }
                    });
                }

                @Override
                public void onResponse(Object response, int id) {

                }
            });
        } else {
            groupAdapter.addHeaderAdapter(topListAdapter);
            listRecycler.setAdapter(groupAdapter);
        }
    }
}
