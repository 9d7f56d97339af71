/*
 * Shows a phone-number account screen inside the host activity's pop container and switches one
 * layout between four forms tracked by the state field: password login (1), SMS-code registration
 * (2), password change (3) and SMS-code login (4). onCreateView binds the views, attaches text
 * watchers that restyle the shared action button and the clear buttons, and routes the action
 * button's clicks by state. Forms 2 and 4 first request and submit a verification code through
 * SMSSDK, and its event handler then calls register() or login(). Those methods post to the server
 * through LoginApi.login with an action name. On success they store a User under the USER/PHONE
 * preference and post UI changes back with runOnUiThread; a successful registration leads into the
 * password change form, whose confirmation calls updatePassword.
 */
package im.autobot.drabefen.fragment.login;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.zhy.http.okhttp.callback.Callback;
import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.bean.User;
import im.autobot.drabefen.utils.CodeCountDownTimer;
import im.autobot.drabefen.utils.LoginApi;
import im.autobot.drabefen.utils.SharedPreferenceUtil;
import im.autobot.drabefen.utils.ToastUtil;
import im.autobot.drabefen.utils.UserUtil;
import im.autobot.drabefen.views.CircleSmileView;
import im.autobot.drabefen.views.ShadowViews;

import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Must be hosted by MainActivity3: onCreateView casts getActivity() to it, and every listener and
 * network callback calls host methods through the activity field, so any other host fails at that
 * cast.
 */
public class LoginFragment extends Fragment {

    private static final String TAG = "LoginFragment";

    private MainActivity3 activity;
    private ImageButton backButton;
    private EditText phoneEdit, passwordEdit;
    private Button forgetButton, smsButton, registerButton;
    /**
     * These ShadowViews act as buttons whose enabled look is set by four calls made together:
     * first and second gradient colours, shadow colour and clickability; every watcher below
     * repeats that same group of calls.
     */
    private ShadowViews loginButton, getCodeButton;
    private CircleSmileView voiceButton;
    private TextView titleText, loginTextView, actionTextView, getCodeTextView;
    private LinearLayout weChatLayout;
    private RelativeLayout loginLayout, registerLayout, appContentLayout;
    /**
     * mode picks the starting form when onCreateView runs (2 register, 3 change password, 4 SMS
     * login; any other value keeps the login form). state decides what the shared action button
     * does on click; it starts at 1 and is changed only by the show*Mode methods and the
     * password-login button.
     */
    private int mode, state=1;

    private EditText registerPhoneEdit, registerAuthEdit, newPasswordEdit, confirmPasswordEdit,oldPasswordEdit;
    private ImageButton clearRegisterPhoneButton;
    private RelativeLayout changePasswordLayout;
    private Button passwordLoginButton;
    private Button skipButton;

    /**
     * Created in onCreateView after the register-phone watcher is attached; that watcher calls
     * isTicking on it, so the timer has to exist before the register phone text first changes.
     */
    private CodeCountDownTimer countDownTimer;
    private ImageButton clearPhoneButton;
    private ImageButton clearPasswordButton;
    private ImageButton togglePasswordButton;

    /**
     * Returns a fragment with no arguments; with mode left at its default of 0, onCreateView opens
     * on the password login form.
     */
    public static LoginFragment newInstance() {
        LoginFragment loginFragment = new LoginFragment();
        return loginFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_setting_login, container, false);
        Log.d("LoginFragment", "onCreateView: ");
        // Cached once here and used by all listeners and callbacks below; the cast throws if the
        // host is not MainActivity3.
        activity = (MainActivity3) getActivity();
        SettingsFragment tempSettingsFragment = SettingsFragment.newInstance();
        titleText = view.findViewById(R.id.setting_login_title);
        titleText.setText(activity.getResources().getString(R.string.login));

