/*
 * Shows either the live radio stations of the user's province or the tracks of one album, fetched
 * through the Ximalaya open SDK's CommonRequest, and plays the chosen entry through a bound
 * MusicPlayService and its XmPlayerManager. The caller sets sourceType (and albumId for tracks)
 * before the view is built. onCreateView binds the service and wires the buttons,
 * onActivityCreated starts the matching request, and onResume shows the loading dialog and
 * registers onItemClick. Starting an entry, whether by a row tap, the previous and next buttons, a
 * finished load or the player connecting, goes through listView.performItemClick at
 * currentPosition, so onItemClick is where playback, the row highlight and the title change. The
 * adapter reads radioList and trackList directly, so notifyDataSetChanged follows each change to
 * them.
 */
package im.autobot.drabefen.fragment.audio.album;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.provinces.Province;
import com.ximalaya.ting.android.opensdk.model.live.provinces.ProvinceList;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.fragment.audio.MusicFragment;
import im.autobot.drabefen.service.MusicPlayService;
import im.autobot.drabefen.utils.DialogUtils;
import im.autobot.drabefen.utils.ToastUtil;
import im.autobot.drabefen.views.BlurTransformation;
import im.autobot.drabefen.views.CircleSmileView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XmFmFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Cast from getActivity() in onCreateView; later calls that need the host, such as toasts,
     * location, voice search and service binding, go through this field.
     */
    private MainActivity3 activity;
    /**
     * Lets the anonymous click listeners name this fragment in a transaction, where a bare this
     * would mean the listener.
     */
    private XmFmFragment thisFragment;
    private ListView listView;
    private TextView titleView;
    private TrackRadioAdapter adapter;
    /**
     * Created on the first onResume and reused afterwards; the load callbacks dismiss it on
     * success or on error.
     */
    public Dialog loadingDialog;
    private ImageButton preButton, playButton, nextButton, backButton;

    //播放列表
    private List<Radio> radioList = new ArrayList<>();
    /**
     * Only one of the two lists is filled, chosen by sourceType; loadTracks appends to trackList,
     * while loadRadiosByProvince replaces radioList.
     */
    private List<Track> trackList = new ArrayList<>();

    private String albumId;
    /**
     * Compared case-insensitively with "radio", "track" and "re_track"; it must be set through
     * setSourceType before onActivityCreated, since each check calls equalsIgnoreCase on it.
     */
    private String sourceType;
    private CircleSmileView voiceSearchButton;
    /**
     * Static, so all instances of this fragment share the service stored by the latest
     * onServiceConnected; it goes back to null when the service disconnects.
     */
    public static MusicPlayService musicService;
    /**
     * The service's XmPlayerManager, assigned in onServiceConnected; the button listeners and
     * dialogs use it on the assumption that the service has connected.
     */
    private XmPlayerManager player;
    /**
     * Index into the active list; auto-start plays this row, and the previous and next buttons
     * step from it.
     */
    private int currentPosition = 0;

    /**
     * Set only by onItemClick for track rows; onCreateView uses it to restore the title, and the
     * adapter compares its data id to find the playing row.
     */
    private Track currentTrack;

    public void setSourceType(String s){
        sourceType= s;
    }

    public void setAlbumId(String albumId){
        this.albumId = albumId;
    }

    /**
     * Returns a bare instance; setSourceType, plus setAlbumId for tracks, has to be called on it
     * before it reaches onActivityCreated.
     */
    public static XmFmFragment newInstance() { return new XmFmFragment(); }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        activity=(MainActivity3)getActivity();
        thisFragment = this;

        Intent intent1 = new Intent(getActivity(), MusicPlayService.class);
        // BIND_AUTO_CREATE creates the service if needed; the binder arrives later in
        // serviceConnection, so musicService and player are not yet usable when this method
        // returns.
        activity.bindService(intent1, serviceConnection, Context.BIND_AUTO_CREATE);

        View root = inflater.inflate(R.layout.fragment_xm_fm, container, false);
        backButton = root.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The HotAudioFragment tags are looked up in this fragment's own manager, but
                // MusicFragment in the activity's. When MusicFragment exists, the first list
                // fragment found is shown in the order hot, cc, c, plain, falling back to
                // MusicFragment itself, and this fragment is removed in the same transaction.
                FragmentManager fm = getFragmentManager();
                MusicFragment musicFragment = (MusicFragment) activity.getSupportFragmentManager().findFragmentByTag("MusicFragment");
                if(musicFragment != null){
                    HotAudioFragment audioHotFragment = (HotAudioFragment) fm.findFragmentByTag("xmaudiohotTag");
                    HotAudioFragment audioFragment = (HotAudioFragment) fm.findFragmentByTag("xmaudioTag");
                    HotAudioFragment audiocFragment = (HotAudioFragment) fm.findFragmentByTag("xmaudiocTag");
                    HotAudioFragment audioccFragment = (HotAudioFragment) fm.findFragmentByTag("xmaudioccTag");
                    if(audioHotFragment != null){
                        fm.beginTransaction().show(audioHotFragment).remove(thisFragment).commit();
                    }else if(audioccFragment!= null){
                        fm.beginTransaction().show(audioccFragment).remove(thisFragment).commit();
                    }else if(audiocFragment != null){
                        fm.beginTransaction().show(audiocFragment).remove(thisFragment).commit();
                    }else if(audioFragment != null){
                        fm.beginTransaction().show(audioFragment).remove(thisFragment).commit();
                    }else{
                        fm.beginTransaction().show(musicFragment).remove(thisFragment).commit();
                    }
                }else{
                    // With no MusicFragment to go back to, this fragment is removed and the
                    // activity rebuilds its main page.
                    activity.getSupportFragmentManager().beginTransaction().remove(thisFragment).commit();
                    activity.restoreMainPage();
                }
            }
        });

        listView = root.findViewById(R.id.listView_localmusic);

        voiceSearchButton = root.findViewById(R.id.btn_search_voice);
        voiceSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startVoiceSearch();
            }
        });

        preButton = root.findViewById(R.id.fm_preBtn);
        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the first row. A fresh row view is built only to feed performItemClick,
                // which routes to onItemClick with the same position and id, so at currentPosition
                // 3 a press plays row 2.
                if(currentPosition != 0 ){
                    currentPosition = currentPosition - 1;
                    listView.performItemClick(listView.getAdapter().getView(currentPosition, null, null), currentPosition, listView.getItemIdAtPosition(currentPosition));
                    listView.setSelection(currentPosition);
                    musicService.broadcastStatus();
                }
            }
        });

        playButton = root.findViewById(R.id.fm_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles on the player's live state, not a stored flag; the icon then shows the
                // action the next press will take.
                if(player.isPlaying()){
                    player.pause();
                    musicService.broadcastStatus();
                    playButton.setImageResource(R.drawable.btn_music_play);
                }else{

                    player.play();
                    musicService.broadcastStatus();
                    playButton.setImageResource(R.drawable.btn_music_pause);
                }
            }
        });

        nextButton = root.findViewById(R.id.fm_nextBtn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one list is filled, so whichever bound passes belongs to the active list;
                // with three tracks and currentPosition 2, 3 < 3 fails and nothing happens.
                if(currentPosition+1 < radioList.size() || currentPosition+1 < trackList.size()){
                    currentPosition = currentPosition + 1;
                    listView.performItemClick(listView.getAdapter().getView(currentPosition, null, null), currentPosition, listView.getItemIdAtPosition(currentPosition));
                    listView.setSelection(currentPosition);
                    musicService.broadcastStatus();
                }
            }
        });

        titleView = root.findViewById(R.id.xm_fm_title);
        // Restores the title when the view is rebuilt after a track was chosen, cut to 16
        // characters the same way as in onItemClick.
        if(currentTrack != null) {
            titleView.setText((currentTrack.getTrackTitle().length() > 16) ? currentTrack.getTrackTitle().substring(0, 16) + "..." : currentTrack.getTrackTitle());
        }
        // A clickable root consumes touches on empty areas, so they do not reach views beneath
        // this fragment.
        root.setClickable(true);
        adapter = new TrackRadioAdapter();
        listView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Radios need the province list first, so the radio path makes two chained requests, while
        // tracks load with one.
        if (sourceType.equalsIgnoreCase("radio")) {
            CommonRequest.getProvinces(new HashMap<String, String>(), new IDataCallBack<ProvinceList>() {
                @Override
                public void onSuccess(ProvinceList provinceList) {
                    // Picks a single province. With no location at all, the first province in the
                    // list is loaded; with a location but an empty address, loading stops with a
                    // toast; otherwise the first province whose name appears in the address is
                    // loaded. If no name matches, no radio request is made and the loading dialog
                    // stays open.
                    for (Province province : provinceList.getProvinceList()) {
                        if (activity.getLocation() == null) {
                            loadRadiosByProvince(province.getProvinceCode());
                            break;
                        } else if (TextUtils.isEmpty(activity.getLocation().getAddress())) {
                            DialogUtils.dismissDialog(loadingDialog);
                            ToastUtil.showLongToast(activity, activity.getResources().getString(R.string.locate_failed));
                            break;
                        } else {//不为空的时候，就去比对是不是同一个省，是才加载
                            if (activity.getLocation().getAddress().contains(province.getProvinceName())) {
                                loadRadiosByProvince(province.getProvinceCode());
                                break;
                            }
                        }
                    }
                }
                @Override
                public void onError(int i, String s) {
                    DialogUtils.dismissDialog(loadingDialog);
                    ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.no_network_failed));
                }
            });
        } else if (sourceType.equalsIgnoreCase("track")) {
            // albumId must have been set through setAlbumId; it is sent as the album_id parameter.
            loadTracks(albumId);
        } else if (sourceType.equalsIgnoreCase("re_track")) {

        }
    }
    /**
     * Finishes setup once binding succeeds: it stores the service and its player, and if something
     * is already playing, it reflects that track or radio in the button, the title and the
     * highlighted row.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicService = ((MusicPlayService.MusicBinder)service).getService();
            player = musicService.getPlayerManager();
            // The connect listener removes itself on its first call, so list-loop mode, the toast
            // and the auto-start of currentPosition happen once for each registration.
            musicService.getPlayerManager().addOnConnectedListerner(new XmPlayerManager.IConnectListener() {
                @Override
                public void onConnected() {
                    musicService.getPlayerManager().removeOnConnectedListerner(this);
                    player.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP );
                    ToastUtil.showShortToast(activity, "XM success");

                    // With an empty or still-loading list nothing starts here; the load callback
                    // starts playback when its data arrives.
                    if (currentPosition < adapter.getCount()) {
                        listView.performItemClick(listView.getAdapter().getView(currentPosition, null, null),currentPosition, listView.getItemIdAtPosition(currentPosition));
                    }
                }
            });
            Log.e("XMFragment",player.isPlaying()+"");
            // Restores the UI when returning to a player that is already running; the highlighted
            // index comes from the player for tracks and from the service for radios.
            if(player!=null && player.isPlaying()){
                playButton.setImageResource(R.drawable.btn_music_pause);

              if (musicService.getPlaybackType() == MusicPlayService.PLAYBACK_TRACK){
                    Track track = musicService.getCurrentTrack();
                    titleView.setText((track.getTrackTitle().length() > 16) ? track.getTrackTitle().substring(0, 16) + "..." : track.getTrackTitle() );
                    adapter.setSelectedPosition(player.getCurrentIndex());
                    adapter.notifyDataSetChanged();
                }
              else if (musicService.getPlaybackType() == MusicPlayService.PLAYBACK_RADIO){
                    Radio radio = musicService.getCurrentRadio();
                    titleView.setText((radio.getRadioName().length() > 16) ? radio.getRadioName().substring(0, 16) + "..." : radio.getRadioName());
                    adapter.setSelectedPosition(musicService.getRadioIndex() );
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the service reference is cleared; player keeps the manager it already holds.
            musicService = null;
        }
    };
    /**
     * Requests the first 50 tracks of the album in ascending order. Results are appended without
     * clearing, so a second call adds the same tracks again. The loading dialog is dismissed once
     * the request succeeds. If the list is non-empty and nothing is playing, the item at
     * currentPosition starts automatically.
     */
    public void loadTracks(String albumId) {
        Map<String, String> params = new HashMap<>();
        params.put("album_id", albumId);
        params.put("sort" , "asc");
        params.put("count", "50");
        CommonRequest.getTracks(params, new IDataCallBack<TrackList> () {

            @Override
            public void onSuccess(TrackList trackList) {
                // The callback parameter shadows the field, hence the qualified
                // XmFmFragment.this.trackList for the list the adapter reads.
                for (Track track : trackList.getTracks()) {
                    XmFmFragment.this.trackList.add(track);
                }
                if (XmFmFragment.this.trackList.size() > 0) {
                    adapter.notifyDataSetChanged();
                }
                DialogUtils.dismissDialog(loadingDialog);

                if(XmFmFragment.this.trackList.size() > 0 && !musicService.getPlayerManager().isPlaying()){
                    listView.performItemClick(listView.getAdapter().getView(currentPosition, null, null), currentPosition, listView.getItemIdAtPosition(currentPosition));
                }

            }

            @Override
            public void onError(int i, String s) {
                DialogUtils.dismissDialog(loadingDialog);
                ToastUtil.showShortToast(activity, getString(R.string.no_network_failed));
            }
        });
    }
    @Override
    public void onDestroy() {
        // serviceConnection is always assigned, so this unbind runs on every destroy and pairs
        // with the bind in onCreateView.
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        if(serviceConnection != null){
            activity.unbindService(serviceConnection);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Starts the analytics page timer that onPause ends under the same name.
        MobclickAgent.onPageStart("XMFmFragment");

        // The dialog is built once and only reshown when hidden; in this class, only the load
        // callbacks dismiss it.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showLoadingDialog(getActivity(), "Loading...");
        } else {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        // Registering here is what lets performItemClick reach onItemClick, since AdapterView
        // calls the listener only when one is set.
        listView.setOnItemClickListener(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("XMFmFragment");
        super.onPause();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Pauses whatever the service is playing before the new selection starts.
        if (musicService != null && musicService .isAnyPlaying()) {
            musicService .pause();
        }
        if (sourceType.equalsIgnoreCase("radio")) {
            final Radio radio = radioList.get(position);
            currentPosition = position;
            playButton.setImageResource(R.drawable.btn_music_pause);

            // Off Wi-Fi, playback waits on a dialog that can only be closed by choosing a button.
            // The icon, highlight and title below update at once either way, and Cancel pauses the
            // player and shows the play icon again.
            if(!com.blankj.utilcode.util.NetworkUtils.isWifiConnected()) {
                final Dialog dialog = new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                        .setTitle("Warning")
                        .setMessage(R.string.mobile_data)
                        .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // DO NOT继续,取消播放

                                player.pause();
                                musicService.broadcastStatus();
                                playButton.setImageResource(R.drawable.btn_music_play);
                            }
                        })
                        .setPositiveButton(activity.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 流量使用中,继续播放

                                musicService.playRadio(radioList, radio, -1, position);
                            }
                        })
                        .create();
                dialog.setCancelable(false);
                dialog.show();
            }else{
                musicService.playRadio(radioList, radio, -1, position);
            }

            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();

            // Radio names are shown in full, unlike the 16-character cut applied to tracks.
            titleView.setText(radio.getRadioName());
            Log.d(TAG, "radio:点击===" +titleView.getText().toString());
        } else if (sourceType.equalsIgnoreCase("track")) {
            // Tracks go first to the service and then to the player, starting at currentPosition,
            // which equals position here.
            final Track track = trackList.get(position);
            currentPosition = position;
            currentTrack = track;
            adapter.setSelectedPosition(position);
            playButton.setImageResource(R.drawable.btn_music_pause);

            if(!com.blankj.utilcode.util.NetworkUtils.isWifiConnected()) {
                final Dialog dialog = new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                        .setTitle("Warning")
                        .setMessage(R.string.mobile_data)
                        .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 否,取消播放

                                player.pause();
                                musicService.broadcastStatus();
                                playButton.setImageResource(R.drawable.btn_music_play);
                            }
                        })
                        .setPositiveButton(activity.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 此时是流量,继续播放

                                musicService.playTrackList(trackList, currentPosition);
                                player.playList(trackList, currentPosition);
                            }
                        })
                        .create();
                dialog.setCancelable(false);
                dialog.show();
            }else{
                musicService.playTrackList(trackList, currentPosition);
                player.playList(trackList, currentPosition);
            }

            adapter.notifyDataSetChanged();
            // A 20-character title becomes its first 16 characters plus "...", 19 characters in
            // all; a title of exactly 16 is shown unchanged.
            titleView.setText((track.getTrackTitle().length() > 16) ? track.getTrackTitle().substring(0, 16) + "..." : track.getTrackTitle() );
            Log.d(TAG, "track:点击===" +titleView.getText().toString());
        }
    }

    /**
     * Fetches the stations for one province code and replaces radioList with them, then starts
     * currentPosition if the player is idle.
     */
    public void loadRadiosByProvince(long provinceCode) {
        Map map = new HashMap<String, String>();
        map.put("radio_type", "2");
        map.put("province_code", provinceCode + "");
        CommonRequest.getRadios(map, new IDataCallBack<RadioList>() {

            @Override
            public void onSuccess(RadioList radioList) {
                // A null response or a null radio list leaves everything as it is, including the
                // open loading dialog.
                if (radioList != null && radioList.getRadios() != null) {
                    // Clearing first makes a reload replace the stations rather than append them.
                    XmFmFragment.this.radioList.clear();
                    XmFmFragment.this.radioList.addAll(radioList.getRadios());
                    adapter.notifyDataSetChanged();
                    DialogUtils.dismissDialog(loadingDialog);
                    if (XmFmFragment.this.radioList.size() <= 0) {
                        ToastUtil.showShortToast(activity, "当前没有发现广播频道");
                    } else {
                        // Auto-starts only when the player is idle, so coming back while something
                        // plays leaves it playing.
                        if(!musicService.getPlayerManager().isPlaying()){
                            listView.performItemClick(listView.getAdapter().getView(currentPosition, null, null), currentPosition, listView.getItemIdAtPosition(currentPosition));
                        }


                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                DialogUtils.dismissDialog(loadingDialog);
                ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.no_network_failed));
            }
        });
    }

    /**
     * Serves rows from the fragment's own lists. The count and items are chosen by sourceType, but
     * when drawing a row, getView checks whether trackList has entries.
     */
    class TrackRadioAdapter extends BaseAdapter {
        /**
         * -1 means no row is marked; onItemClick and onServiceConnected set it, and getView
         * highlights only the matching index.
         */
        private int selectedPosition = -1;

        @Override
        public int getCount() {
            if (sourceType.equalsIgnoreCase("radio")) {
                return radioList.size();
            } else if (sourceType.equalsIgnoreCase("track")) {
                return trackList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (sourceType.equalsIgnoreCase("radio")) {
                return radioList.get(position);
            } else if (sourceType.equalsIgnoreCase("track")) {
                return trackList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public void setSelectedPosition(int pos) {
            this.selectedPosition = pos;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Looks up the child views once for each new row; a recycled row brings its holder
            // back through the view tag.
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_listview_music, viewGroup, false);
                holder = new ViewHolder();
                holder.container = (ViewGroup) view;
                holder.titleView = view.findViewById(R.id.tv_music_name);
                holder.subtitleView = view.findViewById(R.id.tv_people_name);
                holder.coverView = view.findViewById(R.id.song_cover_icon);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // trackList is filled only for track sources, so an empty one means the row is a
            // radio.
            if (trackList.size() > 0) {
                Track track = trackList.get(i);
                holder.titleView.setText(track.getTrackTitle());
                holder.subtitleView.setText(track.getTrackIntro());
                // Covers load asynchronously through Picasso, passed through BlurTransformation,
                // with the CD placeholder shown until each arrives.
                Picasso.get().load(track.getCoverUrlMiddle()).transform(new BlurTransformation(10)).placeholder(R.drawable.pic_music_cd_bg).into(holder.coverView);

                // Matching on data id rather than index also scrolls the list to the playing
                // track; the background set here is then replaced by the selectedPosition check
                // below.
                if( currentTrack != null && currentTrack.getDataId() == track.getDataId())
                {
                    view.setBackgroundResource(R.drawable.selector_bg);
                    listView.setSelection(i);
                }

            } else {
                final Radio radio = radioList.get(i);
                holder.titleView.setText(radio.getRadioName());
                holder.subtitleView.setText(radio.getProgramName());
                Picasso.get().load(radio.getCoverUrlLarge()).transform(new BlurTransformation(10)).placeholder(R.drawable.pic_music_cd_bg).into(holder.coverView);


            }

            // Each row's background is set in both branches, so a recycled row never keeps the
            // highlight of the row it last showed.
            if(i == selectedPosition) {
                view.setBackgroundResource(R.drawable.selector_bg);
            } else {
                view.setBackgroundResource(R.color.transparent_bg);
            }
            return view;
        }

        /**
         * Holds a row's views so that getView skips findViewById when a row is recycled.
         */
        public class ViewHolder {
            public ViewGroup container;
            public ImageView coverView;
            public TextView titleView;
            public TextView subtitleView;
        }
    }
}
