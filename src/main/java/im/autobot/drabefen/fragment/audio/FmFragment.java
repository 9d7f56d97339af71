/*
 * Shows an FM tuner screen in which every control acts on the channelName label. Two buttons step
 * its frequency up or down by 0.1, grid cells copy a preset frequency into it, a voice button
 * starts a voice search, and a back button closes the screen. Closing goes through a fragment
 * transaction; onDestroy then asks the activity to restore its main page.
 */
package im.autobot.drabefen.fragment.audio;

import static android.content.ContentValues.TAG;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.adapter.ChannelGridAdapter;
import im.autobot.drabefen.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FmFragment extends Fragment {
    private TextView channelName;
    private ImageButton    backButton, nextButton, prevButton, voiceButton;
    private GridView       channelGrid;
    private MainActivity3  mainActivity;
    private long timestamp = 0;

    public static FmFragment newInstance() {
        return new FmFragment();
    }

    /**
     * 创建视图时调用此方法
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // The host activity must be MainActivity3 or this cast fails; the voice button and
        // onDestroy use this reference.
        mainActivity = (MainActivity3) getActivity();
        // 加载布局文件
        View view = inflater.inflate(R.layout.fragment_fm, container, false);
        backButton = view.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fragment tagged "MusicFragment", if one exists, is shown again in the same
                // transaction that removes the fragment in R.id.pop. That fragment is cast to
                // FmFragment, so this screen must be the one found there.
                FragmentManager fm = getFragmentManager();
                MusicFragment mf = (MusicFragment) fm.findFragmentByTag("MusicFragment");
                if (mf != null) {
                    FmFragment fmF = (FmFragment) fm.findFragmentById(R.id.pop);
                    fm.beginTransaction().show(mf).remove(fmF).commit();
                } else {
                    FmFragment fmF = (FmFragment) fm.findFragmentById(R.id.pop);
                    fm.beginTransaction().remove(fmF).commit();
                }
            }
        });

        channelName = view.findViewById(R.id.fm_channel_name);
        nextButton = view.findViewById(R.id.fm_nextBtn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label must hold a number or parseFloat throws. Scaling by 10 steps in
                // tenths, e.g. 87.5 gives (875 + 1) / 10 = 87.6.
                float f = Float.parseFloat(channelName.getText().toString());
                channelName.setText(Float.toString((f * 10 + 1) / 10));
            }
        });

        prevButton = view.findViewById(R.id.fm_preBtn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float f = Float.parseFloat(channelName.getText().toString());
                // Same tenth step downward, e.g. 87.5 gives (875 - 1) / 10 = 87.4.
                channelName.setText(Float.toString((f * 10 - 1) / 10));
            }
        });

        channelGrid = view.findViewById(R.id.gv_fm);
        // Nine entries at indices 0 to 8. The click listener treats 0 to 7 as channels and index 8
        // as a prompt, so adding or removing entries changes which cell shows the toast.
        ArrayList<String> freqList = new ArrayList<>();
        freqList.add("87.5");
        freqList.add("88.5");
        freqList.add("90");
        freqList.add("92.5");
        freqList.add("101");
        freqList.add("102");
        freqList.add("105.5");
        freqList.add("87.5");
        freqList.add("87.5");
        // A transparent selector means a pressed cell shows no highlight.
        channelGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        channelGrid.setAdapter(new ChannelGridAdapter(freqList, getActivity()));
        channelGrid.setOnItemClickListener(new ChannelClickListener());
        voiceButton = view.findViewById(R.id.btn_search_voice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.startVoiceSearch();
                mainActivity.setVoiceSearchType(340);
            }
        });
        // A clickable root consumes touches, so taps do not reach the views of fragments beneath
        // it in the same container.
        view.setClickable(true);
        return view;
    }


    /**
     * Copies a clicked cell's text into the label, reading it from the cell's tv_fm_channel_name
     * view rather than from the list; positions above 7 show the fm_more string as a long toast
     * instead.
     */
    class ChannelClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position <= 7) {
                TextView textView = view.findViewById(R.id.tv_fm_channel_name);
                channelName.setText(textView.getText().toString());
            } else {
                ToastUtil.showLongToast(getContext(), getString(R.string.fm_more));
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Depends on onCreateView having set mainActivity.
        mainActivity.restoreMainPage();
    }

    @Override
    public void onResume() {
        super.onResume() ;
        // The page name must match the one in onPause for start and end to pair.
        MobclickAgent.onPageStart("FmFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FmFragment");
    }

}
