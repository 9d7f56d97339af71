/*
 * Shows the connected device's firmware version in one TextView. onCreate checks the device type
 * through CameraHelper and, for the first type that matches, starts one asynchronous request on
 * Camera.singleExecutor. It sets the text on the main thread when the result arrives. Each branch
 * reads the version from a different reply shape: a plain string, a menu text or a VersionConfig.
 * onResume and onPause report the page to the Umeng analytics agent.
 */
package im.autobot.cheche.camera;
import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.quademex.adas.AdasClient;
import com.quademex.adas.bean.DeviceConfigs;
import com.quademex.ait.camera.CameraAit;
import com.quademex.camera.Camera;

import im.autobot.cheche.util.CameraHelper;
import im.autobot.drabefen.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CameraInfoActivity extends Activity {
    @Bind(R.id.tv_camera_number) TextView mCameraNumTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camerainfo);
        // Must follow setContentView, since the binder looks up tv_camera_number in the layout
        // just set.
        ButterKnife.bind(this);

        // The checks run in this order and only the first match fetches anything; with no match
        // the text stays as the layout defines it.
        if (CameraHelper.isCameraDevice()) {
            Camera.getFirmwareVersion().subscribeOn(Schedulers.from(Camera.singleExecutor)).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String cameraNum) {
                            mCameraNumTV.setText(getString(R.string.camera_version) + cameraNum);
                            // Only this branch stores the version, under the key
                            // sp_camera_fw_version.
                            CameraHelper.saveCameraString(CameraInfoActivity.this, "sp_camera_fw_version", cameraNum);
                        }
                    });
        } else if (CameraHelper.isCameraAitDevice()) {
            CameraAit.fetchMenu().subscribeOn(Schedulers.from(Camera.singleExecutor)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public void call(String menuStr) {
                    // If the menu has no FWversion= entry, index [1] throws and the catch leaves
                    // the text unchanged; for "a=1\nFWversion=2.0\nb=3" with Android's \n
                    // separator, info[0] is "2.0".
                    try {
                        // The firmware version follows "FWversion=" up to the end of its line
                        String[] info = menuStr.split("FWversion=")[1].split(System.getProperty("line.separator"));
                        mCameraNumTV.setText(getString(R.string.camera_version) + info[0]);
                    } catch (Exception e) {

                    }
                }
            });
        } else if (CameraHelper.isAdasDevice()) {
            AdasClient.getInstance().getStorageInfo().subscribeOn(Schedulers.from(Camera.singleExecutor)).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<DeviceConfigs.VersionConfig>() {
                        @Override
                        public void call(DeviceConfigs.VersionConfig versionConfig) {
                            try {
                                mCameraNumTV.setText(getString(R.string.camera_version) + versionConfig.softwareVersion);
                            } catch (Exception e) {
                            }
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
