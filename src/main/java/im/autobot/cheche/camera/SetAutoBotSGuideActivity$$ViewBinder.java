/*
 * Binds seven view fields of the guide activity to views found by id in source, and clears them
 * again in unbind. bind looks up each required view and casts it to the type of its field. The
 * first id that is missing, or whose view has the wrong type, stops binding with an exception, so
 * no later field is set. No listeners are attached here; the activity sets its own click handlers
 * after binding.
 */
package im.autobot.cheche.camera;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.autobot.drabefen.R;

public class SetAutoBotSGuideActivity$$ViewBinder<T extends SetAutoBotSGuideActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted text names the field in the error raised when a lookup or cast fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.siguploading, "field 'mLoadingIV'");
    target.mLoadingIV = finder.castView(view, R.id.siguploading, "field 'mLoadingIV'");
    view = finder.findRequiredView(source, R.id.layout_siguploading, "field 'mLoadingLL'");
    target.mLoadingLL = finder.castView(view, R.id.layout_siguploading, "field 'mLoadingLL'");
    view = finder.findRequiredView(source, R.id.root, "field 'mRootRL'");
    target.mRootRL = finder.castView(view, R.id.root, "field 'mRootRL'");
    view = finder.findRequiredView(source, R.id.tv_next, "field 'mNextTV'");
    target.mNextTV = finder.castView(view, R.id.tv_next, "field 'mNextTV'");
    view = finder.findRequiredView(source, R.id.tv_introduce_video, "field 'mIntroduceVideoTV'");
    target.mIntroduceVideoTV = finder.castView(view, R.id.tv_introduce_video, "field 'mIntroduceVideoTV'");
    view = finder.findRequiredView(source, R.id.tv_next_magic, "field 'mNext1TV'");
    target.mNext1TV = finder.castView(view, R.id.tv_next_magic, "field 'mNext1TV'");
    view = finder.findRequiredView(source, R.id.tv_next_camera, "field 'mNext2TV'");
    target.mNext2TV = finder.castView(view, R.id.tv_next_camera, "field 'mNext2TV'");
  }

  /**
   * Nulls every field that bind set, so the activity no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.mLoadingIV = null;
    target.mLoadingLL = null;
    target.mRootRL = null;
    target.mNextTV = null;
    target.mIntroduceVideoTV = null;
    target.mNext1TV = null;
    target.mNext2TV = null;
  }
}
