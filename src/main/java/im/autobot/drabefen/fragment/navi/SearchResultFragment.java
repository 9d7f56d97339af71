/*
 * Shows a list of PoiItems handed over by the activity, fits the map around them and passes a
 * tapped item back to the activity. setOrigin must be called before setPoiItems, or before
 * onResume with a non-empty list, because both build the adapter with distances measured from
 * origin. Until onResume has created an adapter, setPoiItems only stores the list for onResume to
 * use. A speech recognizer and synthesizer are created and configured in onAttach.
 */
package im.autobot.drabefen.fragment.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.views.CircleSmileView;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends Fragment implements AdapterView.OnItemClickListener {
    private List<PoiItem> poiItems;
    private ImageButton backButton;
    private PoiResultAdapter adapter;
    private ListView resultListView;
    /**
     * Must not be null once a non-empty list is shown, since it is turned into a LatLng without a
     * check.
     */
    private NaviLatLng origin;
    private SearchResultFragment self = this;
    private CircleSmileView voiceButton;
    private SpeechSynthesizer synthesizer;
    private SpeechRecognizer recognizer;
    private MainActivity3 activity;

    public void setOrigin(NaviLatLng origin) {
        this.origin = origin;
    }

    public List<PoiItem> getPoiItems() {
        return poiItems;
    }

    public void setPoiItems(List<PoiItem> list) {
        this.poiItems = list;
        // Before the first onResume the adapter is null, so the list is only stored; after that
        // each call builds a new adapter and attaches it to the list view.
        if (adapter != null) {
            adapter = new PoiResultAdapter(list, activity);
            adapter.setLocation(new LatLng(origin.getLatitude(), origin.getLongitude()));
            adapter.setListener(this);
            resultListView.setAdapter(adapter);
        }
    }

    public static SearchResultFragment newInstance() {
        SearchResultFragment fragment = new SearchResultFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both engines are created with no init listener and configured straight away, before
        // onCreateView runs.
        recognizer = SpeechRecognizer.createRecognizer(context, null);
        synthesizer = SpeechSynthesizer.createSynthesizer(context, null);
        configureRecognizer();
        configureSynthesizer();
    }

    /*
     * 配置语音识别参数
     */
    private void configureRecognizer() {
        // 设置听写结果格式为纯文本
        recognizer.setParameter("result_type", "plain");
        // 设置听写引擎
        recognizer.setParameter("engine_type", "cloud");
        // 设置等待结果超时时间
        recognizer.setParameter("speech_timeout", "-1");
        recognizer.setParameter("asr_ptt", "0");
        // 设置端点检测及前后端点静音超时时间
        recognizer.setParameter("vad_enable", "1");
        recognizer.setParameter("vad_bos", "5000");
        recognizer.setParameter("vad_eos", "5000");
    }

    /*
     * 配置语音合成参数
     */
    private void configureSynthesizer() {
        // 设置合成发音人
        synthesizer.setParameter("voice_name", "xiaoyan");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ContentValues", "onCreateView");
        activity = (MainActivity3) getActivity();
        View view = inflater.inflate(R.layout.fragment_map_search_result, container, false);
        backButton = view.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用来隐藏
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Removes this fragment and clears the activity's results, then restores the
                // default views and reports that the results are hidden.
                activity.getSupportFragmentManager().beginTransaction().remove(self).commit();
                activity.clearSearchResult();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showDefaultViews();
                        activity.onSearchResultHidden();
                    }
                });
            }
        });
        voiceButton = view.findViewById(R.id.btn_search_voice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startVoiceSearch();
            }
        });
        resultListView = view.findViewById(R.id.listView_search_result);
        resultListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        resultListView.setOnItemClickListener(this);
        view.setClickable(true);
        return view;
    }

    @Override
    public void onDestroy() {
        Log.d("ContentValues", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("AmapSearchResultFragment");
        // A null or empty list skips the adapter and the map zoom, but the activity is still told
        // that the results are shown.
        if (poiItems != null && poiItems.size() > 0) {
            adapter = new PoiResultAdapter(poiItems, activity);
            adapter.setLocation(new LatLng(origin.getLatitude(), origin.getLongitude()));
            adapter.setListener(this);
            resultListView.setAdapter(adapter);
            ArrayList<LatLng> latlngArray = new ArrayList<>();
            for (PoiItem item : poiItems) {
                // Every result's coordinates are collected so that zoomToFit can frame all of
                // them; the map fragment must exist here.
                latlngArray.add(new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()));
            }
            activity.getMapFragment().zoomToFit(latlngArray);
        }
        activity.onSearchResultShown();
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("AmapSearchResultFragment");
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection is stored first, so the redraw that follows moves the highlight to the
        // tapped row.
        adapter.setSelectedPosition(position);
        // getPoiItems returns the list the adapter was built from, so the position matches the
        // tapped row.
        PoiItem item = getPoiItems().get(position);
        adapter.notifyDataSetInvalidated();
        activity.selectPoi(item);
    }
}
