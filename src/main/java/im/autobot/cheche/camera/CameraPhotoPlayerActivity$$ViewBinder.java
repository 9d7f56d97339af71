/*
 * Connects CameraPhotoPlayerActivity's pager and progress bar fields to the views with ids pager
 * and progress_bar. findRequiredView fails when the layout lacks either id, so bind has to run
 * after the layout is set.
 */
package im.autobot.cheche.camera;

import android.view.View;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import im.autobot.drabefen.R;

public class CameraPhotoPlayerActivity$$ViewBinder<T extends CameraPhotoPlayerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress_bar, "field 'mProgressBar'");
  }

  /**
   * Clears both fields, so the activity no longer holds references to its views.
   */
  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mProgressBar = null;
  }
}
