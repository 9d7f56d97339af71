/*
 * ListView adapter over a string array of settings titles, one text row each. Rows are reused
 * through a SettingViewHolder kept in the view's tag, and every bind sets the title's ExtraLight
 * typeface and text. The row at selectedPosition gets the selector background and the rest a
 * transparent one. selectedPosition stays -1 because this class never changes it.
 */
package im.autobot.drabefen.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;

public class SettingAdapter extends BaseAdapter {
    private int selectedPosition = -1;
    private MainActivity3 activity;
    private String[] titles;

    public SettingAdapter(String[] titles, MainActivity3 activity){
        this.titles = titles;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int i) {
        return titles[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SettingViewHolder viewHolder = null;
        String title = titles[i];

        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_setting_listview_adapter, viewGroup, false);
            viewHolder = new SettingViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SettingViewHolder) view.getTag();
        }

        // The typeface is loaded from assets on every getView call, not cached in the holder.
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "SourceSansPro-ExtraLight.ttf");
        viewHolder.titleText.setTypeface(tf);

        viewHolder.titleText.setText(title);

        // Both branches set a background so a recycled row cannot keep another position's
        // highlight.
        if(i == selectedPosition) {
            view.setBackgroundResource(R.drawable.selector_bg);
        } else {
            view.setBackgroundResource(R.color.transparent_bg);
        }

        return view;
    }


    /**
     * Resolves the title view once when the row is first inflated.
     */
    public static class SettingViewHolder{
        public TextView titleText;

        public View itemView;

        public SettingViewHolder(View itemView) {
            this.itemView = itemView;

            titleText = itemView.findViewById(R.id.setting_title);
        }
    }
}
