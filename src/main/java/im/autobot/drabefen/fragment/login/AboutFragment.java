/*
 * Shows the app's About page inside the activity's pop container. It displays the installed
 * version name, and its buttons close the page, start voice search or show a "latest version"
 * toast. onCreateView takes the hosting MainActivity3 and wires the three listeners, so the fields
 * it sets are only valid once the view exists. Closing removes the fragment in the pop container,
 * reopens the drawer and restarts the search when the activity reports no connection. onResume and
 * onPause bracket the page for Umeng page analytics under one shared name.
 */
package im.autobot.drabefen.fragment.login;

import static android.content.ContentValues.TAG;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.utils.ToastUtil;
import im.autobot.drabefen.views.CircleSmileView;

public class AboutFragment extends Fragment {
    private MainActivity3 activity ;
    private ImageButton backButton;
    private CircleSmileView smileView;
    private TextView versionText ;
    private Button updateButton ;

    public static AboutFragment newInstance(){
        AboutFragment fragment = new AboutFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // The cast assumes the host is a MainActivity3; every click handler below calls through
        // this reference.
        activity = (MainActivity3) getActivity() ;
        final View view = inflater.inflate(R.layout.fragment_setting_about,container,false);
        /*init back button*/
        this.backButton = view.findViewById(R.id.backBtn);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager() ;
                // The fragment is looked up by container id rather than taken from this, so the
                // remove acts on whatever currently occupies R.id.pop.
                AboutFragment aboutFragment = (AboutFragment) fragmentManager.findFragmentById(R.id.pop) ;
                //close this page
                fragmentManager.beginTransaction().remove(aboutFragment).commit();
                activity.openDrawer();
                if (!activity.isConnected())
                    activity.startSearch();
            }
        });
        this.smileView = view.findViewById(R.id.btn_search_voice);
        this.smileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startVoiceSearch();
            }
        });
        //获取当前版本号并显示
        this.versionText = view.findViewById(R.id.about_version);
        // Prefixes the version with "V"; if the lookup fails getVersionName yields "None", so the
        // label reads "VNone".
        this.versionText.setText("V"+getVersionName());
        //检查更新
        this.updateButton = view.findViewById(R.id.btn_update_check);
        this.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No update check is made here; the button only shows the latest-version message.
                ToastUtil.showShortToast(activity,getString(R.string.lastest_version));
            }
        });

        // A clickable root consumes touches so they do not fall through to views beneath this
        // page.
        view.setClickable(true);
        return view;
    }
    //获取本地软件版本号
    public String getVersionName(){
        try {
            // Flag 0 asks for no extra package details, since only versionName is read; any
            // exception is printed and the method falls back to "None".
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(),0);
            return pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "None";
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Must pair with onPageEnd in onPause under the identical page name for the page time to
        // be recorded.
        MobclickAgent.onPageStart("AboutFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AboutFragment");
    }
}
