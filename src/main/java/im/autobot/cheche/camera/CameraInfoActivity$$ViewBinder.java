/*
 * Called through ButterKnife.bind to find tv_camera_number in the activity's views and assign it
 * to mCameraNumTV; findRequiredView throws if the view is absent, and unbind clears the field.
 */
package im.autobot.cheche.camera;

import android.view.View;

import butterknife.ButterKnife;

import im.autobot.drabefen.R;

public class CameraInfoActivity$$ViewBinder<T extends CameraInfoActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_camera_number, "field 'mCameraNumTV'");
        target.mCameraNumTV = finder.castView(view, R.id.tv_camera_number, "field 'mCameraNumTV'");
    }

    @Override public void unbind(T target) {
        target.mCameraNumTV = null;
    }
}
