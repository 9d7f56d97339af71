/*
 * Shows contacts as rows with name, phone, a Picasso-loaded avatar and a favourite star. When rows
 * are recycled, any pending image load is cancelled and the placeholder restored, so an old avatar
 * cannot appear on a new row. Tapping the star reads the stored Contacts object under
 * "PHONE"/"CONTACTS" through SharedPreferenceUtil. It then adds or removes this contact, saves it
 * back, flips the item's favourite flag, stamps the time and redraws the list.
 */
package im.autobot.drabefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import im.autobot.drabefen.R;
import im.autobot.drabefen.bean.Contact;
import im.autobot.drabefen.bean.Contacts;
import im.autobot.drabefen.utils.SharedPreferenceUtil;
import im.autobot.drabefen.views.CircleImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter {

    private Context context;
    /**
     * Every element is cast to Contact in getView, so any other type throws ClassCastException.
     */
    private ArrayList<Object> items;
    private boolean changed = false;
    /**
     * A new wrapper is built on each star tap and used only within that tap's handler.
     */
    private SoftReference<Contacts> contactsRef;

    public ContactAdapter(ArrayList<Object> items, Context context) {
        super();
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only swaps the list; the caller must call notifyDataSetChanged for rows to refresh.
     */
    public void setItems(ArrayList<Object> items) {
        this.items = items;
        changed = true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View view = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_contact_adpter, null);
            holder.name = view.findViewById(R.id.contact_name);
            holder.avatar = view.findViewById(R.id.phone_icon);
            holder.phone = view.findViewById(R.id.contact_phone);
            holder.favIcon = view.findViewById(R.id.phone_iv_fav_state);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Cancels the load meant for this view's previous row before it is rebound.
            Picasso.get().cancelRequest(holder.avatar);
            holder.avatar.setImageResource(R.drawable.pic_phone_bg);
        }

        holder.name.setText(((Contact) items.get(position)).getName());
        // A null or empty URL starts no load, leaving the placeholder image.
        if (((Contact) items.get(position)).getIconURL() != null &&
                !((Contact) items.get(position)).getIconURL().isEmpty()) {
            holder.avatar.setTag(((Contact) items.get(position)).getIconURL());
            if (holder.avatar.getTag() != null && holder.avatar.getTag().equals(((Contact) items.get(position)).getIconURL())) {
                // The same drawable serves as placeholder and error image, so a failed load looks
                // like no avatar.
                Picasso.get().load(((Contact) items.get(position)).getIconURL())
                        .placeholder(R.drawable.pic_phone_bg)
                        .error(R.drawable.pic_phone_bg).into(holder.avatar);
            }
        }
        // The pressed star drawable marks a favourite.
        holder.favIcon.setImageResource(((Contact) items.get(position)).isFavourite() ?
                R.drawable.btn_phone_contacts_favorites_pressed :
                R.drawable.btn_phone_contacts_favorites);
        holder.phone.setText(((Contact) items.get(position)).getPhoneNum());
        // A new listener is set on every bind, so the click acts on this row's current position.
        holder.favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactsRef = new SoftReference<>(new Contacts());
                // Null when no favourites were ever saved.
                Object object = SharedPreferenceUtil.getObject("PHONE", "CONTACTS");

                if (object != null) {
                    ArrayList<Contact> contacts = ((Contacts) object).getContacts();
                    // The branch reads the flag before the toggle below, so an item that is a
                    // favourite now is removed from storage. The first entry with a matching
                    // contact_id is removed, and the loop breaks at once because changing the list
                    // during a for-each would otherwise throw ConcurrentModificationException.
                    if (((Contact) items.get(position)).isFavourite()) {
                        for (Contact contact : contacts) {
                            if (contact.getContact_id() == ((Contact) items.get(position)).getContact_id()) {
                                contacts.remove(contact);
                                break;
                            }
                        }
                    } else {
                        // Appended without a duplicate check against stored entries.
                        contacts.add(((Contact) items.get(position)));
                    }

                    contactsRef.get().setContacts(contacts);
                    SharedPreferenceUtil.putObject("PHONE", "CONTACTS", contactsRef.get());

                } else {
                    // The first favourite ever saved starts a new one-element list.
                    ArrayList<Contact> favoritesList = new ArrayList<>();
                    favoritesList.add(((Contact) items.get(position)));
                    contactsRef.get().setContacts(favoritesList);
                    SharedPreferenceUtil.putObject("PHONE", "CONTACTS", contactsRef.get());
                }

                ((Contact) items.get(position)).setFavourite(!((Contact) items.get(position)).isFavourite());
                ((Contact) items.get(position)).setFav_time(System.currentTimeMillis());
                // Redraws rows so the star shows the flag flipped just above.
                notifyDataSetChanged();
            }
        });

        return view;
    }

    public class ViewHolder {
        TextView name;
        TextView phone;
        CircleImageView avatar;
        ImageView favIcon;
    }
}
