/*
 * Works as an audio menu in which each source button logs an analytics event, builds a child
 * fragment and, in one transaction, hides this fragment and adds the child to R.id.pop under its
 * own tag. The back buttons of FmFragment and LocalMusicFragment look up a fragment tagged
 * "MusicFragment" and show it again, which is how this menu reappears. The back button here
 * removes the menu and sends the activity home. A MUSIC_STATUS receiver lives from onAttach until
 * onDestroy or onDetach.
 */
package im.autobot.drabefen.fragment.audio;

import static android.content.ContentValues.TAG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.fragment.audio.album.HotAudioFragment;
import im.autobot.drabefen.fragment.audio.album.XmFmFragment;
import im.autobot.drabefen.fragment.audio.leting.LeTingFragment;
import im.autobot.drabefen.views.CircleSmileView;

public class MusicFragment extends Fragment {
    private ImageButton        backButton;
    private RelativeLayout     phoneButton;
    private RelativeLayout     spotifyButton;
    private RelativeLayout     pandoraButton;
    private RelativeLayout     fmButton;
    private MainActivity3      mainActivity;
    private StatusReceiver     receiver;
    private CircleSmileView    voiceButton;
    private XmFmFragment      radioFragment;
    private LocalMusicFragment localFragment;
    private MusicFragment      selfFragment;
    private LeTingFragment letingFragment;
    private LayoutInflater     inflater;
    private ViewGroup          container;
    private HotAudioFragment hotAudioFragment;

    public static MusicFragment newInstance() {
        return new MusicFragment();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registered on attach and unregistered in onDestroy or onDetach through getContext(), which
        // needs the fragment to still be attached.
        receiver = new StatusReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("MUSIC_STATUS");
        context.registerReceiver(receiver, mFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        this.inflater = inflater;
        this.container = container;
        // Saved because inside the anonymous listeners `this` is the listener; the child
        // transactions hide selfFragment.
        selfFragment = this;
        mainActivity = (MainActivity3) getActivity();
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        bindViews(view);
        // With the instance retained, a configuration change skips onDestroy but still runs
        // onDetach and then onAttach. That is why onDetach also unregisters the receiver and
        // onAttach registers a new one.
        setRetainInstance(true);
        Log.d(TAG,"音乐3");
        return view;
    }

    private void bindViews(View view) {
        backButton = view.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                // The fragment in R.id.pop must be this menu for the cast to hold. After the
                // removal the activity restores its main page and then goes home, in that order.
                MusicFragment musicF = (MusicFragment) fm.findFragmentById(R.id.pop);
                fm.beginTransaction().remove(musicF).commit();
                mainActivity.restoreMainPage();
                mainActivity.onBackToHome();
            }
        });
        phoneButton = view.findViewById(R.id.phoneBtn);
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mainActivity, "localMusic");
                // 切换fragment
                localFragment = LocalMusicFragment.newInstance();
                // hide(selfFragment) needs this fragment to be in the manager running the
                // transaction. This button uses getFragmentManager(); the others use the
                // activity's support manager.
                getFragmentManager().beginTransaction().hide(selfFragment).add(R.id.pop, localFragment, "localTag").commit();
            }
        });
        fmButton = view.findViewById(R.id.FmBtn);
        fmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mainActivity, "fm");
                // 切换fragment
                radioFragment = XmFmFragment.newInstance();
                // The source type is set before the child is added, so it is in place when the
                // child's lifecycle starts.
                radioFragment.setSourceType("radio");
                mainActivity.getSupportFragmentManager().beginTransaction().hide(selfFragment).add(R.id.pop, radioFragment, "xmfmTag").commit();
            }
        });
        spotifyButton = view.findViewById(R.id.spotifyBtn);
        spotifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mainActivity, "leting");
                // 切换fragment
                letingFragment = LeTingFragment.newInstance();
                mainActivity.getSupportFragmentManager().beginTransaction().hide(selfFragment).add(R.id.pop, letingFragment,
                        "ltfmTag").commit();

            }
        });
        pandoraButton = view.findViewById(R.id.pandoraBtn);
        pandoraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mainActivity, "xmla");
                hotAudioFragment = HotAudioFragment.newInstance();
                hotAudioFragment.setSourceType("hot");
                mainActivity.getSupportFragmentManager().beginTransaction().hide(selfFragment).add(R.id.pop, hotAudioFragment, "xmaudiohotTag").commit();
                // Only this button tells the activity, through onAudioPageOpened, that a page was
                // opened, and it does so after the add is committed.
                mainActivity.onAudioPageOpened();
            }
        });
        voiceButton = view.findViewById(R.id.btn_search_voice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.startVoiceSearch();
            }
        });
        // A clickable root consumes touches, so taps do not fall through to views beneath it in
        // R.id.pop.
        view.setClickable(true);
    }

    class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // MUSIC_STATUS broadcasts must carry extras, since getExtras() is dereferenced
            // directly.
            boolean status = intent.getExtras().getBoolean("status");
        }
    }

    /**
     * When child transactions hide and reshow this menu, its view and listeners stay as they were
     * and nothing is rebuilt.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        getContext().unregisterReceiver (receiver);
        // Clearing the field makes onDetach's null check skip a second unregister, which would
        // throw IllegalArgumentException.
        receiver = null;
        Log.d(TAG,"音乐4 ");
    }

    @Override
    public void onDetach() {
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("MusicFragment");
        XmPlayerManager mPlayerManager = XmPlayerManager.getInstance(mainActivity);
        Log.d(TAG,"音乐5 ");
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MusicFragment");
    }
}
