/*
 * Shows the usage guide as a pop-up fragment over MainActivity3, which must host it because
 * getActivity() is cast to that type. onCreateView turns string-array resources into HelpGuideItem
 * entries, hands them to HelpAdapter and wires the back and voice buttons to activity callbacks.
 * buildHelpItems creates one item per title, then fillHelpItem attaches each item's source and
 * details by list position. Tapping any row except the first toggles that row's detail layout.
 * Page analytics start in onResume and end in onPause under the same page name.
 */
package im.autobot.drabefen.fragment.login;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.adapter.HelpAdapter;
import im.autobot.drabefen.bean.HelpGuideItem;
import im.autobot.drabefen.views.CircleSmileView;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingHelpFragment#newInstance} factory method to
 * create an instance of this fragment.
 * 使用说明
 */
public class SettingHelpFragment extends Fragment {


    private ImageButton backButton;
    /**
     * Host activity, set in onCreateView; the click handlers and buildHelpItems call into it, so
     * it must be assigned before they run.
     */
    private MainActivity3 activity;
    private CircleSmileView voiceButton;
    private ListView helpList;
    private HelpAdapter helpAdapter;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SettingHelpFragment.
     */
    public static SettingHelpFragment newInstance() {
        SettingHelpFragment fragment = new SettingHelpFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ContentValues", "onCreateView");
        // The cast throws ClassCastException if this fragment is attached to any other activity
        // type.
        activity = (MainActivity3) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_setting_help, container, false);
        backButton = rootView.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getFragmentManager();
                // Looks up whatever fragment occupies the pop container and removes it; the cast
                // assumes that fragment is this help screen.
                SettingHelpFragment fragment = (SettingHelpFragment) manager.findFragmentById(R.id.pop);
                manager.beginTransaction().remove(fragment).commit();
                // The activity is notified of the removal before hasPopFragment is asked, so the
                // check runs after the removal has been reported.
                activity.onPopFragmentRemoved();
                if (!activity.hasPopFragment()) {
                    activity.showDefaultViews();
                }
            }
        });
        voiceButton = rootView.findViewById(R.id.btn_search_voice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startVoiceSearch();
            }
        });
        helpList = rootView.findViewById(R.id.listView_help_guide);
        // buildHelpItems reads resources through activity, which is why activity is assigned
        // first.
        ArrayList<HelpGuideItem> items = buildHelpItems();
        helpAdapter = new HelpAdapter(items, activity);
        helpList.setAdapter(helpAdapter);
        helpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RelativeLayout techLayout = view.findViewById(R.id.more_tech_layout);
                // Row 0 never expands; each other row flips its more_tech_layout between GONE and
                // VISIBLE on every tap.
                if (position != 0)
                    if (techLayout.getVisibility() == View.GONE) {
                        techLayout.setVisibility(View.VISIBLE);
                    } else {
                        techLayout.setVisibility(View.GONE);
                    }

                // Scrolls the list to the tapped row after its details have been toggled.
                helpList.setSelection(position);
            }
        });
        // A clickable root consumes touches, so taps on empty areas do not reach views beneath
        // this pop-up.
        rootView.setClickable(true);

        RelativeLayout rootLayout = rootView.findViewById(R.id.rl);

        activity.adjustView(rootLayout);

        return rootView;
    }

    /**
     * Titles come from tech_list_item, one item each; the switch then pairs each index with a
     * detail array: 0 wake-up, 1 navigation, 2 news, 3 weather, 4 nearby, 5 call, 6 music, 7 map.
     * Title order must follow this mapping, and items past index 7 get no source or details.
     */
    public ArrayList<HelpGuideItem> buildHelpItems() {
        ArrayList<HelpGuideItem> helpItems = new ArrayList<HelpGuideItem>();
        String[] helpTitle = activity.getResources().getStringArray(R.array.tech_list_item);
        for (String aHelpTitle : helpTitle) {
            HelpGuideItem item = new HelpGuideItem();
            item.setTitle(aHelpTitle);
            helpItems.add(item);
        }

        String[] techWakeUp = activity.getResources().getStringArray(R.array.tech_wakeup_source);
        String[] techHeaWea = activity.getResources().getStringArray(R.array.tech_weather_source);
        String[] techNaviInfo = activity.getResources().getStringArray(R.array.tech_navi_source);
        String[] techNearbyInfo = activity.getResources().getStringArray(R.array.tech_nearby_source);
        String[] techCallInfo = activity.getResources().getStringArray(R.array.tech_call_source);
        String[] techMusicInfo = activity.getResources().getStringArray(R.array.tech_music_source);
        String[] techNewsInfo = activity.getResources().getStringArray(R.array.tech_news_source);
        String[] techMapInfo = activity.getResources().getStringArray(R.array.tech_map_source);

        for (int x = 0; x < helpItems.size(); x++) {
            switch (x) {
                case 0:
                    fillHelpItem(helpItems.get(x), techWakeUp);
                    break;
                case 1:
                    fillHelpItem(helpItems.get(x), techNaviInfo);
                    break;
                case 2:
                    fillHelpItem(helpItems.get(x), techNewsInfo);
                    break;
                case 3:
                    fillHelpItem(helpItems.get(x), techHeaWea);
                    break;
                case 4:
                    fillHelpItem(helpItems.get(x), techNearbyInfo);
                    break;
                case 5:
                    fillHelpItem(helpItems.get(x), techCallInfo);
                    break;
                case 6:
                    fillHelpItem(helpItems.get(x), techMusicInfo);
                    break;
                case 7:
                    fillHelpItem(helpItems.get(x), techMapInfo);
                    break;
                default:
                    break;
            }
        }

        return helpItems;
    }

    /**
     * Index 0 is always the source; an array longer than one is read at indexes 1 to 3, so it must
     * then hold at least four entries. A one-entry array sets only the source; a four-entry array
     * sets all four fields.
     */
    public void fillHelpItem(HelpGuideItem item, String[] techWakeUp) {
        item.setSource(techWakeUp[0]);
        if (techWakeUp.length > 1) {
            item.setFirstDetail(techWakeUp[1]);
            item.setSecondDetail(techWakeUp[2]);
            item.setThirdDetail(techWakeUp[3]);
        }
    }

    @Override
    public void onDestroy() {
        Log.d("ContentValues", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, which uses the same page name.
        MobclickAgent.onPageStart("SettingHelpFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SettingHelpFragment");
    }
}
