/*
 * Loads the phone's contacts on a background thread each time the fragment resumes and lists them,
 * marking those also stored as favourites. onResume shows a loading dialog and starts the thread,
 * which replaces contacts and sends message 0 to handler. handler dismisses the dialog, flags
 * favourites by comparing contact ids with the PHONE/CONTACTS list, and installs a new
 * ContactAdapter. Tapping an entry opens a CallingFragment in R.id.pop with that contact's details
 * and records it in the PHONE/RECENT list, the same way FavoriteCallFragment does. The back button
 * shows the fragment tagged "PhoneFragment" again and removes this one.
 */
package im.autobot.drabefen.fragment.call;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import im.autobot.drabefen.adapter.ContactAdapter;
import im.autobot.drabefen.bean.Contact;
import im.autobot.drabefen.bean.Contacts;
import im.autobot.drabefen.bean.RecentContact;
import im.autobot.drabefen.utils.DialogUtils;
import im.autobot.drabefen.utils.MusicContactUtils;
import im.autobot.drabefen.utils.SharedPreferenceUtil;
import im.autobot.drabefen.views.CircleSmileView;

import java.util.ArrayList;

public class RecentCallFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private ContactAdapter adapter;
    private MainActivity3 activity;
    private ImageButton backButton;
    /**
     * The loader thread replaces this list; handler and onItemClick read it. Row positions equal
     * indexes here because the adapter gets a copy in the same order.
     */
    private ArrayList<Contact> contacts = new ArrayList<Contact>();
    /**
     * Created on the first resume and reused afterwards. handler dismisses it when the load
     * finishes.
     */
    public Dialog loadingDialog;
    private CircleSmileView searchButton;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            DialogUtils.dismissDialog(loadingDialog);

            if (msg.what == 0) {
                Object data = SharedPreferenceUtil.getObject("PHONE", "CONTACTS");
                // Flags are set only when a stored favourites list exists and contacts were
                // loaded. A contact is flagged when its id equals the id of any stored favourite;
                // a contact with no match keeps its current flag.
                if (data != null && contacts.size() > 0) {
                    Contacts dataContacts = (Contacts) data;
                    ArrayList<Contact> cons2 = dataContacts.getContacts();
                    for (int i = 0; i < contacts.size(); i++) {
                        for (int j = 0; j < cons2.size(); j++) {
                            if (contacts.get(i).getContact_id() == cons2.get(j).getContact_id()) {
                                contacts.get(i).setFavourite(true);
                            }
                        }
                    }
                }

                // ContactAdapter takes a list of Object, so the contacts are copied over in order.
                // This keeps each row position equal to its index in contacts.
                ArrayList<Object> cons = new ArrayList<Object>();
                for (Contact contact : contacts) {
                    cons.add(contact);
                }

                adapter = new ContactAdapter(cons, activity);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

        };

        ;
    };

    public static RecentCallFragment newInstance() {
        RecentCallFragment fragment = new RecentCallFragment();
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

        TextView title = view.findViewById(R.id.recent_call_title);
        title.setText(R.string.call_contacts);

        backButton = view.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager manager = activity.getSupportFragmentManager();
                PhoneFragment phoneFragment = (PhoneFragment) manager.findFragmentByTag("PhoneFragment");
                RecentCallFragment fragment = (RecentCallFragment) manager.findFragmentById(R.id.pop);
                manager.beginTransaction().show(phoneFragment).remove(fragment).commit();
            }
        });

        listView = view.findViewById(R.id.listView_contact);

        searchButton = view.findViewById(R.id.btn_search_voice);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.startVoiceSearch();
            }
        });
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
        MobclickAgent.onPageStart("ContactsFragment");

        // The dialog is built once and only reshown later, so repeated resumes do not stack
        // several loading dialogs.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showLoadingDialog(getActivity(), "Loading...");
        } else if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        new Thread() {
            public void run() {
                // Runs off the main thread. The loaded list reaches the views only through message
                // 0 handled by handler, after the contacts field has been replaced.
                contacts  = (ArrayList<Contact>) MusicContactUtils.loadContactsWithIcons(activity);
                handler.sendEmptyMessage(0);
            }
        }.start();

        // Set on every resume. Taps index into contacts, whichever list it holds at the moment of
        // the tap.
        listView.setOnItemClickListener(this);

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ContactsFragment");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager manager = activity.getSupportFragmentManager();
        CallingFragment fragment = CallingFragment.newInstance();

        Bundle bundle = new Bundle();
        bundle.putString("number", contacts.get(position).getPhoneNum());
        bundle.putString("address", contacts.get(position).getLocation());
        bundle.putString("name", contacts.get(position).getName());
        bundle.putString("srcRes", contacts.get(position).getIconURL());
        // The click time is stamped before recording, so the stored recent entry carries it.
        contacts.get(position).setLast_time(System.currentTimeMillis());
        recordRecentContact(contacts.get(position));
        fragment.setArguments(bundle);

        // Adds the calling screen on top of this list in R.id.pop, so the list stays underneath
        // and reappears when that screen is removed.
        manager.beginTransaction().add(R.id.pop, fragment, "callTag").commit();
    }

    // Stores the contact as the newest entry of the recent list, keeping at most 10 entries.
    public void recordRecentContact(Contact contact) {
        // Loads the saved RecentContact or creates an empty one, updates its list, and saves the
        // whole object back under PHONE/RECENT.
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
        // At 10 or more entries, one entry leaves for each one added. A match by phone number is
        // removed, or, if none matches, index 0, the oldest, is removed. For example, 10 entries
        // with no match drop index 0 and end at 10 with the new contact last.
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
            // Under 10 entries, a duplicate number is moved to the end rather than stored twice.
            // Three entries plus a new number give four, while a repeated number leaves three.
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
