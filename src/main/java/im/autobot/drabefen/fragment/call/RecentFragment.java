/*
 * Recent-calls list. onCreate copies the RecentContact list stored under "PHONE"/"RECENT" and
 * reverses it, so the newest call, which saveRecentContact appends at the end, comes first.
 * onCreateView shows either the list or a tips text, depending on whether anything was loaded.
 * onResume attaches a fresh ContactAdapter2 and registers this fragment as the click listener.
 * Tapping a row starts a CallingFragment for that contact over the pop container and moves the
 * contact to the end of the stored list. The on-screen list is not reloaded until a new instance
 * is created. Back shows the PhoneFragment found by tag and removes this one.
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
import im.autobot.drabefen.adapter.ContactAdapter2;
import im.autobot.drabefen.bean.Contact;
import im.autobot.drabefen.bean.RecentContact;
import im.autobot.drabefen.utils.SharedPreferenceUtil;
import im.autobot.drabefen.views.CircleSmileView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentFragment extends Fragment implements AdapterView.OnItemClickListener{
    /**
     * Loaded once in onCreate, newest first; row positions from the ListView index directly into
     * this list.
     */
    private List<Contact> recentContacts = new ArrayList<>();
    private MainActivity3 mainActivity;
    private ContactAdapter2 contactAdapter;
    private ListView listView;
    private ImageButton backButton;
    TextView recentCallTitle;
    TextView recentCallTips;
    private CircleSmileView voiceButton;
    public RecentFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment RecentFragment.
     */
    public static RecentFragment newInstance() {
        return new RecentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If nothing is stored, the list stays empty, and onCreateView turns that into the tips
        // text.
        Object music = SharedPreferenceUtil.getObject("PHONE","RECENT");
        RecentContact recentContact;
        if (music != null)
        {
            recentContact  = (RecentContact)music;
            ArrayList<Contact> items = recentContact.getContacts();
            for (int i=0;i<items.size();i++)
            {
                recentContacts.add(items.get(i));
            }
        }

        // Stored order is oldest first, so reversing puts the latest call at position 0; a stored
        // [A, B, C] is shown as C, B, A.
        Collections.reverse(recentContacts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("ContentValues", "onCreateView");
        mainActivity = (MainActivity3) getActivity();
        View historyfragment = inflater.inflate(R.layout.fragment_recent_call, container, false);
        recentCallTitle = historyfragment.findViewById(R.id.recent_call_title);
        recentCallTips = historyfragment.findViewById(R.id.recent_call_tips);
        recentCallTitle.setText(R.string.call_recent);

        backButton = historyfragment.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes PhoneFragment's recent entry: it shows the hidden PhoneFragment by tag
                // and removes the fragment in pop, in a single transaction.
                FragmentManager fm = mainActivity.getSupportFragmentManager();
                PhoneFragment fragment = (PhoneFragment) fm.findFragmentByTag("PhoneFragment");
                RecentFragment select_fragment = (RecentFragment) fm.findFragmentById(R.id.pop);

                fm.beginTransaction().show(fragment).remove(select_fragment).commit();
            }
        });

        listView = historyfragment.findViewById(R.id.listView_contact);

        // This choice is made once per view creation; a list that is empty here stays hidden even
        // though onResume sets an adapter.
        if (recentContacts.size()<=0)
        {
            listView.setVisibility(View.GONE);
            recentCallTips.setVisibility(View.VISIBLE);
        }
        else
        {
            listView.setVisibility(View.VISIBLE);
            recentCallTips.setVisibility(View.GONE);
        }

        voiceButton=historyfragment.findViewById(R.id.btn_search_voice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.startVoiceSearch();
            }
        });

        historyfragment.setClickable(true);
        return historyfragment;
    }

    @Override
    public void onDestroy() {
        Log.d("ContentValues", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("RecentFragment"); // 手动统计页面

        // listView exists here because onCreateView runs before onResume. A new adapter is built
        // on every resume, over the same in-memory list.
        contactAdapter = new ContactAdapter2(recentContacts,getActivity());
        listView.setAdapter(contactAdapter);
        listView.setOnItemClickListener(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("RecentFragment");
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the manager this fragment was added through, so the call screen is added to pop
        // above this list, which stays added.
        FragmentManager fm = getFragmentManager();
        CallingFragment fragment = CallingFragment.newInstance();

        Bundle callargs = new Bundle();
        // Every argument comes from the tapped contact. Here srcRes carries the icon URL as a
        // String, while NumKeyFragment puts a byte array under the same key.
        callargs.putString("number",recentContacts.get(position).getPhoneNum());
        callargs.putString("address",recentContacts.get(position).getLocation());
        callargs.putString("name",recentContacts.get(position).getName());
        callargs.putString("srcRes",recentContacts.get(position).getIconURL());

        // The timestamp is set on the in-memory contact before it is stored; the list on screen
        // keeps its order.
        recentContacts.get(position).setLast_time(System.currentTimeMillis());
        fragment.setArguments(callargs);
        saveRecentContact(recentContacts.get(position));
        fm.beginTransaction().add(R.id.pop,fragment,"callTag").commit();
    }

    /**
     * Uses the same update rules as NumKeyFragment.saveRecentContact: drop entries with this phone
     * number, append the contact as newest, and once ten are stored, evict index 0 when the number
     * is new. For example, with [A..J] stored and B tapped, B is removed and appended, giving [A,
     * C..J, B], and B is shown first the next time this fragment is created.
     */
    public void saveRecentContact(Contact contact) {

        Object music = SharedPreferenceUtil.getObject("PHONE","RECENT");
        RecentContact recentContact;
        ArrayList<Contact> items;
        if (music != null)
        {
            recentContact  = (RecentContact)music;
            items = recentContact.getContacts();
        }
        else
        {
            recentContact = new RecentContact();
            items = recentContact.getContacts();
        }
        if (items == null)
        {
            items = new ArrayList<Contact>();
        }

        if (items.size() >= 10)
        {
            boolean isInList = false;
            for (int i=0;i<items.size();i++) {
                if (contact.getPhoneNum().equals(items.get(i).getPhoneNum())) {
                    items.remove(i);
                    isInList = true;
                }
            }
            if (isInList) {
                items.add(contact);
            }
            else {
                items.remove(0);
                items.add(contact);
            }
        }
        else {
            if (items.size() == 0) {
                items.add(contact);
            }
            else {
                for (int i = 0; i < items.size(); i++) {
                    if (contact.getPhoneNum().equals(items.get(i).getPhoneNum())) {
                        items.remove(i);
                    }
                }
                items.add(contact);
            }
        }

        recentContact.setContacts(items);
        // Overwrites the whole stored object, which both this class and NumKeyFragment read.
        SharedPreferenceUtil.putObject("PHONE","RECENT",recentContact);
    }
}
