/*
 * Shows the LeTing page by reusing the local-music layout under its own title, wires its back and
 * voice-search buttons, and reports page start and end to Umeng analytics on resume and pause.
 * Back removes this fragment and, when the fragment tagged "MusicFragment" is still in the
 * manager, shows it again in the same transaction.
 */
package im.autobot.drabefen.fragment.audio.leting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.fragment.audio.MusicFragment;

/** The LeTing source page of the music menu; back returns to the menu. */
public class LeTingFragment extends Fragment {

    public static LeTingFragment newInstance() {
        return new LeTingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host is cast to MainActivity3, so attaching this fragment to any other activity
        // throws ClassCastException.
        final MainActivity3 activity = (MainActivity3) getActivity();
        View view = inflater.inflate(R.layout.fragment_localmusic, container, false);
        ((TextView) view.findViewById(R.id.local_music_title)).setText(R.string.leting);
        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                MusicFragment musicFragment = (MusicFragment) fm.findFragmentByTag("MusicFragment");
                if (musicFragment != null) {
                    // Showing the menu and removing this page in one commit means neither state is
                    // seen half done.
                    fm.beginTransaction().show(musicFragment).remove(LeTingFragment.this).commit();
                } else {
                    fm.beginTransaction().remove(LeTingFragment.this).commit();
                }
            }
        });
        view.findViewById(R.id.btn_search_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startVoiceSearch();
            }
        });
        // A clickable root takes the taps itself, so they do not fall through to views of a
        // fragment beneath it.
        view.setClickable(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd must get the same page name for Umeng to pair them into one
        // visit.
        MobclickAgent.onPageStart("LeTingFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LeTingFragment");
    }
}
