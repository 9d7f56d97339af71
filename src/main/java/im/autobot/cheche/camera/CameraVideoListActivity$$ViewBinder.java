/*
 * Wires the views of the video-list screen to the fields of a CameraVideoListActivity and sends
 * their clicks to its handler methods. bind looks up each view by resource id in the given source
 * and casts it into the matching field. For the three tabs, the edit and select-all labels and the
 * delete and download buttons, it also attaches a click listener that calls the target's method.
 * unbind clears the same fields. bind must run after the layout is set, because every lookup is a
 * required one.
 */
package im.autobot.cheche.camera;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.autobot.drabefen.R;

public class CameraVideoListActivity$$ViewBinder<T extends CameraVideoListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required, so a layout without one of these ids fails here rather
   * than leaving a null field. The description string names the field and method only for that
   * failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_videos, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.rv_videos, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.rb_camera, "field 'mCameraRB' and method 'onCameraClick'");
    target.mCameraRB = finder.castView(view, R.id.rb_camera, "field 'mCameraRB'");
    // The debouncing listener drops a click that follows another one too closely, so a quick
    // double tap cannot switch tabs twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onCameraClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rb_camera_event, "field 'mCameraEventRB' and method 'onCameraEventClick'");
    target.mCameraEventRB = finder.castView(view, R.id.rb_camera_event, "field 'mCameraEventRB'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onCameraEventClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rb_phone, "field 'mPhoneRB' and method 'onPhoneClick'");
    target.mPhoneRB = finder.castView(view, R.id.rb_phone, "field 'mPhoneRB'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onPhoneClick();
      }
    });
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.ll_button, "field 'mButtonLL'");
    target.mButtonLL = finder.castView(view, R.id.ll_button, "field 'mButtonLL'");
    view = finder.findRequiredView(source, R.id.btn_delete, "field 'mDeleteBTN' and method 'onDeleteClick'");
    target.mDeleteBTN = finder.castView(view, R.id.btn_delete, "field 'mDeleteBTN'");
    // Delete and download pass the clicked view on to the handler; the other handlers take no
    // argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onDeleteClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_download, "field 'mDownloadBTN' and method 'onDownloadClick'");
    target.mDownloadBTN = finder.castView(view, R.id.btn_download, "field 'mDownloadBTN'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onDownloadClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_edite, "field 'mEditeTV' and method 'onEditeViewClick'");
    target.mEditeTV = finder.castView(view, R.id.tv_edite, "field 'mEditeTV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onEditeViewClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTitleTV'");
    target.mTitleTV = finder.castView(view, R.id.tv_title, "field 'mTitleTV'");
    view = finder.findRequiredView(source, R.id.tv_select_all, "field 'mSelectAllTV' and method 'onSelectAllClick'");
    target.mSelectAllTV = finder.castView(view, R.id.tv_select_all, "field 'mSelectAllTV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onSelectAllClick();
      }
    });
    view = finder.findRequiredView(source, R.id.iv, "field 'iv'");
    target.iv = finder.castView(view, R.id.iv, "field 'iv'");
  }

  /**
   * Nulls every field that bind set, so the activity no longer holds the views after unbinding.
   * Click listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.mCameraRB = null;
    target.mCameraEventRB = null;
    target.mPhoneRB = null;
    target.mProgressBar = null;
    target.mButtonLL = null;
    target.mDeleteBTN = null;
    target.mDownloadBTN = null;
    target.mEditeTV = null;
    target.mTitleTV = null;
    target.mSelectAllTV = null;
    target.iv = null;
  }
}
