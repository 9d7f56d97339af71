/*
 * Shows one screen of a seven-step camera setup guide, choosing the background image and button
 * labels from an integer step carried in the launching intent. Each tap on a guide button starts a
 * fresh copy of this activity with the next step number, so steps become separate activities
 * rather than changing in place. At the last step the user can skip to the main screen, which
 * clears the task, open a tutorial in a viewer, or start calibration, which closes the screen only
 * when the needed device is connected. Analytics page tracking brackets the visible period in
 * onResume and onPause.
 */
package im.autobot.cheche.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;

import im.autobot.cheche.util.AppUtils;
import im.autobot.cheche.util.CameraHelper;
import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;

public class SetAutoBotSGuideActivity extends Activity{

    /**
     * Step shown by this instance, read once in onCreate and used by the click listener to pick
     * the next step; only 1 to 7 are handled.
     */
    private int currentStep;

    @Bind(R.id.siguploading)
    ImageView mLoadingIV;
    @Bind(R.id.layout_siguploading)
    LinearLayout mLoadingLL;
    @Bind(R.id.root)
    RelativeLayout mRootRL;
    @Bind(R.id.tv_next)
    TextView mNextTV;
    @Bind(R.id.tv_introduce_video)
    TextView mIntroduceVideoTV;
    @Bind(R.id.tv_next_magic)
    TextView mNext1TV;
    @Bind(R.id.tv_next_camera)
    TextView mNext2TV;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_autobotcameraguide);
        ButterKnife.bind(this);

        mLoadingIV= findViewById(R.id.siguploading);
        mLoadingLL=findViewById(R.id.layout_siguploading);
        mRootRL = findViewById(R.id.root);

        // A missing extra means step 1. A value outside 1 to 7 hits default and leaves the layout
        // as inflated, and the listener then ignores every tap because no branch matches.
        currentStep = getIntent().getIntExtra("step", 1);
        switch (currentStep) {
            case 1:
                mRootRL.setBackgroundResource(R.drawable.guide_s_1);
                mNextTV.setText(R.string.next);
                break;
            case 2:
                mNextTV.setVisibility(View.VISIBLE);
                mNext1TV.setVisibility(View.GONE);
                mNextTV.setText(R.string.next);
                mNext2TV.setVisibility(View.GONE);
                mNext1TV.setText(R.string.autobot_magic);
                mNext2TV.setText(R.string.ordinary_car_charge);
                mRootRL.setBackgroundResource(R.drawable.guide_s_2);
                break;
            case 3:
                mRootRL.setBackgroundResource(R.drawable.guide_g_3);
                mNextTV.setText(R.string.next);
                break;
            case 4:
                mRootRL.setBackgroundResource(R.drawable.guide_s_3);
                mNextTV.setText(R.string.next);
                break;
            case 5:
                mRootRL.setBackgroundResource(R.drawable.guide_s_4);
                mNextTV.setText(R.string.next);
                break;
            case 6:
                mRootRL.setBackgroundResource(R.drawable.guide_g_6);
                mNextTV.setText(R.string.complete);
                break;
            // The final step swaps the single next button for three choices: skip, start
            // calibration and the tutorial video.
            case 7:
                mRootRL.setBackgroundResource(R.drawable.guide_s_5);
                mNextTV.setVisibility(View.GONE);
                mNext1TV.setVisibility(View.VISIBLE);
                mNext2TV.setVisibility(View.VISIBLE);
                mIntroduceVideoTV.setVisibility(View.VISIBLE);

                mNext1TV.setText(R.string.skip);
                mNext2TV.setText(R.string.camera_calibrate_start);
                break;
            default:
                break;
        }

        // One listener serves all four buttons. It branches first on currentStep, then on the
        // clicked view's id where a step offers more than one choice.
        GuideStepClickListener clickListener = new GuideStepClickListener();
        mNextTV.setOnClickListener(clickListener);
        mNext1TV.setOnClickListener(clickListener);
        mNext2TV.setOnClickListener(clickListener);
        mIntroduceVideoTV.setOnClickListener(clickListener);

    }
    private class GuideStepClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Steps 1 to 6 start the next step without finishing this instance.
            if (currentStep == 1) {
                startActivity(new Intent(SetAutoBotSGuideActivity.this, SetAutoBotSGuideActivity.class)
                        .putExtra("step", 2));
            } else if (currentStep == 2) {
                // Only the tv_next_magic view leads to step 3; any other view goes straight to
                // step 4. For example, at step 2 a tap on the next button shows guide_s_3 and
                // passes over the guide_g_3 screen.
                if (R.id.tv_next_magic == v.getId()) {
                    Intent intent = new Intent(SetAutoBotSGuideActivity.this, SetAutoBotSGuideActivity.class);
                    intent.putExtra("step", 3);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(SetAutoBotSGuideActivity.this, SetAutoBotSGuideActivity.class)
                            .putExtra("step", 4));
                }
            }else if (currentStep == 3) {
                startActivity(new Intent(SetAutoBotSGuideActivity.this, SetAutoBotSGuideActivity.class)
                        .putExtra("step", 4));
            }else if (currentStep == 4) {
                startActivity(new Intent(SetAutoBotSGuideActivity.this, SetAutoBotSGuideActivity.class)
                        .putExtra("step", 5));
            }else if (currentStep == 5) {
                startActivity(new Intent(SetAutoBotSGuideActivity.this, SetAutoBotSGuideActivity.class)
                        .putExtra("step", 6));
            }else if (currentStep == 6){
                startActivity(new Intent(SetAutoBotSGuideActivity.this, SetAutoBotSGuideActivity.class)
                        .putExtra("step", 7));
            }else if (currentStep == 7){
                // Skip opens the main screen with NEW_TASK and CLEAR_TASK, which clears the
                // existing task, including the guide steps started in it, before finish() closes
                // this one.
                if (R.id.tv_next_magic == v.getId()) {
                    startActivity(new Intent(SetAutoBotSGuideActivity.this, MainActivity3.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                } else if (R.id.tv_introduce_video == v.getId()) {
                    // The chosen URI goes to whichever app handles ACTION_VIEW; startActivity
                    // throws if none does.
                    Uri uri;
                    if (AppUtils.isChineseLanguage(getApplicationContext())) { //如果是中文，加载中文教程页面
                        uri = Uri.parse("http://tutorial.example/cali.html");
                    } else {
                        uri = Uri.parse("https://youtu.be/7nPS0iIS-Rk"); //如果是外文，加载英文教程页面
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    //判断连接到正确的设备
                    if (CameraHelper.isConnectedToDevice() && CameraHelper.isAdasDevice()) {  //连接到正确设备，
                        // Only this activity is closed here; unlike skip, no task flags are used.
                        finish();
                    } else {
                        // Without the right device the guide stays on step 7, so the user can
                        // connect and tap again.
                        Toast.makeText(SetAutoBotSGuideActivity.this, R.string.camera_prompt_need_connect_camera,Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics page session; it must stay paired with the call in onPause.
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
