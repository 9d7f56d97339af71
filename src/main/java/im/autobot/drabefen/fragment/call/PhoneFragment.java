/*
 * Phone hub screen with four entries: favourites, recent calls, contacts and keypad. Each entry
 * button, and its title label, opens a new instance of the matching fragment. It hides this
 * fragment and adds the new one to R.id.pop under its own tag in one transaction. The buttons also
 * send a Umeng event, but the titles do not. NumKeyFragment and RecentFragment find this fragment
 * again by the tag "PhoneFragment" to show it on back, so it has to be added under that tag. Back
 * removes this fragment from pop and asks MainActivity3 to restore and refresh its main view.
 */
package im.autobot.drabefen.fragment.call;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.views.CircleSmileView;

public class PhoneFragment extends Fragment {
    private final static String TAG = "ContentValues";

    private RelativeLayout recentButton;
    private RelativeLayout favButton;
    private RelativeLayout contactsButton;
    private RelativeLayout keyButton;
    private TextView recentTitle;
    private TextView favTitle;
    private TextView contactsTitle;
    private TextView keyTitle;
    private ImageButton backButton;
    /**
     * These four fields hold only the child opened last. Each tap replaces the field with a new
     * instance, and the earlier one is not reused.
     */
    private RecentFragment recentFragment;
    private FavoriteCallFragment favFragment;
    /**
     * Holds the RecentCallFragment opened from the contacts button and title.
     */
    private RecentCallFragment contactsFragment;
    private NumKeyFragment keyFragment;
    /**
     * Set to this in onCreateView because inside the anonymous listeners `this` is the listener,
     * and hide() needs the fragment itself.
     */
    private PhoneFragment self;
    private MainActivity3 mainActivity;
    private CircleSmileView voiceButton;

    public PhoneFragment() {
    }

    public static PhoneFragment newInstance() {
        PhoneFragment fragment = new PhoneFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        self = this;
        // The host must be MainActivity3; the listeners call its fragment manager, its main-view
        // restore and refresh, and its voice search.
        mainActivity  =(MainActivity3)getActivity();
        View linearlayout = inflater.inflate(R.layout.fragment_phone, container, false);

        backButton = linearlayout.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = mainActivity.getSupportFragmentManager();
                PhoneFragment select_fragment = (PhoneFragment) fm.findFragmentById(R.id.pop);
                fm.beginTransaction().remove(select_fragment).commit();

                // commit() only schedules the removal, so these two activity calls run before the
                // fragment is actually gone.
                mainActivity.restoreMainView();
                mainActivity.refreshMainView();
            }
        });
        // set favorite button listener
        favButton = linearlayout.findViewById(R.id.favBtn);
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the analytics event "fav"; the title labels below open the same screens
                // without sending an event.
                MobclickAgent.onEvent(mainActivity,"fav");

                favFragment = FavoriteCallFragment.newInstance();
                // Using hide rather than replace keeps this fragment in the manager, which is what
                // lets a child's back key show it again by its tag.
                mainActivity.getSupportFragmentManager().beginTransaction().hide(self).add(R.id.pop,favFragment,"favTag").commit();
            }
        });

        // set recent button listener
        recentButton = linearlayout.findViewById(R.id.RecBtn);
        recentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mainActivity,"rec");

                recentFragment = RecentFragment.newInstance();
                // Same pattern with the tag "recentTag"; RecentFragment reads the stored recent
                // list when it is created.
                mainActivity.getSupportFragmentManager().beginTransaction().hide(self).add(R.id.pop,recentFragment,"recentTag").commit();
            }
        });
        // set contacts button listener
        contactsButton = linearlayout.findViewById(R.id.ContactsBtn);
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mainActivity,"contact");

                contactsFragment = RecentCallFragment.newInstance();
                mainActivity.getSupportFragmentManager().beginTransaction().hide(self).add(R.id.pop,contactsFragment,"contactTag").commit();
            }
        });
        // set numberkey botton listener
        keyButton = linearlayout.findViewById(R.id.KeyBtn);
        keyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mainActivity,"keyboard");

                keyFragment = NumKeyFragment.newInstance();
                // Uses the tag "keynumTag"; NumKeyFragment's back key shows this fragment again
                // and removes itself.
                mainActivity.getSupportFragmentManager().beginTransaction().hide(self).add(R.id.pop,keyFragment,"keynumTag").commit();
            }
        });

        // The title labels repeat the button actions, with the same fragment type and tag, so
        // tapping the text works too.
        favTitle = linearlayout.findViewById(R.id.favTitle);
        favTitle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            favFragment = FavoriteCallFragment.newInstance();
                                            mainActivity.getSupportFragmentManager().beginTransaction().hide(self).add(R.id.pop,favFragment,"favTag").commit();

                                        }
                                    }
        );

        recentTitle = linearlayout.findViewById(R.id.RecTitle);
        recentTitle.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               recentFragment = RecentFragment.newInstance();
                                               mainActivity.getSupportFragmentManager().beginTransaction().hide(self).add(R.id.pop,recentFragment,"recentTag").commit();
                                           }
                                       }
        );

        contactsTitle = linearlayout.findViewById(R.id.contactsTitle);
        contactsTitle.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 contactsFragment = RecentCallFragment.newInstance();
                                                 mainActivity.getSupportFragmentManager().beginTransaction().hide(self).add(R.id.pop,contactsFragment,"contactTag").commit();
                                             }
                                         }
        );

        keyTitle = linearlayout.findViewById(R.id.keyTitle);
        keyTitle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            keyFragment = NumKeyFragment.newInstance();
                                            mainActivity.getSupportFragmentManager().beginTransaction().hide(self).add(R.id.pop,keyFragment,"keynumTag").commit();
                                        }
                                    }
        );

        voiceButton=linearlayout.findViewById(R.id.btn_search_voice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Voice search is delegated to the host activity; each child screen makes the same
                // call.
                mainActivity.startVoiceSearch();
            }
        });

        // A clickable root consumes touches on empty space, so they do not reach views underneath
        // in the pop container.
        linearlayout.setClickable(true);
        return linearlayout;
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts Umeng page timing for "PhoneFragment", and onPause ends it under the same name.
        // hide() does not pause a fragment, so the timing keeps running while a child screen
        // covers this one.
        MobclickAgent.onPageStart("PhoneFragment"); // 手动统计页面

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PhoneFragment");
    }
}
