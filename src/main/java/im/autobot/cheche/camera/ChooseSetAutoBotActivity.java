/*
 * Menu screen offering four camera choices, each opening its own setup guide activity, plus a back
 * image that closes the screen.
 */
package im.autobot.cheche.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.R;

public class ChooseSetAutoBotActivity extends Activity {

    @Bind(R.id.bg_camera_s_select)
    ImageView mCameraSIV;

    @Bind(R.id.bg_camera_g_select)
    ImageView mCameraGIV;

    @Bind(R.id.bg_camera_c_select)
    ImageView mCameraCIV;

    @Bind(R.id.bg_camera_select)
    ImageView mCameraIV;

    @Bind(R.id.set_autobot_back)
    ImageView mBackIV;

    @OnClick(R.id.set_autobot_back)
    void onBackClick() {
        // Closes only this screen and sets no result for the caller.
        finish();
    }

    /**
     * Dispatches on the clicked view's id, and each of the four ids starts a different guide
     * activity. The switch has no default, so any other id does nothing.
     */
    @OnClick({R.id.bg_camera_select, R.id.bg_camera_s_select,R.id.bg_camera_g_select, R.id.bg_camera_c_select})
    void onCameraClick(View v) {
        switch (v.getId()) {
            case R.id.bg_camera_c_select:
                startActivity(new Intent(this, SetAutoBotCGuideActivity.class));
                break;
            case R.id.bg_camera_g_select:
                startActivity(new Intent(this, SetAutoBotGGuideActivity.class));
                break;
            case R.id.bg_camera_select:
                startActivity(new Intent(this, SetAutoBotCameraGuideActivity.class));
                break;
            case R.id.bg_camera_s_select:
                startActivity(new Intent(this, SetAutoBotSGuideActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_setautobot);
        // Binding has to follow setContentView, because the views it looks up exist only once the
        // layout is inflated.
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume and pause to the Umeng analytics agent; the calls stay paired across
        // onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
