/*
 * Shows a full-screen player that mirrors the state of MusicPlayService and forwards button
 * presses to it. onCreateView binds the service, and when the connection arrives the fragment
 * caches the service, copies its music list and fills in title, artist, duration, cover and play
 * button. While resumed, a Handler redraws elapsed time and progress once a second, and a receiver
 * for "MUSIC_STATUS" broadcasts refreshes the display when the service reports a change. onDestroy
 * undoes the bind and the registration. The display handles three source types (0, 1 and 2), and
 * each reads a different current object from the service.
 */
package im.autobot.drabefen.fragment.audio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.Callback;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.bean.Music;
import im.autobot.drabefen.fragment.audio.leting.LeTingFragment;
import im.autobot.drabefen.service.MusicPlayService;
import im.autobot.drabefen.utils.CoverImageUtils;
import im.autobot.drabefen.utils.DialogUtils;
import im.autobot.drabefen.utils.HttpUtil;
import im.autobot.drabefen.utils.MusicContactUtils;
import im.autobot.drabefen.utils.TimeFormatUtil;
import im.autobot.drabefen.views.BlurTransformation;
import im.autobot.drabefen.views.CircleSmileView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class PlayerFragment extends Fragment {
    private MainActivity3 activity;

    /**
     * Filled from the service on connect and replaced with the result of
     * MusicContactUtils.emptyMusicList in every onResume; the play button only checks its size.
     */
    private List<Music> musicList = new ArrayList<>();

    /**
     * Static, so every instance shares the last bound service; set in onServiceConnected and
     * cleared on disconnect, and every button handler dereferences it directly.
     */
    public static MusicPlayService musicService;
    private MediaPlayer mediaPlayer;
    private XmPlayerManager playerManager;

    private ImageButton backButton;
    private ImageButton previousButton;
    private ImageButton playButton;
    private ImageButton nextButton;
    private TextView songNameView;
    private TextView artistView;
    private ProgressBar seekBar;
    private ProgressBar progressBar;
    private TextView startTimeView;
    private TextView endTimeView;
    private ImageView coverView;
    private CircleSmileView voiceSearchButton;

    private ImageView coverMaskView;
    private Bitmap coverMaskBitmap;

    private PlaybackReceiver playbackReceiver;
    /**
     * Limits loadRemoteCover to one retry; reset before each source-type-2 refresh.
     */
    private boolean coverRetried;

    private List<Radio> radioList = new ArrayList<>();
    private List<Track> trackList = new ArrayList<>();

    public static PlayerFragment newInstance() {
        return new PlayerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ContentValues", "onCreateView");
        // The cast requires the host to be MainActivity3, since later code calls its
        // showMainContent, setPlaying and startVoiceSearch.
        activity = (MainActivity3) getActivity();

        Intent playIntent = new Intent(getActivity(), MusicPlayService.class);
        // Binding is asynchronous, so musicService is only (re)assigned once onServiceConnected
        // runs; the matching unbind is in onDestroy.
        activity.bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        View view = inflater.inflate(R.layout.fragment_player, container, false);
        backButton = view.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to whichever list is present, checking "localTag" before "ltfmTag";
                // in each case the player itself is the fragment in R.id.pop and is removed.
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                LocalMusicFragment localFragment = (LocalMusicFragment) fragmentManager.findFragmentByTag("localTag");
                LeTingFragment letingFragment = (LeTingFragment) fragmentManager.findFragmentByTag("ltfmTag");

                if (localFragment != null) {
                    PlayerFragment playerFragment = (PlayerFragment) fragmentManager.findFragmentById(R.id.pop);
                    fragmentManager.beginTransaction().show(localFragment).remove(playerFragment).commit();
                } else if (letingFragment != null) {
                    PlayerFragment playerFragment = (PlayerFragment) fragmentManager.findFragmentById(R.id.pop);
                    fragmentManager.beginTransaction().show(letingFragment).remove(playerFragment).commit();
                } else {
                    PlayerFragment playerFragment = (PlayerFragment) fragmentManager.findFragmentById(R.id.pop);
                    fragmentManager.beginTransaction().remove(playerFragment).commit();

                    // Only when neither list fragment exists does the activity restore its own
                    // main content.
                    activity.showMainContent();
                    activity.restoreMainPage();
                }
            }
        });
        previousButton = view.findViewById(R.id.preBtn);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button and text are refreshed right after the call, so they show whatever
                // state the service reports at that moment.
                musicService.playPrevious();
                updatePlayButton(musicService.isAnyPlaying());
                refreshPlayerInfo();
            }
        });
        playButton = view.findViewById(R.id.playBtn);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: nothing loaded at all reloads the list and shows a toast; playing
                // pauses; paused resumes. Any other state, such as preparing, only redraws the
                // button.
                if (musicList.size() <= 0 && musicService.getCurrentItem() == null && musicService.getCurrentSong() == null) {
                    // 没有获取到音乐列表，重试
                    musicList.addAll(musicService.getMusicList());
                    Toast.makeText(getContext(), R.string.no_auto_compatible_app, Toast.LENGTH_SHORT).show();
                } else if (musicService.isAnyPlaying()) {
                    musicService.pause();
                    // Removing message 0 stops the self-rescheduling progress loop so the elapsed
                    // time freezes while paused; resume restarts it.
                    progressHandler.removeMessages(0);
                } else if (musicService.getPlayState() == MusicPlayService.STATE_PAUSED) {
                    musicService.resume();
                    progressHandler.sendEmptyMessage(0);
                }

                updatePlayButton(musicService.isAnyPlaying());
            }
        });
        nextButton = view.findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicService.playNext(false);
                updatePlayButton(musicService.isAnyPlaying());
                refreshPlayerInfo();
            }
        });

        songNameView = view.findViewById(R.id.song_name);
        artistView = view.findViewById(R.id.music_men);

        seekBar = view.findViewById(R.id.seekBar);
        progressBar = view.findViewById(R.id.play_progressBar);
        endTimeView = view.findViewById(R.id.end_time);
        startTimeView = view.findViewById(R.id.start_time);
        coverView = view.findViewById(R.id.song_cover);

        voiceSearchButton = view.findViewById(R.id.btn_search_voice);
        voiceSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startVoiceSearch();
            }
        });

        coverMaskView = view.findViewById(R.id.song_cover_mask);
        // The mask is decoded and blurred with radius 30 once per view creation; it does not
        // depend on the current track.
        coverMaskBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.song_cover_mask);
        Bitmap coverBlurBitmap = DialogUtils.blur(coverMaskBitmap, 30);
        coverMaskView.setImageBitmap(coverBlurBitmap);

        // A clickable root consumes touches, so taps on empty areas do not reach views beneath the
        // player.
        view.setClickable(true);
        return view;
    }

    @Override
    public void onDestroy() {
        Log.d("ContentValues", "onDestroy");
        super.onDestroy();
        // Pairs with the bind in onCreateView and the registration in onResume; the receiver stays
        // registered across onPause.
        activity.unbindService(serviceConnection);
        activity.unregisterReceiver(playbackReceiver);
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("PlayerFragment");
        musicList = MusicContactUtils.emptyMusicList(getActivity());

        // Starts the progress loop; each tick reschedules itself until onPause removes message 0.
        progressHandler.sendEmptyMessage(0);

        // 注册广播接收
        if (playbackReceiver != null) {
            activity.unregisterReceiver(playbackReceiver);
        }
        playbackReceiver = new PlaybackReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MUSIC_STATUS");
        activity.registerReceiver(playbackReceiver, intentFilter);
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("PlayerFragment");
        super.onPause();
        progressHandler.removeMessages(0);
    }


    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicService = ((MusicPlayService.MusicBinder) service).getService();
            // Clearing first keeps a reconnect from duplicating the list.
            musicList.clear();
            musicList.addAll(musicService.getMusicList());
            playerManager = musicService.getPlayerManager();
            mediaPlayer = musicService.getMediaPlayer();

            refreshPlayerInfo();
            updatePlayButton(musicService.isAnyPlaying());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }
    };

    /**
     * Picks a branch by source type, and each branch needs that type's current object to be
     * non-null: 0 uses getCurrentMusic, 1 getCurrentSong, 2 getCurrentItem. Any exception,
     * including from an unbound service, is caught and printed, leaving the previous text on
     * screen.
     */
    void refreshPlayerInfo() {
        try {
            if (musicService.getCurrentMusic() != null && musicService.getSourceType() == 0) {
                String name = musicService.getCurrentMusic().getName();
                // Names over 18 characters are cut: a 25-character name shows its first 18 plus
                // "...", and an 18-character name is shown whole.
                String songName = name.length() > 18 ? name.substring(0, 18) + "..." : name;

                songNameView.setText(songName);
                artistView.setText("-- " + musicService.getCurrentMusic().getArtist() + " --");

                // Type 0 duration is divided by 1000 before formatting, e.g. 215000 becomes 215,
                // while types 1 and 2 pass their duration unchanged.
                endTimeView.setText(TimeFormatUtil.formatClock(activity, musicService.getCurrentMusic().getDuration() / 1000));

                Bitmap coverBitmap = CoverImageUtils.getCoverBitmap(getContext(),
                        musicService.getCurrentMusic().getId(),
                        musicService.getCurrentMusic().getCoverId(), true, false);
                Bitmap coverBlurBitmap = DialogUtils.blur(coverBitmap, 30);

                coverView.setImageBitmap(coverBlurBitmap);
            } else if (musicService.getCurrentSong() != null && musicService.getSourceType() == 1) {
                // Sources 1 and 2 are prepared at their current index only while nothing is
                // playing. Off Wi-Fi (NetworkUtils.isWifiConnected() false) a dialog asks first, and
                // Cancel leaves the source unprepared.
                if (!musicService.isAnyPlaying()) {
                    if (!com.blankj.utilcode.util.NetworkUtils.isWifiConnected()) {
                        Dialog alertDialog = new androidx.appcompat.app.AlertDialog
                                .Builder(activity, R.style.AlertDialogCustom)
                                .setTitle("Warning")
                                .setMessage(R.string.mobile_data)
                                .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).setPositiveButton(activity.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        musicService.prepareSource(musicService.getSongIndex());
                                    }
                                })
                                .create();
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else {
                        musicService.prepareSource(musicService.getSongIndex());
                    }
                }

                String _songName = musicService.getCurrentSong().getTitle();
                // Sources 1 and 2 cut titles at 12 characters instead of 18, so a 15-character
                // title becomes 12 characters plus "...".
                String songName = _songName.length() > 12 ? _songName.substring(0, 12) + "..." : _songName;
                songNameView.setText(songName);

                // The artist line is built from the song's source name followed by its suffix.
                artistView.setText("-- " + musicService.getCurrentSong().getSourceName()
                        + musicService.getCurrentSong().getSourceSuffix() + " --");

                endTimeView.setText(TimeFormatUtil.formatClock(activity, musicService.getCurrentSong().getDuration()));

                // Picasso shows the placeholder until the remote cover arrives, then blurs it with
                // radius 30 and resizes it to 513 by 513.
                Picasso.get().load(musicService.getCurrentSong().getCoverUrl())
                        .transform(new BlurTransformation(30))
                        .resize(513, 513)
                        .placeholder(R.drawable.pic_music_cd_bg)
                        .into(coverView);
            } else if (musicService.getCurrentItem() != null && musicService.getSourceType() == 2) {
                // Same preparation rule as source 1, but the service is prepared at getItemIndex
                // instead of getSongIndex.
                if (!musicService.isAnyPlaying()) {
                    if (!com.blankj.utilcode.util.NetworkUtils.isWifiConnected()) {
                        Dialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                                .setTitle("Warning")
                                .setMessage(R.string.mobile_data)
                                .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).setPositiveButton(activity.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        musicService.prepareSource(musicService.getItemIndex());
                                    }
                                })
                                .create();
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else {
                        musicService.prepareSource(musicService.getItemIndex());
                    }
                }

                String _songName = musicService.getCurrentItem().getTitle();
                String songName = _songName.length() > 12 ? _songName.substring(0, 12) + "..." : _songName;
                songNameView.setText(songName);

                artistView.setText("-- " + musicService.getCurrentItem().getArtist() + " --");
                endTimeView.setText(TimeFormatUtil.formatClock(activity, musicService.getCurrentItem().getDuration()));
                // Resetting here gives each refresh its own single retry of the cover request.
                coverRetried = false;
                loadRemoteCover();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the cover URL through HttpUtil and, on a response, loads the URL of the request
     * that produced it into coverView. With OkHttp that is the final URL after any redirects.
     * Nothing happens when the item has no cover URL.
     */
    private void loadRemoteCover() {
        if (!TextUtils.isEmpty(musicService.getCurrentItem().getCoverUrl())) {
            HttpUtil.getByUrl(new Callback() {

                @Override
                public Object parseNetworkResponse(final Response response, int id) {
                    // parseNetworkResponse is not called on the main thread, so the Picasso load
                    // into the view is posted to it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Picasso.get().load(response.request().url().toString())
                                    .transform(new BlurTransformation(30))
                                    .placeholder(R.drawable.pic_music_cd_bg).resize(513, 513).into(coverView);
                        }
                    });

                    // Returning null means onResponse receives null, and it does nothing with it.
                    return null;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // 失败时重试
                    if (!coverRetried) {
                        coverRetried = true;
                        loadRemoteCover();
                    }
                }

                @Override
                public void onResponse(Object response, int id) {

                }
            }, musicService.getCurrentItem().getCoverUrl());
        }
    }

    /**
     * true shows the pause icon. false shows a spinner in place of the button while the service is
     * preparing, and the play icon otherwise. The activity's playing flag follows the argument in
     * every case.
     */
    void updatePlayButton(boolean status) {
        if (status) {
            progressBar.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.btn_music_pause);
            activity.setPlaying(true);
        } else {
            if (musicService.getPlayState() == MusicPlayService.STATE_PREPARING) {
                progressBar.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                activity.setPlaying(false);
            } else {
                progressBar.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                playButton.setImageResource(R.drawable.btn_music_play);
                activity.setPlaying(false);
            }
        }
    }

    /**
     * Message 0 is the only message handled; each tick reschedules itself 1000 ms later.
     */
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    Log.d("MESSAGE_REFRESH_SEEK_UI", "音乐长===" + musicService.getCurrentPosition());
                    // The service's progress is scaled by 100 and truncated, e.g. 0.427 gives 42.
                    seekBar.setProgress((int) (100 * musicService.getProgress()));
                    // Position is in milliseconds and divided by 1000 before formatting, e.g.
                    // 83500 gives 83.
                    startTimeView.setText(TimeFormatUtil.formatClock(activity, musicService.getCurrentPosition() / 1000));
                } catch (Exception e) {
                    // Any failure, such as no bound service yet, shows zero progress and "0:00"
                    // instead.
                    seekBar.setProgress(0);
                    startTimeView.setText("0:00");
                }
                // Rescheduled even after a failure, so the loop keeps running until onPause or a
                // pause tap removes it.
                progressHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * Handles "MUSIC_STATUS" broadcasts. Track info is refreshed only while the service reports
     * playing, but the button always follows the broadcast's "status" extra, which reads false
     * when the key is absent.
     */
    class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (musicService.isAnyPlaying()) {
                refreshPlayerInfo();
            }

            boolean status = intent.getExtras().getBoolean("status");
            updatePlayButton(status);
        }
    }
}
