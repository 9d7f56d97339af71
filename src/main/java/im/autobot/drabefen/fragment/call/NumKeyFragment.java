/*
 * Dial-pad screen: a grid of twelve labels feeds an EditText whose system keyboard is suppressed,
 * so digits come only from grid taps, a delete key and a long-press clear. The call key rejects an
 * empty number. Otherwise it records the number in the recent-call list and stacks a
 * CallingFragment over the pop container, passing the number, a placeholder name and address, and
 * the default avatar bytes as arguments. Recent calls live in one object stored under
 * "PHONE"/"RECENT" through SharedPreferenceUtil, which RecentFragment reads and rewrites by the
 * same rules. The back key returns to the PhoneFragment that hid itself when this pad was opened.
 */
package im.autobot.drabefen.fragment.call;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.bean.Contact;
import im.autobot.drabefen.bean.RecentContact;
import im.autobot.drabefen.utils.SharedPreferenceUtil;
import im.autobot.drabefen.views.CircleSmileView;
import im.autobot.drabefen.views.LineGridView;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class NumKeyFragment extends Fragment {
    private EditText numberEdit;
    private LineGridView numKeyGrid;
    private final static String TAG = "ContentValues";
    /**
     * Twelve grid labels from string resources in pad order: num_1 to num_9, then num_xin, num_0,
     * num_jin. The text of the tapped cell, not this array, is what gets inserted.
     */
    private String[] numberLabels;
    private ImageButton backButton;
    private ImageButton cancelButton;
    private ImageButton callButton;
    private MainActivity3 mainActivity;
    private CircleSmileView voiceButton;


    public NumKeyFragment() {
    }

    public static NumKeyFragment newInstance() {
        NumKeyFragment fragment = new NumKeyFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // Built here because resources need an attached activity; the array order is the grid's
        // cell order.
        numberLabels = new String[]{
                getActivity().getResources().getString(R.string.num_1),
                getActivity().getResources().getString(R.string.num_2),
                getActivity().getResources().getString(R.string.num_3),
                getActivity().getResources().getString(R.string.num_4),
                getActivity().getResources().getString(R.string.num_5),
                getActivity().getResources().getString(R.string.num_6),
                getActivity().getResources().getString(R.string.num_7),
                getActivity().getResources().getString(R.string.num_8),
                getActivity().getResources().getString(R.string.num_9),
                getActivity().getResources().getString(R.string.num_xin),
                getActivity().getResources().getString(R.string.num_0),
                getActivity().getResources().getString(R.string.num_jin)};
        // The host must be MainActivity3, or this cast throws ClassCastException; the listeners
        // use it for the fragment manager and voice search.
        mainActivity = (MainActivity3) getActivity();
        View linearlayout = inflater.inflate(R.layout.fragment_num_key, container, false);
        backButton = linearlayout.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Undoes what PhoneFragment's keypad entry did: that entry hid the PhoneFragment
                // and added this fragment to R.id.pop. Showing the tagged PhoneFragment and
                // removing the fragment in pop, in one transaction, brings that screen back.
                FragmentManager fm = mainActivity.getSupportFragmentManager();
                PhoneFragment fragment = (PhoneFragment) fm.findFragmentByTag("PhoneFragment");
                NumKeyFragment select_fragment = (NumKeyFragment) fm.findFragmentById(R.id.pop);

                fm.beginTransaction().show(fragment).remove(select_fragment).commit();
            }
        });
        // bind grid view
        numKeyGrid = linearlayout.findViewById(R.id.numkey);
        // ArrayAdapter renders each label into item_gridview_num, so that layout's root has to be
        // a TextView; KeyItemClickListener also casts the clicked cell to TextView.
        ArrayAdapter<String> therecordAdapter = new ArrayAdapter(getActivity(), R.layout.item_gridview_num,
                numberLabels);
        numKeyGrid.setAdapter(therecordAdapter);

        numKeyGrid.setOnItemClickListener(new KeyItemClickListener());

        numberEdit = linearlayout.findViewById(R.id.txtnumber);
        // Runs after numberEdit is found, because it configures that field.
        disableSoftInput();

        cancelButton = linearlayout.findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backspace at the cursor removes the one character before it. At position 0, or
                // with no cursor (-1), nothing happens. For example, "1234" with the cursor at 2
                // becomes "134".
                int selectionStart = numberEdit.getSelectionStart();
                Editable editable = numberEdit.getEditableText();
                if (selectionStart > 0) {
                    editable.delete(selectionStart - 1, selectionStart);
                }
            }
        });
        cancelButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Clears everything left of the cursor and keeps the rest, so "1234" with the
                // cursor at 2 becomes "34". Returning true consumes the event, so the
                // single-character delete does not also run.
                int selectionStart = numberEdit.getSelectionStart();
                Editable editable = numberEdit.getEditableText();
                if (selectionStart > 0) {
                    editable.delete(0, selectionStart);
                }
                return true;
            }
        });
        callButton = linearlayout.findViewById(R.id.callBtn);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // call the number

                if (numberEdit.getText().toString() == null || numberEdit.getText().toString().isEmpty()) {
                    // Empty input stops here, with no fragment change and no history write.
                    Toast.makeText(mainActivity, "Phone number is empty!", Toast.LENGTH_SHORT).show();
                } else {
                    // This is the manager the pad was added through, so the call screen is stacked
                    // in the same pop container on top of the pad, which stays added.
                    FragmentManager fm = getFragmentManager();
                    CallingFragment fragment = CallingFragment.newInstance();

                    Bundle callargs = new Bundle();
                    callargs.putString("number", numberEdit.getText().toString());
                    // A typed number carries no contact data, so both the address and the name get
                    // the unknown-user string.
                    callargs.putString("address", getString(R.string.user_name_unknown));
                    callargs.putString("name", getString(R.string.user_name_unknown));
                    // Here srcRes is a PNG byte array of the default phone picture; RecentFragment
                    // passes a String under the same key.
                    callargs.putByteArray("srcRes", getDefaultAvatarBytes());

                    // The history entry gets the same unknown name, the typed number and the
                    // default drawable id, then the current time and the avatar bytes before it is
                    // saved. getDefaultAvatarBytes decodes and compresses again on each of its two
                    // calls.
                    SoftReference<Contact> contact = new SoftReference(new Contact(getString(R.string.user_name_unknown),numberEdit.getText().toString(),R.drawable.pic_phone_bg));

                    contact.get().setLast_time(System.currentTimeMillis());
                    contact.get().setAvatarBytes(getDefaultAvatarBytes());

                    // See saveRecentContact for how duplicates are handled and for the ten-item
                    // cap.
                    saveRecentContact(contact.get());

                    fragment.setArguments(callargs);

                    fm.beginTransaction().add(R.id.pop, fragment, "callTag").commit();
                }
            }
        });

        voiceButton=linearlayout.findViewById(R.id.btn_search_voice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.startVoiceSearch();
            }
        });

        // A clickable root consumes touches on empty areas, so they are not delivered to views
        // layered beneath it in the shared container.
        linearlayout.setClickable(true);
        return linearlayout;
    }

    /**
     * Inserts the tapped cell's text at the cursor position of numberEdit.
     */
    private class KeyItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
            TextView phonenumber = (TextView) view;
            Log.v("NUmber", phonenumber.getText().toString());
            int selectionStart = numberEdit.getSelectionStart();
            Editable editable = numberEdit.getEditableText();

            Log.d(TAG, "onItemClick: " + selectionStart + " " + editable.length());
            // If the cursor is inside the text, the label is inserted there; otherwise it is
            // appended and focus is dropped. For "123" with the cursor at 1, tapping 5 gives
            // "1523" and a cursor at 2. With the cursor at 3 it gives "1235" and a cursor at 4.
            if (selectionStart >= 0 && selectionStart < editable.length()) {
                editable.insert(selectionStart, phonenumber.getText().toString());
            } else {
                editable.append(phonenumber.getText().toString());
                numberEdit.clearFocus();
            }
            // The new cursor is the old position plus one, which lands right after a
            // single-character label.
            numberEdit.setSelection(selectionStart + 1);
        }
    }

    /**
     * Keeps the system soft keyboard from showing for numberEdit. API 10 and lower use TYPE_NULL.
     * Newer versions call two EditText methods by name through reflection with false. Each call
     * has its own try, so a missing method or a failed invoke in one does not skip the other, and
     * any failure is silently ignored.
     */
    public void disableSoftInput() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            numberEdit.setInputType(InputType.TYPE_NULL); // api < 11 (前者)
        } else {
            // api >= 11   (后者)
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod(
                        "setShowSoftInputOnFocus", Boolean.TYPE);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(numberEdit, false);
            } catch (Exception e) {
            }
            try {
                Method setSoftInputShownOnFocus = EditText.class.getMethod(
                        "setSoftInputShownOnFocus", Boolean.TYPE);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(numberEdit, false);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts Umeng page timing under the same name that onPageEnd uses in onPause, so the two
        // calls bracket one visit.
        MobclickAgent.onPageStart("KeyNumFragment"); // 手动统计页面

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("KeyNumFragment");
    }

    /**
     * Decodes pic_phone_bg into a Bitmap and re-encodes it as PNG. PNG is lossless, so the quality
     * argument of 0 has no effect on the output. Every call repeats the decode.
     */
    private byte[] getDefaultAvatarBytes() {
        ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
        BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pic_phone_bg).compress(Bitmap.CompressFormat.PNG, 0, baos1);
        return baos1.toByteArray();
    }

    /**
     * Moves the contact to the end of the stored recent list, newest last, and writes the whole
     * object back. Below ten entries, earlier entries with the same phone number are removed and
     * the contact is appended. At ten or more, a repeated number is removed and re-appended, while
     * a new number first evicts index 0, the oldest. For example, with ten entries a new number
     * drops entry 0 and appends, so the size stays ten.
     */
    public void saveRecentContact(Contact contact) {

        // If nothing is stored, a new RecentContact is used; if the stored one has null contacts,
        // a fresh list replaces them, so items is non-null from here on.
        Object music = SharedPreferenceUtil.getObject("PHONE", "RECENT");
        RecentContact recentContact;
        ArrayList<Contact> items;
        if (music != null) {
            recentContact = (RecentContact) music;
            items = recentContact.getContacts();
        } else {
            recentContact = new RecentContact();
            items = recentContact.getContacts();
        }
        if (items == null) {
            items = new ArrayList<Contact>();
        }

        if (items == null || items.size() >= 10) {
            boolean isInList = false;
            for (int i = 0; i < items.size(); i++) {
                if (contact.getPhoneNum().equals(items.get(i).getPhoneNum())) {
                    items.remove(i);
                    isInList = true;
                }
            }
            if (isInList) {
                items.add(contact);
            } else {
                items.remove(0);
                items.add(contact);
            }
        } else {
            if (items.size() == 0) {
                items.add(contact);
            } else {
                for (int i = 0; i < items.size(); i++) {
                    if (contact.getPhoneNum().equals(items.get(i).getPhoneNum())) {
                        items.remove(i);
                    }
                }
                items.add(contact);
            }
        }

        // putObject replaces the whole stored value. RecentFragment reverses this order to show
        // the newest first.
        recentContact.setContacts(items);
        SharedPreferenceUtil.putObject("PHONE", "RECENT", recentContact);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }
}
