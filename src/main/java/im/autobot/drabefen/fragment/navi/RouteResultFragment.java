/*
 * Shows the planned routes in a grid, lets the user pick one, then hands over to turn-by-turn
 * navigation. The host must call setRoutes before the view is built. onResume then binds the list
 * to an adapter, selects the first route, reverse-geocodes the tapped destination marker into the
 * title, and starts a once-per-second countdown. The countdown runnable and countdownHandler share
 * the countdown and navReady fields: the runnable posts messages and reschedules itself, and the
 * handler reacts by clicking the start button. Route taps come back through onItemClick, which
 * tells AMapNavi and the activity which route is chosen and restarts the count.
 */
package im.autobot.drabefen.fragment.navi;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.adapter.RouteResultAdapter;
import im.autobot.drabefen.utils.DeviceUtils;
import im.autobot.drabefen.utils.GridDividerDecoration;
import im.autobot.drabefen.views.CircleSmileView;

import java.util.ArrayList;

/**
 * Description :路线结果Fragment<br/>
 */

public class RouteResultFragment<T> extends Fragment implements RouteResultAdapter.RouteItemClickListener {
    /**
     * Set by the host through setRoutes; positions in this list match the adapter positions passed
     * to onItemClick.
     */
    private ArrayList<RouteInfo> routes;
    private TextView addressTitle;
    private TextView addressDetail;



