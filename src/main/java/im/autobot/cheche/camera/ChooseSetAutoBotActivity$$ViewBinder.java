/*
 * Connects ChooseSetAutoBotActivity's five image fields to their views by id and routes their
 * clicks. The back image calls onBackClick, and each of the four camera images calls onCameraClick
 * with the clicked view, which lets the activity tell them apart by id. Clicks go through
 * DebouncingOnClickListener, which drops a click that arrives too soon after another.
 * findRequiredView fails when the layout lacks an id, so the layout must contain all five. unbind
 * only clears the fields, and the click listeners stay attached to the views.
 */
package im.autobot.cheche.camera;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.autobot.drabefen.R;

public class ChooseSetAutoBotActivity$$ViewBinder<T extends ChooseSetAutoBotActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.set_autobot_back, "field 'mBackIV' and method 'onBackClick'");
    target.mBackIV = finder.castView(view, R.id.set_autobot_back, "field 'mBackIV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick();
      }
    });
    // All four camera images share this handler; the view passed in, not the field, decides what
    // it does.
    view = finder.findRequiredView(source, R.id.bg_camera_s_select, "field 'mCameraSIV' and method 'onCameraClick'");
    target.mCameraSIV = finder.castView(view, R.id.bg_camera_s_select, "field 'mCameraSIV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCameraClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bg_camera_g_select, "field 'mCameraGIV' and method 'onCameraClick'");
    target.mCameraGIV = finder.castView(view, R.id.bg_camera_g_select, "field 'mCameraGIV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCameraClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bg_camera_c_select, "field 'mCameraCIV' and method 'onCameraClick'");
    target.mCameraCIV = finder.castView(view, R.id.bg_camera_c_select, "field 'mCameraCIV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCameraClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bg_camera_select, "field 'mCameraIV' and method 'onCameraClick'");
    target.mCameraIV = finder.castView(view, R.id.bg_camera_select, "field 'mCameraIV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCameraClick(p0);
      }
    });
  }

  /**
   * Clears the five fields only; the listeners set in bind are not removed.
   */
  @Override public void unbind(T target) {
    target.mBackIV = null;
    target.mCameraSIV = null;
    target.mCameraGIV = null;
    target.mCameraCIV = null;
    target.mCameraIV = null;
  }
}
