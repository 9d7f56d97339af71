/*
 * Connects the six view fields of a PhotoItemHolder to views in its row by resource id. Each
 * lookup is marked required, so a missing id fails at bind time instead of leaving a null field.
 * castView converts each found View to the field's type, and the quoted field names are what gets
 * reported if a lookup fails. unbind sets the same fields back to null, so the holder no longer
 * keeps the row's views.
 */
package im.autobot.cheche.camera;

import android.view.View;

import butterknife.ButterKnife;

import im.autobot.drabefen.R;

public class PhotoItemHolder$$ViewBinder<T extends PhotoItemHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_tv_time, "field 'mTimeTV'");
    target.mTimeTV = finder.castView(view, R.id.item_tv_time, "field 'mTimeTV'");
    view = finder.findRequiredView(source, R.id.iv_video, "field 'mVideoIV'");
    target.mVideoIV = finder.castView(view, R.id.iv_video, "field 'mVideoIV'");
    view = finder.findRequiredView(source, R.id.tv_download_state, "field 'mDownloadStateTV'");
    target.mDownloadStateTV = finder.castView(view, R.id.tv_download_state, "field 'mDownloadStateTV'");
    view = finder.findRequiredView(source, R.id.cb_edite, "field 'mEditeCB'");
    target.mEditeCB = finder.castView(view, R.id.cb_edite, "field 'mEditeCB'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.iv_download, "field 'mDownloadIV'");
    target.mDownloadIV = finder.castView(view, R.id.iv_download, "field 'mDownloadIV'");
  }

  @Override public void unbind(T target) {
    target.mTimeTV = null;
    target.mVideoIV = null;
    target.mDownloadStateTV = null;
    target.mEditeCB = null;
    target.mProgressBar = null;
    target.mDownloadIV = null;
  }
}