    private RecyclerView routeList;
    private Button startNaviButton;
    private GridLayoutManager layoutManager;
    private RouteResultAdapter routeAdapter;
    private ImageButton backButton;
    private CircleSmileView voiceButton;
    private MainActivity3 activity;
    private int layoutMode;
    private int selectedRouteId;
    /**
     * Once true, the countdown stops sending type 1 messages. The handler sets it both at the
     * auto-start click and on a type 2 message, and onResume does not reset it.
     */
    private boolean navReady = false;
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (msg.arg1 == 1){
                        navReady = true;
                        startNaviButton.performClick();
                    }
                    break;
                case 2:
                    startNaviButton.setText(activity.getString(R.string.start_navigation));
                    navReady = true;
                    break;
            }
        }
    };
    /**
     * Seconds left before auto-start; set back to 8 on every route selection.
     */
    private int countdown = 8;
    // Counts down once per second and starts navigation automatically when it reaches 1
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace from 8: the ticks send 8, 7, … 1 about one second apart, so the start click
            // fires roughly seven seconds after the first post. The next tick finds navReady true,
            // sends a single type 2 message and does not reschedule.
            if (navReady) {
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = countdown;
                countdownHandler.sendMessage(msg);
                countdownHandler.removeCallbacks(this);
            } else {
                if (countdown >= 1) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = countdown;
                    countdownHandler.sendMessage(msg);
                    countdown--;
                    countdownHandler.postDelayed(this, 1000);
                } else {
                    countdownHandler.removeCallbacks(this);
                }
            }
        }
    };

    public RouteResultFragment() {
        // Required empty public constructor
    }

    /**
     * No routes are passed here; callers supply them afterwards with setRoutes.
     */
    public static RouteResultFragment newInstance() {
        RouteResultFragment fragment = new RouteResultFragment();
        return fragment;
    }

    public ArrayList<RouteInfo> getRoutes() {
        return routes;
    }

    public void setRoutes(ArrayList<RouteInfo> routes) {
        this.routes = routes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("ContentValues", "onCreateView");
        activity = (MainActivity3) getActivity();
        View view = inflater.inflate(R.layout.fragment_map_route_result, container, false);

        backButton = view.findViewById(R.id.backBtn);
        // Going back restores the search-result list if its fragment still exists under the
        // AmapSearchResultFragment tag. Otherwise it resets the map to its default state and
        // clears the drawn routes. In both cases this fragment then removes itself.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onSearchResultHidden();
                FragmentManager fm = activity.getSupportFragmentManager();

                SearchResultFragment fragment = (SearchResultFragment) fm.findFragmentByTag("AmapSearchResultFragment");
                if (fragment != null) {
                    fm.beginTransaction().show(fragment).commit();
                    activity.showPopPanel();
                } else {
                    activity.showDefaultViews();
                    activity.clearRoutes();
                    activity.resetMapView();
                    activity.setControlsVisible(true);
                }
                fm.beginTransaction().remove(RouteResultFragment.this).commit();

            }
        });
        routeList = view.findViewById(R.id.recyclerView_route_result);
        layoutMode = DeviceUtils.getScreenMode(activity);
        // Screen mode 0 lays the routes side by side, one column per route, so three routes give
        // three columns. Other modes stack them in a single column. getRoutes() must not be null
        // at this point.
        if (layoutMode == 0) {
            layoutManager = new GridLayoutManager(activity, getRoutes().size());
            routeList.addItemDecoration(new GridDividerDecoration(activity, 0, 1, activity.getResources().getColor(R.color.colorOverlay)));
            routeList.setLayoutManager(layoutManager);
        } else {
            layoutManager = new GridLayoutManager(activity, 1);
            routeList.addItemDecoration(new GridDividerDecoration(activity, 1, 1, activity.getResources().getColor(R.color.colorOverlay)));
            routeList.setLayoutManager(layoutManager);
        }

        startNaviButton = view.findViewById(R.id.btn_start_navi);
        // Reached by a user tap or by the countdown's performClick. It marks navigation active,
        // closes an open menu through its button, and drops the panel in R.id.pop along with any
        // search results. It then hides the map fragment and adds a new NaviFragment to the same
        // container under the tag NavFragment.
        startNaviButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setNaviActive(true);
                if (activity.isMenuOpen()) {
                    activity.closingMenu = true;
                    activity.menuButton.performClick();
                }
                FragmentManager fm = activity.getSupportFragmentManager();

                RouteResultFragment fragment = (RouteResultFragment) fm.findFragmentById(R.id.pop);
                if (fragment != null) {
                    fm.beginTransaction().remove(fragment).commit();
                }
                SearchResultFragment searchFragment = (SearchResultFragment) fm.findFragmentByTag("AmapSearchResultFragment");
                if (searchFragment != null)
                    fm.beginTransaction().remove(searchFragment).commit();
                AmapFragment mapFragment = (AmapFragment) fm.findFragmentById(R.id.fl_amap_container);
                if (mapFragment != null)
                    fm.beginTransaction().hide(mapFragment).add(R.id.fl_amap_container, new NaviFragment(), "NavFragment").commit();
                activity.setControlsVisible(true);

            }
        });

        voiceButton = view.findViewById(R.id.btn_search_voice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startVoiceSearch();
            }
        });

        addressTitle = view.findViewById(R.id.local_music_title);
        addressDetail = view.findViewById(R.id.text_address_detail);
        // A clickable root keeps touches from passing through to the views underneath.
        view.setClickable(true);

        return view;
    }

    @Override
    public void onDestroy() {
        Log.d("ContentValues", "onDestroy");
        countdownHandler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling here means leaving the screen stops the auto-start; onResume posts the
        // runnable again.
        countdownHandler.removeCallbacks(countdownRunnable);
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("AmapRouteResultFragment");
        // With no routes, the list binding, the marker lookup and the geocoding are skipped, but
        // the countdown below still starts.
        if (getRoutes() != null && getRoutes().size() > 0) {

            routeAdapter = new RouteResultAdapter(getRoutes(), getActivity());
            routeList.setAdapter(routeAdapter);
            routeAdapter.setOnItemClickListener(this);
            final RecyclerView.LayoutManager manager = routeList.getLayoutManager();
            // Posting to the RecyclerView defers the lookup until it has laid out, so position 0
            // has a view holder whose clickItem selects the first route.
            routeList.post(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final View view = manager.findViewByPosition(0);
                            RouteResultAdapter.RouteViewHolder holder = (RouteResultAdapter.RouteViewHolder) routeList.getChildViewHolder(view);
                            holder.clickItem();

                        }
                    });
                }
            });

            // The destination is the marker last tapped on the map fragment; with no marker, the
            // title keeps its layout text.
            Marker destMarker = activity.getMapFragment().getClickMarker();
            if(null != destMarker){
                GeocodeSearch geocodeSearch = new GeocodeSearch(activity);
                geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                        // A result code other than 1000, a missing result or a missing address
                        // leaves the title unchanged.
                        if (i != 1000 || regeocodeResult == null
                                || regeocodeResult.getRegeocodeAddress() == null) {
                            return;
                        }
                        String formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                        // if too long
                        if (formatAddress.length() > 30) {
                            formatAddress = formatAddress.substring(0, 30) + "...";
                        }

                        // The parts are joined with no separators. The detail view is filled and
                        // then hidden.
                        String formatAddressDetail = regeocodeResult.getRegeocodeAddress().getCity()
                                + regeocodeResult.getRegeocodeAddress().getDistrict()
                                + regeocodeResult.getRegeocodeAddress().getTownship()
                                + regeocodeResult.getRegeocodeAddress().getBuilding()
                                + regeocodeResult.getRegeocodeAddress().getStreetNumber().getStreet()
                                + regeocodeResult.getRegeocodeAddress().getStreetNumber().getNumber()
                                + regeocodeResult.getRegeocodeAddress().getStreetNumber().getDirection();
                        addressTitle.setText(formatAddress);
                        addressDetail.setText(formatAddressDetail);
                        addressDetail.setVisibility(View.GONE);

                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                    }
                });

                LatLonPoint latLonPoint = new LatLonPoint(destMarker.getPosition().latitude, destMarker.getPosition().longitude);
                // Searches within 200 meters of the marker in AMap coordinates; the listener above
                // receives the answer asynchronously.
                RegeocodeQuery geocodeQuery = new RegeocodeQuery(latLonPoint, 200F, GeocodeSearch.AMAP);
                geocodeSearch.getFromLocationAsyn(geocodeQuery);
            }
        }
        activity.onSearchResultShown();
        startNaviButton.setText(activity.getString(R.string.start_navigation));
        // Removing before posting keeps a single countdown loop alive when onResume runs again.
        // countdown itself is not reset here, so a loop resumed after onStop continues from the
        // value it had left.
        countdownHandler.removeCallbacks(countdownRunnable);
        countdownHandler.post(countdownRunnable);
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("AmapRouteResultFragment");
        super.onPause();
    }

    @Override
    public void onItemClick(int position) {
        selectedRouteId = getRoutes().get(position).getRouteId();
        // The navigation engine learns the chosen route ID before the activity and adapter are
        // told the position.
        AMapNavi.getInstance(activity).selectRouteId(selectedRouteId);
        activity.selectRoute(position);
        routeAdapter.setSelectedPosition(position);
        routeAdapter.notifyDataSetChanged();
        // Restarting at 8 gives a fresh delay after each selection, while the already scheduled
        // runnable keeps ticking.
        countdown = 8;
        startNaviButton.setText(activity.getString(R.string.start_navigation));

    }
}
