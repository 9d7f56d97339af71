/*
 * Connects the seventeen view fields of a VideoActivity to the views in its layout, and later
 * releases them. bind asks the Finder for each id in turn within source, casts the view to the
 * field's declared type and assigns it straight onto the target, so those fields must be visible
 * to this class. unbind sets the same seventeen fields back to null. VideoActivity.onCreate
 * reaches bind through ButterKnife.bind(this), so every listed id must exist in
 * activity_video_player by then.
 */
package im.autobot.cheche.camera;

import android.view.View;

import butterknife.ButterKnife;

import im.autobot.drabefen.R;

public class VideoActivity$$ViewBinder<T extends VideoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so findRequiredView throws, naming the quoted field, when an id is
   * absent. Binding then stops at that point and the later fields stay unset. The quoted string is
   * used only in such error text. castView fails the same way if a view is not of the field's
   * type; for example, R.id.surface must be a VideoViewer for mSurfaceView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_ing, "field 'mRecordTV'");
    target.mRecordTV = finder.castView(view, R.id.tv_ing, "field 'mRecordTV'");
    view = finder.findRequiredView(source, R.id.btn_adas_assistance, "field 'mAssistanceIV'");
    target.mAssistanceIV = finder.castView(view, R.id.btn_adas_assistance, "field 'mAssistanceIV'");
    view = finder.findRequiredView(source, R.id.btn_adas_preview, "field 'mPreviewIV'");
    target.mPreviewIV = finder.castView(view, R.id.btn_adas_preview, "field 'mPreviewIV'");
    view = finder.findRequiredView(source, R.id.tv_adas_calibrate, "field 'mCalibrateTV'");
    target.mCalibrateTV = finder.castView(view, R.id.tv_adas_calibrate, "field 'mCalibrateTV'");
    view = finder.findRequiredView(source, R.id.rl_calibrate_guide, "field 'mGuideRL'");
    target.mGuideRL = finder.castView(view, R.id.rl_calibrate_guide, "field 'mGuideRL'");
    view = finder.findRequiredView(source, R.id.tv_iknew, "field 'mIKnewTV'");
    target.mIKnewTV = finder.castView(view, R.id.tv_iknew, "field 'mIKnewTV'");
    view = finder.findRequiredView(source, R.id.rl_live, "field 'mPlayingRL'");
    target.mPlayingRL = finder.castView(view, R.id.rl_live, "field 'mPlayingRL'");
    view = finder.findRequiredView(source, R.id.rl_replay, "field 'mVideoPlayRL'");
    target.mVideoPlayRL = finder.castView(view, R.id.rl_replay, "field 'mVideoPlayRL'");
    view = finder.findRequiredView(source, R.id.btn_backplay_back, "field 'mPlayBackIV'");
    target.mPlayBackIV = finder.castView(view, R.id.btn_backplay_back, "field 'mPlayBackIV'");
    view = finder.findRequiredView(source, R.id.btn_isplay, "field 'mSwitchPlay'");
    target.mSwitchPlay = finder.castView(view, R.id.btn_isplay, "field 'mSwitchPlay'");
    view = finder.findRequiredView(source, R.id.seekbar, "field 'mSeekbar'");
    target.mSeekbar = finder.castView(view, R.id.seekbar, "field 'mSeekbar'");
    view = finder.findRequiredView(source, R.id.tv_endTime, "field 'mVideoEndTime'");
    target.mVideoEndTime = finder.castView(view, R.id.tv_endTime, "field 'mVideoEndTime'");
    view = finder.findRequiredView(source, R.id.tv_videoplay_time, "field 'mVideoPlayTime'");
    target.mVideoPlayTime = finder.castView(view, R.id.tv_videoplay_time, "field 'mVideoPlayTime'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.ll_rec_recording, "field 'mRecAnimLL'");
    target.mRecAnimLL = finder.castView(view, R.id.ll_rec_recording, "field 'mRecAnimLL'");
    view = finder.findRequiredView(source, R.id.img_redot, "field 'mDotAnimIV'");
    target.mDotAnimIV = finder.castView(view, R.id.img_redot, "field 'mDotAnimIV'");
    view = finder.findRequiredView(source, R.id.surface, "field 'mSurfaceView'");
    target.mSurfaceView = finder.castView(view, R.id.surface, "field 'mSurfaceView'");
  }

  /**
   * Clears exactly the fields that bind assigned, in the same order. After this runs, any code in
   * VideoActivity that dereferences one of them gets a NullPointerException.
   */
  @Override public void unbind(T target) {
    target.mRecordTV = null;
    target.mAssistanceIV = null;
    target.mPreviewIV = null;
    target.mCalibrateTV = null;
    target.mGuideRL = null;
    target.mIKnewTV = null;
    target.mPlayingRL = null;
    target.mVideoPlayRL = null;
    target.mPlayBackIV = null;
    target.mSwitchPlay = null;
    target.mSeekbar = null;
    target.mVideoEndTime = null;
    target.mVideoPlayTime = null;
    target.mProgressBar = null;
    target.mRecAnimLL = null;
    target.mDotAnimIV = null;
    target.mSurfaceView = null;
  }
}
