/*
 * Steps through a guide one picture at a time, setting each picture as the root view's background.
 * Subclasses override only stepPictures, and this class's onCreate, click handling and showStep
 * serve them all.
 */
package im.autobot.cheche.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.R;

/**
 * The G model's setup guide: one picture a step. tv_next goes to the next step; at the last step it reads
 * "complete" and closes the guide.
 */
public class SetAutoBotGGuideActivity extends Activity {

    private int currentStep;
    private TextView mNextTV;

    /** The guide's pictures, one a step. */
    protected int[] stepPictures() {
        return new int[]{R.drawable.guide_g_1, R.drawable.guide_g_2, R.drawable.guide_g_3,
                R.drawable.guide_g_4, R.drawable.guide_g_5, R.drawable.guide_g_6};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_autobotcameraguide);
        mNextTV = findViewById(R.id.tv_next);
        mNextTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentStep counts from 1, so equal to the array's length means the last picture
                // is showing; with six pictures, the first five clicks move to steps 2 to 6 and
                // the sixth click finishes.
                if (currentStep == stepPictures().length) {
                    finish();
                } else {
                    showStep(currentStep + 1);
                }
            }
        });
        showStep(1);
    }

    private void showStep(int step) {
        currentStep = step;
        // Steps are 1-based, so step 1 shows index 0, and the label turns to complete only on the
        // last step.
        findViewById(R.id.root).setBackgroundResource(stepPictures()[step - 1]);
        mNextTV.setText(step == stepPictures().length ? R.string.complete : R.string.next);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the call in onPause, so the analytics agent sees when this screen is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
