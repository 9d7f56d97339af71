/*
 * Binds the row layouts, switches, labels and buttons of the camera settings screen to the
 * activity's fields by view id, and clears those fields in unbind. bind runs its lookups in a
 * fixed order. The first id that is missing, or whose view doesn't match its field's type, stops
 * it with an exception and leaves the later fields unset. Six switches also get checked-change
 * listeners that forward to the activity. These are enableADAS for sc_adas_enable, one shared
 * enableADASFunction for the fcw, ldw and vehicle start switches, enableLightingPrompt, and
 * switchAudio. Every other view is bound without a listener.
 */
package im.autobot.cheche.camera;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.ButterKnife;

import im.autobot.drabefen.R;

/**
 * T is the activity type, so bind can write its fields and call its handler methods directly.
 */
public class SetCameraActivity$$ViewBinder<T extends SetCameraActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Everything from here through mAudioRL, including the four switches among the rows, is bound
    // as a field only, with no listener attached in this binder.
    view = finder.findRequiredView(source, R.id.rl_camera_name, "field 'mCameraNameRL'");
    target.mCameraNameRL = finder.castView(view, R.id.rl_camera_name, "field 'mCameraNameRL'");
    view = finder.findRequiredView(source, R.id.rl_camera_pwd, "field 'mCameraPwdRL'");
    target.mCameraPwdRL = finder.castView(view, R.id.rl_camera_pwd, "field 'mCameraPwdRL'");
    view = finder.findRequiredView(source, R.id.rl_camera_info, "field 'mCameraInfoRL'");
    target.mCameraInfoRL = finder.castView(view, R.id.rl_camera_info, "field 'mCameraInfoRL'");
    view = finder.findRequiredView(source, R.id.rl_reset_camera, "field 'mResetCameraRL'");
    target.mResetCameraRL = finder.castView(view, R.id.rl_reset_camera, "field 'mResetCameraRL'");
    view = finder.findRequiredView(source, R.id.rl_format_cameraSDCard, "field 'mFormatCameraSDCardRL'");
    target.mFormatCameraSDCardRL = finder.castView(view, R.id.rl_format_cameraSDCard, "field 'mFormatCameraSDCardRL'");
    view = finder.findRequiredView(source, R.id.rl_camera_instructions, "field 'mInstructionsRL'");
    target.mInstructionsRL = finder.castView(view, R.id.rl_camera_instructions, "field 'mInstructionsRL'");
    view = finder.findRequiredView(source, R.id.rl_check_time, "field 'mCheckTimeRL'");
    target.mCheckTimeRL = finder.castView(view, R.id.rl_check_time, "field 'mCheckTimeRL'");
    view = finder.findRequiredView(source, R.id.rl_camera_sd_info, "field 'mCheckSDRL'");
    target.mCheckSDRL = finder.castView(view, R.id.rl_camera_sd_info, "field 'mCheckSDRL'");
    view = finder.findRequiredView(source, R.id.sc_stop_take_picture, "field 'mStopTakePictureSC'");
    target.mStopTakePictureSC = finder.castView(view, R.id.sc_stop_take_picture, "field 'mStopTakePictureSC'");
    view = finder.findRequiredView(source, R.id.sc_auto_trial_model, "field 'mAutoTripsSC'");
    target.mAutoTripsSC = finder.castView(view, R.id.sc_auto_trial_model, "field 'mAutoTripsSC'");
    view = finder.findRequiredView(source, R.id.sc_autodown, "field 'mAutoDownSC'");
    target.mAutoDownSC = finder.castView(view, R.id.sc_autodown, "field 'mAutoDownSC'");
    view = finder.findRequiredView(source, R.id.rl_camera_voice_record, "field 'mVoiceRecordRL'");
    target.mVoiceRecordRL = finder.castView(view, R.id.rl_camera_voice_record, "field 'mVoiceRecordRL'");
    view = finder.findRequiredView(source, R.id.sc_voice_record, "field 'mVoiceRecordSC'");
    target.mVoiceRecordSC = finder.castView(view, R.id.sc_voice_record, "field 'mVoiceRecordSC'");
    view = finder.findRequiredView(source, R.id.ly_voice_language, "field 'mVoiceLanguageRL'");
    target.mVoiceLanguageRL = finder.castView(view, R.id.ly_voice_language, "field 'mVoiceLanguageRL'");
    view = finder.findRequiredView(source, R.id.rl_emergemode, "field 'mEmergeModeRL'");
    target.mEmergeModeRL = finder.castView(view, R.id.rl_emergemode, "field 'mEmergeModeRL'");
    view = finder.findRequiredView(source, R.id.rl_camera_calibration, "field 'mCalibrationRL'");
    target.mCalibrationRL = finder.castView(view, R.id.rl_camera_calibration, "field 'mCalibrationRL'");
    view = finder.findRequiredView(source, R.id.rl_camera_warn, "field 'mWarnRL'");
    target.mWarnRL = finder.castView(view, R.id.rl_camera_warn, "field 'mWarnRL'");
    view = finder.findRequiredView(source, R.id.rl_camera_warning_fcw, "field 'mFCWRL'");
    target.mFCWRL = finder.castView(view, R.id.rl_camera_warning_fcw, "field 'mFCWRL'");
    view = finder.findRequiredView(source, R.id.rl_camera_warning_ldw, "field 'mLDWRL'");
    target.mLDWRL = finder.castView(view, R.id.rl_camera_warning_ldw, "field 'mLDWRL'");
    view = finder.findRequiredView(source, R.id.rl_camera_warning_vehicle_start, "field 'mVehicelStartRL'");
    target.mVehicelStartRL = finder.castView(view, R.id.rl_camera_warning_vehicle_start, "field 'mVehicelStartRL'");
    view = finder.findRequiredView(source, R.id.rl_camera_warning_lighting, "field 'mLightingRL'");
    target.mLightingRL = finder.castView(view, R.id.rl_camera_warning_lighting, "field 'mLightingRL'");
    view = finder.findRequiredView(source, R.id.rl_camera_audio, "field 'mAudioRL'");
    target.mAudioRL = finder.castView(view, R.id.rl_camera_audio, "field 'mAudioRL'");
    // The description names both the field and the handler, so a failed lookup reports both. The
    // raw view is cast to CompoundButton to attach the listener, so this id must resolve to a
    // checkable widget or bind throws.
    view = finder.findRequiredView(source, R.id.sc_adas_enable, "field 'mADASSC' and method 'enableADAS'");
    target.mADASSC = finder.castView(view, R.id.sc_adas_enable, "field 'mADASSC'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton buttonView,
          boolean isChecked
        ) {
          // This fires on every change of checked state, including setChecked calls made from
          // code. For example, setChecked(true) on an unchecked switch calls enableADAS(switch,
          // true), while a second setChecked(true) calls nothing.
          target.enableADAS(buttonView, isChecked);
        }
      });
    // The fcw, ldw and vehicle start switches all forward to enableADASFunction. It gets the
    // switch itself as buttonView and must use it to tell which function changed.
    view = finder.findRequiredView(source, R.id.sc_fcw_enable, "field 'mFCWSC' and method 'enableADASFunction'");
    target.mFCWSC = finder.castView(view, R.id.sc_fcw_enable, "field 'mFCWSC'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton buttonView,
          boolean isChecked
        ) {
          target.enableADASFunction(buttonView, isChecked);
        }
      });
    // Same handler as the fcw switch above; buttonView is passed through unchanged.
    view = finder.findRequiredView(source, R.id.sc_ldw_enable, "field 'mLDWSC' and method 'enableADASFunction'");
    target.mLDWSC = finder.castView(view, R.id.sc_ldw_enable, "field 'mLDWSC'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton buttonView,
          boolean isChecked
        ) {
          target.enableADASFunction(buttonView, isChecked);
        }
      });
    // Third switch on the shared handler, wired the same way as the two before it.
    view = finder.findRequiredView(source, R.id.sc_vehicle_start_enable, "field 'mVehicleStartSC' and method 'enableADASFunction'");
    target.mVehicleStartSC = finder.castView(view, R.id.sc_vehicle_start_enable, "field 'mVehicleStartSC'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton buttonView,
          boolean isChecked
        ) {
          target.enableADASFunction(buttonView, isChecked);
        }
      });
    // The lighting prompt and audio switches each have a handler of their own, called with the new
    // checked state.
    view = finder.findRequiredView(source, R.id.sc_lighting_prompt_enable, "field 'mLightingSC' and method 'enableLightingPrompt'");
    target.mLightingSC = finder.castView(view, R.id.sc_lighting_prompt_enable, "field 'mLightingSC'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton buttonView,
          boolean isChecked
        ) {
          target.enableLightingPrompt(buttonView, isChecked);
        }
      });
    view = finder.findRequiredView(source, R.id.sc_audio_switch, "field 'mAudioSC' and method 'switchAudio'");
    target.mAudioSC = finder.castView(view, R.id.sc_audio_switch, "field 'mAudioSC'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton buttonView,
          boolean isChecked
        ) {
          target.switchAudio(buttonView, isChecked);
        }
      });
    // The remaining views, including the sc_auto_open_ap switch and the three sta buttons, are
    // bound as fields only.
    view = finder.findRequiredView(source, R.id.tv_g_emerge_sensibility, "field 'mEmergeSensibilityTV'");
    target.mEmergeSensibilityTV = finder.castView(view, R.id.tv_g_emerge_sensibility, "field 'mEmergeSensibilityTV'");
    view = finder.findRequiredView(source, R.id.tx_voice_language_selected, "field 'mVoiceLanguageTV'");
    target.mVoiceLanguageTV = finder.castView(view, R.id.tx_voice_language_selected, "field 'mVoiceLanguageTV'");
    view = finder.findRequiredView(source, R.id.tv_camera_name, "field 'mCameraNameTV'");
    target.mCameraNameTV = finder.castView(view, R.id.tv_camera_name, "field 'mCameraNameTV'");
    view = finder.findRequiredView(source, R.id.rl_auto_enable_ap, "field 'mAutoEnableAPRL'");
    target.mAutoEnableAPRL = finder.castView(view, R.id.rl_auto_enable_ap, "field 'mAutoEnableAPRL'");
    view = finder.findRequiredView(source, R.id.sc_auto_open_ap, "field 'mAutoOpenAPSC'");
    target.mAutoOpenAPSC = finder.castView(view, R.id.sc_auto_open_ap, "field 'mAutoOpenAPSC'");
    view = finder.findRequiredView(source, R.id.sta, "field 'mSTABT'");
    target.mSTABT = finder.castView(view, R.id.sta, "field 'mSTABT'");
    view = finder.findRequiredView(source, R.id.sta_change, "field 'mSTAChangeBT'");
    target.mSTAChangeBT = finder.castView(view, R.id.sta_change, "field 'mSTAChangeBT'");
    view = finder.findRequiredView(source, R.id.sta_reset, "field 'mSTAResetBT'");
    target.mSTAResetBT = finder.castView(view, R.id.sta_reset, "field 'mSTAResetBT'");
  }

  /**
   * Clears all 36 fields that bind set. The checked-change listeners attached in bind stay on the
   * views and still refer to the target.
   */
  @Override public void unbind(T target) {
    target.mCameraNameRL = null;
    target.mCameraPwdRL = null;
    target.mCameraInfoRL = null;
    target.mResetCameraRL = null;
    target.mFormatCameraSDCardRL = null;
    target.mInstructionsRL = null;
    target.mCheckTimeRL = null;
    target.mCheckSDRL = null;
    target.mStopTakePictureSC = null;
    target.mAutoTripsSC = null;
    target.mAutoDownSC = null;
    target.mVoiceRecordRL = null;
    target.mVoiceRecordSC = null;
    target.mVoiceLanguageRL = null;
    target.mEmergeModeRL = null;
    target.mCalibrationRL = null;
    target.mWarnRL = null;
    target.mFCWRL = null;
    target.mLDWRL = null;
    target.mVehicelStartRL = null;
    target.mLightingRL = null;
    target.mAudioRL = null;
    target.mADASSC = null;
    target.mFCWSC = null;
    target.mLDWSC = null;
    target.mVehicleStartSC = null;
    target.mLightingSC = null;
    target.mAudioSC = null;
    target.mEmergeSensibilityTV = null;
    target.mVoiceLanguageTV = null;
    target.mCameraNameTV = null;
    target.mAutoEnableAPRL = null;
    target.mAutoOpenAPSC = null;
    target.mSTABT = null;
    target.mSTAChangeBT = null;
    target.mSTAResetBT = null;
  }
}
