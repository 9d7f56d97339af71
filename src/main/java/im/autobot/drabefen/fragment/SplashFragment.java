/*
 * Shows a splash image that fades in over three seconds and, after a three-second delay, removes
 * itself and tells the host activity to show its main content. If the fragment manager has already
 * saved its state, dismissSplash sets pendingDismiss and returns, and the next onResume performs
 * the dismissal. A disclaimer dialog layout is also inflated and its text made scrollable.
 */
package im.autobot.drabefen.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;

public class SplashFragment extends Fragment {
    private final static String TAG = "b";
    //启动图显示时长
    private final long delayMillis = 3000L;
    private boolean ready = false;
    private boolean animationEnded = false;
    private boolean visible = true;
    /**
     * Set when a dismissal arrives after state is saved; onResume clears it and retries.
     */
    private boolean pendingDismiss = false;
    private Handler handler;
    private View dialogView;
    private TextView disclaimerText;
    private CheckBox agreeCheckBox;
    private MainActivity3 activity;
    /**
     * Used for the removal transaction. It is null until onCreateView runs, and in that case
     * dismissSplash skips the removal.
     */
    private SplashFragment self;

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity3, or this cast throws ClassCastException.
        activity = (MainActivity3) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        final View view = inflater.inflate(R.layout.c4_fragment_splash, container, false);
        self = this;
        final FrameLayout splashScreen = view.findViewById(R.id.splash_screen_image);
        // A hardware layer is used for the fade and dropped at animation end so it does not
        // linger.
        splashScreen.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        Animation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(3000);
        alpha.setInterpolator(new LinearInterpolator());
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                splashScreen.setLayerType(View.LAYER_TYPE_NONE, null);
                animationEnded = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        splashScreen.setAnimation(alpha);

        handler = new Handler();
        // Dismissal is timed on its own, not by the animation. Both last 3000 ms, but the
        // animation ending does not trigger the dismissal.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissSplash();
            }
        }, delayMillis);
        // A clickable root consumes touches so they do not reach views beneath the splash.
        view.setClickable(true);
        dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_disclaimer, null);
        agreeCheckBox = dialogView.findViewById(R.id.cb);
        disclaimerText = dialogView.findViewById(R.id.disclaimer_tv);
        disclaimerText.setMovementMethod(ScrollingMovementMethod.getInstance());
        return view;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Clears the pending delayed dismissal so it cannot run after this fragment is destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashFragment");
        if (pendingDismiss) {
            pendingDismiss = false;
            dismissSplash();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashFragment");
    }


    public void dismissSplash() {
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            // Committing a transaction after state is saved throws IllegalStateException, so the
            // dismissal is deferred to onResume.
            if (fm.isStateSaved()) {
                pendingDismiss = true;
                return;
            }
            // The activity is notified and its main content shown before this fragment's removal
            // is committed.
            activity.onSplashDismissed();
            activity.showMainContent();
            if (self != null)
                fm.beginTransaction().remove(self).commit();
        }
    }
}
