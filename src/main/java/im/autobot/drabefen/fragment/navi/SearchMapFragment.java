/*
 * Search screen that offers four ways to reach a destination: category shortcuts, typed text
 * confirmed with Enter, live input tips, and saved history. Each path ends in activity.planRouteTo
 * for known coordinates or activity.searchPlace for a name. The exception is a home or office
 * shortcut with no stored address, which opens SearchPlaceFragment instead. The category and Enter
 * paths also remove this fragment. onResume reloads history from shared preferences and rebuilds
 * both list adapters, and the text watcher fills hintItems asynchronously and swaps the hint list
 * in for the history list.
 */
package im.autobot.drabefen.fragment.navi;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.adapter.AppGridAdapter;
import im.autobot.drabefen.bean.AppInfo;
import im.autobot.drabefen.utils.DialogUtils;
import im.autobot.drabefen.utils.SharedPreferenceUtil;
import im.autobot.drabefen.utils.ToastUtil;
import im.autobot.drabefen.views.CircleSmileView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description :搜索地点或起点Fragment<br/>
 */

public class SearchMapFragment extends Fragment {
    /**
     * Rebuilt in place by loadHistory and shared with historyAdapter, so the list is cleared and
     * refilled rather than replaced.
     */
    private List<PoiItem> historyItems = new ArrayList<>();
    /**
     * Filled by the input-tips callback and shared with hintAdapter, which is told to refresh
     * after each refill.
     */
    private ArrayList<PoiItem> hintItems = new ArrayList<>();
    private ListView historyList;
    private ListView hintList;
    private PoiResultAdapter historyAdapter;
    private PoiResultAdapter hintAdapter;
    private MainActivity3 activity;
    /**
     * Built in onCreateView from the label arrays below. Order matters because the grid click
     * handler treats position 0 as home and 1 as company.
     */
    private List<AppInfo> categories = new ArrayList<>();
    private GridView categoryGrid;
    private ImageButton backButton;
    private CircleSmileView voiceButton;
    private EditText searchEdit;
    private RelativeLayout historyLayout;
    private RelativeLayout rootLayout;
    /**
     * Loading dialog created on the first category tap and reused after that.
     */
    private Dialog mDialog;
    /**
     * Lets the anonymous listeners remove this fragment through the fragment manager.
     */
    private SearchMapFragment self = this;

    /**
     * The three arrays are parallel, one entry per grid cell. The English labels also serve as
     * lowercase search keywords for positions 2 and 3.
     */
    private String[] englishLabels = new String[]{"Home", "Company", "Gas", "Parking",};
    private String[] chineseLabels = new String[]{"家", "公司", "加油站", "停车场",};
    private int[] categoryIcons = new int[]{ R.drawable.btn_location_home,
            R.drawable.btn_location_offic, R.drawable.btn_location_gas, R.drawable.btn_location_location};


    public SearchMapFragment() {
        // Required empty public constructor
    }

