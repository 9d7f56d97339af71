/*
 * Binds a list of Contact entries to ListView rows, each showing a name, a round avatar and the
 * last-contact time. getView inflates a row only when no recycled view is given, and keeps its
 * child views in a ContactViewHolder stored as the row's tag so reused rows skip the lookups. On
 * reuse, the row's pending Picasso load is cancelled and the avatar is reset to the default
 * picture before the new contact is bound, so an image meant for the old contact cannot appear on
 * this row.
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
import im.autobot.drabefen.utils.TimeFormatUtil;
import im.autobot.drabefen.views.CircleImageView;

import java.util.List;

public class ContactAdapter2 extends BaseAdapter {
    private List<Contact> contacts;
    private Context context;

    public ContactAdapter2(List<Contact> contacts, Context context){
        this.contacts = contacts;
        this.context = context;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ContactViewHolder holder = null;

        if (convertView == null) {
            holder = new ContactViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_recent_adapter, null);

            holder.nameText = convertView.findViewById(R.id.contact_name);
            holder.iconView = convertView.findViewById(R.id.phone_icon);
            holder.timeText = convertView.findViewById(R.id.phone_time);
            convertView.setTag(holder);
        }else {
            holder = (ContactViewHolder) convertView.getTag();
            Picasso.get().cancelRequest(holder.iconView);
            holder.iconView.setImageResource(R.drawable.pic_phone_bg);
        }

        // When the contact's name equals the localized "unknown user" string, the phone number is
        // shown instead, so contacts without a name still get a readable label.
        holder.nameText.setText(contacts.get(i).getName().equals(context.getResources().getString(R.string.user_name_unknown))?contacts.get(i).getPhoneNum():contacts.get(i).getName());

        // A Picasso load starts only for a non-null, non-empty icon URL; otherwise the avatar
        // keeps what it already shows, which on a recycled row is the default picture set above.
        if(contacts.get(i).getIconURL() != null && !contacts.get(i).getIconURL().isEmpty()){
            holder.iconView.setTag(contacts.get(i).getIconURL());

            if(holder.iconView.getTag() != null && holder.iconView.getTag().equals(contacts.get(i).getIconURL())){
                Picasso.get().load(contacts.get(i).getIconURL())
                        .placeholder(R.drawable.pic_phone_bg)
                        .error(R.drawable.pic_phone_bg)
                        .into(holder.iconView);
            }
        }
        // The last-contact time is formatted with the fixed pattern yyyy-MM-dd HH:mm:ss.
        holder.timeText.setText(TimeFormatUtil.formatDate(contacts.get(i).getLast_time(),"yyyy-MM-dd HH:mm:ss"));

        return convertView;
    }

    /**
     * Caches the three child views of one inflated row; it stays attached as that row's tag for as
     * long as the row view is reused.
     */
    public class ContactViewHolder {
        TextView nameText;
        CircleImageView iconView;
        TextView timeText;
    }
}
