/*
 * Shows the settings list as a pop-up fragment over MainActivity3 and routes each tapped row to a
 * sub-screen, a dialog or the login screen. Row labels come from the setting_list_item array; when
 * UserUtil reports a logged-in user, the first row shows a masked phone number, a change-password
 * row is appended and a logout footer is added below the list. The fragment is itself the list's
 * click listener, and onItemClick opens sub-fragments in the pop container, clears the cache, or
 * logs out by storing an empty User and rebuilding the list. The static loginTag is shared by all
 * instances and copied into the arguments by newInstance.
 */
package im.autobot.drabefen.fragment.login;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.adapter.SettingAdapter;
import im.autobot.drabefen.bean.User;
import im.autobot.drabefen.utils.DialogUtils;
import im.autobot.drabefen.utils.SharedPreferenceUtil;
import im.autobot.drabefen.utils.UserUtil;
import im.autobot.drabefen.views.CircleSmileView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Static, so its value carries over between instances; onItemClick sets it to 0 when row 0
     * opens login and to 1 when row 7 does, and newInstance reads it.
     */
    private static int loginTag = 0;
    private ImageButton backButton;
    private CircleSmileView voiceButton;
    private ListView settingList;
    private SettingAdapter adapter;
    private MainActivity3 activity;
    /**
     * Kept from onCreateView together with container, though this class inflates its view only
     * once, in onCreateView.
     */
    private LayoutInflater inflater;
    private ViewGroup container;
    private RelativeLayout rootLayout;
    /**
     * Row labels backing the adapter. The array is replaced rather than resized whenever rows are
     * added or reset, so every change is followed by a new SettingAdapter.
     */
    private String[] items;
    /**
     * Logout row shown as a ListView footer while a user is logged in; ListView numbers footer
     * rows after the adapter's rows, so its taps also arrive in onItemClick.
     */
    private View logoutFooter;
    private FeedBackFragment feedBackFragment;
    private AboutFragment aboutFragment;
    private SettingHelpFragment helpFragment;
    private NaviSettingFragment naviSetFragment;
    private AddressFragment addressFragment;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SettingsFragment.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        // Copies loginTag's value at creation time; later changes to the static field do not alter
        // this fragment's arguments.
        args.putInt("tag", loginTag);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("SetFragment", "onCreateView");
        activity = (MainActivity3) getActivity();
        this.inflater = inflater;
        this.container = container;
        // Inflate the layout for this fragment
        View rootView = this.inflater.inflate(R.layout.fragment_setting, this.container, false);
        initViews(rootView);
        // Keeps this fragment instance across activity recreation, so fields such as items and
        // adapter survive configuration changes.
        setRetainInstance(true);
        rootLayout = rootView.findViewById(R.id.rl);
        activity.adjustView(rootLayout);
        return rootView;
    }

    private void initViews(View rootView) {
        backButton = rootView.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getFragmentManager();
                // Removes whatever fragment occupies the pop container, assumed to be this one,
                // then lets the activity restore its default views if no pop-up remains.
                SettingsFragment fragment = (SettingsFragment) manager.findFragmentById(R.id.pop);
                manager.beginTransaction().remove(fragment).commit();
                activity.onPopFragmentRemoved();
                if (!activity.hasPopFragment()) {
                    activity.showDefaultViews();
                }
            }
        });
        voiceButton = rootView.findViewById(R.id.btn_search_voice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startVoiceSearch();
            }
        });
        settingList = rootView.findViewById(R.id.listView_setting);
        // Inflated once with no parent and reused, so the same view can be added as a footer and
        // later removed.
        logoutFooter = LayoutInflater.from(activity).inflate(R.layout.btn_log_out, null);
        items = activity.getResources().getStringArray(R.array.setting_list_item);
        // The first label is a format pattern; the user_state string fills its placeholder for the
        // logged-out state.
        items[0] = String.format(items[0], activity.getResources().getString(R.string.user_state));
        if (UserUtil.getLoginUser() != null) {
            User tempUser = UserUtil.getLoginUser();
            // Keeps the first three characters and those from index 8 on, masking indexes 3 to 7:
            // 13812345678 becomes 138*****678. The phone must have at least eight characters, or
            // substring throws.
            String tempUserName = tempUser.getPhone().substring(0, 3) + "*****" + tempUser.getPhone().substring(8, tempUser.getPhone().length());
            items[0] = tempUserName;
            // Runs before the adapter is built below, so the appended row and the footer are in
            // place from the start.
            addChangePasswordItem();

        }
        adapter = new SettingAdapter(items, activity);
        settingList.setAdapter(adapter);
        settingList.setOnItemClickListener(this);
        rootView.setClickable(true);
    }

    /**
     * Switches the list to its logged-in form: replaces the first label, appends the
     * change-password row and footer, and installs a fresh adapter because the old one still holds
     * the previous array. Each call appends one more row.
     */
    public void updateUserItem(String userName) {
        items[0] = userName;
        addChangePasswordItem();
        adapter = new SettingAdapter(items, activity);
        settingList.setAdapter(adapter);
    }

    public void addChangePasswordItem() {
        // Copies every label into an array one slot longer and puts change_pwd in the new last
        // slot: five labels become six, with the new row at index 5.
        String[] items_new = new String[items.length + 1];
        System.arraycopy(items, 0, items_new, 0, items.length);
        items_new[items.length] = activity.getResources().getString(R.string.change_pwd);
        items = null;
        items = items_new;
        // Does not touch the adapter; callers build a new SettingAdapter afterwards so the extra
        // row appears.
        settingList.addFooterView(logoutFooter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the activity's layout adjustment to the saved root layout after rotation or
        // other configuration changes.
        activity.adjustView(rootLayout);
    }

    @Override
    public void onResume() {
        Log.d("SetFragment", "listViewSettingAdapter onResume: ");
        super.onResume();
        MobclickAgent.onPageStart("SetFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SetFragment");
    }

    @Override
    public void onStart() {
        Log.d("SetFragment", "onStart: ");
        super.onStart();
    }

    @Override
    public void onDestroy() {
        Log.d("SetFragment", "onDestroy");
        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Positions count adapter rows first, then the footer. Rows 1 to 5 add a sub-screen on top
        // of this one in the pop container, while rows 0 and 7 replace this fragment with
        // LoginFragment.
        switch (position) {
            case 0:
                // When a user is already logged in, tapping row 0 does nothing.
                if (UserUtil.getLoginUser() == null) {
                    loginTag = 0;
                    LoginFragment loginFragment = LoginFragment.newInstance();
                    // replace removes this fragment from the pop container, unlike the add calls
                    // for rows 1 to 5, which leave it underneath.
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.pop, loginFragment, "LoginFragment").commit();
                }

                break;
            case 1:
                naviSetFragment = NaviSettingFragment.newInstance();
                activity.getSupportFragmentManager().beginTransaction().add(R.id.pop, naviSetFragment, "NaviSetFragment").commit();
                break;
            case 2:
                helpFragment = SettingHelpFragment.newInstance();
                activity.getSupportFragmentManager().beginTransaction().add(R.id.pop, helpFragment, "SettingHelpFragment").commit();
                break;
            case 3:
                addressFragment = AddressFragment.newInstance();
                activity.getSupportFragmentManager().beginTransaction().add(R.id.pop, addressFragment, "AddressFragment").commit();
                break;
            case 4:
                feedBackFragment = FeedBackFragment.newInstance();
                activity.getSupportFragmentManager().beginTransaction().add(R.id.pop, feedBackFragment, "FeedBackFragment").commit();
                break;
            case 5:
                aboutFragment = AboutFragment.newInstance();
                activity.getSupportFragmentManager().beginTransaction().add(R.id.pop, aboutFragment, "AboutFragment").commit();
                break;
            case 6:
                new AlertDialog.Builder(activity, R.style.AlertDialogCustom).setTitle("Warning")
                        .setMessage(R.string.text_clear_cache)
                        .setNegativeButton(activity.
                                        getResources().getString(R.string.cancel),
                                new
                                        android.content.DialogInterface.OnClickListener
                                                () {
                                    public void onClick(DialogInterface
                                                                dialog, int whichButton) {
                                    }
                                })
                        .setPositiveButton(activity.getResources().getString(R.string.
                                sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The cache is cleared only from the positive button; the negative
                                // listener is empty, so cancelling just closes the dialog.
                                DialogUtils.clearCache(activity);
                            }
                        }).create().show();
                break;
            case 7:
                // Row 7 marks loginTag as 1 before the login screen is created; row 0 uses 0.
                loginTag = 1;
                LoginFragment logFragment = LoginFragment.newInstance();
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.pop, logFragment, "LoginFragment").commit();
                break;
            case 8:
                new AlertDialog.Builder(activity, R.style.AlertDialogCustom).setTitle("Warning")
                        .setMessage(R.string.text_log_out)
                        .setNegativeButton(activity.
                                        getResources().getString(R.string.cancel),
                                new
                                        android.content.DialogInterface.OnClickListener
                                                () {
                                    public void onClick(DialogInterface
                                                                dialog, int whichButton) {
                                    }
                                })
                        .setPositiveButton(activity.getResources().getString(R.string.
                                sure), new DialogInterface.OnClickListener
                                () {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Logout order: the footer is removed first, then an empty User is
                                // stored under the USER/PHONE preference, then the labels are
                                // rebuilt from resources, dropping the change-password row and
                                // restoring the formatted first label.
                                settingList.removeFooterView(logoutFooter);
                                User tempUser = new User("", "", "");
                                SharedPreferenceUtil.putObject("USER", "PHONE", tempUser);
                                items = null;
                                items = activity.
                                        getResources().getStringArray
                                        (R.array.setting_list_item);
                                items[0] = String.format
                                        (items[0], activity.getResources
                                                        ().getString(R.string.
                                                                user_state));
                                // A new adapter is needed because the old one still holds the
                                // replaced array.
                                adapter = new SettingAdapter(items, activity);
                                settingList.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .create().show();
                break;


        }
    }
}
