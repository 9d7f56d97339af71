/*
 * Lets the user look up places by typing and pick one, either as the home or office address or as
 * a history entry. Each text change, and each Enter key press, sends an HTTP place query centred
 * on the map's current location. The network callback parses the reply into PoiItems, and these
 * replace the contents of the shared poiItems list on the UI thread before the adapter redraws.
 * onResume has to run before results can appear, because it builds the adapter over poiItems,
 * registers the text watcher and reads the "type" argument that decides where onItemClick stores
 * the choice. Picking an item or pressing back removes the fragment and brings back either
 * AddressFragment or the activity's default views.
 */
package im.autobot.drabefen.fragment.navi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.bean.AppInfo;
import im.autobot.drabefen.common.AppConfig;
import im.autobot.drabefen.fragment.login.AddressFragment;
import im.autobot.drabefen.utils.DialogUtils;
import im.autobot.drabefen.utils.SharedPreferenceUtil;
import im.autobot.drabefen.utils.ToastUtil;
import im.autobot.drabefen.views.CircleSmileView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPlaceFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * The adapter holds this same list object, so results are cleared and added to it in place,
     * never replaced, and only on the UI thread.
     */
    private ArrayList<PoiItem> poiItems = new ArrayList<PoiItem>();
    private ImageButton backButton;
    private MainActivity3 mainActivity;
    private RelativeLayout emptyLayout;
    private ListView historyListView;
    private PoiResultAdapter adapter;
    private EditText searchEdit;
    private RelativeLayout mapLayout;
    private List<AppInfo> historyItems = new ArrayList<AppInfo>();
    /**
     * Lets the anonymous listeners refer to the fragment, where a plain this would mean the
     * listener.
     */
    private SearchPlaceFragment self = this;

    private Dialog loadingDialog;
    private CircleSmileView voiceButton;

    /**
     * Read from the arguments in onResume; "home" and "office" store the pick as that address, and
     * any other value, or null, saves it to history.
     */
    private String type;
    /**
     * Kept so that onResume can remove the earlier watcher before adding a new one; without this
     * each resume would stack another watcher and send duplicate searches for each keystroke.
     */
    private TextWatcher searchWatcher;

    public static SearchPlaceFragment newInstance() {
        SearchPlaceFragment fragment = new SearchPlaceFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ContentValues", "onCreateView");
        mainActivity = (MainActivity3) getActivity();
        View view = inflater.inflate(R.layout.fragment_search_map, container, false);
        backButton = view.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用来隐藏
                InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Removes this fragment and then, in a second transaction, the fragment found in
                // the R.id.pop container.
                mainActivity.getSupportFragmentManager().beginTransaction().remove(self).commit();
                FragmentManager fm = mainActivity.getSupportFragmentManager();
                AddressFragment addressFragment = (AddressFragment) fm.findFragmentByTag("AddressFragment");
                // When an AddressFragment is present it is shown again and its list refreshed,
                // since that is where this search was opened from.
                if (addressFragment != null) {
                    SearchPlaceFragment fragment = (SearchPlaceFragment) fm.findFragmentById(R.id.pop);
                    fm.beginTransaction().show(addressFragment).remove(fragment).commit();
                    addressFragment.refreshAddresses();
                } else {
                    SearchPlaceFragment fragment = (SearchPlaceFragment) fm.findFragmentById(R.id.pop);
                    fm.beginTransaction().remove(fragment).commit();
                }
                // On back the default views come back in both branches; onItemClick restores them
                // only when there is no AddressFragment.
                mainActivity.showDefaultViews();
            }
        });
        emptyLayout = view.findViewById(R.id.relativeLayout);
        emptyLayout.setVisibility(View.GONE);
        historyListView = view.findViewById(R.id.listView_search_history);
        historyListView.setVisibility(View.VISIBLE);
        searchEdit = view.findViewById(R.id.edit_search);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.v("ContentValues", "keyCode" + keyCode);
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        // Only key-down starts a search; key-up is still consumed by returning
                        // true, so Enter never reaches the EditText itself.
                        if (event.getAction() != KeyEvent.ACTION_DOWN) {
                            return true;
                        }
                        InputMethodManager imm = (InputMethodManager) v.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                        // The loading dialog is built on the first search and reused afterwards;
                        // it is closed again by the response or error callback.
                        if (loadingDialog == null) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog = DialogUtils.showLoadingDialog(getActivity(), "Loading...");
                                }
                            });
                        } else if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        // No search is sent without a map fragment and a current position; the
                        // location is written longitude first, as in "116.4,39.9".
                        if (mainActivity.getMapFragment() != null && mainActivity.getMapFragment().getCurrentLatLng() != null) {
                            String location = mainActivity.getMapFragment().getCurrentLatLng().longitude + "," + mainActivity.getMapFragment().getCurrentLatLng().latitude;
                            searchPlaces(location, searchEdit.getText().toString());
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        voiceButton = view.findViewById(R.id.btn_search_voice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.startVoiceSearch();
            }
        });
        mapLayout = view.findViewById(R.id.rl);
        mainActivity.adjustView(mapLayout);
        // A clickable root consumes touches, so taps on empty areas don't reach the views beneath
        // the fragment.
        view.setClickable(true);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard still tied to the search field when the fragment goes away.
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(searchEdit.getApplicationWindowToken(), 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AmapSearchPlaceFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AmapSearchPlaceFragment");

        // The fragment must be given arguments; a missing "type" key only leaves type null, which
        // falls through to the history branch.
        Bundle args = getArguments(); //获取通过bundle传递到该fragment中的参数值
        type = args.getString("type"); //根据参数名取得参数值
        searchEdit.setHint(mainActivity.getResources().getString(R.string.set_location_text));
        searchEdit.setHintTextColor(getResources().getColor(R.color.default_overlay_color));
        // Removing the watcher first keeps exactly one of them attached across repeated resumes;
        // on the first resume the field is still null.
        searchEdit.removeTextChangedListener(searchWatcher);
        searchEdit.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                /** 编辑框内容变化之前 **/
                System.out.println("===beforeTextChanged=" + s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                /** 编辑框内容变化时 **/
                System.out.println("====" + s);
                // Each change to the text sends its own request with the whole current text.
                if (mainActivity.getMapFragment() != null && mainActivity.getMapFragment().getCurrentLatLng() != null) {
                    String location = mainActivity.getMapFragment().getCurrentLatLng().longitude + "," + mainActivity.getMapFragment().getCurrentLatLng().latitude;
                    searchPlaces(location, s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                /** 编辑框内容变化之后 **/
                System.out.println("===afterTextChanged=" + s);
            }
        });
        // A new adapter is built on each resume, but over the same poiItems list, so earlier
        // results stay on screen.
        adapter = new PoiResultAdapter(poiItems, mainActivity);
        if (mainActivity.getMapFragment() != null) {
            // getCurrentLatLng can still return null here, which makes the adapter show 0.0KM;
            // without a map fragment, distances are measured from (0, 0).
            adapter.setLocation(mainActivity.getMapFragment().getCurrentLatLng());
        } else {
            LatLng latLng = new LatLng(0, 0);
            adapter.setLocation(latLng);
        }
        // History mode hides the route button, so rows are picked only through onItemClick.
        adapter.setSearchMode(false);
        historyListView.setAdapter(adapter);
        historyListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes poiItems directly, which matches the rows because the adapter reads
        // the same list.
        PoiItem item = poiItems.get(position);
        if (type != null && "home".equals(type)) {
            SharedPreferenceUtil.putString(mainActivity, "location_home_address", item.getTitle());
            // Stored as "latitude,longitude", the reverse of the order sent to the search service.
            SharedPreferenceUtil.putString(mainActivity, "location_home_lnglat", item.getLatLonPoint().getLatitude() + "," + item.getLatLonPoint().getLongitude());
        } else if (type != null && "office".equals(type)) {
            SharedPreferenceUtil.putString(mainActivity, "location_company_address", item.getTitle());
            SharedPreferenceUtil.putString(mainActivity, "location_company_lnglat", item.getLatLonPoint().getLatitude() + "," + item.getLatLonPoint().getLongitude());
        } else {
            SharedPreferenceUtil.saveHistory(mainActivity, item);
        }

        // Refreshes the home and company markers so a newly saved address shows up on the map.
        if (mainActivity.getMapFragment() != null) {
            mainActivity.getMapFragment().showHomeAndCompany();
        }
        FragmentManager fm = getFragmentManager();
        AddressFragment addressFragment = (AddressFragment) fm.findFragmentByTag("AddressFragment");
        if (addressFragment != null) {
            SearchPlaceFragment fragment = (SearchPlaceFragment) fm.findFragmentById(R.id.pop);
            fm.beginTransaction().show(addressFragment).remove(fragment).commit();
            addressFragment.refreshAddresses();
        } else {
            SearchPlaceFragment fragment = (SearchPlaceFragment) fm.findFragmentById(R.id.pop);
            fm.beginTransaction().remove(fragment).commit();
            mainActivity.showDefaultViews();
        }
        // A loading dialog is shown after the pick and closed by the timer below after 2000 ms if
        // it is still open.
        if (loadingDialog == null) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog = DialogUtils.showLoadingDialog(getActivity(), "Loading...");
                }
            });
        } else if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }, 2000);
    }

    /**
     * The city parameter carries whatever text was typed and is sent as keyWord; location must be
     * "longitude,latitude".
     */
    private void searchPlaces(String location, String city) {
        OkHttpUtils.get()
                .url(AppConfig.placeSearchUrl)
                .addParams("location", location)
                .addParams("keyWord", city)
                .addParams("output", "json")
                .addParams("ak", "YOUR_BAIDU_AK")
                .addParams("radius", "100000")
                .build().execute(new Callback() {

            // A failed request closes the loading dialog and keeps the current results.
            @Override
            public void onError(Call call, Exception e, int parseTimeOffset) {
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                }
                ToastUtil.showShortToast(mainActivity, "Connection failed");
            }

            // Left empty because parseNetworkResponse already posts the results itself and returns
            // null.
            @Override
            public void onResponse(Object o, int parseTimeOffset) {
            }

            @Override
            public Object parseNetworkResponse(Response response, int parseTimeOffset) throws IOException {
                // The dialog is cancelled before the status is checked, so every response closes
                // it, whether it succeeds or not.
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                }
                if (HttpURLConnection.HTTP_OK == response.code()) {
                    String content = response.body().string();
                    try {
                        final ArrayList<PoiItem> results = new ArrayList<PoiItem>();
                        JSONObject obj = new JSONObject(content);
                        // Expects a "pointList" array whose objects hold name, address and a
                        // location with lng and lat; if the array is missing, list is null and the
                        // exception is caught below, which shows the toast.
                        JSONArray list = obj.optJSONArray("pointList");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject jsonObject = list.optJSONObject(i);
                            String name = jsonObject.optString("name");
                            String address = jsonObject.optString("address");
                            JSONObject obj2 = jsonObject.optJSONObject("location");
                            double lng = obj2.optDouble("lng");
                            double lat = obj2.optDouble("lat");
                            LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
                            // The id is the index as a string, and the address becomes the snippet
                            // that the adapter shows beside the distance.
                            results.add(new PoiItem(i + "", latLonPoint, name, address));
                        }
                        // The list is swapped on the UI thread because the adapter reads it while
                        // drawing rows.
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                poiItems.clear();
                                poiItems.addAll(results);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShortToast(mainActivity, "Connection failed");
                    }
                } else {
                    ToastUtil.showShortToast(mainActivity, "Connection failed");
                }
                return null;
            }
        });

    }
}
