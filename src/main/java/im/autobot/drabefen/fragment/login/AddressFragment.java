/*
 * Lets the user view, set and clear saved home and office addresses, kept in SharedPreferences
 * under location_home_* and location_company_* keys. onCreateView inflates the layout and calls
 * initViews, which wires the buttons and ends with refreshAddresses. refreshAddresses fills the
 * address labels and, where coordinates are stored, the straight-line distance in kilometres from
 * the activity's current location. Tapping a row hides this page and adds a SearchPlaceFragment to
 * the same pop container with a "type" argument of "home" or "office". Clearing asks for
 * confirmation, deletes both keys of that slot, then refreshes the labels and the map markers.
 */
package im.autobot.drabefen.fragment.login;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.fragment.navi.SearchPlaceFragment;
import im.autobot.drabefen.utils.SharedPreferenceUtil;
import im.autobot.drabefen.utils.ToastUtil;
import im.autobot.drabefen.views.CircleSmileView;

import java.text.DecimalFormat;

public class AddressFragment extends Fragment {
    private MainActivity3 activity ;
    private ImageButton backButton;
    private CircleSmileView smileView;
    private TextView homeText;
    private TextView homeInfoText;
    private TextView officeText;
    private TextView officeInfoText;
    private TextView addressTitle;
    private RelativeLayout homeLayout ;
    private RelativeLayout officeLayout ;
    private ImageButton cancelHomeButton ;
    private ImageButton cancelOfficeButton ;
    /**
     * Set in onCreateView so the anonymous click listeners, where this means the listener, can
     * hide this fragment.
     */
    private AddressFragment thisFragment ;
    /**
     * Root of the inflated layout; initViews finds every view through it, so initViews must run
     * after it is assigned.
     */
    private View rootView ;

    public static AddressFragment newInstance(){
        AddressFragment fragment = new AddressFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("生命周期info：", "Fragment--onAttach()");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("生命周期info：", "Fragment--onDetach()");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (MainActivity3) getActivity() ;
        this.thisFragment = this ;
        rootView = inflater.inflate(R.layout.fragment_address,container,false);
        initViews();
        // A clickable root swallows touches so views under this page in the shared container do
        // not react.
        rootView.setClickable(true);
        RelativeLayout rl = rootView.findViewById(R.id.rl);
        activity.adjustView(rl);
        return rootView ;
    }

