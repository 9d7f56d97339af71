/*
 * Shows the outgoing-call screen for one contact and places the call itself. A caller creates it
 * with newInstance, sets arguments holding "number", "name", "address" and "srcRes", and adds it
 * to the R.id.pop container. onCreateView fills the views from those arguments and starts an
 * ACTION_CALL intent. The back button, the cancel button or a broadcast with the action "cancel"
 * (handled by CancelReceiver) removes the screen again. The receiver is registered on the activity
 * in onCreateView and unregistered in onDestroy, which relies on both fields set there.
 */
package im.autobot.drabefen.fragment.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.views.CircleImageView;

public class CallingFragment extends Fragment {

    /**
     * Host activity, stored in onCreateView and used again in onDestroy to unregister the
     * receiver.
     */
    private MainActivity3 activity;
    private ImageButton backButton;
    private ImageButton cancelButton;
    private TextView nameView;
    private TextView locationView;
    private BroadcastReceiver receiver;
    private CircleImageView avatarView;

    public static CallingFragment newInstance() {
        CallingFragment fragment = new CallingFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast throws ClassCastException if any activity other than MainActivity3 hosts this
        // fragment.
        activity = (MainActivity3) getActivity();
        View view = inflater.inflate(R.layout.fragment_called, container, false);

        backButton = view.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Looks up the fragment in the R.id.pop container, which is where callers add this
                // screen, and removes it without adding to the back stack.
                FragmentManager manager = getFragmentManager();
                CallingFragment fragment = (CallingFragment) manager.findFragmentById(R.id.pop);
                manager.beginTransaction().remove(fragment).commit();
            }
        });

        cancelButton = view.findViewById(R.id.cancel_called);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel does the same as the back button: it only removes this fragment, and
                // nothing here ends the call already handed to the dialer.
                FragmentManager manager = getFragmentManager();
                CallingFragment fragment = (CallingFragment) manager.findFragmentById(R.id.pop);
                manager.beginTransaction().remove(fragment).commit();

            }
        });
        nameView = view.findViewById(R.id.calling_name);
        locationView = view.findViewById(R.id.calling_location);
        avatarView =  view.findViewById(R.id.avatar_face);

        if (getArguments() != null) {
            String number = getArguments().getString("number");
            String name = getArguments().getString("name");
            if (name != null) {
                // When the name matches the R.string.user_name_unknown text, ignoring case, the
                // number is shown in its place. A null name leaves the name view as inflated.
                if (getString(R.string.user_name_unknown).equalsIgnoreCase(name)) {
                    nameView.setText(number);
                } else {
                    nameView.setText(name);
                }
            }
            String address = getArguments().getString("address");
            // The address is shown only when a number was passed. A null address shows as empty
            // text.
            if (number != null) {
                locationView.setText(address);
            }
            String srcRes = getArguments().getString("srcRes");

            // An empty srcRes uses the phone picture directly. Any other value, such as an icon
            // URL, goes to Picasso, which shows the same picture while loading and when loading
            // fails.
            if (srcRes != null && srcRes.isEmpty()) {
                avatarView.setImageResource(R.drawable.pic_phone_bg);
            } else {
                Picasso.get().load(srcRes).error(R.drawable.pic_phone_bg).placeholder(R.drawable.pic_phone_bg).into(avatarView);
            }

            // Dials only once per set of arguments; the mark is kept in the arguments so that
            // rebuilding the view does not dial again. A null number gives the URI "tel:null".
            // ACTION_CALL needs the CALL_PHONE permission, otherwise startActivity throws
            // SecurityException.
            if (!getArguments().getBoolean("dialed")) {
                getArguments().putBoolean("dialed", true);
                Intent intent= new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("tel:" + number));
                startActivity(intent);
            }
        }

        // Listens for the "cancel" action so that code outside this fragment can close the screen.
        receiver = new CancelReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cancel");
        activity.registerReceiver(receiver, filter);
        // A clickable root consumes touches, so taps on this overlay do not reach the views
        // underneath it in the container.
        view.setClickable(true);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics page opened in onResume. Both calls must use the same page name for
        // the pair to match.
        MobclickAgent.onPageEnd("CalledFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CalledFragment");
    }


    @Override
    public void onDestroy() {
        Log.d("ContentValues", "onDestroy");
        super.onDestroy();
        // Uses the activity and receiver stored in onCreateView.
        activity.unregisterReceiver(receiver);
    }

    // Closes the calling screen when a "cancel" broadcast arrives.
    class CancelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only "cancel", so this check passes for every intent delivered
            // here.
            if (intent.getAction().equalsIgnoreCase("cancel")) {
                FragmentManager manager = getFragmentManager();
                CallingFragment fragment = (CallingFragment) manager.findFragmentById(R.id.pop);
                if (fragment != null) {
                    // The broadcast can arrive after the activity has saved its state, when a
                    // plain commit would throw IllegalStateException. The null check covers the
                    // case where the screen was already removed.
                    manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }

            }

        }

    }

}
