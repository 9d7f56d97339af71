/*
 * Lists the favourite contacts saved in shared preferences under PHONE/CONTACTS and starts a call
 * when one is tapped. onResume reloads that list each time the fragment becomes visible, builds a
 * new adapter and shows a tips text instead of the list when it is empty. A tap passes the
 * contact's number, address, name and icon URL to a new CallingFragment added in R.id.pop.
 * recordRecentContact then pushes the contact onto the PHONE/RECENT list, which RecentCallFragment
 * also writes. The back button shows the fragment tagged "PhoneFragment" again and removes this
 * one.
 */
package im.autobot.drabefen.fragment.call;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.adapter.FavContactAdapter;
import im.autobot.drabefen.bean.Contact;
import im.autobot.drabefen.bean.Contacts;
import im.autobot.drabefen.bean.RecentContact;
import im.autobot.drabefen.utils.SharedPreferenceUtil;
import im.autobot.drabefen.views.CircleSmileView;

import java.util.ArrayList;

public class FavoriteCallFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private FavContactAdapter adapter;
    private MainActivity3 activity;
    private TextView titleView;
    private TextView tipsView;
    private ImageButton backButton;
    /**
     * Backing list of the adapter. onResume replaces it with the stored list, and onItemClick
     * indexes it by row position, so it must stay the same list the adapter shows.
     */
    private ArrayList<Contact> favorites = new ArrayList<>();
    private ArrayList<Contact> recent = new ArrayList<>();
    private CircleSmileView searchButton;

    public static FavoriteCallFragment newInstance() {
        FavoriteCallFragment fragment = new FavoriteCallFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("ContentValues", "onCreateView");
        activity = (MainActivity3) getActivity();

        View view = inflater.inflate(R.layout.fragment_recent_call, container, false);

        titleView = view.findViewById(R.id.recent_call_title);
        titleView.setText(R.string.call_favorites);

        tipsView = view.findViewById(R.id.recent_call_tips);

        backButton = view.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restores the phone screen and drops this list in one transaction. Both lookups
                // must succeed, since show and remove are given whatever they return.
                FragmentManager manager = activity.getSupportFragmentManager();
                PhoneFragment phoneFragment = (PhoneFragment) manager.findFragmentByTag("PhoneFragment");
                FavoriteCallFragment fragment = (FavoriteCallFragment) manager.findFragmentById(R.id.pop);
                manager.beginTransaction().show(phoneFragment).remove(fragment).commit();
            }
        });

        listView = view.findViewById(R.id.listView_contact);
        searchButton=view.findViewById(R.id.btn_search_voice);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.startVoiceSearch();
            }
        });
        view.setClickable(true);
        view.setClickable(true);
        return view;
    }

    @Override
    public void onDestroy() {
        Log.d("ContentValues", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("FavFragment");

        // When nothing is stored, favorites keeps its previous contents, which are empty on the
        // first resume.
        Object obj = SharedPreferenceUtil.getObject("PHONE", "CONTACTS");
        if (obj != null) {
            Log.e("insertData2Sp", "obeject is not null");
            Contacts cons = (Contacts) obj;
            favorites = cons.getContacts();
        }

        // A fresh adapter on every resume picks up favourites saved while this fragment was
        // hidden.
        adapter = new FavContactAdapter(favorites, getActivity());

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        // With no favourites, the list is hidden and the tips view shows the
        // R.string.call_no_recent_contact text instead.
        if (favorites.size() <= 0) {
            listView.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(R.string.call_no_recent_contact);
        } else {
            listView.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.GONE);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FavFragment");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager manager = getFragmentManager();
        CallingFragment fragment = CallingFragment.newInstance();

        Bundle bundle = new Bundle();
        bundle.putString("number", favorites.get(position).getPhoneNum());
        bundle.putString("address", favorites.get(position).getLocation());
        bundle.putString("name", favorites.get(position).getName());
        bundle.putString("srcRes", favorites.get(position).getIconURL());
        // The click time is set on the contact before it is recorded, so the stored recent entry
        // carries it.
        favorites.get(position).setLast_time(System.currentTimeMillis());
        fragment.setArguments(bundle);
        recordRecentContact(favorites.get(position));
        // The calling screen is added, not swapped in, so this list stays in the R.id.pop
        // container beneath it, and the back button of the calling screen reveals it again.
        manager.beginTransaction().add(R.id.pop, fragment, "callTag").commit();
    }

    // Stores the contact as the newest entry of the recent list, keeping at most 10 entries.
    public void recordRecentContact(Contact contact) {
        // Reads the stored RecentContact, or starts a new one when nothing is saved. The updated
        // list is then written back whole with putObject.
        RecentContact recentContact = null;
        ArrayList<Contact> dataContacts = null;
        Object obj = SharedPreferenceUtil.getObject("PHONE", "RECENT");
        if (obj != null) {
            recentContact = (RecentContact) obj;
            dataContacts = recentContact.getContacts();
        } else {
            recentContact = new RecentContact();
            dataContacts = recentContact.getContacts();
        }
        if (dataContacts == null) {
            dataContacts = new ArrayList<Contact>();
        }
        boolean remove = false;
        // Once the list holds 10 or more entries, its length stays fixed. With 10 entries and the
        // same number at index 3, that entry is dropped and the contact appended, giving 10. With
        // no match, index 0, the oldest, is dropped before appending.
        if (dataContacts == null || dataContacts.size() >= 10) {
            for (int i = 0; i < dataContacts.size(); i++) {
                if (contact.getPhoneNum().equals(dataContacts.get(i).getPhoneNum())) {
                    dataContacts.remove(i);
                    remove = true;
                }
            }
            if (remove) {
                dataContacts.add(contact);
            } else {
                dataContacts.remove(0);    //默认删除第一个最老的联系人
                dataContacts.add(contact);
            }
        } else {
            // Below 10 entries, a stored entry with the same phone number is removed and the
            // contact appended at the end. A 4-entry list with a match stays at 4, and one without
            // a match grows to 5.
            if (dataContacts.size() == 0) {
                dataContacts.add(contact);
            } else {
                for (int i = 0; i < dataContacts.size(); i++) {
                    if (contact.getPhoneNum().equals(dataContacts.get(i).getPhoneNum())) {
                        dataContacts.remove(i);
                    }
                }
                dataContacts.add(contact);
            }
        }

        recentContact.setContacts(dataContacts);
        SharedPreferenceUtil.putObject("PHONE", "RECENT", recentContact);
    }

}
