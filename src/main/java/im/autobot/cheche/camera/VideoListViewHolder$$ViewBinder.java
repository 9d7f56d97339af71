/*
 * Fills the nine view fields of a VideoListViewHolder from its row layout and later clears them,
 * for ButterKnife to call on bind and unbind. bind must run before the holder uses any of those
 * fields, and after unbind they are all null.
 */
package im.autobot.cheche.camera;

import android.view.View;

import butterknife.ButterKnife;

import im.autobot.drabefen.R;

public class VideoListViewHolder$$ViewBinder<T extends VideoListViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView looks up each id and fails with the quoted field description if the
        // layout lacks it. castView then converts the view to the field's declared type. One local
        // variable is reused for all nine lookups.
        View view;
        view = finder.findRequiredView(source, R.id.iv_video, "field 'mVideoIV'");
        target.mVideoIV = finder.castView(view, R.id.iv_video, "field 'mVideoIV'");
        view = finder.findRequiredView(source, R.id.iv_video_icon, "field 'mVideoIconIV'");
        target.mVideoIconIV = finder.castView(view, R.id.iv_video_icon, "field 'mVideoIconIV'");
        view = finder.findRequiredView(source, R.id.tv_download_state, "field 'mDownloadStateTV'");
        target.mDownloadStateTV = finder.castView(view, R.id.tv_download_state, "field 'mDownloadStateTV'");
        view = finder.findRequiredView(source, R.id.tv_time1, "field 'mTime1TV'");
        target.mTime1TV = finder.castView(view, R.id.tv_time1, "field 'mTime1TV'");
        view = finder.findRequiredView(source, R.id.tv_time2, "field 'mTime2TV'");
        target.mTime2TV = finder.castView(view, R.id.tv_time2, "field 'mTime2TV'");
        view = finder.findRequiredView(source, R.id.tv_size, "field 'mSizeTV'");
        target.mSizeTV = finder.castView(view, R.id.tv_size, "field 'mSizeTV'");
        view = finder.findRequiredView(source, R.id.cb_edite, "field 'mEditeCB'");
        target.mEditeCB = finder.castView(view, R.id.cb_edite, "field 'mEditeCB'");
        view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
        target.mProgressBar = finder.castView(view, R.id.progress_bar, "field 'mProgressBar'");
        view = finder.findRequiredView(source, R.id.iv_download, "field 'mDownloadIV'");
        target.mDownloadIV = finder.castView(view, R.id.iv_download, "field 'mDownloadIV'");
    }

    @Override
    public void unbind(T target) {
        // Nulls every view reference so that a released holder no longer keeps the row's views
        // reachable. Fields must not be read after this.
        target.mVideoIV = null;
        target.mVideoIconIV = null;
        target.mDownloadStateTV = null;
        target.mTime1TV = null;
        target.mTime2TV = null;
        target.mSizeTV = null;
        target.mEditeCB = null;
        target.mProgressBar = null;
        target.mDownloadIV = null;
    }
}
