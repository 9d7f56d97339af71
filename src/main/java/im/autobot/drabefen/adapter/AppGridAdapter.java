/*
 * Binds a list of AppInfo to grid cells that show a title and an icon. It uses the view-holder
 * pattern: a new cell is inflated once and tagged with its views, and recycled cells reuse the tag
 * instead of repeating the lookups.
 */
package im.autobot.drabefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.autobot.drabefen.R;
import im.autobot.drabefen.bean.AppInfo;

import java.util.List;

public class AppGridAdapter extends BaseAdapter {
    /**
     * Kept by reference, so changes to the caller's list show once notifyDataSetChanged is called.
     */
    private List<AppInfo> apps;
    private Context context;

    public AppGridAdapter(List<AppInfo> mAppList, Context context) {
        this.apps = mAppList;
        this.context = context;
    }

    public class ViewHolder {
        TextView title;
        ImageView icon;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids follow the slot, not the app.
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_apps_gridview_adapter, null);
            holder.title = convertView.findViewById(R.id.grid_app_title);
            holder.icon = convertView.findViewById(R.id.grid_app_image);
            // The holder is stored on the view so later reuse can skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(apps.get(position).getName());
        // getIconRes must return a drawable resource id.
        holder.icon.setImageResource(apps.get(position).getIconRes());
        return convertView;
    }
}