    public void initViews(){
        /*init back button*/
        this.backButton = rootView.findViewById(R.id.backBtn);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏输入法
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(activity.INPUT_METHOD_SERVICE);
                // Hides the keyboard before the page goes away, using the tapped button's window
                // token.
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                FragmentManager fragmentManager = getFragmentManager() ;
                // Looked up by container id, so the removal acts on whatever fragment occupies
                // R.id.pop at the time of the click.
                AddressFragment addressFragment = (AddressFragment)fragmentManager.findFragmentById(R.id.pop) ;
                //close this page
                fragmentManager.beginTransaction().remove(addressFragment).commit();
                activity.openDrawer();
                if (!activity.isConnected())
                    activity.startSearch();
            }
        });
        this.homeLayout = rootView.findViewById(R.id.mHomeRL);
        this.homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This page is hidden, not removed, so it stays in the fragment manager while the
                // search page, tagged "AmapSearchPlaceFragment", sits on top in the same
                // container.
                SearchPlaceFragment searchPlaceFragment = SearchPlaceFragment.newInstance ();
                Bundle bundle = new Bundle();
                // The type argument tells the search page which slot, "home" or "office", the
                // chosen place belongs to.
                bundle.putString ("type", "home");
                searchPlaceFragment.setArguments (bundle);
                //hide this page and show the place search page
                activity.getSupportFragmentManager().beginTransaction ().hide (thisFragment).add (R.id.pop,searchPlaceFragment,"AmapSearchPlaceFragment").commit ();
            }
        });
        this.officeLayout = rootView.findViewById(R.id.mOfficeRL);
        this.officeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchPlaceFragment searchPlaceFragment = SearchPlaceFragment.newInstance ();
                Bundle bundle = new Bundle();
                bundle.putString ("type", "office");

                searchPlaceFragment.setArguments (bundle);
                // Same transaction as the home row, differing only in the "office" type argument.
                activity.getSupportFragmentManager().beginTransaction ().hide (thisFragment).add (R.id.pop,searchPlaceFragment,"AmapSearchPlaceFragment").commit ();
            }
        });

        this.cancelHomeButton = rootView.findViewById(R.id.btn_cancel_home);
        this.cancelHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder loupdate = new AlertDialog.Builder(activity,R.style.AlertDialogCustom) ;
                loupdate.setTitle("Warning")
                        .setMessage(R.string.map_del_home_location)
                        .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton(activity.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both the address text and the coordinates are removed; the
                                // labels and map update only when both removals report true, so a
                                // partial removal leaves the screen unchanged.
                                boolean t1 = SharedPreferenceUtil.remove(getContext(),"location_home_address");
                                boolean t2 = SharedPreferenceUtil.remove(getContext(),"location_home_lnglat") ;
                                Log.d(TAG,"清除成功：" + t1 +"," + t2);
                                if (t1 && t2 ){
                                    refreshAddresses ();
                                    // The map fragment may be absent; only when it exists are the
                                    // home and company markers redrawn and the success toast
                                    // shown.
                                    if (activity.getMapFragment() != null) {
                                        activity.getMapFragment().showHomeAndCompany ();
                                        ToastUtil.showShortToast(getContext(), getString(R.string.map_del_location_success));
                                    }
                                }
                            }
                        })
                        .create()
                        .show();
            }
        });

        this.cancelOfficeButton = rootView.findViewById(R.id.btn_cancel_offic);
        this.cancelOfficeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder loupdate = new AlertDialog.Builder(activity,R.style.AlertDialogCustom) ;
                loupdate.setTitle("Warning")
                        .setMessage(R.string.map_del_office_location)
                        .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton(activity.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                boolean a1 = SharedPreferenceUtil.remove(getContext(),"location_company_address");
                                boolean a2 = SharedPreferenceUtil.remove(getContext(),"location_company_lnglat") ;
                                Log.d(TAG,"清除成功：" + a1 + "," + a2);
                                // Same two-key rule as the home branch, but here the success toast
                                // is shown even when there is no map fragment.
                                if(a1 && a2){
                                    refreshAddresses ();
                                    if (activity.getMapFragment() != null){
                                        activity.getMapFragment ().showHomeAndCompany ();
                                        // Besides redrawing, the office branch removes the
                                        // existing company marker from the map when one is
                                        // present.
                                        if (activity.getMapFragment().companyMarker != null)
                                            activity.getMapFragment().companyMarker.remove();
                                    }

                                    ToastUtil.showShortToast(getContext(),getString(R.string.map_del_location_success));
                                }
                            }
                        })
                        .create()
                        .show();
            }
        });

        this.smileView = rootView.findViewById(R.id.btn_search_voice);
        this.smileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startVoiceSearch();
            }
        });

        this.homeText = rootView.findViewById(R.id.tv_home);
        this.homeInfoText = rootView.findViewById(R.id.tv_homeinfo);
        this.officeText = rootView.findViewById(R.id.tv_offic);
        this.officeInfoText = rootView.findViewById(R.id.tv_officinfo);


        this.addressTitle = rootView.findViewById(R.id.address_title);
        // Uses the entry at index 3 of the setting_list_item array as the page title.
        this.addressTitle.setText(getResources().getStringArray(R.array.setting_list_item)[3]);

        // Fills the labels as soon as the views are found, so the page opens showing the saved
        // data.
        refreshAddresses();

    }

    /**
     * Reads both saved addresses and coordinate strings and updates the four text views; it runs
     * on first display and after each deletion. Coordinates are stored as one "a,b" string whose
     * first part becomes the latitude and second the longitude of an AMap LatLng.
     */
    public void refreshAddresses(){
        String homeAddr = SharedPreferenceUtil.getString(getContext(),"location_home_address","") ;
        LatLng marker = null ;
        // Without a current location marker stays null, and the home distance below is then set to
        // 0.
        if (activity.getCurrentLocation() != null)
            marker = new LatLng(activity.getCurrentLocation().latitude,activity.getCurrentLocation().longitude);
        float distance2home = 0.0f ;
        float distance2Office = 0.0f ;
        String distStr2home = "" ;

        String distStr2Office = "" ;
        String homeLngLat = SharedPreferenceUtil.getString(getContext(),"location_home_lnglat","") ;
        String companyLngLat = SharedPreferenceUtil.getString(getContext(),"location_company_lnglat","") ;

        // When no home coordinates are stored, the else branch hides the home distance line
        // entirely.
        if (!homeLngLat.isEmpty()){
            String[] tmp = homeLngLat.split(",") ;
            LatLng _latLng = new LatLng(Double.parseDouble(tmp[0]),Double.parseDouble(tmp[1])) ;
            // calculateLineDistance gives metres, so dividing by 1000 yields kilometres; for
            // example 12,500 m becomes 12.5.
            distance2home = (marker==null)?0:AMapUtils.calculateLineDistance(_latLng, marker)/1000 ;
            // The "0.0" pattern keeps one decimal place, so 12.5 prints as "12.5" and 0.04 as
            // "0.0".
            DecimalFormat df = new DecimalFormat("0.0");
            distStr2home = "";
            // A distance of exactly zero, which is what a missing current location gives, leaves
            // the number blank, so the label shows only "KM ".
            if (distance2home > 0)
                distStr2home = df.format(distance2home) ;
            homeInfoText.setVisibility(View.VISIBLE);
            homeInfoText.setText(distStr2home + "KM ");
            Log.d(TAG,"家+公司: " + marker+","+distStr2home + "," + _latLng);
        }
        else
            homeInfoText.setVisibility(View.GONE);

        if(!companyLngLat.isEmpty()){
            String[] tmp = companyLngLat.split(",") ;
            LatLng _latLng = new LatLng(Double.parseDouble(tmp[0]),Double.parseDouble(tmp[1])) ;
            distance2Office = AMapUtils.calculateLineDistance(_latLng, marker)/1000 ;
            DecimalFormat df = new DecimalFormat("0.0");
            // Unlike the home line, the office distance is always formatted, so zero shows as
            // "0.0" rather than blank.
            distStr2Office = df.format(distance2Office) ;
            officeInfoText.setVisibility(View.VISIBLE);
            officeInfoText.setText(distStr2Office + "KM ");
        }else
            officeInfoText.setVisibility(View.GONE);

        // The empty string is the default passed to getString, so empty means no home address is
        // saved and the prompt to set one is shown instead.
        if ("".equalsIgnoreCase(homeAddr))
            homeText.setText(R.string.map_set_home_location);
        else
            homeText.setText(homeAddr);


        String officeAddr = SharedPreferenceUtil.getString(getContext(),"location_company_address","") ;
        Log.d(TAG,"公司地址: "+officeAddr );
        // Same rule for the office address: empty means unset and shows the set-office prompt.
        if ("".equalsIgnoreCase(officeAddr))
            officeText.setText(R.string.map_set_office_location);
        else
            officeText.setText(officeAddr);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("生命周期info：", "Fragment--onActivityCreated()");

    }
    @Override
    public void onStart() {
        super.onStart();
        Log.e("生命周期info：", "Fragment--onStart()");

    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same name for Umeng page tracking.
        MobclickAgent.onPageStart("AddressFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddressFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("生命周期info：", "Fragment--onStop()");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("生命周期info：", "Fragment--onDestroyView()");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("生命周期info：", "Fragment--onDestroy()");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("生命周期info：", "Fragment--onDetach()");
    }
}
