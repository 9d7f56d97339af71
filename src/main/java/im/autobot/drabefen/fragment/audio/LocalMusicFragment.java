/*
 * Lists local music and plays a tapped song through MusicPlayService. onCreateView starts and
 * binds the service, then runs a thread that loads songs into musicList and posts to handler. The
 * handler dismisses the loading dialog and builds the adapter on the UI thread. The service
 * connection may also refill musicList from the service, and both writers lock the list. A tap
 * asks the bound service to play the song and covers this screen with a PlayerFragment; onDestroy
 * unbinds the service and drops the receiver registered in onAttach.
 */
package im.autobot.drabefen.fragment.audio;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.adapter.MusicListAdapter;
import im.autobot.drabefen.bean.Music;
import im.autobot.drabefen.service.MusicPlayService;
import im.autobot.drabefen.utils.DialogUtils;
import im.autobot.drabefen.utils.MusicContactUtils;
import im.autobot.drabefen.views.CircleSmileView;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ImageButton      backButton;
    private ListView         localMusicList;
    private CircleSmileView  voiceButton;
    private MusicListAdapter musicAdapter;
    private MainActivity3    mainActivity;
    private StatusReceiver   receiver;
    /**
     * The list is never reassigned: the adapter gets this reference and the contents are replaced
     * in place under its lock. Items must be Music objects.
     */
    private List<Object> musicList = new ArrayList<>();
    /**
     * Static, so every instance shares it. It stays set after this fragment is gone, until the
     * connection reports a disconnect.
     */
    public static  MusicPlayService musicService;
    public Dialog loadingDialog;
    /**
     * music开启的服务的连接
     */
    ServiceConnection          serviceConnection  = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 使用binder直接操作service中的方法
            musicService = ((MusicPlayService.MusicBinder) service).getService();
            // 获取音乐列表
            // The loading thread fills musicList too; each replaces what the other put in.
            synchronized (musicList) {
                musicList.clear();
                musicList.addAll(musicService.getMusicList());
            }
            // Skipped if the loader thread has not posted yet, because the adapter is only created
            // in handler.
            if (musicAdapter != null) {
                musicAdapter.notifyDataSetChanged();
            }
        }

    };
    /**
     * 读取到音乐列表后的更新UI
     */
    @SuppressLint("HandlerLeak")
    private Handler                  handler            = new Handler() {
        // The dialog is dismissed for any message; only what 0, the one the loader sends, creates
        // the adapter and attaches it to the list view.
        @Override
        public void handleMessage(Message msg) {
            DialogUtils.dismissDialog(loadingDialog);
            if (msg.what == 0) {
                musicAdapter = new MusicListAdapter(getActivity(), musicList);
                localMusicList.setAdapter(musicAdapter);
            }
        }
    };

    public static LocalMusicFragment newInstance() {
        return new LocalMusicFragment();
    }

    /**
     * <p>
     * fragment绑定到activity上时调用
     * <p>
     * 在这里注册广播接收者
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        receiver = new StatusReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("MUSIC_STATUS");
        context.registerReceiver(receiver, mFilter);
    }

    /**
     * 创建视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mainActivity = (MainActivity3) getActivity();

        // 开启并绑定音乐服务
        Intent startIntent = new Intent(getActivity(), MusicPlayService.class);
        // Starting the service before binding keeps it running after onDestroy unbinds, so
        // playback can go on once this screen closes.
        mainActivity.startService(startIntent);
        mainActivity.bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // 加载布局
        View view = inflater.inflate(R.layout.fragment_localmusic, container, false);
        // 后退按键
        backButton = view.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击后退 fragment管理器管理回到上一个界面
                FragmentManager fm = getFragmentManager();
                MusicFragment mf = (MusicFragment) fm.findFragmentByTag("MusicFragment");
                if (mf != null) {
                    // 把当前fragment找到
                    LocalMusicFragment motaF = (LocalMusicFragment) fm.findFragmentById(R.id.pop);
                    // The fragment in R.id.pop is cast to LocalMusicFragment, so this screen must
                    // be the one found there.
                    fm.beginTransaction().show(mf).remove(motaF).commit();
                } else {
                    LocalMusicFragment motaF = (LocalMusicFragment) fm.findFragmentById(R.id.pop);
                    fm.beginTransaction().remove(motaF).commit();
                }
            }
        });
        localMusicList = view.findViewById(R.id.listView_localmusic);

        // 打开音乐列表界面的语音按钮
        voiceButton = view.findViewById(R.id.btn_search_voice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.startVoiceSearch();
            }
        });

        // 加载的动画
        if (loadingDialog == null) {
            // Created once per instance. A later onCreateView on the same instance reshows it
            // through the else branch if it was dismissed.
            loadingDialog = DialogUtils.showLoadingDialog(getActivity(), "Loading...");
        } else if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // 加载音乐列表的线程
        new Thread() {
            @Override
            public void run() {
                // 异步读取音乐
                List<Music> mlist = MusicContactUtils.loadMusic(LocalMusicFragment.this.getContext());
                synchronized (musicList) {
                    musicList.clear();
                    musicList.addAll(mlist);
                }
                handler.sendEmptyMessage(0);
            }
        }.start();
        view.setClickable(true);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // MUSIC_STATUS broadcasts must carry extras, since getExtras() is dereferenced
            // directly.
            boolean status = intent.getExtras().getBoolean("status");

        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Both calls below need getActivity(). onDestroy runs before onDetach, so it is still the
        // activity that registered the receiver in onAttach.
        super.onDestroy();
        // 解绑音乐服务
        getActivity().unbindService(serviceConnection);
        // 注销广播接收者
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("LocalMusicFragment");
        // The listener is attached on every resume, after onCreateView has set localMusicList.
        localMusicList.setOnItemClickListener(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("LocalMusicFragment");
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Ignored until musicService is connected. The position indexes musicList, whose items
        // must be Music objects.
        if (musicService == null) {
            return;
        }
        // Playback starts first. Then one transaction hides this fragment and adds a
        // PlayerFragment tagged "playTag" to R.id.pop, so the player covers the list while the
        // list keeps its view.
        musicService.playMusicById(((Music) musicList.get(position)).getId());
        PlayerFragment playerUI = PlayerFragment.newInstance();
        // 开启正在播放的界面
        mainActivity.getSupportFragmentManager().beginTransaction().hide(LocalMusicFragment.this).add(R.id.pop, playerUI, "playTag").commit();
        Log.d(TAG, "onItemClick==: " + ((Music)(musicList.get (position))).getName());
    }
}
