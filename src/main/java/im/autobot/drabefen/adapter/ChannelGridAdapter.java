/*
 * Binds channel-name strings to grid cells using two layouts. Positions 0–7 get item_gridview_fm
 * with a name text view that is filled in; later positions get item_gridview_fmlast, where no text
 * is bound. A recycled view's tag shows which layout it came from, since only the first layout
 * carries a holder.
 */
package im.autobot.drabefen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.autobot.drabefen.R;

import java.util.ArrayList;

public class ChannelGridAdapter extends BaseAdapter {
    ArrayList<String> channels;
    Context context;

    public ChannelGridAdapter(ArrayList<String> items, Context context) {
        this.channels = items;
        this.context = context;
    }

    public class ViewHolder {
        TextView channelName;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Positions 0 to 7 inclusive make eight named cells; position 8 onward uses the other
            // layout.
            if (position <= 7) {
                view = View.inflate(context, R.layout.item_gridview_fm, null);
                holder.channelName = view.findViewById(R.id.tv_fm_channel_name);
                view.setTag(holder);
            } else {
                // This layout gets no holder and no tag, and no channel name is set on it.
                view = View.inflate(context, R.layout.item_gridview_fmlast, null);
            }
        } else {
            view = convertView;
            // For positions above 7 the recycled view is returned unchanged, whichever layout it
            // has.
            if (position <= 7) {
                holder = (ViewHolder) view.getTag();
                // A null tag means the recycled view came from the fmlast layout, so a named cell
                // is inflated in its place.
                if (holder == null) {
                    view = View.inflate(context, R.layout.item_gridview_fm, null);
                    holder = new ViewHolder();
                    holder.channelName = view.findViewById(R.id.tv_fm_channel_name);
                    view.setTag(holder);
                }
            }
        }
        // For positions 0–7, holder is set on every path above before this line.
        if (position <= 7) {
            holder.channelName.setText((String) getItem(position));
        }
        return view;
    }
}