        // Leaving this screen means replacing it in the pop container with a new SettingsFragment.
        // The skip button and the success paths of login, SMS login and password change reuse this
        // listener through performClick, so they all share the keyboard hiding and panel reopening
        // below.
        backButton = view.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsFragment settingsFragment = SettingsFragment.newInstance();
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.pop, settingsFragment, "SettingFragment")
                        .commit();
                // Hides the keyboard using the decor view's window token, since the focused field
                // belongs to the view that the replace call removes.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
                }
                activity.onPopFragmentRemoved();
                // showPopPanel is called only when isPanelOpen reports the panel closed.
                if (!activity.isPanelOpen()) {
                    activity.showPopPanel();
                }

            }
        });
        // Voice search is delegated entirely to the host activity.
        voiceButton = view.findViewById(R.id.btn_search_voice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startVoiceSearch();
            }
        });
        phoneEdit = view.findViewById(R.id.setting_login_number);
        passwordEdit = view.findViewById(R.id.setting_login_password);
        forgetButton = view.findViewById(R.id.setting_login_forget);
        loginButton = view.findViewById(R.id.setting_login_loginButton);
        smsButton = view.findViewById(R.id.setting_login_sms);
        registerButton = view.findViewById(R.id.setting_login_register);
        weChatLayout = view.findViewById(R.id.setting_login_weChart);
        loginTextView = view.findViewById(R.id.tv_login);
        loginLayout = view.findViewById(R.id.rl_login_et);
        registerLayout = view.findViewById(R.id.rl_register_et);
        actionTextView = view.findViewById(R.id.tv_login);
        registerPhoneEdit = view.findViewById(R.id.et_register_number);
        registerAuthEdit = view.findViewById(R.id.et_register_auth);
        getCodeButton = view.findViewById(R.id.btn_get_code);
        getCodeTextView = view.findViewById(R.id.btn_tv_get_code);
        changePasswordLayout = view.findViewById(R.id.rl_change_pwd);
        newPasswordEdit = view.findViewById(R.id.setting_new_pwd);
        confirmPasswordEdit = view.findViewById(R.id.setting_confirm_pwd);
        passwordLoginButton = view.findViewById(R.id.btn_pwd_login);
        skipButton = view.findViewById(R.id.skip_change_word);
        appContentLayout = view.findViewById(R.id.app_content);
        clearRegisterPhoneButton = view.findViewById(R.id.x_phone_auth);
        clearPhoneButton = view.findViewById(R.id.x_phone);
        clearPasswordButton = view.findViewById(R.id.x_pwd);
        togglePasswordButton = view.findViewById(R.id.close_eyes);
        oldPasswordEdit = view.findViewById(R.id.old_pwd);

        // Picks the starting form before any listeners exist. showRegisterMode copies phoneEdit's
        // text into registerPhoneEdit at this point, before that field's text watcher is attached,
        // so the copy cannot reach the watcher's isTicking call while countDownTimer is still
        // null.
        if (mode == 2) {
            showRegisterMode();
        } else if (mode == 3) {
            showChangePasswordMode();
        } else if (mode == 4) {
            showResetPasswordMode();
        }
        // Clear buttons only empty their field; the matching text watcher then sees length 0 and
        // hides the clear button again.
        clearRegisterPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerPhoneEdit.setText("");
            }
        });

        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
            }

        });
        // setOnClickListener holds a single listener, so this call replaces the one set a few
        // lines above with the same action.
        clearRegisterPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerPhoneEdit.setText("");
            }
        });

        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
            }
        });

        // Switches the password field between hidden and plain text. Only an input type exactly
        // equal to TEXT plus PASSWORD counts as hidden; any other type, including the visible one,
        // is switched to hidden, and the eye icon is updated to match the new state.
        togglePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordEdit.getInputType() == (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD)) {
                    passwordEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // Changing the input type can move the caret, so it is put back at the end of
                    // the current text.
                    passwordEdit.setSelection(passwordEdit.getText().length());
                    togglePasswordButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.setting_login_openeyes));
                } else {
                    passwordEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEdit.setSelection(passwordEdit.getText().length());
                    togglePasswordButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.setting_login_closeeyes));
                }
            }
        });
        // A tap on the first child of the content layout dismisses the keyboard; hideKeyboard does
        // nothing when the view has no window token.
        appContentLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v.getWindowToken());
            }
        });


        // Switches straight to the change-password form when the arguments of tempSettingsFragment
        // are present and hold 1 under "tag".
        if (tempSettingsFragment.getArguments() != null) {
            if (tempSettingsFragment.getArguments().getInt("tag") == 1) {
                showChangePasswordMode();
            }
        }

        // The forget button is disabled at this point; when enabled, its click opens the
        // change-password form.
        forgetButton.setEnabled(false);
        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangePasswordMode();
            }
        });


        // Returns from the SMS forms to the password login form and state 1, showing the SMS and
        // register links again; the change-password layout's visibility is left as it is.
        passwordLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginLayout.setVisibility(View.VISIBLE);
                registerLayout.setVisibility(View.GONE);
                actionTextView.setText(activity.getResources().getString(R.string.login));
                smsButton.setVisibility(View.VISIBLE);
                registerButton.setVisibility(View.VISIBLE);
                state = 1;

            }
        });

        // Skip reuses the back button's full exit path instead of duplicating it.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton.performClick();
            }
        });

        // The phone clear button is shown for any non-empty text and hidden when the field becomes
        // empty.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }
                // In the login form the action button takes the active style only when both
                // password and phone are non-empty. Example: phone "13812345678" with password ""
                // gives the dark style and setClickable(false); typing "a" into the password
                // switches it to the gradient style. This check runs only on password edits, not
                // on phone edits.
                if ((s.length() > 0) && (phoneEdit.getText().length() > 0)) {
                    loginButton.setBackGroundColor(activity.getResources().getColor(R.color.search_gradient_first));
                    loginButton.setSecondBackGroundColor(activity.getResources().getColor(R.color.search_gradient_second));
                    loginButton.setShadowColor(activity.getResources().getColor(R.color.shadowColor));
                    loginButton.setClickable(true);
                    loginTextView.setTextColor(activity.getResources().getColor(R.color.colorOverlay));
                } else {
                    loginButton.setBackGroundColor(activity.getResources().getColor(R.color.login_button_bark));
                    loginButton.setSecondBackGroundColor(activity.getResources().getColor(R.color.login_button_bark));
                    loginButton.setShadowColor(activity.getResources().getColor(R.color.transparent_bg));
                    loginButton.setClickable(false);
                    loginTextView.setTextColor(activity.getResources().getColor(R.color.font_color));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The clear button shows only while the field has focus and holds text, so leaving a
        // filled field hides it.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus || TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    clearPhoneButton.setVisibility(View.GONE);
                } else {
                    clearPhoneButton.setVisibility(View.VISIBLE);

                }
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus || TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    clearPasswordButton.setVisibility(View.GONE);
                } else {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                }

            }
        });
        // Same focus rule for the register phone field: hidden on blur or when empty.
        registerPhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus || TextUtils.isEmpty(registerPhoneEdit.getText().toString())) {
                    clearRegisterPhoneButton.setVisibility(View.GONE);
                } else {
                    clearRegisterPhoneButton.setVisibility(View.VISIBLE);

                }

            }

        });
        // A view keeps one focus listener, so this registration replaces the phoneEdit listener
        // set above; the rule it applies is the same.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus || TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    clearPhoneButton.setVisibility(View.GONE);
                } else {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // Opens the registration form, carrying over any phone number already typed.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegisterMode();


            }
        });
        // In the change-password form the action button becomes active when both the confirm and
        // new password fields are non-empty; only edits to the confirm field trigger this check.
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ((s.length() > 0) && (newPasswordEdit.getText().length() > 0)) {
                    loginButton.setBackGroundColor(activity.getResources().getColor(R.color.search_gradient_first));
                    loginButton.setSecondBackGroundColor(activity.getResources().getColor(R.color.search_gradient_second));
                    loginButton.setShadowColor(activity.getResources().getColor(R.color.shadowColor));
                    loginButton.setClickable(true);
                    loginTextView.setTextColor(activity.getResources().getColor(R.color.colorOverlay));
                } else {
                    loginButton.setBackGroundColor(activity.getResources().getColor(R.color.login_button_bark));
                    loginButton.setSecondBackGroundColor(activity.getResources().getColor(R.color.login_button_bark));
                    loginButton.setShadowColor(activity.getResources().getColor(R.color.transparent_bg));
                    loginButton.setClickable(false);
                    loginTextView.setTextColor(activity.getResources().getColor(R.color.font_color));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Besides the clear button, this watcher controls the get-code button, whose own style the
        // countdown timer also manages.
        registerPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearRegisterPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    clearRegisterPhoneButton.setVisibility(View.GONE);
                }
                // While the countdown is ticking, the get-code button is left as the timer set it.
                // Otherwise it is active only at exactly 11 characters: "13812345678" enables it,
                // while 10 or 12 characters disable it. The number pattern itself is checked later
                // in onSendMessage.
                if (!countDownTimer.isTicking()) {
                    if (s.length() == 11) {
                        getCodeButton.setBackGroundColor(activity.getResources().getColor(R.color.search_gradient_first));
                        getCodeButton.setSecondBackGroundColor(activity.getResources().getColor(R.color.search_gradient_second));
                        getCodeButton.setShadowColor(activity.getResources().getColor(R.color.shadowColor));
                        getCodeButton.setClickable(true);
                        getCodeTextView.setTextColor(activity.getResources().getColor(R.color.font_color));
                    } else {
                        getCodeButton.setBackGroundColor(activity.getResources().getColor(R.color.login_button_bark));
                        getCodeButton.setSecondBackGroundColor(activity.getResources().getColor(R.color.login_button_bark));
                        getCodeButton.setShadowColor(activity.getResources().getColor(R.color.transparent_bg));
                        getCodeButton.setClickable(false);
                        getCodeTextView.setTextColor(activity.getResources().getColor(R.color.colorOverlay));
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // In the SMS forms the action button becomes active when both the code and the register
        // phone are non-empty; only code edits trigger this check.
        registerAuthEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ((s.length() > 0) && (registerPhoneEdit.getText().length() > 0)) {
                    loginButton.setBackGroundColor(activity.getResources().getColor(R.color.search_gradient_first));
                    loginButton.setSecondBackGroundColor(activity.getResources().getColor(R.color.search_gradient_second));
                    loginButton.setShadowColor(activity.getResources().getColor(R.color.shadowColor));
                    loginButton.setClickable(true);
                    loginTextView.setTextColor(activity.getResources().getColor(R.color.colorOverlay));
                } else {
                    loginButton.setBackGroundColor(activity.getResources().getColor(R.color.login_button_bark));
                    loginButton.setSecondBackGroundColor(activity.getResources().getColor(R.color.login_button_bark));
                    loginButton.setShadowColor(activity.getResources().getColor(R.color.transparent_bg));
                    loginButton.setClickable(false);
                    loginTextView.setTextColor(activity.getResources().getColor(R.color.font_color));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The handler is registered on every onCreateView and unregistered in onDestroyView, so
        // SDK results stop reaching this fragment once its view is gone.
        SMSSDK.registerEventHandler(smsEventHandler); //注册短信回调
        // Built with 60000L and 1000L and with the get-code views it restyles; it is started only
        // from the SMS handler's event 2 success branch.
        countDownTimer = new CodeCountDownTimer(activity, getCodeButton, getCodeTextView, 60000L, 1000L);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks SMSSDK to send a code to the register phone, passing "86" as the country
                // argument; the handler given here receives the country and phone before sending.
                SMSSDK.getVerificationCode("86", registerPhoneEdit.getText().toString(), new OnSendMessageHandler() {
                    @Override
                    public boolean onSendMessage(String country, String phone) {
                        // The number must be 11 digits made of one of the listed three-character
                        // prefixes plus 8 digits. "13812345678" passes (138 then 12345678);
                        // "15412345678" fails because 15 may not be followed by 4. A failing
                        // number shows the wrong-number toast and the handler returns true, while
                        // a passing one returns false.
                        if (!Pattern.matches("^((13[0-9])|(14[579])|(15[^4])|(18[0-9])|(17[0135678]))\\d{8}$", phone)) {
                            ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.wrong_phone_number));
                            return true;
                        }

                        return false;

                    }
                });
            }
        });
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetPasswordMode();
            }
        });

        // One button serves every form; state chooses between password login, code submission and
        // password change.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 1) {
                    if (TextUtils.isEmpty(phoneEdit.getText().toString()) || TextUtils.isEmpty(passwordEdit.getText().toString())) {
                        loginButton.setClickable(false);
                    } else {
                        loginButton.setClickable(true);
                    }
                    // The same phone pattern as the code request is required before any password
                    // login request is made; a failing number only shows a toast.
                    if (!Pattern.matches("^((13[0-9])|(14[579])|(15[^4])|(18[0-9])|(17[0135678]))\\d{8}$", phoneEdit.getText().toString())) {
                        ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.wrong_phone_number));
                    } else {
                        // LoginApi.login is called with the callback, phone, password and the
                        // action name "loginuser"; other flows reuse it with "reg" and
                        // "updateprofile".
                        LoginApi.login(new Callback() {

                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // Only an HTTP 200 body is read; any other HTTP code ends here
                                // with no toast. Inside, the JSON status field decides: 200
                                // success, 404 unregistered number or wrong password, anything
                                // else a server-error toast.
                                if (response.code() == 200) {
                                    String jsonString = response.body().string();
                                    Log.d("LoginFragment", "parseNetworkResponse: " + jsonString);
                                    JSONTokener jsonTokener = new JSONTokener(jsonString);
                                    JSONObject jsonObject = new JSONObject(jsonTokener);
                                    int status = jsonObject.getInt("status");
                                    String message = jsonObject.getString("message");
                                    if (status == 200) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.login_success));

                                            }
                                        });
                                        // data.phone and data._id.$oid, plus the password just
                                        // typed, form the User stored under group USER and key
                                        // PHONE. The state 3 branch and showChangePasswordMode
                                        // later compare against getPwd() of
                                        // UserUtil.getLoginUser().
                                        JSONObject objdata = jsonObject.getJSONObject("data");
                                        String phone = objdata.getString("phone");
                                        String userId = objdata.getJSONObject("_id").getString("$oid");
                                        SharedPreferenceUtil.putObject("USER", "PHONE", new User(phone, userId, passwordEdit.getText().toString()));
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                backButton.performClick();
                                                // Masks the middle of the number before showing it
                                                // in the host: "13812345678" becomes "138" + "*****"
                                                // + "678". substring(8) requires the phone to have
                                                // at least 8 characters.
                                                String person = phone.substring(0, 3) + "*****" + phone.substring(8, phone.length());
                                                activity.showUserPhone(person);
                                            }
                                        });
                                    } else if (status == 404) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.number_not_reg_or_pwderr));
                                            }
                                        });
                                    } else {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.server_error));
                                            }
                                        });
                                    }
                                }
                                // All work happens in parseNetworkResponse, so it returns null and
                                // onResponse is left empty.
                                return null;
                            }

                            @Override
                            public void onResponse(Object response, int id) {

                            }

                            @Override
                            public void onError(Call call, Exception ex, int id) {
                                // Network failures are logged and shown as the generic no-network
                                // toast on the UI thread.
                                Log.d(TAG, "ERROR: " + ex.getMessage());
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.common_no_network));
                                    }
                                });
                            }


                        }, phoneEdit.getText().toString(), passwordEdit.getText().toString(), "loginuser");
                    }
                } else if (state == 2 || state==4) {
                    // In states 2 and 4 the click only submits the typed code; the outcome arrives
                    // later in smsEventHandler, which picks register() or login() from state.
                    SMSSDK.submitVerificationCode("86", registerPhoneEdit.getText().toString(), registerAuthEdit.getText().toString());
                } else if (state == 3) {
                    // The new and confirm fields must both be non-empty and equal, otherwise the
                    // pwd_err toast is shown. Example: "abc123" and "abc124" fail here, while
                    // "abc12" twice passes this test and then fails the length check below.
                    if (TextUtils.isEmpty(newPasswordEdit.getText().toString()) || TextUtils.isEmpty(confirmPasswordEdit.getText().toString()) || !newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
                        ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.pwd_err));
                    } else {
                        // A password of fewer than 6 characters is rejected; exactly 6 is
                        // accepted.
                        if (confirmPasswordEdit.getText().toString().length() < 6) {
                            ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.pwd_len));
                        } else {
                            // Nothing happens when no user is stored. With a stored user, a
                            // visible old-password field means a stored password exists, and the
                            // typed old password must equal it exactly; when the field is hidden,
                            // as after SMS registration where an empty password is stored,
                            // updatePassword runs directly.
                            User loginUser = UserUtil.getLoginUser();
                            if (loginUser != null) {
                                User loginUser1 = UserUtil.getLoginUser();
                                if (oldPasswordEdit.getVisibility() == View.VISIBLE) {
                                    if (!loginUser1.getPwd().equals(oldPasswordEdit.getText().toString())) {
                                        ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.old_pwd_wrong));
                                    } else {
                                        updatePassword(loginUser1.getPhone());
                                    }
                                } else {
                                    updatePassword(loginUser1.getPhone());
                                }

                            }
                        }
                    }
                }
            }
        });
        // A clickable root consumes taps on its empty areas instead of letting them pass to views
        // behind the fragment.
        view.setClickable(true);
        return view;
    }

    /**
     * HIDE_NOT_ALWAYS hides the keyboard unless it was shown with the forced flag; a null token
     * skips the call entirely.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Sends the confirmed new password for the given phone with action "updateprofile". On status
     * 200 it rewrites the stored User with the new password and leaves the screen.
     */
    private void updatePassword(String phone) {
        LoginApi.login(new Callback() {


            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // The body is parsed whatever the HTTP code; only the JSON status field is tested
                // below.
                String jsonString = response.body().string();
                Log.d(TAG, "updateProfile+parseNetworkResponse: " + response.code() + "," + jsonString);
                JSONTokener jsonTokener = new JSONTokener(jsonString);
                JSONObject jsonObject = new JSONObject(jsonTokener);
                int status = jsonObject.getInt("status");
                String message = jsonObject .getString("message");

                if (status == 200) {
                    // Phone and id default to empty strings when no user is stored, so the stored
                    // User is always rebuilt with all three fields.
                    String currentPhoneNumber = "";
                    String currentUserId = "";
                    if (UserUtil.getLoginUser() != null) {
                        User loginUser = UserUtil.getLoginUser();
                        currentPhoneNumber = loginUser.getPhone();
                        currentUserId = loginUser.getId();
                    }
                    // The confirm field's text is used as the password; after the state 3 checks
                    // it equals the new password field.
                    SharedPreferenceUtil.putObject("USER", "PHONE", new User(currentPhoneNumber, currentUserId, confirmPasswordEdit.getText().toString()));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.pwd_chg_suc));
                            // The toast comes first, then the shared back-button exit path.
                            backButton.performClick();
                        }
                    });


                }
                // A status other than 200 shows nothing to the user.
                return null;
            }

            @Override
            public void onResponse(Object response, int id) {

            }

            @Override
            public void onError(Call call, Exception ex, int id) {
                // Failures reach the user only as the generic no-network toast.
                Log.d(TAG, "修改密码onError: " + ex.getMessage());
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.common_no_network));
                    }
                });
            }
        }, phone, confirmPasswordEdit.getText().toString(), "updateprofile");
    }

    /**
     * Receives SMSSDK results for both code requests and code submissions. Successful submissions
     * are routed by the current state, and failures are turned into toasts.
     */
    EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            // The Message object only bundles the three values for the log line; it is never sent
            // to a handler.
            Message msg = new Message();
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = data;
            Log.d(TAG, "afterEvent: " + msg);
            // result -1 marks success. Event 3 continues with register() in state 2 or login() in
            // state 4, and does nothing in other states; event 2 starts the countdown.
            if (result == -1) {
                if (event == 3) {
                    Log.d(TAG, "提交验证码成功");
                    if (state == 2) {
                        register();
                    }
                    else if(state == 4){
                        login();
                    }
                } else if (event == 2) {
                    Log.d(TAG, "获取验证码成功");
                    // countDownTimer.start and the toast are posted to the UI thread because they
                    // touch views.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countDownTimer.start();
                            ToastUtil.showLongToast(activity, activity.getResources().getString(R.string.send));
                        }
                    });
                }

            } else {
                // On failure, data is treated as a Throwable whose message is parsed as JSON. A
                // detail with a positive status is shown as it stands; a valid JSON message
                // without both shows nothing.
                try {
                    Throwable throwable = (Throwable) data;
                    throwable.printStackTrace();
                    Log.d(TAG, "验证码错误：" + throwable.getMessage());
                    JSONObject jsonObject = new JSONObject(throwable.getMessage());
                    final String des = jsonObject.optString("detail");
                    int status = jsonObject.optInt("status");
                    if (status > 0 && !TextUtils.isEmpty(des)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showLongToast(activity, des);
                            }
                        });

                        return;
                    }
                } catch (Exception ex) {
                    Log.d(TAG, "afterEvent: " + ex.getMessage());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showLongToast(activity, activity.getResources().getString(R.string.no_network_failed));
                            getCodeTextView.setText(activity.getResources().getString(R.string.regain));
                        }
                    });


                }

            }

        }
    };

    /**
     * Creates the account for the register phone with action "reg" and an empty password. It runs
     * after a verified code in state 2, or after login() gets status 404 in state 4.
     */
    private void register() {
        LoginApi.login(new Callback() {
            @Override
            public Object parseNetworkResponse(final Response response, int id) throws Exception {
                Log.d(TAG, "parseNetworkResponse: reg" + response.code());
                String jsonString = response.body().string();
                Log.d(TAG, "parseNetworkResponse: reg" + jsonString);
                JSONTokener jsonTokener = new JSONTokener(jsonString);
                JSONObject jsonObject = new JSONObject(jsonTokener);
                int status = jsonObject.getInt("status");
                String message = jsonObject.getString("message");
                if (status == 200) {
                    JSONObject objdata = jsonObject.getJSONObject("data");
                    String phone = objdata.getString("phone");
                    String id1 = objdata.getJSONObject("_id").getString("$oid");
                    // The empty password stored here makes showChangePasswordMode hide the
                    // old-password field, so the new user can set a password without knowing one.
                    SharedPreferenceUtil.putObject("USER", "PHONE", new User(phone, id1, ""));

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.reg_suc));
                            String person = phone.substring(0, 3) + "*****" + phone.substring(8, phone.length());
                            activity.showUserPhone(person);
                            // After registering, the user goes straight to the change-password
                            // form (state 3) instead of leaving the screen.
                            showChangePasswordMode();
                        }
                    });
                } else if (status == 400) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.number_reged));
                        }
                    });
                }
                return null;
            }

            @Override
            public void onResponse(Object response, int id) {

            }


            @Override
            public void onError(Call call, Exception ex, int id) {
                Log.d(TAG, "onError: reg" + ex);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.common_no_network));
                    }
                });
            }
        }, registerPhoneEdit.getText().toString(), "", "reg");
    }

    /**
     * Logs in by phone alone with action "loginuser" and an empty password, after a verified code
     * in state 4. Status 200 stores the user with an empty password and exits, 404 falls through
     * to register(), and any other status shows a server-error toast.
     */
    private void login(){
        LoginApi.login(new Callback() {

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // As in the password login, a non-200 HTTP code is dropped without a toast.
                if (response.code() == 200) {
                    String jsonString = response.body().string();
                    Log.d(TAG, "parseNetworkResponse: " + jsonString);
                    JSONTokener jsonTokener = new JSONTokener(jsonString);
                    JSONObject jsonObject = new JSONObject(jsonTokener);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 200) {
                        JSONObject objdata = jsonObject.getJSONObject("data");
                        String phone = objdata.getString("phone");
                        String userId = objdata.getJSONObject("_id").getString("$oid");
                        SharedPreferenceUtil.putObject("USER", "PHONE", new User(phone, userId, ""));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(activity, activity.getResources().getString(R.string
                                        .login_success));
                                backButton.performClick();
                                String person = phone.substring(0, 3) + "*****" + phone.substring(8, phone.length());
                                activity.showUserPhone(person);
                            }
                        });

                    } else if (status == 404) {
                        // An unknown number is registered instead, so a first SMS login ends in
                        // the change-password form through register().
                        register();
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.server_error));
                            }
                        });
                    }
                }
                return null;
            }

            @Override
            public void onResponse(Object response, int id) {
                // Only logs, since parseNetworkResponse returns null and has already done the
                // work.
                Log.d(TAG, "onResponse: " + id+response);
            }

            @Override
            public void onError(Call call, Exception ex, int id) {
                Log.d(TAG, "onError: " + ex + id);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.common_no_network));
                    }
                });

            }
        }, registerPhoneEdit.getText().toString(), "", "loginuser");
    }
    /**
     * Hides the login and register layouts and the SMS and register links, shows the
     * change-password layout, and sets state 3 so the action button validates and updates the
     * password.
     */
    public void showChangePasswordMode() {
        loginLayout.setVisibility(View.GONE);
        actionTextView.setText(activity.getResources().getString(R.string.sure));
        titleText.setText(activity.getResources().getString(R.string.change_pwd));
        smsButton.setVisibility(View.GONE);
        registerButton.setVisibility(View.GONE);
        registerLayout.setVisibility(View.GONE);
        //修改密码
        changePasswordLayout.setVisibility(View.VISIBLE);
        // The old-password field is hidden when the stored password is empty and shown otherwise;
        // with no stored user its visibility is left unchanged.
        if (UserUtil.getLoginUser() != null) {
            if (TextUtils.isEmpty(UserUtil.getLoginUser().getPwd())){
                oldPasswordEdit.setVisibility(View.GONE);
            }else{
                oldPasswordEdit.setVisibility(View.VISIBLE);
            }

        }
        state = 3;

    }
    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Besides hiding the keyboard, the decor view's system UI visibility is set to the fixed flag
     * value 5894 whenever the input method manager is available.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            activity.getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerEventHandler call in onCreateView, so each created view adds the
        // handler once and removes it when destroyed.
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged: ");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: ");
    }
    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd in onPause use the same page name, so each visible period is
        // recorded as one page view.
        MobclickAgent.onPageStart("LoginFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginFragment");
    }
    /**
     * Copies a non-empty login phone into the register field, shows the phone/code form, hides the
     * password-login button and both links, and sets state 2. The button and title texts here are
     * literal strings, not resources.
     */
    private void showRegisterMode() {
        if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
            registerPhoneEdit.setText(phoneEdit.getText().toString());
        }
        loginLayout.setVisibility(View.GONE);
        registerLayout.setVisibility(View.VISIBLE);
        actionTextView.setText("确定");
        titleText.setText("注册");
        passwordLoginButton.setVisibility(View.GONE);
        smsButton.setVisibility(View.GONE);
        registerButton.setVisibility(View.GONE);
        state = 2;
    }
    /**
     * Shows the phone/code form with the login label and sets state 4, so the action button
     * submits the code and then calls login(). Unlike showRegisterMode, it keeps
     * passwordLoginButton visible, leaves the title unchanged and does not copy phoneEdit's text.
     */
    private void showResetPasswordMode() {
        loginLayout.setVisibility(View.GONE);
        registerLayout.setVisibility(View.VISIBLE);
        actionTextView.setText(activity.getResources().getString(R.string.login));
        smsButton.setVisibility(View.GONE);
        registerButton.setVisibility(View.GONE);
        state = 4;
    }

}
