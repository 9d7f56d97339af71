/*
 * Feeds a ListView with PoiItem rows in one of two layouts: search results, with a one-based
 * number, distance and a right-hand route button, or history entries, which show an icon instead.
 * getView binds each item by shortening its title and snippet, working out the straight-line
 * distance from the stored location when one is set, and highlighting the row at selectedPosition.
 * Callers set the list, mode, location and selected position and then ask the list to redraw. The
 * list is held by reference, so changes the caller makes to it appear on the next getView. Tapping
 * the right-hand layout saves the item to history and asks the activity to plan a route to it.
 */
package im.autobot.drabefen.fragment.navi;

import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.utils.SharedPreferenceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PoiResultAdapter extends BaseAdapter {
    private List<PoiItem> items;
    private MainActivity3 activity;
    /**
     * -1 highlights no row, because getView compares this with row positions, which start at 0.
     */
    private int selectedPosition = -1;
    /**
     * Picks the layout only when a row is first inflated, and decides which parts of the row are
     * shown on every bind; a recycled row keeps the layout it was inflated with.
     */
    private boolean isSearchMode = true;
    private SearchResultFragment mSearchResultListener;
    /**
     * Origin for distances; when it is null every row shows 0.0KM.
     */
    private LatLng location;

    @Override
    public Object getItem(int position) {
        // Goes through getPoiItem, so the returned Object is the PoiItem at that index.
        return getPoiItem(position);
    }

    public PoiResultAdapter(List<PoiItem> items, MainActivity3 activity) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * @param isSearchMode : True : search item. False : search history item.
     */
    public void setSearchMode(boolean isSearchMode) {
        this.isSearchMode = isSearchMode;
    }

    public void setListener(SearchResultFragment listener) {
        this.mSearchResultListener = listener;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setItems(ArrayList<PoiItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // items must not be null, or the list throws as soon as it asks for the count.
        return items.size();
    }

    public PoiItem getPoiItem(int position) {
        return items.get(position);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PoiItem info = items.get(position);
        ViewHolder viewHolder = null;
        // Only newly inflated rows get a ViewHolder tag; a recycled row hands back the holder it
        // was created with.
        if (convertView == null) {
            if (isSearchMode) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_search_result_listview_adapter, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_search_history_listview_adapter, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Titles longer than 10 characters keep their first 10 and gain "...", so a 12-character
        // title shows 10 characters and then the dots.
        if (info.getTitle().length() > 10) {
            viewHolder.titleText.setText(info.getTitle().substring(0, 10) + "...");
        } else {
            viewHolder.titleText.setText(info.getTitle());
        }
        // The font is loaded from assets again on every bind.
        Typeface typeFace = Typeface.createFromAsset(activity.getAssets(), "SourceSansPro-Regular.ttf");
        viewHolder.titleText.setTypeface(typeFace);
        // The row number is the position plus one, so the first row shows "1".
        viewHolder.numberText.setText(String.format("%d", position + 1));
        typeFace = Typeface.createFromAsset(activity.getAssets(), "SourceSansPro-ExtraLight.ttf");
        viewHolder.numberText.setTypeface(typeFace);

        // AMapUtils gives the distance in metres.
        float distance = 0.f;
        if (getLocation() == null) {
            distance = 0.0f;
        } else {
            distance = AMapUtils.calculateLineDistance(getLocation(), new LatLng(info.getLatLonPoint().getLatitude(), info.getLatLonPoint().getLongitude()));
        }
        DecimalFormat df = new DecimalFormat("0.0");
        // Metres become kilometres with one decimal place, so 12345 m becomes "12.3".
        String distanceStr = df.format(distance / 1000);
        String snippet = info.getSnippet();
        // Snippets longer than 10 characters keep only 9 characters before "...", one fewer than
        // titles keep.
        if (snippet.length() > 10) {
            snippet = snippet.substring(0, 9) + "...";
        }
        // The distance text is cut to 6 characters, so "1234567.8" shows as "123456" before the KM
        // suffix.
        if (distanceStr.length() > 6) {
            viewHolder.distanceText.setText(distanceStr.substring(0, 6) + "KM" + "  " + snippet);
        } else {
            viewHolder.distanceText.setText(distanceStr + "KM" + "  " + snippet);
        }
        typeFace = Typeface.createFromAsset(activity.getAssets(), "SourceSansPro-ExtraLight.ttf");
        viewHolder.distanceText.setTypeface(typeFace);
        if (position == selectedPosition) {
            convertView.setBackgroundResource(R.drawable.selector_bg);
        } else {
            convertView.setBackgroundResource(R.color.transparent_bg);
        }
        // In history mode the route button and number are hidden, the icon is shown, and the title
        // is set again in full, replacing the shortened one.
        if (!isSearchMode) {
            viewHolder.rightLayout.setVisibility(View.GONE);
            viewHolder.numberText.setVisibility(View.GONE);
            viewHolder.resultIcon.setVisibility(View.VISIBLE);
            viewHolder.titleText.setText(info.getTitle());
            if (position < getCount()) {
                PoiItem item = items.get(position);
                // 历史目的地，如果经度为0显示搜索图标
                if (item.getLatLonPoint().getLongitude() == 0) {
                    viewHolder.resultIcon.setImageResource(R.drawable.history_search);
                    // For these entries the distance line shows the shortened title instead of the
                    // distance and snippet.
                    viewHolder.distanceText.setText(
                            info.getTitle().length() > 10
                                    ? info.getTitle().substring(0, 10) + "..." : info.getTitle());
                } else {
                    viewHolder.resultIcon.setImageResource(R.drawable.history_place);
                }
            }
        } else {
            viewHolder.rightLayout.setVisibility(View.VISIBLE);
        }
        // The listener is set again on every bind, so it captures this row's current position
        // rather than the one the view was first built for.
        viewHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("viewHolder.mRLBt", "onClick" + position);
                PoiItem poiItem = items.get(position);
                // History is saved before the map check, so the tap is recorded even when no route
                // is planned.
                SharedPreferenceUtil.saveHistory(activity, poiItem);
                if (activity.getMapFragment() != null) {
                    activity.planRouteTo(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
                }
            }
        });

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever the list is reordered.
        return position;
    }

    /**
     * Looks up the row's child views once per inflated row, so that binding doesn't search the
     * view tree again; both layouts share it, so they use the same ids.
     */
    public static class ViewHolder {
        public TextView titleText;
        public TextView distanceText;
        public TextView numberText;
        public TextView navTitleText;
        public ImageView leftIcon;
        public LinearLayout rightLayout;
        public View rootView;
        public ImageView resultIcon;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.titleText = rootView.findViewById(R.id.text_address_detail);
            this.leftIcon = rootView.findViewById(R.id.item_left_icon);
            this.numberText = rootView.findViewById(R.id.text_nav_result_num);
            this.distanceText = rootView.findViewById(R.id.text_address);
            this.navTitleText = rootView.findViewById(R.id.text_title_nav);
            this.rightLayout = rootView.findViewById(R.id.search_item_right);
            this.resultIcon = rootView.findViewById(R.id.search_result_image_icon);
        }

    }

}