    public static SearchMapFragment newInstance() {
        SearchMapFragment fragment = new SearchMapFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("ContentValues","onCreateView");
        activity = (MainActivity3) getActivity();
        View view = inflater.inflate(R.layout.fragment_search_map, container, false);

        backButton = view.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getSupportFragmentManager().beginTransaction().remove(self).commit();
                activity.showDefaultViews();
                activity.setControlsVisible(true);
            }
        });

        // The language preference defaults to "zh", which picks the Chinese labels; any other
        // value picks the English ones.
        for (int i = 0; i < englishLabels.length; i++) {
            AppInfo appInfo = new AppInfo();
            if (SharedPreferenceUtil.getString(activity, "sp_setting_lang", "zh").equalsIgnoreCase("zh")) {
                appInfo.setName(chineseLabels[i]);
            } else {
                appInfo.setName(englishLabels[i]);
            }
            appInfo.setIconRes(categoryIcons[i]);
            categories.add(appInfo);
        }

        categoryGrid = view.findViewById(R.id.search_object_gridView);
        AppGridAdapter myAdapter = new AppGridAdapter(categories, getContext());
        categoryGrid.setAdapter(myAdapter);
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v("ContentValues", categories.get(position).getName());
                // An empty home address shows a hint and opens SearchPlaceFragment with type
                // "home" so the user can set one. Otherwise the stored pair is split on its comma,
                // and both parts go to planRouteTo in stored order.
                if (position == 0) {
                    if ("".equalsIgnoreCase(SharedPreferenceUtil.getString(getContext(), "location_home_address", ""))) {
                        ToastUtil.showShortToast(activity, getString(R.string.set_home));
                        SearchPlaceFragment searchFragment = SearchPlaceFragment.newInstance();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "home");
                        searchFragment.setArguments(bundle);
                        activity.getSupportFragmentManager().beginTransaction().add(R.id.pop, searchFragment, "AmapSearchPlaceFragment").commit();
                    } else {
                        String[] split = SharedPreferenceUtil.getString(activity, "location_home_lnglat", "").split(",");
                        Log.v("LOCATION_HONE_LNGLAT", split[0]+ "======"+ split[1]);
                        activity.planRouteTo(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
                    }
                } else if (1 == position) {
                    // Same flow for the office shortcut, using the company preference keys and
                    // type "office".
                    if ("".equalsIgnoreCase(SharedPreferenceUtil.getString(getContext(), "location_company_address", ""))) {
                        ToastUtil.showShortToast(activity, getString(R.string.set_office));
                        SearchPlaceFragment searchFragment = SearchPlaceFragment.newInstance();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "office");
                        searchFragment.setArguments(bundle);
                        activity.getSupportFragmentManager().beginTransaction().add(R.id.pop, searchFragment, "AmapSearchPlaceFragment").commit();
                    } else {
                        String[] split = SharedPreferenceUtil.getString(activity, "location_company_lnglat", "").split(",");
                        activity.planRouteTo(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
                    }
                } else {
                    // Positions 2 and 3 search by the keywords "gas" and "parking" whatever the
                    // display language.
                    activity.searchPlace(englishLabels[position].toLowerCase(),true);
                }

                // The first tap creates and shows the dialog; later taps reshow it if it is
                // hidden.
                if (mDialog == null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog = DialogUtils.showLoadingDialog(getActivity(), "Loading...");
                        }
                    });
                } else if (!mDialog.isShowing()) {
                    mDialog.show();
                }
                // Runs on the UI thread 2000 ms after the tap.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Every category tap, including one that just opened SearchPlaceFragment,
                        // closes the dialog and removes this fragment. commitAllowingStateLoss
                        // lets the removal go through even if the activity has saved its state by
                        // then.
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        activity.getSupportFragmentManager().beginTransaction().remove(self).commitAllowingStateLoss();

                    }
                }, 2000);

            }
        });


        searchEdit = view.findViewById(R.id.edit_search);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.v("ContentValues", "keyCode" + keyCode);
                // Only the key-down half of Enter runs the search; the matching key-up is consumed
                // and does nothing.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    //关闭软（虚拟）键盘
                    InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null && inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    // Blank or whitespace-only input shows a toast and keeps the fragment open.
                    if (searchEdit.getText().toString().trim().isEmpty()) {
                        ToastUtil.showShortToast(v.getContext(), getString(R.string.empty));
                        return true;
                    }
                    // 保存历史记录
                    LatLonPoint point = new LatLonPoint(0, 0);
                    PoiItem poi = new PoiItem("", point, searchEdit.getText().toString().trim(), "");
                    SharedPreferenceUtil.saveHistory(activity.getBaseContext(), poi);

                    activity.searchPlace(searchEdit.getText().toString().trim(), false);
                    activity.getSupportFragmentManager().beginTransaction().remove(self).commit();
                    return true;
                }

                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("====" + s);
                // Every text change starts a new asynchronous tips request with an empty city and
                // city limiting turned on.
                InputtipsQuery inputquery = new InputtipsQuery(s.toString(), "");
                inputquery.setCityLimit(true);
                Inputtips inputTips = new Inputtips(activity, inputquery);
                inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
                    @Override
                    public void onGetInputtips(List<Tip> list, int rCode) {
                        // An empty tip list leaves the previous hints and the list visibility as
                        // they were. Tips without a POI ID or a point are dropped, so the hint
                        // list can be shorter than the response.
                        if (list.size() > 0) {
                            hintItems.clear();
                            for (Tip tip : list) {
                                if (!tip.getPoiID().isEmpty() && null != tip.getPoint()) {
                                    PoiItem poi = new PoiItem(tip.getAddress(), tip.getPoint(), tip.getName(), tip.getAddress());
                                    hintItems.add(poi);
                                }
                            }

                            //HINT
                            sortByDistance(hintItems);
                            hintAdapter.notifyDataSetChanged();
                            historyLayout.setVisibility(View.GONE);
                            historyList.setVisibility(View.GONE);
                            // The first non-empty response hides the history section and shows the
                            // hint list, which stays shown afterwards.
                            hintList.setVisibility(View.VISIBLE);
                        }

                    }
                });
                inputTips.requestInputtipsAsyn();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                System.out.println("===beforeTextChanged=" + s);


            }

            @Override
            public void afterTextChanged(Editable s) {
                System.out.println("===afterTextChanged=" + s);

            }
        });

        voiceButton = view.findViewById(R.id.btn_search_voice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startVoiceSearch();
            }
        });

        // History is shown first; the hint list replaces it once tips arrive.
        historyList = view.findViewById(R.id.listView_search_history);
        historyList.setVisibility(View.VISIBLE);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A saved text search (longitude 0) is searched again by its title, and any other
                // entry is routed to directly. Nothing is saved again here, unlike in the hint
                // list.
                PoiItem itemAtPosition = historyItems.get(position);
                if (itemAtPosition.getLatLonPoint().getLongitude() == 0) {
                    activity.searchPlace(itemAtPosition.getTitle(), false);

                } else {
                    activity.planRouteTo(itemAtPosition.getLatLonPoint().getLatitude(), itemAtPosition.getLatLonPoint().getLongitude());
                }

                activity.setControlsVisible(false);

            }
        });


        hintList = view.findViewById(R.id.listView_input_hint);
        hintList.setVisibility(View.GONE);
        hintList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same routing rule as the history list, and the chosen tip is also
                // appended to history through saveHistory.
                PoiItem itemAtPosition = hintItems.get(position);
                if (itemAtPosition.getLatLonPoint().getLongitude() == 0) {
                    activity.searchPlace(itemAtPosition.getTitle(), false);
                } else {
                    activity.planRouteTo(itemAtPosition.getLatLonPoint().getLatitude(), itemAtPosition.getLatLonPoint().getLongitude());
                }

                SharedPreferenceUtil.saveHistory(activity.getBaseContext(), itemAtPosition);
                activity.setControlsVisible(false);

            }
        });

        historyLayout = view.findViewById(R.id.relativeLayout);
        rootLayout = view.findViewById(R.id.rl);
        // The activity sizes the root layout here and again on each configuration change.
        activity.adjustView(rootLayout);
        view.setClickable(true);

        return view;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        activity.adjustView(rootLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard using the search field's window token when the fragment is
        // destroyed.
        InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(searchEdit.getApplicationWindowToken(), 0);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AmapSearchFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AmapSearchFragment");

        // History and both adapters are rebuilt on every resume, each adapter given the map's
        // current position.
        loadHistory();

        historyAdapter = new PoiResultAdapter(historyItems, activity);
        historyAdapter.setLocation(activity.getMapFragment().getCurrentLatLng());
        historyAdapter.setSearchMode(false);
        historyList.setAdapter(historyAdapter);

        hintAdapter = new PoiResultAdapter(hintItems, activity);
        hintAdapter.setLocation(activity.getMapFragment().getCurrentLatLng());
        hintAdapter.setSearchMode(false);
        hintList.setAdapter(hintAdapter);

    }

    /**
     * Reads two parallel preference strings separated by ";", one of addresses and one of
     * coordinate pairs, matched by index. Each pair is split at its first comma, with the left
     * part used as latitude. For example, "Mall;Park" with "31.2,121.4;31.3,121.5" gives two items
     * with IDs "0" and "1". An empty address string yields no items.
     */
    public void loadHistory() {
        historyItems.clear();

        String addresses = SharedPreferenceUtil.getString(activity, "location_history_address", "");
        String lnglats = SharedPreferenceUtil.getString(activity, "location_history_lnglat", "");

        String[] adresses_list = addresses.split(";");
        String[] lnglats_list = lnglats.split(";");
        System.out.println("======adresses=" + addresses + "==" + adresses_list.length);
        // A malformed pair, or fewer coordinate entries than addresses, throws and ends the loop
        // silently, keeping the items already added.
        try {if (adresses_list.length > 0 && !"".equals(addresses)) {
                for (int i = 0; i < adresses_list.length; i++) {

                    Double latitude = Double.parseDouble(lnglats_list[i].substring(0, lnglats_list[i].indexOf(",")));
                    Double longitude = Double.parseDouble(lnglats_list[i].substring(lnglats_list[i].indexOf(",") + 1));
                    LatLonPoint lonPoint = new LatLonPoint(latitude, longitude);
                    PoiItem i_ = new PoiItem("" + i, lonPoint, adresses_list[i], "");

                    historyItems.add(i_);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sorts POIs by straight-line distance from the map's current position, nearest first; with no
     * known position the list keeps its order.
     */
    public void sortByDistance(ArrayList<PoiItem> pois){
        if(activity.getMapFragment().getCurrentLatLng() != null) {
            Collections.sort(pois, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem o1, PoiItem o2) {
                    // Meters are divided by 1000 and truncated to whole kilometers before
                    // comparing. So 1.2 km and 1.9 km tie and keep their relative order, while 2.5
                    // km against 0.4 km gives 2 - 0 = 2 and puts the 0.4 km item first.
                    float distance1 = AMapUtils.calculateLineDistance(
                            new LatLng(activity.getMapFragment().getCurrentLatLng().latitude,
                                    activity.getMapFragment().getCurrentLatLng().longitude),
                            new LatLng(o1.getLatLonPoint().getLatitude(),
                                    o1.getLatLonPoint().getLongitude())) / 1000;
                    float distance2 = AMapUtils.calculateLineDistance(
                            new LatLng(activity.getMapFragment().getCurrentLatLng().latitude,
                                    activity.getMapFragment().getCurrentLatLng().longitude),
                            new LatLng(o2.getLatLonPoint().getLatitude(),
                                    o2.getLatLonPoint().getLongitude())) / 1000;

                    if(distance1 != distance2)
                        return (int)distance1 - (int)distance2;
                    else {

                        return 0;
                    }
                }
            });

        }

    }
}
