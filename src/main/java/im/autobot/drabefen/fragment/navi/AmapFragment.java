/*
 * Hosts the AMap map for the host activity: it keeps a continuous location fix, draws the car
 * marker, runs POI searches with numbered markers, and plans driving routes through the AMapNavi
 * singleton. Each successful fix writes currentLatLng, lastLocation and the city fields, which
 * later searches, distance sorting and route requests read. A route request reads the stored route
 * settings and calls calculateDriveRoute; naviListener's success callback then orders the returned
 * ids, draws one overlay per route and picks the next panel or navigation screen from the fragment
 * in R.id.pop. Home and company shortcuts are refreshed by HTTP driving-route requests whose JSON
 * gives distance and duration text. routeRequesting marks that the camera follows the car;
 * touches, clicks, searches and route results clear it.
 */
package im.autobot.drabefen.fragment.navi;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.traffic.RoadTrafficQuery;
import com.amap.api.services.traffic.TrafficSearch;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.Callback;

import im.autobot.cheche.util.CameraHelper;
import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.fragment.voice.VoiceFaceFragment;
import im.autobot.drabefen.utils.DialogUtils;
import im.autobot.drabefen.utils.SharedPreferenceUtil;
import im.autobot.drabefen.utils.TimeFormatUtil;
import im.autobot.drabefen.utils.ToastUtil;
import im.autobot.drabefen.utils.WeatherUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The fragment is its own listener for location updates, map clicks, long presses, touches, marker
 * and info-window clicks, and the POI searches started by searchPoiNearby. Navigation results come
 * through the separate naviListener field instead.
 */
public class AmapFragment extends Fragment implements AMapLocationListener,
        AMap.OnInfoWindowClickListener, AMap.OnMapClickListener,
        AMap.OnMapLongClickListener, AMap.OnMapTouchListener,
        AMap.OnMarkerClickListener, PoiSearch.OnPoiSearchListener {

    /**
     * Set by the cast in onAttach, so the host must be a MainActivity3 or attaching throws
     * ClassCastException. Almost every method calls back into it for panels, city data and the
     * current position.
     */
    private MainActivity3 activity = null;
    private MapView mapView = null;
    /**
     * Taken from mapView in onCreateView. Listeners and settings are applied in initMap only when
     * this field is still null.
     */
    private AMap aMap;
    /**
     * Created lazily by the first search or route call through runOnUiThread and reused after
     * that. Search and route callbacks dismiss it, and later calls call show() on it again.
     */
    public Dialog loadingDialog;
    private String keyword="";//当前POI搜索关键字
    private boolean resultShown=false;//是否正在显示结果

    /**
     * Say which of the three route slots hold a route after the latest calculation. Each
     * selectXRoute method returns at once when its flag is false, so showRoutes must set these
     * flags before it selects a slot.
     */
    private boolean hasFirstRoute,hasSecondRoute,hasThirdRoute;
    /**
     * Null until the first fix with error code 0. Route requests, zoomToCurrent, clearMap's car
     * marker and the nearby search bound all depend on it.
     */
    private LatLng currentLatLng;
    private PoiSearch poiSearch;
    private PoiSearch.Query poiQuery;
    private String startName="";
    private String endName="";
    /**
     * When true, zoomToCurrent tilts the camera to 45 degrees and turns it to the fix's bearing. A
     * fix that arrives while routeRequesting is true sets it back to true.
     */
    private boolean followBearing = true;
    private AMapLocationClient mlocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Replaced by every non-null fix, even one with a non-zero error code. It is the origin for
     * distance sorting, for search results and for the 5000 m jump check.
     */
    private AMapLocation lastLocation;
    /**
     * Lets only the first successful fix centre the camera, request weather and draw the home and
     * company shortcuts.
     */
    private boolean firstLocation = true;
    private boolean locationPending = false;
    /**
     * The pin dropped by a long press. clearMap sets it back to null.
     */
    private Marker clickMarker = null;

    /**
     * The car marker. aMap.clear removes it along with everything else, so clearMap adds it again.
     */
    private Marker myMarker =null;

    /**
     * Replaced on each successful home-route refresh. The old marker is removed before the new one
     * is added, so at most one is on the map.
     */
    public Marker homeMarker;

    public Marker companyMarker;

    private GeocodeSearch geocodeSearch;
    private PoiItem lastPoi = null;
    /**
     * Filled from each successful fix. searchPoi and searchRoutePois use it as the search region.
     */
    private String cityCode = "";
    private String province = "";
    /**
     * Set from the fix and then overwritten when the district lookup answers. That lookup keeps a
     * province-level code, or clears the field on a failed lookup.
     */
    private String adCode = "";

    /**
     * Second half of searchRoutePois. It starts only from poiListener, after the start search has
     * found a place.
     */
    private PoiSearch endPoiSearch;

    public String getProvince(){
        return this.province;
    }


    /**
     * Markers added by addPoiMarker. The list is emptied when a new search result arrives, while
     * clearPoiMarkers takes its markers off the map and leaves the list as it is.
     */
    private ArrayList<Marker>poiMarkers;

    /**
     * Rebuilt on each successful route calculation, one entry per route id in display order.
     * RouteResultFragment gets this list, and getRouteCount reports its size.
     */
    private ArrayList<RouteInfo> routeInfos;

    /**
     * Keyed by the route id that AMapNavi returns, not by slot. clearRouteOverlays empties it.
     */
    private SparseArray<RouteOverLay> routeOverlays;

    /**
     * Each request clears these lists and refills them with one start point and one end point.
     * Nothing here adds to wayPoints, so every request passes an empty via list.
     */
    private List<NaviLatLng> startPoints = new ArrayList<NaviLatLng>();
    private List<NaviLatLng> wayPoints = new ArrayList<NaviLatLng>();

    private List<NaviLatLng> endPoints = new ArrayList<NaviLatLng>();

    private SearchOptions searchOptions;
    /**
     * Starts at 0 and is overwritten by strategyConvert on each request. If that call throws, the
     * value from the last request that worked is used.
     */
    int strategy = 0;
    /**
     * Stays -1 until a route slot is selected. It is the id last passed to AMapNavi.selectRouteId.
     */
    private int selectedRouteId = -1;

    /**
     * Starts at 16. The first zoomToCurrent sets 17, and later calls adopt the camera's current
     * zoom; search results and moveCameraToPoi reuse it.
     */
    private float zoomLevel = 16;

    /**
     * Route ids in display slot order. Positions 0 to 2 are read by the three selectXRoute
     * methods.
     */
    private ArrayList<Integer> routeIndexes;
    /**
     * True while the camera follows the car: zoomToCurrent sets it, and each new fix then centres
     * the camera again. Map touches, clicks, searches and route results clear it.
     */
    private Boolean routeRequesting = false;

    /**
     * The collections are created here, not in onCreateView, so they belong to the fragment
     * instance rather than to its view. The framework also needs this public no-argument
     * constructor to recreate the fragment.
     */
    public AmapFragment() {
        routeInfos = new ArrayList<>();
        routeOverlays = new SparseArray<>();
        routeIndexes = new ArrayList<>();
        poiMarkers = new ArrayList<>();
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (MainActivity3)context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("AmapFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_amap, container, false);
        mapView = view.findViewById(R.id.amap_mapview);
        // MapView needs each lifecycle call forwarded to it, starting with onCreate and the saved
        // bundle, before getMap is used. onResume, onPause, onDestroy and onSaveInstanceState
        // below pass on the rest.
        mapView.onCreate(savedInstanceState);

        // The map is fetched and configured only when no map object is held yet.
        if (aMap == null) {
            aMap = mapView.getMap();
            initMap();
        }
        // Runs on every view creation. It registers naviListener and starts location, and
        // startLocation skips creating a client when one already exists.
        initNavi();
        return view;
    }


    private void initMap() {
        // Every map event goes to this fragment's overrides. A touch stops camera following, and a
        // marker click starts a route request.
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapLongClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setOnMapTouchListener(this);
        // The built-in location layer is off because onLocationChanged draws its own car marker.
        aMap.setMyLocationEnabled(false);
        aMap.setTrafficEnabled(true);
        aMap.showBuildings(false);

        // Setting "1" forces the normal map and "2" the night map. Any other value, including the
        // default "3", follows the clock through updateMapTypeByTime.
        String mapSettings = SharedPreferenceUtil.getString(activity, "sp_setting_map_auto", "3");
        if (mapSettings.equalsIgnoreCase("1")) {
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        } else if (mapSettings.equalsIgnoreCase("2")) {
                aMap.setMapType(AMap.MAP_TYPE_NIGHT);
        } else {
            updateMapTypeByTime();
        }

        UiSettings uiSet = aMap.getUiSettings();
        uiSet.setZoomControlsEnabled(false);
        uiSet.setCompassEnabled(false);
        uiSet.setScaleControlsEnabled(false);
    }


    /**
     * Day runs from hour 8 through hour 18, because the test is hour > 7 and hour < 19. For
     * example, 07:59 gives hour 7 and 19:05 gives hour 19, and both count as night.
     */
    public void updateMapTypeByTime() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        Log.e("getMapTypeByTime", (aMap.getMapType() + hour) + "");
        if (hour < 19 && hour > 7) {
            // Each branch only switches between the normal and night types, so any other map type
            // stays as it is.
            if (aMap.getMapType() == AMap.MAP_TYPE_NIGHT) {
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            }
        } else {
            if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
                aMap.setMapType(AMap.MAP_TYPE_NIGHT);
            }
        }
    }

    public void zoomIn() {
        aMap.animateCamera(CameraUpdateFactory.zoomIn());
    }

    public void zoomOut() {
        aMap.animateCamera(CameraUpdateFactory.zoomOut());
    }

    /**
     * Returns 0 until a route calculation succeeds. After that it gives the number of routes from
     * the latest result.
     */
    public int getRouteCount() {
        return routeInfos.size();
    }


    private void initNavi() {
        // naviListener stays registered with the singleton until onDestroy removes it. Route
        // requests also register it again just before they call calculateDriveRoute.
        AMapNavi.getInstance(activity).addAMapNaviListener(naviListener);
        geocodeSearch = new GeocodeSearch(getContext());
        startLocation();
    }


    /**
     * Asynchronous district lookup, called with the city code on each successful fix. On code 1000
     * it takes the first district's adcode, keeps its first three characters and appends "000", so
     * "110105" becomes "110000". It stores the result and hands it to the activity.
     */
    private void searchDistrict(String keyWords){
        DistrictSearch search = new DistrictSearch(activity);
        search.setOnDistrictSearchListener(new DistrictSearch.OnDistrictSearchListener() {
            @Override
            public void onDistrictSearched(DistrictResult districtResult) {
                // A null result changes nothing. A non-1000 code clears adCode, and an empty
                // district list leaves it as it was.
                if(districtResult!=null){
                    if(districtResult.getAMapException().getErrorCode()==1000){
                        List<DistrictItem>districtItemList = districtResult.getDistrict();
                        if(districtItemList.size()>0){
                            adCode = districtItemList.get(0).getAdcode();
                            adCode = adCode.substring(0,3)+"000";
                            activity.setAdCode(adCode);
                        }
                    }else{
                        adCode = "";
                    }
                }
            }
        });
        DistrictSearchQuery query = new DistrictSearchQuery();
        query.setKeywords(keyWords);
        search.setQuery(query);
        search.searchDistrictAsyn();
    }


    /**
     * Creates one high-accuracy client that reports every 500 ms to onLocationChanged. Later calls
     * do nothing while the client exists; onDestroy stops the client and sets it to null, so a
     * later call can create a new one.
     */
    public void startLocation() {
        Log.e("AmapFragment", "location activate");
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(activity);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setInterval(500);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // distanceTo measures in metres. A jump of more than 5 km between two fixes recomputes
            // the home and company distances, which would otherwise still show values for the old
            // place.
            if (this.lastLocation != null && this.lastLocation.distanceTo(amapLocation) > 5000) {
                showHomeAndCompany();
            }
            this.lastLocation = amapLocation;
        }
        // Error code 4 shows the network toast, but only when CameraHelper reports device type 0.
        if (amapLocation.getErrorCode() == 4) {
            if(CameraHelper.getDeviceType()==0){
                ToastUtil.showShortToast(activity, getString(R.string.amap_network_unvaliable));
            }
        }
        // Code 0 is a usable fix. Any other code is only logged, so the position, marker and city
        // fields keep their last good values.
        if (amapLocation.getErrorCode() == 0) {
            currentLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
            //获取定位信息
            cityCode = amapLocation.getCityCode();
            province = amapLocation.getProvince();
            adCode = amapLocation.getAdCode();
            activity.setCityName(amapLocation.getCity());
            activity.setCityCode(cityCode);
            // Runs on every successful fix, about every 500 ms. The adCode just taken from the fix
            // is replaced again when the district lookup answers.
            searchDistrict(cityCode);

            // The car marker is created once and then only moved. clearMap sets myMarker to a
            // newly added marker after wiping the map.
            if(myMarker==null){
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_map_point));
//构建MarkerOption，用于在地图上添加Marker
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(bitmapDescriptor);
                markerOptions.position(currentLatLng);
                myMarker = aMap.addMarker(markerOptions);
            }else{
                myMarker.setPosition(currentLatLng);
            }



            // While following is on, each fix turns bearing-follow back on and centres the camera
            // at the current zoom.
            if(routeRequesting){
                followBearing=true;
                zoomToCurrent(false);
            }

            // Only setting "3" rechecks the clock here, so the automatic theme changes at 08:00
            // and 19:00 without any user action.
            String mapSettings = SharedPreferenceUtil.getString(activity, "sp_setting_map_auto", "3");
            if (mapSettings.equalsIgnoreCase("3")) {
                updateMapTypeByTime();
            }
            if (firstLocation) {
                firstLocation = false;
                //自动定到中心点
                aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), zoomLevel));
                aMap.animateCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), zoomLevel));
                if (SharedPreferenceUtil.getBoolean(getActivity(), "sp_ifttt_weather", false)) {

                    // The weather request gets the position as "longitude,latitude".
                    String currentLocation = amapLocation.getLongitude() + "," + amapLocation.getLatitude();
                    activity.requestWeather(currentLocation);
                }
                zoomToCurrent(true);
                showHomeAndCompany();
            }
        } else {
            Log.e("AmapLocation", amapLocation.getErrorCode() + amapLocation.getErrorInfo());
        }
    }


    @Override
    public void onMapClick(LatLng latLng) {
        // Any map click stops following. The map is cleared and the panels closed only while no
        // result list is shown; otherwise the click has no other effect.
        routeRequesting=false;
        if(!resultShown){
            activity.closeSearchResult();
            clearMap();
            activity.hidePopPanel();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Every touch on the map stops camera following and is passed on to the activity's own
        // touch handling.
        routeRequesting=false;
        activity.onTouchEvent(motionEvent);

    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        if(loadingDialog==null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog = DialogUtils.showLoadingDialog(getActivity(),"Loading...");
                }
            });

        }else{
            if(!loadingDialog.isShowing()){
                loadingDialog.show();
            }
        }
        routeRequesting=false;
        // Only the marker's position is used. The PoiItem stored on POI markers is not read here.
        NaviLatLng naviLatLng = new NaviLatLng(marker.getPosition().latitude,marker.getPosition().longitude);
        calculateRoute(naviLatLng);
        return true;
    }


    @Override
    public void onInfoWindowClick(Marker marker) {
        // The info window is closed before the route request, which then goes through the same
        // path as a marker click.
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        }
        onMarkerClick(marker);
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // A long press starts over: it closes the search result, wipes markers and route overlays,
        // and stops following before it drops the new pin.
        activity.closeSearchResult();
        clearMap();
        routeRequesting=false;
        clearRouteOverlays();

        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(getPoiIcon("default"));
