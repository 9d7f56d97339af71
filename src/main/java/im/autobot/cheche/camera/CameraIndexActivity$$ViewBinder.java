/*
 * Binds the views of CameraIndexActivity's layout to its fields and clears them again. bind looks
 * up each of 23 ids in the source and stores the view in the matching field, labelled with that
 * field's name for errors. unbind sets each of the same 23 fields back to null.
 */
package im.autobot.cheche.camera;

import android.view.View;

import butterknife.ButterKnife;

import im.autobot.drabefen.R;

/**
 * T is bounded by CameraIndexActivity, so the binder can write that class's package-private fields
 * directly. This works only because the binder sits in the same package as the activity.
 */
public class CameraIndexActivity$$ViewBinder<T extends CameraIndexActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * ButterKnife.bind(this) in the activity passes the activity as both target and source.
   * findRequiredView fails with the quoted field label when an id is missing from the inflated
   * layout. A removed or renamed id in activity_camera therefore surfaces here at bind time, not
   * later as a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused to hold each looked-up view before it is cast and stored.
    View view;
    view = finder.findRequiredView(source, R.id.tv_photo_phone_num, "field 'mCountPhotoPhoneTV'");
    // castView casts to the field's declared type. The id and label are used only to describe the
    // failure when the view has another type.
    target.mCountPhotoPhoneTV = finder.castView(view, R.id.tv_photo_phone_num, "field 'mCountPhotoPhoneTV'");
    view = finder.findRequiredView(source, R.id.tv_photo_camera_num, "field 'mCountPhotoCameraTV'");
    target.mCountPhotoCameraTV = finder.castView(view, R.id.tv_photo_camera_num, "field 'mCountPhotoCameraTV'");
    view = finder.findRequiredView(source, R.id.rl_picture, "field 'mPhotoRL'");
    target.mPhotoRL = finder.castView(view, R.id.rl_picture, "field 'mPhotoRL'");
    view = finder.findRequiredView(source, R.id.tv_video_phone_num, "field 'mCountVideoPhoneTV'");
    target.mCountVideoPhoneTV = finder.castView(view, R.id.tv_video_phone_num, "field 'mCountVideoPhoneTV'");
    view = finder.findRequiredView(source, R.id.tv_video_camera_num, "field 'mCountVideoCameraTV'");
    target.mCountVideoCameraTV = finder.castView(view, R.id.tv_video_camera_num, "field 'mCountVideoCameraTV'");
    view = finder.findRequiredView(source, R.id.rl_video, "field 'mVideoRL'");
    target.mVideoRL = finder.castView(view, R.id.rl_video, "field 'mVideoRL'");
    view = finder.findRequiredView(source, R.id.layout_storage, "field 'mStorageV'");
    // mStorageV is declared as plain View, so the found view is stored without a cast. The three
    // size bars and the dashed line below are handled the same way.
    target.mStorageV = view;
    view = finder.findRequiredView(source, R.id.tv_size_video, "field 'mSizeVideoTV'");
    target.mSizeVideoTV = finder.castView(view, R.id.tv_size_video, "field 'mSizeVideoTV'");
    view = finder.findRequiredView(source, R.id.tv_size_picture, "field 'mSizePictureTV'");
    target.mSizePictureTV = finder.castView(view, R.id.tv_size_picture, "field 'mSizePictureTV'");
    view = finder.findRequiredView(source, R.id.tv_size_idle, "field 'mSizeIdleTV'");
    target.mSizeIdleTV = finder.castView(view, R.id.tv_size_idle, "field 'mSizeIdleTV'");
    view = finder.findRequiredView(source, R.id.v_size_video, "field 'mSizeVideoV'");
    target.mSizeVideoV = view;
    view = finder.findRequiredView(source, R.id.v_size_picture, "field 'mSizePictureV'");
    target.mSizePictureV = view;
    view = finder.findRequiredView(source, R.id.v_size_idle, "field 'mSizeIdleV'");
    target.mSizeIdleV = view;
    view = finder.findRequiredView(source, R.id.bg_video, "field 'bgVideo'");
    target.bgVideo = finder.castView(view, R.id.bg_video, "field 'bgVideo'");
    view = finder.findRequiredView(source, R.id.img_photo_camera, "field 'imgPhotoCamera'");
    target.imgPhotoCamera = finder.castView(view, R.id.img_photo_camera, "field 'imgPhotoCamera'");
    view = finder.findRequiredView(source, R.id.img_video_camera, "field 'imgVideoCamera'");
    target.imgVideoCamera = finder.castView(view, R.id.img_video_camera, "field 'imgVideoCamera'");
    view = finder.findRequiredView(source, R.id.dashedline, "field 'mDashedlineV'");
    target.mDashedlineV = view;
    view = finder.findRequiredView(source, R.id.tv_share, "field 'mSetCameraTV'");
    target.mSetCameraTV = finder.castView(view, R.id.tv_share, "field 'mSetCameraTV'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTitleTV'");
    target.mTitleTV = finder.castView(view, R.id.tv_title, "field 'mTitleTV'");
    view = finder.findRequiredView(source, R.id.iv_fullscreen, "field 'mFullscreenIV'");
    target.mFullscreenIV = finder.castView(view, R.id.iv_fullscreen, "field 'mFullscreenIV'");
    view = finder.findRequiredView(source, R.id.iv_record_state, "field 'mCameraStateIV'");
    target.mCameraStateIV = finder.castView(view, R.id.iv_record_state, "field 'mCameraStateIV'");
    view = finder.findRequiredView(source, R.id.fl, "field 'mFL'");
    // mFL is the frame whose size later drives the video view's layout, so it must resolve to a
    // FrameLayout here.
    target.mFL = finder.castView(view, R.id.fl, "field 'mFL'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress_bar, "field 'mProgressBar'");
  }

  /**
   * Clears every field that bind set, in the same order. After this the target holds no reference
   * to these views, and none of them may be used until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mCountPhotoPhoneTV = null;
    target.mCountPhotoCameraTV = null;
    target.mPhotoRL = null;
    target.mCountVideoPhoneTV = null;
    target.mCountVideoCameraTV = null;
    target.mVideoRL = null;
    target.mStorageV = null;
    target.mSizeVideoTV = null;
    target.mSizePictureTV = null;
    target.mSizeIdleTV = null;
    target.mSizeVideoV = null;
    target.mSizePictureV = null;
    target.mSizeIdleV = null;
    target.bgVideo = null;
    target.imgPhotoCamera = null;
    target.imgVideoCamera = null;
    target.mDashedlineV = null;
    target.mSetCameraTV = null;
    target.mTitleTV = null;
    target.mFullscreenIV = null;
    target.mCameraStateIV = null;
    target.mFL = null;
    target.mProgressBar = null;
  }
}
