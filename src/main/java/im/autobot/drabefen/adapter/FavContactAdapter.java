/*
 * Shows favourite contacts as rows with a display name, phone number and a Picasso-loaded avatar.
 * It keeps the same recycling steps as the main contact list: the holder is reused, pending loads
 * are cancelled and the placeholder is restored. When a contact's name is empty, the phone number
 * is shown in its place.
 */
package im.autobot.drabefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import im.autobot.drabefen.R;
import im.autobot.drabefen.bean.Contact;
import im.autobot.drabefen.views.CircleImageView;

import java.util.List;

public class FavContactAdapter extends BaseAdapter {
    /**
     * Kept by reference; call notifyDataSetChanged after changing it.
     */
    private List<Contact> contacts;
    private Context context;

    public FavContactAdapter(List<Contact> list, Context context) {
        this.contacts = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_fav_adapter, null);
            holder.name = view.findViewById(R.id.contact_name);
            holder.avatar = view.findViewById(R.id.phone_icon);
            holder.phone = view.findViewById(R.id.contact_phone);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Stops the previous row's image request so it cannot finish into this reused view.
            Picasso.get().cancelRequest(holder.avatar);
            holder.avatar.setImageResource(R.drawable.pic_phone_bg);
        }

        // getName must not be null; an empty name shows the number on both lines, e.g. name "" and
        // phone "123" gives "123" twice.
        String name = contacts.get(position).getName().equals("") ?
                contacts.get(position).getPhoneNum() :
                contacts.get(position).getName();
        holder.name.setText(name);
        holder.phone.setText(contacts.get(position).getPhoneNum());
        // getIconURL must not be null here; an empty URL keeps the placeholder.
        if (!contacts.get(position).getIconURL().isEmpty()) {
            holder.avatar.setTag(contacts.get(position).getIconURL());
            if (holder.avatar.getTag() != null && holder.avatar.getTag().equals(contacts.get(position).getIconURL())) {
                // The placeholder also serves as the error image, so failed loads look the same as
                // no avatar.
                Picasso.get().load(contacts.get(position).getIconURL())
                        .placeholder(R.drawable.pic_phone_bg)
                        .error(R.drawable.pic_phone_bg).into(holder.avatar);
            }
        }
        return view;
    }

    public class ViewHolder {
        TextView name;
        TextView phone;
        CircleImageView avatar;
    }
}