//构建MarkerOption，用于在地图上添加Marker
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(bitmapDescriptor);
        markerOptions.position(latLng);
        markerOptions.title("Click Navigation");
        markerOptions.snippet("");

        //在地图上添加Marker，并显示
        clickMarker =  aMap.addMarker(markerOptions);
        clickMarker.setClickable(true);

        // Animates to zoom 14 over 500 ms. The route request below is started right away, without
        // waiting for the animation to finish.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14), 500, null);

        onMarkerClick(clickMarker);
    }


    /**
     * Set from outside while a result list is open. onMapClick then leaves the map as it is.
     */
    public void setResultShown(boolean resultShown){
        this.resultShown = resultShown;
    }

    /**
     * Starts camera following: routeRequesting stays true, so later fixes keep centring until a
     * touch or click clears it. Passing true sets zoom 17; passing false keeps the camera's zoom.
     * Without a fix it only shows a toast.
     */
    public void zoomToCurrent(boolean firstZoom) {
        Log.e("AmapFragment", "zoomLocation");
        if (currentLatLng != null) {
            routeRequesting=true;
            if(firstZoom){
                zoomLevel = 17f;
            }else{
                zoomLevel = aMap.getCameraPosition().zoom;
            }
            if (followBearing) {
                // Tilt 45 with the fix's bearing gives the heading-up view. lastLocation is set by
                // the same fixes that set currentLatLng, so it is not null here.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLatLng, zoomLevel, 45, lastLocation.getBearing()));
                aMap.animateCamera(cameraUpdate);
            } else {
                // Without bearing-follow the camera jumps and then animates to a north-up view at
                // the same zoom.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, zoomLevel));
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, zoomLevel));
            }
        } else {
            ToastUtil.showShortToast(activity,getString(R.string.amap_location_network_unvaliable));
        }
    }



    /**
     * Requests 8 results, page 0, with current_location as the query's region string. The results
     * arrive in this fragment's onPoiSearched.
     */
    public void searchPoiNearby(String keyWords,String current_location,boolean isResultReady) {
        if(loadingDialog==null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog = DialogUtils.showLoadingDialog(getActivity(),"Loading...");
                }
            });

        }else{
            if(!loadingDialog.isShowing()){
                loadingDialog.show();
            }
        }
        poiQuery = null;
        poiQuery = new PoiSearch.Query(keyWords, "", current_location);
        // The 8-result page size matches onPoiSearched's marker loop, which stops after the ninth
        // item and so draws every result here.
        poiQuery.setPageSize(8);
        poiQuery.setPageNum(0);
        keyword = keyWords;
        poiSearch = null;
        poiSearch = new PoiSearch(activity, poiQuery);
        // For the six listed category keywords, when a position is known, the search is limited to
        // an 8000 m circle around the car. Other keywords search the whole region string.
        if((keyWords.contains("美食")||keyWords.contains("酒店")||keyWords.contains("餐厅")||keyWords.contains("停车场")||keyWords.contains("商场")||keyWords.contains("加油"))&&currentLatLng!=null){
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(currentLatLng.latitude, currentLatLng.longitude), 8000));
        }
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }



    /**
     * Searches within the current cityCode and sends the result to the caller's listener. Nothing
     * in this method dismisses the loading dialog it shows.
     */
    public void searchPoi(String keyWord, PoiSearch.OnPoiSearchListener listener) {
        if(loadingDialog==null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog = DialogUtils.showLoadingDialog(getActivity(),"Loading...");
                }
            });

        }else{
            if(!loadingDialog.isShowing()){
                // Unlike the other callers, this one posts the existing dialog's show to the UI
                // thread too, so it can be called from a background thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });
            }
        }

        poiQuery = null;
        poiQuery = new PoiSearch.Query(keyWord, "", cityCode);
        keyword = keyWord;
        poiSearch = null;
        poiSearch = new PoiSearch(activity, poiQuery);
        poiSearch.setOnPoiSearchListener(listener);
        poiSearch.searchPOIAsyn();
    }


    /**
     * Paged search of 4 results per page for the voice panel. isResultReady limits it to 8000 m
     * around the current position, but only once a position is known. The keyword is stored in
     * search history as a POI with no id and zero coordinates.
     */
    public void searchPoiPage(String keyWords,String current_location,int page,boolean isResultReady) {
        if(loadingDialog==null){

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog = DialogUtils.showLoadingDialog(getActivity(),"Loading...");
                }
            });

        }else{
            if(!loadingDialog.isShowing()){
                loadingDialog.show();
            }
        }

        poiQuery = null;
        poiQuery = new PoiSearch.Query(keyWords, "", current_location);
        poiQuery.setPageSize(4);
        poiQuery.setPageNum(page);
        keyword = keyWords;
        poiSearch = null;
        poiSearch = new PoiSearch(activity, poiQuery);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int errorCode) {
                if (errorCode == 1000) {
                    // Any earlier markers are forgotten, and resultShown makes map clicks leave
                    // the new result in place.
                    poiMarkers.clear();
                    resultShown=true;

                    ArrayList<PoiItem> poiItems = result.getPois();
                    ArrayList<PoiItem> displayItems = new ArrayList<PoiItem>();

                    // The voice panel is looked up by tag. The success path uses it without a null
                    // check, so this search is meant to run only while that panel exists.
                    VoiceFaceFragment voiceFaceFragment = (VoiceFaceFragment) activity.getSupportFragmentManager().findFragmentByTag("VoiceFragment");

                    int showNum = poiItems.size();
                    if (showNum > 0) {
                        result.getQuery().getQueryString();
                        clearMap();
                        // The results are sorted nearest first by whole kilometres before markers
                        // and the display list are built, so marker number 1 is the nearest.
                        sortByDistance(poiItems);
                        // Only the first four results get markers, numbered from
                        // "ic_location_point1" to "ic_location_point4".
                        for (int i = 0; i < poiItems.size() && i <= 3; i++) {
                            PoiItem item = poiItems.get(i);
                            String name = "ic_location_point" + (i + 1);
                            addPoiMarker(item, name);
                        }

                        // Copies results in distance order and stops once the list has more than
                        // four entries, so it holds at most five.
                        for (int i = 0; i < poiItems.size(); i++) {
                            displayItems.add(poiItems.get(i));
                            if(displayItems.size()>4){
                                break;
                            }
                        }


                        voiceFaceFragment.showPoiResults(displayItems,page, keyword);


                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ArrayList<LatLng>latLngList = new ArrayList<>();
                        for(PoiItem poiItem:displayItems){
                            latLngList.add(new LatLng(poiItem.getLatLonPoint().getLatitude(),poiItem.getLatLonPoint().getLongitude()));
                        }
                        // The camera frames the displayed points with the first one as the centre
                        // (see buildBounds).
                        zoomToFit(latLngList);

                    } else {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // An empty page above 1 uses the no-more-pages message, while page 0 or 1
                        // uses the no-place message. Both are formatted with the keyword.
                        if (page > 1) {
                            voiceFaceFragment.sendRobotMessage(String.format(getString(R.string.common_no_page_place),keyWords),true);
                        } else {
                            voiceFaceFragment.sendRobotMessage(String.format(getString(R.string.common_no_place),keyWords),true);
                        }
                    }
                } else {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    VoiceFaceFragment voiceFaceFragment = (VoiceFaceFragment) getActivity().getSupportFragmentManager().findFragmentByTag("VoiceFragment");
                    if(voiceFaceFragment!=null){
                        voiceFaceFragment.sendRobotMessage(getString(R.string.voice_no_map_result),true);
                    }
                    // On a failed search the voice panel, if present, speaks the failure, and the
                    // activity's panels are reset.
                    ToastUtil.showLongToast(activity,getString(R.string.amap_search_fail));
                    activity.resetPanels();
                }

            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });

        // The bound must be set before searchPOIAsyn starts the request. The listener was set
        // above, so order among these calls does not matter.
        if (isResultReady && currentLatLng != null) {
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(currentLatLng.latitude, currentLatLng.longitude), 8000));
        }
        poiSearch.searchPOIAsyn();
        // The keyword is saved to history as soon as the request starts, whatever its result. The
        // PoiItem has an empty id and a (0, 0) point because only the title matters.
        PoiItem poiItem = new PoiItem("",new LatLonPoint(0,0),keyWords,"");
        SharedPreferenceUtil.saveHistory(getContext(),poiItem);
    }


     /**
      * Jumps without animation to the POI at the fragment's current zoomLevel.
      */
     public void moveCameraToPoi(PoiItem poiItem){
           aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poiItem.getLatLonPoint().getLatitude(),poiItem.getLatLonPoint().getLongitude()), zoomLevel));
     }



    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // 1000 is the code these search callbacks treat as success. Any other code dismisses the
        // dialog, shows a toast and resets the activity's panels.
        if (rCode == 1000) {
            poiMarkers.clear();
            routeRequesting=false;
            resultShown = true;
            ArrayList<PoiItem> poiItems = result.getPois();
            // A new result list replaces whatever R.id.pop holds. Its distance origin is
            // lastLocation, so a fix must have arrived before any search result comes in.
            SearchResultFragment searchResultFragment = SearchResultFragment.newInstance();
            searchResultFragment.setPoiItems(poiItems);
            searchResultFragment.setOrigin(new NaviLatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));

            activity.getSupportFragmentManager().beginTransaction().replace(R.id.pop, searchResultFragment,"AmapSearchResultFragment").commit();

            activity.showPopPanel();

            int poiNumber = poiItems.size();

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            result.getQuery().getQueryString();
            clearMap();
            sortByDistance(poiItems);
            // Markers are added in distance order, and the loop stops after index 8, so at most
            // nine are drawn. The camera is moved to each item in turn and ends on the last marker
            // placed.
            for (int i = 0; i < poiNumber; i++) {
                PoiItem item = poiItems.get(i);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()), zoomLevel));

                String name = "ic_location_point" + (i + 1);
                addPoiMarker(item, name);
                if (i == 8) {
                    break;
                }
            }

        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            ToastUtil.showLongToast(activity,getString(R.string.amap_search_fail));
            activity.resetPanels();
        }
    }

    /**
     * Sorts in place by straight-line distance from lastLocation, converted to kilometres and
     * compared as truncated integers. For example, 1.2 km and 3.7 km compare as 1 - 3 = -2, while
     * 0.3 km and 0.9 km both give 0. Collections.sort is stable, so items within the same whole
     * kilometre keep the order the search returned.
     */
    private void sortByDistance(ArrayList<PoiItem> poiItems) {
        Collections.sort(poiItems, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByDistance((PoiItem) o1, (PoiItem) o2);
            }

            public int compareByDistance(PoiItem p1, PoiItem p2) {
                float dis1 = AMapUtils.calculateLineDistance(
                        new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),
                        new LatLng(p1.getLatLonPoint().getLatitude(), p1.getLatLonPoint().getLongitude())
                ) / 1000;
                float dis2 = AMapUtils.calculateLineDistance(
                        new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),
                        new LatLng(p2.getLatLonPoint().getLatitude(), p2.getLatLonPoint().getLongitude())
                ) / 1000;
                if (dis1 != dis2) {
                    return (int) dis1 - (int) dis2;
                }
                return 0;
            }
        });
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }



    public void addPoiMarker(PoiItem item,String resName){
        // The drawable is looked up by name at runtime, so resName must match an existing drawable
        // such as "ic_location_point3".
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(activity.getResources(), getResources().getIdentifier(resName,"drawable",activity.getPackageName())));
//构建MarkerOption，用于在地图上添加Marker
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(bitmapDescriptor);
        markerOptions.position(new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()));
        Marker marker = aMap.addMarker(markerOptions);
        poiMarkers.add(marker);
        // The PoiItem is attached to the marker, so click handling can get back to the search
        // result.
        marker.setObject(item);

    }

    public Marker getClickMarker(){
        return clickMarker;
    }


    /**
     * Each of the six category keywords maps to its own pin. Any other string, including "default"
     * from the long press, gets the plain pin.
     */
    private Bitmap getPoiIcon(String type) {
        Bitmap bitmap = null;
        switch (type) {
            case "美食":
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_location_point_food);
                break;
            case "酒店":
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_location_point_hotel);
                break;
            case "景点":
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_location_point_attractions);
                break;
            case "加油站":
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_location_point_gas);
                break;
            case "停车场":
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_location_point_collection);
                break;
            case "商场":
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_location_point_shop);

                break;
            default:
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_location_point);
                break;
        }
        return bitmap;
    }


    public void clearMap(){
        // clear removes every marker and overlay, including the car marker and the home and
        // company markers. The car marker is added again here, and showHomeAndCompany requests the
        // other two again.
        this.aMap.clear(true);
        if(currentLatLng!=null){
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_map_point));
//构建MarkerOption，用于在地图上添加Marker
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(bitmapDescriptor);
            markerOptions.position(currentLatLng);

            myMarker =aMap.addMarker(markerOptions);
        }
        clickMarker = null;
        showHomeAndCompany();
    }


    /**
     * Route from the current position to end; before the first fix it only says the position is
     * not known. Each avoidance setting is on only when stored as "1", with a default of "0". If
     * strategyConvert throws, the previous strategy value is reused.
     */
    public void calculateRoute(NaviLatLng end) {

        // The dialog is shown first, so the early return for a missing position has to dismiss it
        // again.
        if(this.loadingDialog==null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog = DialogUtils.showLoadingDialog(getActivity(),"Loading...");
                }
            });

        }else{
            if(!loadingDialog.isShowing()){
                loadingDialog.show();
            }
        }
        startPoints.clear();
        endPoints.clear();

        Log.e("AmapFragment", "NaviLatLng==amapfragment");

        Boolean avoidJammedWay = false, useFreeWay = false, usePaidWay = false, avoidHighWay = false;
        // Each stored setting counts only when it equals "1". The four flags go into SearchOptions
        // in the order avoid congestion, free roads, paid roads, avoid highways, and its getters
        // feed strategyConvert.
        String forbiddenPaidRoads = SharedPreferenceUtil.getString(activity, "sp_setting_high_way", "0");
        if (forbiddenPaidRoads.equalsIgnoreCase("1")) {
            usePaidWay = true;
        }
        String forbiddenFreeRoads = SharedPreferenceUtil.getString(activity, "sp_setting_free_way", "0");
        if (forbiddenFreeRoads.equalsIgnoreCase("1")) {
            useFreeWay = true;
        }
        String noHighWay = SharedPreferenceUtil.getString(activity, "sp_setting_no_high_way", "0");
        if (noHighWay.equalsIgnoreCase("1")) {
            avoidHighWay = true;
        }
        String storedJammedWay = SharedPreferenceUtil.getString(activity, "sp_setting_avoid_congest", "0");
        if (storedJammedWay.equalsIgnoreCase("1")) {
            avoidJammedWay = true;
        }
        searchOptions = new SearchOptions(avoidJammedWay, useFreeWay, usePaidWay, avoidHighWay);

        // The settings are read and searchOptions is replaced even when this check then stops the
        // request for lack of a position.
        if (currentLatLng == null) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            ToastUtil.showShortToast(activity,getString(R.string.amap_location_network_unvaliable));
            return;
        }
        startPoints.add(new NaviLatLng(currentLatLng.latitude, currentLatLng.longitude));
        endPoints.add(end);
        try {
            // The last argument true asks AMapNavi for several alternative routes, which the
            // success callback then orders. calculateRouteWithNames passes false.
            strategy = AMapNavi.getInstance(getActivity()).strategyConvert(searchOptions.isAvoidCongestion(), searchOptions.isFastFirst(), searchOptions.isCostFirst(), searchOptions.isHighWayFirst(), true);
        } catch (Exception ex) {
            Log.e("AmapFragment", "error==" + ex.getMessage());
            ex.printStackTrace();
        }

        // naviListener is registered again just before the request, so the asynchronous result
        // reaches onCalculateRouteSuccess or onCalculateRouteFailure.
        AMapNavi.getInstance(activity).removeAMapNaviListener(naviListener);
        AMapNavi.getInstance(activity).addAMapNaviListener(naviListener);
        // calculateDriveRoute returns only whether the request was accepted, which is logged. The
        // routes themselves arrive later through naviListener.
        Log.e("calculateDriveRoute", "flag==" + AMapNavi.getInstance(activity).calculateDriveRoute(startPoints, endPoints, wayPoints, strategy));
    }


    /**
     * Same as calculateRoute, but the caller supplies both ends and there is no position check.
     * The names stored here choose the voice branch of onCalculateRouteSuccess, which speaks a
     * summary or starts navigation and then clears them.
     */
    public void calculateRouteWithNames(NaviLatLng startPoint,NaviLatLng endPoint,String startName,String endName) {
        if(this.loadingDialog==null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog = DialogUtils.showLoadingDialog(getActivity(),"Loading...");
                }
            });
        }else{
            if(!loadingDialog.isShowing()){
                loadingDialog.show();
            }
        }
        startPoints.clear();
        endPoints.clear();
        this.startName = startName;
        this.endName = endName;
        Log.e("AmapFragment", "NaviLatLng==amapfragment");

        Boolean avoidJammedWay = false, useFreeWay = false, usePaidWay = false, avoidHighWay = false;
        String forbiddenPaidRoads = SharedPreferenceUtil.getString(activity, "sp_setting_high_way", "0");
        if (forbiddenPaidRoads.equalsIgnoreCase("1")) {
            usePaidWay = true;
        }
        String forbiddenFreeRoads = SharedPreferenceUtil.getString(activity, "sp_setting_free_way", "0");
        if (forbiddenFreeRoads.equalsIgnoreCase("1")) {
            useFreeWay = true;
        }
        String noHighWay = SharedPreferenceUtil.getString(activity, "sp_setting_no_high_way", "0");
        if (noHighWay.equalsIgnoreCase("1")) {
            avoidHighWay = true;
        }
        String storedJammedWay = SharedPreferenceUtil.getString(activity, "sp_setting_avoid_congest", "0");
        if (storedJammedWay.equalsIgnoreCase("1")) {
            avoidJammedWay = true;
        }
        searchOptions = new SearchOptions(avoidJammedWay, useFreeWay, usePaidWay, avoidHighWay);
        startPoints.add(startPoint);
        endPoints.add(endPoint);
        try {
            // false here asks for a single route. A failed conversion also shows a toast, and the
            // request still goes out with the previous strategy.
            strategy = AMapNavi.getInstance(getActivity()).strategyConvert(searchOptions.isAvoidCongestion(), searchOptions.isFastFirst(), searchOptions.isCostFirst(), searchOptions.isHighWayFirst(), false);
        } catch (Exception ex) {
            Log.e("AmapFragment", "error==" + ex.getMessage());
            ex.printStackTrace();
            ToastUtil.showShortToast(getContext(),"路径规划出现错误，请重试");
        }

        AMapNavi.getInstance(activity).removeAMapNaviListener(naviListener);
        AMapNavi.getInstance(activity).addAMapNaviListener(naviListener);
        Log.e("calculateDriveRoute", "flag==" + AMapNavi.getInstance(getActivity()).calculateDriveRoute(startPoints, endPoints, wayPoints, strategy));

    }


    /**
     * Reverse-geocodes the current position within 200 m and sends the result to the caller's
     * listener. It needs a fix first, because getCurrentLatLng is null before one arrives.
     */
    public void searchCurrentTraffice(GeocodeSearch.OnGeocodeSearchListener listener){
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(getCurrentLatLng().latitude, getCurrentLatLng().longitude), 200f, "autonavi");
        GeocodeSearch search = new GeocodeSearch(getContext());
        search.setOnGeocodeSearchListener(listener);
        search.getFromLocationAsyn(query);
    }


    /**
     * An empty cityCode is replaced with the activity's city code. The road's traffic is then
     * queried at the normal road level, with the result going to the caller's listener.
     */
    public void searchTraffic(String road, TrafficSearch.OnTrafficSearchListener listener,String cityCode){
        TrafficSearch trafficSearchIns = new TrafficSearch(activity);
        //设置回调监听
        trafficSearchIns.setTrafficSearchListener(listener);
        if(TextUtils.isEmpty(cityCode)){
            cityCode = activity.getCityCode();
        }
        Log.e("onRegeocodeSearched","city code===="+cityCode);
        //发起路况查询
        RoadTrafficQuery query = new RoadTrafficQuery(road, cityCode, TrafficSearch.ROAD_LEVEL_NORMAL_WAY);

        trafficSearchIns.loadTrafficByRoadAsyn(query);
    }




    /**
     * Like calculateRoute, asking for several routes, but with no check for a missing position.
     * Call it only after the first fix has set currentLatLng.
     */
    public void calculateRouteToPoint(NaviLatLng end) {
        if(this.loadingDialog==null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog = DialogUtils.showLoadingDialog(getActivity(),"Loading...");
                }
            });
        }else{
            if(!loadingDialog.isShowing()){
                loadingDialog.show();
            }
        }
        Log.e("AmapFragment", "NaviLatLng==amapfragment");

        Boolean avoidJammedWay = false, useFreeWay = false, usePaidWay = false, avoidHighWay = false;
        String forbiddenPaidRoads = SharedPreferenceUtil.getString(activity, "sp_setting_high_way", "0");
        if (forbiddenPaidRoads.equalsIgnoreCase("1")) {
            usePaidWay = true;
        }
        String forbiddenFreeRoads = SharedPreferenceUtil.getString(activity, "sp_setting_free_way", "0");
        if (forbiddenFreeRoads.equalsIgnoreCase("1")) {
            useFreeWay = true;
        }
        String noHighWay = SharedPreferenceUtil.getString(activity, "sp_setting_no_high_way", "0");
        if (noHighWay.equalsIgnoreCase("1")) {
            avoidHighWay = true;
        }
        String storedJammedWay = SharedPreferenceUtil.getString(activity, "sp_setting_avoid_congest", "0");
        if (storedJammedWay.equalsIgnoreCase("1")) {
            avoidJammedWay = true;
        }
        searchOptions = new SearchOptions(avoidJammedWay, useFreeWay, usePaidWay, avoidHighWay);

        startPoints.clear();
        endPoints.clear();
        startPoints.add(new NaviLatLng(currentLatLng.latitude, currentLatLng.longitude));
        endPoints.add(end);
        try {
            strategy = AMapNavi.getInstance(getActivity()).strategyConvert(searchOptions.isAvoidCongestion(), searchOptions.isFastFirst(), searchOptions.isCostFirst(), searchOptions.isHighWayFirst(), true);
        } catch (Exception ex) {
            Log.e("AmapFragment", "error==" + ex.getMessage());
            ex.printStackTrace();
        }

        AMapNavi.getInstance(activity).removeAMapNaviListener(naviListener);
        AMapNavi.getInstance(activity).addAMapNaviListener(naviListener);

        Log.e("calculateDriveRoute", "flag==" + AMapNavi.getInstance(getActivity()).calculateDriveRoute(startPoints, endPoints, wayPoints, strategy));
    }


    /**
     * Takes this list's markers off the map but leaves the list as it is. The next search result
     * empties it.
     */
    public void clearPoiMarkers(){
        for(int i=0;i<poiMarkers.size();i++){
            poiMarkers.get(i).remove();
        }
    }

    private void addRouteOverlay(int id, AMapNaviPath aMapNaviPath) {
        // The tilt is reset to 0 so the route is seen from straight above.
        aMap.moveCamera(CameraUpdateFactory.changeTilt(0));

        RouteOverLay routeOverlay = new RouteOverLay(aMap, aMapNaviPath, activity);
        routeOverlay.setStartPointBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_map_point));
        routeOverlay.setEndPointBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_location_point));
        routeOverlay.setTrafficLightsVisible(false);
        // If setWidth throws, the overlay is still added with its default width.
        try {
            routeOverlay.setWidth(60);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        routeOverlay.setTrafficLine(true);
        routeOverlay.addToMap();
        // Stored under the AMapNavi route id. addFirstRouteIndex and the selectXRoute methods read
        // it back by that id, so this must run before showRoutes.
        routeOverlays.put(id, routeOverlay);
    }


    /**
     * Puts up to three ids, in display order, into routeIndexes, sets the slot flags to match the
     * count, and always selects slot 0. For example, two ids give flags (true, true, false), and
     * ids after the third are ignored. An empty array clears all three flags.
     */
    private void showRoutes(HashMap<Integer, AMapNaviPath> allPaths, int[] ids) {
        boolean hasFirst = false, hasSecond = false, hasThird = false;
        routeIndexes.clear();
        if (ids.length < 1) {
            setRouteFlags(hasFirst, hasSecond, hasThird);
            return;
        }
        allPaths.get(ids[0]).getLabels();
        // The first id also frames the camera on that route's bounds.
        addFirstRouteIndex(ids[0]);
        if (ids.length == 1) {

            hasFirst = true;
            setRouteFlags(hasFirst, hasSecond, hasThird);
            setRouteSelected(true, false, false);
            return;
        }

        allPaths.get(ids[1]).getLabels();
        addSecondRouteIndex(ids[1]);
        if (ids.length == 2) {
            hasFirst = hasSecond = true;
            setRouteFlags(hasFirst, hasSecond, hasThird);
            setRouteSelected(true, false, false);
            return;
        }
        allPaths.get(ids[2]).getLabels();
        addThirdRouteIndex(ids[2]);
        if (ids.length >= 3) {
            hasFirst = hasSecond = hasThird = true;
            setRouteFlags(hasFirst, hasSecond, hasThird);
            setRouteSelected(true, false, false);
        }
    }

    /**
     * These flags must be set before setRouteSelected, because each selectXRoute skips a slot
     * whose flag is false.
     */
    private void setRouteFlags(boolean hasFirst, boolean hasSecond, boolean hasThird) {
        setFirstRouteFlag(hasFirst);
        setSecondRouteFlag(hasSecond);
        setThirdRouteFlag(hasThird);
    }

    private void setFirstRouteFlag(boolean hasFirst) {
        this.hasFirstRoute = hasFirst;
    }

    private void setSecondRouteFlag(boolean hasSecond) {
        this.hasSecondRoute = hasSecond;
    }
    private void setThirdRouteFlag(boolean hasThird) {
        this.hasThirdRoute = hasThird;
    }

    private void setRouteSelected(boolean isFirst, boolean isSecond, boolean isThird) {
        selectFirstRoute(isFirst);
        selectSecondRoute(isSecond);
        selectThirdRoute(isThird);
    }

    private void addFirstRouteIndex(int routeId) {
        routeIndexes.add(routeId);
        AMapNaviPath aMapNaviPath = routeOverlays.get(routeId).getAMapNaviPath();
        LatLngBounds latLngBounds = aMapNaviPath.getBoundsForPath();
        // 280 px of padding keeps the whole route clear of the screen edges. The camera animates
        // over 1000 ms.
        CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 280);
        aMap.animateCamera(mCameraUpdate, 1000, null);
    }

    private void addSecondRouteIndex(int routeId) {
         routeIndexes.add(routeId);
    }

    private void addThirdRouteIndex(int routeId) {
        routeIndexes.add(routeId);
    }

    /**
     * Frames slot 0's route. When chosen, it tells AMapNavi to use this route for navigation and
     * draws it opaque; otherwise it draws it at 0.3 opacity. Any exception, such as a missing slot
     * or overlay, is printed and ignored.
     */
    private void selectFirstRoute(boolean isFirst) {
        if(!hasFirstRoute){
            return;
        }
        try{
            RouteOverLay routeOverlay = routeOverlays.get(routeIndexes.get(0));
            AMapNaviPath aMapNaviPath = routeOverlay.getAMapNaviPath();
            LatLngBounds latLngBounds = aMapNaviPath.getBoundsForPath();
            CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 280);
            aMap.animateCamera(mCameraUpdate, 1000, null);

            if (isFirst) {
                selectedRouteId = routeIndexes.get(0);
                AMapNavi.getInstance(getActivity()).selectRouteId(selectedRouteId);
                routeOverlay.setTransparency(1.0f);
            } else {
                routeOverlay.setTransparency(0.3f);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Same as slot 0 for routeIndexes position 1. Every slot that exists animates the camera to
     * its own route, whether or not it is the chosen one.
     */
    private void selectSecondRoute(boolean isSecond) {
        if(!hasSecondRoute){
            return;
        }
        try{
            RouteOverLay routeOverlay = routeOverlays.get(routeIndexes.get(1));
            AMapNaviPath aMapNaviPath = routeOverlay.getAMapNaviPath();
            LatLngBounds latLngBounds = aMapNaviPath.getBoundsForPath();
            CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 280);
            aMap.animateCamera(mCameraUpdate, 1000, null);
            if (isSecond) {
                selectedRouteId = routeIndexes.get(1);
                AMapNavi.getInstance(getActivity()).selectRouteId(selectedRouteId);
                routeOverlay.setTransparency(1.0f);
            } else {
                routeOverlay.setTransparency(0.3f);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Same as the other slots for routeIndexes position 2.
     */
    private void selectThirdRoute(boolean isThird) {
        if(!hasThirdRoute){
            return;
        }
        try{
            RouteOverLay routeOverlay = routeOverlays.get(routeIndexes.get(2));
            AMapNaviPath aMapNaviPath = routeOverlay.getAMapNaviPath();
            LatLngBounds latLngBounds = aMapNaviPath.getBoundsForPath();
            CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 280);
            aMap.animateCamera(mCameraUpdate, 1000, null);
            if (routeOverlay == null) {
                return;
            }
            if (isThird) {
                selectedRouteId = routeIndexes.get(2);
                AMapNavi.getInstance(getActivity()).selectRouteId(selectedRouteId);
                routeOverlay.setTransparency(1.0f);
            } else {
                routeOverlay.setTransparency(0.3f);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Selects route slot 0, 1 or 2 through setRouteSelected. Other
     * values are ignored.
     */
    public void setRouteIndexMode(int selectedIndex) {
        // For example, 1 makes slot 1 the selected, opaque route and draws slots 0 and 2 at 0.3
        // opacity, if they exist.
        switch (selectedIndex) {
            case 0:
                setRouteSelected(true, false, false);
                break;
            case 1:
                setRouteSelected(false, true, false);
                break;
            case 2:
                setRouteSelected(false, false, true);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts and ends with the fragment's resume and pause, and the same calls
        // are forwarded to the MapView.
        MobclickAgent.onPageStart("AmapFragment");
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AmapFragment");
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and destroys the location client and sets it to null, so a new startLocation would
        // create a new one. The navigation listener is removed before the MapView itself is
        // destroyed.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
        AMapNavi.getInstance(getActivity()).removeAMapNaviListener(naviListener);
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView saves its state into the same bundle that onCreateView later passes to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    /** The last fix of the car's position; null before the first. */
    public AMapLocation getLastLocation() {
        return lastLocation;
    }

    /**
     * Null until the first fix with error code 0. After that it holds the latest good position.
     */
    public LatLng getCurrentLatLng() {
        return currentLatLng;
    }


    /**
     * SparseArray positions are not route ids, so each key is read with keyAt before the lookup.
     * Each overlay is removed from the map and destroyed before the array is emptied.
     */
    public void clearRouteOverlays(){
        for (int i = 0; i < routeOverlays.size(); i++) {
            int key = routeOverlays.keyAt(i);
            RouteOverLay routeOverlay = routeOverlays.get(key);
            routeOverlay.removeFromMap();
            routeOverlay.destroy();
        }
        routeOverlays.clear();
    }

    /**
     * Two searches run one after the other within the current city: the start search runs first,
     * with poiListener. Only when it finds a place is endPoiSearch started. Its success routes
     * from the start's first result to the end's first result, with both names passed on.
     */
    public void searchRoutePois(String start,String end){
        PoiSearch.Query query = new PoiSearch.Query(start,"",cityCode);
        query.setPageSize(10);
        query.setPageNum(1);
        PoiSearch startSearch = new PoiSearch(getContext(),query);

        PoiSearch.Query query1 = new PoiSearch.Query(end,"",cityCode);
        query1.setPageSize(10);
        query1.setPageNum(1);

        // Kept so poiListener can name the start place in its no-place message.
        startName = start;
        endPoiSearch = new PoiSearch(getContext(),query1);

        startSearch.setOnPoiSearchListener(poiListener);
        startSearch.searchPOIAsyn();


        endPoiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener(){


            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                if (i== 1000) {
                    routeRequesting = false;
                    ArrayList<PoiItem> poiItems = poiResult.getPois();
                    if(poiItems.size()>0){
                        PoiItem endPoi = poiItems.get(0);
                        // firstPoi is set by poiListener before it starts this search. A failed or
                        // empty end search sends a message to the voice panel instead of a route
                        // request.
                        if(firstPoi!=null){
                            calculateRouteWithNames(new NaviLatLng(firstPoi.getLatLonPoint().getLatitude(),firstPoi.getLatLonPoint().getLongitude()),new NaviLatLng(endPoi.getLatLonPoint().getLatitude(),endPoi.getLatLonPoint().getLongitude()),start,end);
                        }

                    }else{
                        VoiceFaceFragment voiceFaceFragment = (VoiceFaceFragment) activity.getSupportFragmentManager().findFragmentByTag("VoiceFragment");
                        if(voiceFaceFragment!=null){
                            voiceFaceFragment.sendRobotMessage(String.format(activity.getString(R.string.common_no_place),end),true);
                        }
                    }
                }else{
                    VoiceFaceFragment voiceFaceFragment = (VoiceFaceFragment) activity.getSupportFragmentManager().findFragmentByTag("VoiceFragment");
                    if(voiceFaceFragment!=null){
                        voiceFaceFragment.sendRobotMessage(String.format(getString(R.string.common_error_skill)),true);
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
    }


    /**
     * First result of the start search. The end-search listener reads it when it builds the route
     * request.
     */
    private PoiItem firstPoi;

    private PoiSearch.OnPoiSearchListener poiListener = new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiSearched(PoiResult poiResult, int i) {
            // Following is cleared whatever the start search returns.
            routeRequesting = false;
            if (i== 1000) {
                if(poiResult.getPois().size()>0){
                    firstPoi = poiResult.getPois().get(0);
                    endPoiSearch.searchPOIAsyn();
                }else{
                    VoiceFaceFragment voiceFaceFragment = (VoiceFaceFragment) activity.getSupportFragmentManager().findFragmentByTag("VoiceFragment");
                    if(voiceFaceFragment!=null){
                        voiceFaceFragment.sendRobotMessage(String.format(getString(R.string.common_no_place),startName),true);
                    }
                }
            } else {
                VoiceFaceFragment voiceFaceFragment = (VoiceFaceFragment) activity.getSupportFragmentManager().findFragmentByTag("VoiceFragment");
                if(voiceFaceFragment!=null){
                    voiceFaceFragment.sendRobotMessage(String.format(getString(R.string.common_error_skill)),true);
                }
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {

        }
    };



    /**
     * Stops following and frames all points with 50 px of padding, using the first point as the
     * centre. A null or empty list leaves the camera as it is.
     */
    public void zoomToFit(ArrayList<LatLng>locationList){
        if(locationList!=null&&locationList.size()>0){
            routeRequesting=false;
            LatLngBounds bounds = buildBounds(locationList.get(0), locationList);
            aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngBounds(bounds, 50));
        }
    }

    // 每个点同时加入其关于中心点的对称点，使中心点位于视野中央
    private LatLngBounds buildBounds (LatLng center, List<LatLng> targets) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        if (center != null) {
            for (int i = 0; i < targets.size(); i++) {
                LatLng target = targets.get(i);
                // For example, with centre (30.00, 120.00) and target (30.02, 120.01), the mirror
                // point is (29.98, 119.99). The box then reaches 0.02 and 0.01 degrees on each
                // side of the centre.
                LatLng opposite = new LatLng(center.latitude * 2 - target.latitude, center.longitude * 2 - target.longitude);
                builder.include(target);
                builder.include(opposite);
            }
        }
        return builder.build();
    }


    /**
     * Does nothing until the activity has a position. An unset setting hides that entry and takes
     * its marker off the map; a set one's new marker takes the place of the old. A stored value is
     * split on ",", and the first part is used as latitude and the second as longitude.
     */
    public void showHomeAndCompany(){
        if(activity.getCurrentLocation()==null){
            return;
        }
        // An empty string means the place is not set. A set value must hold two comma-separated
        // numbers, or Double.parseDouble throws.
        String home = SharedPreferenceUtil.getString(getContext(),"location_home_lnglat","");
        String company = SharedPreferenceUtil.getString(getContext(),"location_company_lnglat","");


        if(home.isEmpty()){
            activity.showHomeRoute(false,"","");
            if (homeMarker != null) homeMarker.remove();
        }
        if(company.isEmpty()){
            activity.showCompanyRoute(false,"","");
            if (companyMarker != null) companyMarker.remove();
        }


        if(!home.isEmpty()){
            String[] homeLnglat = home.split(",");
        NaviLatLng startPoint = new NaviLatLng(activity.getCurrentLocation().latitude,activity.getCurrentLocation().longitude);
        NaviLatLng endPoint =  new NaviLatLng(Double.parseDouble(homeLnglat[0]),Double.parseDouble(homeLnglat[1]));


        // Origin and destination are each sent as "longitude,latitude" with six decimals. The
        // result is handled in parseNetworkResponse, and the onResponse and onError bodies are
        // empty, so a failed request leaves the panel and marker as they were.
        WeatherUtils.requestDrivingRoute(String.format(Locale.getDefault(),"%f",startPoint.getLongitude())+","+String.format(Locale.getDefault(),"%f",startPoint.getLatitude()),String.format(Locale.getDefault(),"%f",endPoint.getLongitude())+","+String.format(Locale.getDefault(),"%f",endPoint.getLatitude()),new Callback(){
            @Override
            public void onResponse(Object o, int i) {

            }

            @Override
            public void onError(Call call, Exception e, int i) {

            }

            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                // Only an HTTP 200 answer with status "1" and at least one path updates anything.
                // The first path's distance, in metres, and its duration are read.
                if (200 == response.code() ){
                    String result = response.body().string();

                    try{
                        JSONTokener jsonTokener = new JSONTokener(result);
                        JSONObject jsonObject = new JSONObject(jsonTokener);
                        String status = jsonObject.getString("status");
                        if("1".equalsIgnoreCase(status)){
                            JSONObject route = jsonObject.getJSONObject("route");
                            JSONArray paths = route.getJSONArray("paths");
                            if(paths.length()>0){
                                JSONObject path = paths.getJSONObject(0);
                                String distance = path.getString("distance");
                                String duration = path.getString("duration");
                                // Bands for home: 50000 m or more shows the far string with no
                                // duration. 1000 to 49999 shows one decimal in km, so 12345
                                // becomes "12.3 km". 801 to 999 shows whole metres. 800 or less
                                // shows the nearby string with no duration.
                                if(Integer.parseInt(distance)>=50000){
                                    distance = getString(R.string.map_far_location);
                                    duration = "";
                                }else if(Integer.parseInt(distance)>=1000){
                                    distance = String.format(Locale.getDefault(),"%.1f km",Integer.parseInt(distance)/1000f);
                                    duration = TimeFormatUtil.formatDurationText(activity,Integer.parseInt(duration));
                                }else if(Integer.parseInt(distance)>800&&Integer.parseInt(distance) <=1000){
                                    distance = String.format(Locale.getDefault(),"%d m",Integer.parseInt(distance));
                                    duration = TimeFormatUtil.formatDurationText(activity,Integer.parseInt(duration));
                                }else if(Integer.parseInt(distance)<=800){
                                    distance = getString(R.string.map_nearby_location);
                                    duration = "";
                                }
                                String finalDistance = distance;
                                String finalDuration = duration;
                                // The panel text and the marker are updated in a runnable posted
                                // to the UI thread. The old home marker is removed first, so
                                // repeated refreshes leave only one.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.showHomeRoute(true,finalDuration,finalDistance);
                                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_map_home));
//构建MarkerOption，用于在地图上添加Marker
                                        MarkerOptions markerOptions = new MarkerOptions();
                                        markerOptions.icon(bitmapDescriptor);
                                        markerOptions.position(new LatLng(endPoint.getLatitude(),endPoint.getLongitude()));
                                        if (homeMarker != null) homeMarker.remove();
                                        homeMarker = aMap.addMarker(markerOptions);
                                    }
                                });

                            }
                        }

                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
                // Always returns null, so onResponse has nothing to work with. All the work is
                // done in this method.
                return null;
            }
        });
        }

        if(!company.isEmpty()){
            String[] companyLnglat = company.split(",");
            NaviLatLng startPoint = new NaviLatLng(activity.getCurrentLocation().latitude,activity.getCurrentLocation().longitude);
            NaviLatLng endPoint =  new NaviLatLng(Double.parseDouble(companyLnglat[0]),Double.parseDouble(companyLnglat[1]));


            WeatherUtils.requestDrivingRoute(String.format(Locale.getDefault(),"%f",startPoint.getLongitude())+","+String.format(Locale.getDefault(),"%f",startPoint.getLatitude()),String.format(Locale.getDefault(),"%f",endPoint.getLongitude())+","+String.format(Locale.getDefault(),"%f",endPoint.getLatitude()),new Callback(){
                @Override
                public void onResponse(Object o, int i) {

                }

                @Override
                public void onError(Call call, Exception e, int i) {

                }

                @Override
                public Object parseNetworkResponse(Response response, int i) throws Exception {
                    if (200 == response.code() ){
                        String result = response.body().string();

                        try{
                            JSONTokener jsonTokener = new JSONTokener(result);
                            JSONObject jsonObject = new JSONObject(jsonTokener);
                            String status = jsonObject.getString("status");
                            if("1".equalsIgnoreCase(status)){
                                JSONObject route = jsonObject.getJSONObject("route");
                                JSONArray paths = route.getJSONArray("paths");
                                if(paths.length()>0){
                                    JSONObject path = paths.getJSONObject(0);
                                    String distance = path.getString("distance");
                                    String duration = path.getString("duration");
                                    // Company uses the same bands as home, except the cut-off for
                                    // the nearby string is 500 m, not 800. So 650 m shows "650 m"
                                    // here, while for home it shows the nearby string.
                                    if(Integer.parseInt(distance)>=50000){
                                        distance = getString(R.string.map_far_location);
                                        duration = "";
                                    }else if(Integer.parseInt(distance)>=1000){
                                        distance = String.format(Locale.getDefault(),"%.1f km",Integer.parseInt(distance)/1000f);
                                        duration = TimeFormatUtil.formatDurationText(activity,Integer.parseInt(duration));
                                    }else if(Integer.parseInt(distance)>500&&Integer.parseInt(distance) <=1000){
                                        distance = String.format(Locale.getDefault(),"%d m",Integer.parseInt(distance));
                                        duration = TimeFormatUtil.formatDurationText(activity,Integer.parseInt(duration));
                                    }else if(Integer.parseInt(distance)<=500){
                                        distance = getString(R.string.map_nearby_location);
                                        duration = "";
                                    }
                                    String finalDistance = distance;
                                    String finalDuration = duration;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The company marker is replaced the same way as the
                                            // home marker, and the panel entry shows the new
                                            // duration and distance.
                                            activity.showCompanyRoute(true, finalDuration, finalDistance);

                                            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_map_ct));
//构建MarkerOption，用于在地图上添加Marker
                                            MarkerOptions markerOptions = new MarkerOptions();
                                            markerOptions.icon(bitmapDescriptor);
                                            markerOptions.position(new LatLng(endPoint.getLatitude(), endPoint.getLongitude()));
                                            if (companyMarker != null) companyMarker.remove();
                                            companyMarker = aMap.addMarker(markerOptions);
                                        }
                                    });
                                }
                            }

                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    return null;
                }
            });
        }

    }


    /**
     * Of the navigation callbacks, only the integer-array success and the integer failure do any
     * work. The rest have empty bodies.
     */
    private AMapNaviListener naviListener=new AMapNaviListener() {
        @Override
        public void onInitNaviFailure() {

        }

        @Override
        public void onGetNavigationText(String s) {

        }

        @Override
        public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

        }

        @Override
        public void onArriveDestination() {

        }

        @Override
        public void onStartNavi(int i) {

        }

        @Override
        public void onCalculateRouteFailure(int errorInfo) {
            //路径规划出错
            Log.e("AmapFragment","errorInfo=="+errorInfo);
            // The dialog is dismissed first. A code listed below then shows its matching toast,
            // and any other code shows no toast.
            if(loadingDialog!=null&&loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            switch (errorInfo){
                case 1:
                    ToastUtil.showLongToast(activity,"路径计算成功");
                    Log.e("NaviActivity","路径计算成功");
                    break;
                case 2:
                    ToastUtil.showLongToast(activity,"网络超时或网络失败,请检查网络是否通畅，如网络没问题,查看Logcat输出是否出现鉴权错误信息，如有，说明SHA1与KEY不对应导致");
                    break;
                case 3:
                    ToastUtil.showLongToast(activity,"路径规划起点经纬度不合法,请选择国内坐标点，确保经纬度格式正常。");
                    break;
                case 4:
                    ToastUtil.showLongToast(activity,"协议解析错误,请稍后再试");
                    break;
                case 5:
                    ToastUtil.showLongToast(activity,"路径规划终点经纬度不合法,请选择国内坐标点，确保经纬度格式正常");
                    break;
                case 6:
                    ToastUtil.showLongToast(activity,"路径规划起点经纬度不合法,请选择国内坐标点，确保经纬度格式正常");
                    break;
                case 7:
                    ToastUtil.showLongToast(activity,"算路服务端编码失败");
                    break;
                case 10:
                    ToastUtil.showLongToast(activity,"起点附近没有找到可行道路,请对起点进行调整");
                    break;
                case 11:
                    ToastUtil.showLongToast(activity,"终点附近没有找到可行道路,请对终点进行调整");
                    break;
                case 12:
                    ToastUtil.showLongToast(activity,"途经点附近没有找到可行道路,请对途经点进行调整");
                    break;
                case 18:
                    ToastUtil.showLongToast(activity,"请求参数非法,请检查传入参数是否符合要求。");
                    break;
                case 15:
                    ToastUtil.showLongToast(activity,"请求服务响应错误,请检查网络状况，稍后再试");
                    break;
                case 13:
                    ToastUtil.showLongToast(activity,"key鉴权失败，请仔细检查key绑定的sha1值与apk签名sha1值是否对应，或通过;高频问题查找相关解决办法");
                    break;
                case 16:
                    ToastUtil.showLongToast(activity,"无权限访问此服务,请稍后再试");
                    break;
                case 14:
                    ToastUtil.showLongToast(activity,"请求的服务不存在,请稍后再试");
                    break;
                case 19:
                    ToastUtil.showLongToast(activity,"未知错误");
                    break;
                case 17:
                    ToastUtil.showLongToast(activity,"请求超出配额");
                    break;
                case -1:
                    ToastUtil.showLongToast(activity,"路径计算失败，在导航过程中调用calculateDriveRoute方法导致的失败，导航过程中只能用reCalculate方法进行路径计算。");
                    break;
            }
        }

        @Override
        public void onGetNavigationText(int i, String s) {

        }

        @Override
        public void onEndEmulatorNavi() {

        }

        @Override
        public void onNaviInfoUpdate(NaviInfo naviInfo) {

        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

        }

        @Override
        public void showCross(AMapNaviCross aMapNaviCross) {

        }

        @Override
        public void hideCross() {

        }

        @Override
        public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

        }

        @Override
        public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

        }

        @Override
        public void hideLaneInfo() {

        }

        @Override
        public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {

        }

        @Override
        public void onReCalculateRouteForYaw() {

        }

        @Override
        public void onReCalculateRouteForTrafficJam() {

        }

        @Override
        public void onArrivedWayPoint(int i) {

        }

        @Override
        public void onGpsOpenStatus(boolean b) {

        }

        @Override
        public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

        }

        // Rebuilds the route list on every successful calculation while the map is shown (a reroute
        // under the navigation screen only closes the loading dialog). It clears the old overlays and
        // POI markers, puts the returned ids into display order, adds one overlay and one
        // RouteInfo per id, and then picks the result panel from whichever fragment sits in
        // R.id.pop.
        @Override
        public void onCalculateRouteSuccess(int[] ints) {
            for(int i=0;i<ints.length;i++){
                Log.d("AmapFragment", "onCalculateRouteSuccess: "+ints[i]);
            }

            if(loadingDialog!=null&&loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            Log.e("AmapFragment", "onCalculateRouteSuccess");
            if (isHidden()) return;
            clearRouteOverlays();
            clearPoiMarkers();
            routeRequesting=false;


            // The path map is keyed by the same ids that were passed in, and the ordering below
            // reads each path's total time and length from it.
            HashMap<Integer, AMapNaviPath> aMapNaviPathMap = AMapNavi.getInstance(getActivity())
                    .getNaviPaths();
            Log.d("AmapFragment", "onCalculateRouteSuccess: paths"+aMapNaviPathMap.size());

            int fastestIndex = 0;
            int shortestIndex = 0;
            routeInfos.clear();
            int routeStyle = 0;
            // With two routes the faster one goes first. For ids {12, 13} with times 900 and 600,
            // fastestIndex becomes 1 and the array becomes {13, 12}. The strict comparison keeps
            // the original order on a tie.
            if (ints.length == 2) {//just two routes
                int oldFirst = ints[0];
                int oldSecond = ints[1];
                for (int i = 1; i < ints.length; i++){
                    if (aMapNaviPathMap.get(ints[fastestIndex]).getAllTime() > aMapNaviPathMap.get(ints[i]).getAllTime()){
                        fastestIndex = i;
                    }
                }

                ints[0] = ints[fastestIndex];
                if (fastestIndex == 0) {
                    ints[1] = oldSecond;
                } else {
                    ints[1] =oldFirst;
                }
                routeStyle = 0;
            } else if (ints.length == 3) {
                int[] routeOrder = new int[3];
                for (int i = 1; i < ints.length; i++) {
                    if (aMapNaviPathMap.get(ints[fastestIndex]).getAllTime() > aMapNaviPathMap.get(ints[i]).getAllTime()) {
                        fastestIndex = i;
                    }
                    if (aMapNaviPathMap.get(ints[shortestIndex]).getAllLength() > aMapNaviPathMap.get(ints[i]).getAllLength()) {
                        shortestIndex = i;
                    }

                }
                if (fastestIndex != shortestIndex) {
                    routeOrder[0] = ints[fastestIndex];
                    routeOrder[1] = ints[shortestIndex];
                    // Skips the fastest and shortest indexes, leaving the one remaining id for the
                    // third slot.
                    for (int i = 0; i < ints.length; i++) {
                        if (i == fastestIndex) {
                            continue;
                        }
                        if (i == shortestIndex) {
                            continue;
                        }
                        routeOrder[2] = ints[i];
                    }
                    ints = routeOrder.clone();
                    routeStyle = 1;
                } else {
                    // Fastest and shortest are the same route. It goes first, and the other two
                    // keep their original order, with routeStyle 0. Both breaks make each loop run
                    // only once, so times {500, 700, 600} keep {12, 13, 14}. With one route, or
                    // more than three, the returned order is kept.
                    for (int i=0; i < ints.length; i++) {
                        if (i == fastestIndex) {
                            continue;
                        }
                        routeOrder[0] = ints[fastestIndex];
                        routeOrder[1] = ints[i];
                        for (int j=0; j < ints.length; j++) {
                            if ((j == i) || (j == fastestIndex)) {
                                continue;
                            }
                            routeOrder[2] = ints[j];
                            break;
                        }
                        break;
                    }
                    ints = routeOrder.clone();
                    routeStyle = 0;
                }


            }

            aMapNaviPathMap.get(ints[0]).getAllTime();

            Log.d("AmapFragment", "onCalculateRouteSuccess: "+ Arrays.toString(ints));
            // One RouteInfo per id, holding time, length, id and style in display order, plus one
            // overlay keyed by id. The overlays must exist before showRoutes, which reads them
            // back to frame the camera.
            for (int i = 0; i < ints.length; i++) {
                AMapNaviPath path = aMapNaviPathMap.get(ints[i]);
                routeInfos.add(new RouteInfo(path.getAllTime(),path.getAllLength(),ints[i],routeStyle));
                if (path != null) {
                    addRouteOverlay(ints[i], path);
                }
            }
            // Opens the panel at 50 if it is closed, so the branches below can rely on it.
            if(!activity.isPanelOpen()){
                activity.openPanel(50);
            }
            showRoutes(aMapNaviPathMap, ints);

            // A forced map type from the settings is applied again here. Setting "3" keeps the
            // type that follows the clock.
            String mapSettings = SharedPreferenceUtil.getString(activity, "sp_setting_map_auto", "3");
            if (mapSettings.equalsIgnoreCase("1")) {
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            } else if (mapSettings.equalsIgnoreCase("2")) {
                aMap.setMapType(AMap.MAP_TYPE_NIGHT);
            }



            // The branch depends on what occupies R.id.pop. A map search result is swapped for a
            // route list. The voice panel either starts navigation or speaks a summary. Anything
            // else opens the route list in the panel opened above.
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.pop);
            // A map search result is swapped for a new route list. Voice navigation is turned off,
            // and resultShown keeps a map click from clearing the routes.
            if(fragment instanceof SearchMapFragment){
                    RouteResultFragment routeResultFragment = RouteResultFragment.newInstance();
                    routeResultFragment.setRoutes(routeInfos);
                    activity.getSupportFragmentManager().beginTransaction().remove(fragment).add(R.id.pop, routeResultFragment,"AmapRouteResultFragment").commit();
                    activity.showPopPanel();
                    activity.setVoiceNavigation(false);
                    resultShown = true;

            }else if(fragment instanceof VoiceFaceFragment){
                final VoiceFaceFragment voiceFaceFragment = (VoiceFaceFragment) activity.getSupportFragmentManager().findFragmentByTag("VoiceFragment");
                activity.resetPanels();
                activity.setVoiceNavigation(true);

                FragmentManager fragmentManager=activity.getSupportFragmentManager();
                SearchResultFragment searchResultFragment= (SearchResultFragment) fragmentManager.findFragmentByTag("AmapSearchResultFragment");
                if(searchResultFragment!=null){
                    fragmentManager.beginTransaction().remove(searchResultFragment).commit();
                }

                // With no names stored, for example after a marker click or a long press,
                // navigation starts directly. The voice panel is removed if the panel is closed,
                // or the panel is closed by a coded toggle click. The map is then hidden under a
                // NaviFragment started with VOICE set.
                if(startName.isEmpty()&&endName.isEmpty()){
                    AmapFragment amapFragment = (AmapFragment) fragmentManager.findFragmentById(R.id.fl_amap_container);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if(voiceFaceFragment!=null){
                        if(!activity.isPanelOpen()){
                            fragmentManager.beginTransaction().remove(voiceFaceFragment).commit();
                        }

                    }
                    if (amapFragment != null) {
                        if(activity.isPanelOpen()){
                            activity.panelClickByCode = true;
                            activity.panelToggleButton.performClick();
                        }
                        Bundle arguments = new Bundle();
                        arguments.putBoolean("VOICE",true);
                        NaviFragment fragment1 = new NaviFragment();
                        fragment1.setArguments(arguments);
                        // commitAllowingStateLoss lets this transaction go through even if the
                        // callback arrives after the activity has saved its state.
                        fragmentManager.beginTransaction().hide(amapFragment).add(R.id.fl_amap_container, fragment1, "NavFragment").commitAllowingStateLoss();
                    }
                }else{
                    activity.showPopPanel();
                    // Both named outcomes use the first route in display order, which is the
                    // fastest one after the ordering above.
                    String timeDes = TimeFormatUtil.formatDurationText(activity, routeInfos.get(0).getTime());
                    RouteOverLay rol=routeOverlays.get(ints[0]);
                    rol.zoomToSpan();
                    // A destination name containing the home or office string starts navigation at
                    // once. The voice panel is removed and the map hidden in the same transaction.
                    if(endName.contains(activity.getString(R.string.home))||endName.contains(activity.getString(R.string.office))){
                        AmapFragment amapFragment = (AmapFragment) fragmentManager.findFragmentById(R.id.fl_amap_container);
                        if(activity.isPanelOpen()){
                            activity.panelClickByCode = true;
                            activity.panelToggleButton.performClick();
                        }
                        Bundle arguments = new Bundle();
                        arguments.putBoolean("VOICE",true);

                        NaviFragment fragment1 = new NaviFragment();
                        fragment1.setArguments(arguments);
                        fragmentManager.beginTransaction().remove(voiceFaceFragment).hide(amapFragment).add(R.id.fl_amap_container, fragment1, "NavFragment").commitAllowingStateLoss();
                        activity.resetPanels();
                        activity.setVoiceNavigation(true);


                    }else{
                        // Any other named destination is only spoken, with start, end, the
                        // distance in km to one decimal (12345 m gives "12.3") and the duration
                        // text.
                        voiceFaceFragment.sendRobotMessage(String.format(getString(R.string.voice_replay_road_time),startName,endName,String.format(Locale.getDefault(),"%.1f "+getContext().getResources().getString(R.string.kilo_meter),routeInfos.get(0).getDistance()/1000f),timeDes),true);
                    }
                    // The names are cleared so the next route without names takes the
                    // direct-navigation path.
                    startName = "";
                    endName = "";

                }

            }else{
                // For any other occupant of R.id.pop, an open panel gets the search list hidden
                // and a new route list added. An existing route list is removed first, so the new
                // fragment shows the current routeInfos.
                if(activity.isPanelOpen()){
                    SearchResultFragment searchResultFragment= (SearchResultFragment) activity.getSupportFragmentManager().findFragmentByTag("AmapSearchResultFragment");
                    if(searchResultFragment!=null){
                        activity.getSupportFragmentManager().beginTransaction().hide(searchResultFragment).commit();
                    }


                    RouteResultFragment routeResultFragment = (RouteResultFragment) activity.getSupportFragmentManager().findFragmentByTag("AmapRouteResultFragment");
                    resultShown=true;
                    if(routeResultFragment==null){
                        routeResultFragment = RouteResultFragment.newInstance();
                        routeResultFragment.setRoutes(routeInfos);
                        activity.getSupportFragmentManager().beginTransaction().add(R.id.pop, routeResultFragment,"AmapRouteResultFragment").commit();
                        activity.showPopPanel();
                    }else{
                        activity.getSupportFragmentManager().beginTransaction().remove(routeResultFragment).commit();
                        routeResultFragment= RouteResultFragment.newInstance();
                        routeResultFragment.setRoutes(routeInfos);
                        activity.getSupportFragmentManager().beginTransaction().add(R.id.pop, routeResultFragment,"AmapRouteResultFragment").commit();
                        activity.showPopPanel();
                    }

                }
            }
        }

        @Override
        public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {

        }

        @Override
        public void notifyParallelRoad(int i) {

        }

        @Override
        public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

        }

        @Override
        public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

        }

        @Override
        public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

        }

        @Override
        public void onPlayRing(int i) {

        }

        @Override
        public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

        }

        @Override
        public void showModeCross(AMapModelCross aMapModelCross) {

        }

        @Override
        public void hideModeCross() {

        }

        @Override
        public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

        }

        @Override
        public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

        }

        @Override
        public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

        }

        @Override
        public void onTrafficStatusUpdate() {

        }

        @Override
        public void onInitNaviSuccess() {

        }
    };


    /**
     * Index 0 is night and 1 is normal, which is the reverse of the stored setting, where "1" is
     * normal and "2" is night. Index 3 follows the clock, and other values change nothing.
     */
    public void setMapTypeMode(int index) {
        switch (index){
            case 0:
                aMap.setMapType(AMap.MAP_TYPE_NIGHT);
                break;
            case 1:
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                break;
            case 3:
                updateMapTypeByTime();
                break;
        }
    }



}
