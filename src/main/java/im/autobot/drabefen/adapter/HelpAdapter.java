/*
 * Shows help-guide entries in a ListView, one row per HelpGuideItem with a title, a source hint
 * and three detail lines. A row is inflated only when no recycled view is supplied, and its
 * HelpViewHolder, stored as the view's tag, resolves the child views once. The row whose index
 * equals selectedPosition gets the selector background and every other row a transparent one.
 * selectedPosition starts at -1, which matches no index, and this class has no method that changes
 * it.
 */
package im.autobot.drabefen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.bean.HelpGuideItem;

import java.util.ArrayList;

public class HelpAdapter extends BaseAdapter {
    private int selectedPosition = -1;
    private MainActivity3 activity;
    private ArrayList<HelpGuideItem> items;

    public HelpAdapter(ArrayList<HelpGuideItem> items, MainActivity3 activity){
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HelpViewHolder viewHolder = null;

        HelpGuideItem item = items.get(i);

        if (view == null) {
            // Passing the parent with attachToRoot false lets the row take the layout params of
            // its XML root while leaving the ListView to attach it.
            view = LayoutInflater.from(activity).inflate(R.layout.item_help_adpter, viewGroup, false);
            viewHolder = new HelpViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (HelpViewHolder) view.getTag();
        }

        viewHolder.nameText.setText(item.getTitle());
        viewHolder.hintText.setText(item.getSource());

        viewHolder.moreOneText.setText(item.getFirstDetail());
        viewHolder.moreTwoText.setText(item.getSecondDetail());
        viewHolder.moreThreeText.setText(item.getThirdDetail());

        // The background is set on both branches because a recycled view may still carry the
        // highlight from the position it showed before.
        if(i == selectedPosition) {
            view.setBackgroundResource(R.drawable.selector_bg);
        } else {
            view.setBackgroundResource(R.color.transparent_bg);
        }

        return view;
    }


    /**
     * Built from a freshly inflated row; it resolves each child view once, so getView only has to
     * set text on later binds.
     */
    public static class HelpViewHolder{
        public RelativeLayout titleLayout;
        public RelativeLayout moreLayout;
        public TextView nameText;
        public TextView hintText;

        public TextView moreOneText;
        public TextView moreTwoText;
        public TextView moreThreeText;

        public View itemView;

        public HelpViewHolder(View itemView) {
            this.itemView = itemView;

            titleLayout = itemView.findViewById(R.id.title_tech_layout);
            moreLayout = itemView.findViewById(R.id.more_tech_layout);
            nameText = itemView.findViewById(R.id.text_tech_name);
            hintText = itemView.findViewById(R.id.text_hint_tech_name);

            moreOneText = itemView.findViewById(R.id.text_more_tech_one);
            moreTwoText = itemView.findViewById(R.id.text_more_tech_two);
            moreThreeText = itemView.findViewById(R.id.text_more_tech_three);
        }
    }
}
