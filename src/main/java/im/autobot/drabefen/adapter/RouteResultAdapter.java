/*
 * RecyclerView adapter listing navigation route results. It is generic in T, but onBindViewHolder
 * fills in text only for RouteInfo elements. Each bind may stretch the row, sets fonts, colours
 * the texts by selection, then writes the distance, the duration with enlarged digits and a label
 * chosen from the route's position. Taps and clickItem both pass the holder's adapter position to
 * the RouteItemClickListener. setSelectedPosition picks the highlighted row.
 */
package im.autobot.drabefen.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.fragment.navi.RouteInfo;
import im.autobot.drabefen.utils.DeviceUtils;
import im.autobot.drabefen.utils.TimeFormatUtil;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Locale;

public class RouteResultAdapter<T> extends RecyclerView.Adapter<RouteResultAdapter.RouteViewHolder> {
    private Context context;
    private MainActivity3 activity;

    private List<T> results;
    private RouteItemClickListener listener;
    private int selectedPosition = -1;

    public RouteResultAdapter(List<T> results, Context context){
        this.results = results;
        this.context = context;
        // The cast throws ClassCastException unless the context is a MainActivity3; the activity
        // is what DeviceUtils.getScreenMode receives below.
        activity = (MainActivity3)context;
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_route_result_listview_adapter, parent, false);

        final RouteViewHolder holder = new RouteViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                listener.onItemClick(position);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RouteViewHolder holder, int position) {
        // Stretch each route item so that all results together fill the screen height
        if(DeviceUtils.getScreenMode(activity) != 0){
            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int widthPixels = metrics.widthPixels;
            int heightPixels = metrics.heightPixels;
            float density = metrics.density;
            int densityDpi = metrics.densityDpi;

            Log.d("RouteResultAdapter", "onBindViewHolder: " + widthPixels + " " + heightPixels + " " + (int)(widthPixels/density) + " " + (int)(heightPixels/density));

            // Binding happens only while getItemCount is positive, so results.size() is at least 1
            // here. The division is integer division: 1920 pixels over 3 results gives 640 per
            // row, and any remainder is dropped.
            int movieViewHolderHeight = (heightPixels) / results.size();
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.height = movieViewHolderHeight;
            holder.itemView.setLayoutParams(layoutParams);
        }

        T t = results.get(position);
        // Distance text uses the ExtraLight face and duration text the Regular face, both loaded
        // from the app's assets on every bind.
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "SourceSansPro-ExtraLight.ttf");
        holder.distanceText.setTypeface(typeFace);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "SourceSansPro-Regular.ttf");
        holder.durationText.setTypeface(typeface);

        // The selected row gets font_color on all three texts and every other row colorOverlay;
        // both branches are needed because holders are reused across positions.
        if(position == selectedPosition){
            holder.distanceText.setTextColor(context.getResources().getColor(R.color.font_color));
            holder.durationText.setTextColor(context.getResources().getColor(R.color.font_color));
            holder.titleText.setTextColor(context.getResources().getColor(R.color.font_color));
        }else {
            holder.distanceText.setTextColor(context.getResources().getColor(R.color.colorOverlay));
            holder.durationText.setTextColor(context.getResources().getColor(R.color.colorOverlay));
            holder.titleText.setTextColor(context.getResources().getColor(R.color.colorOverlay));
        }

        if(t instanceof RouteInfo){
            RouteInfo route = (RouteInfo)results.get(position);
            // The distance, taken as meters, is divided by 1000 and shown with one decimal
            // followed by the kilo_meter string. For example, 12345 becomes "12.3". With
            // Locale.getDefault() the decimal separator may be a comma.
            holder.distanceText.setText(String.format(Locale.getDefault(), "%.1f "+context.getResources().getString(R.string.kilo_meter), route.getDistance() / 1000F));

            int duration = route.getTime();

            SoftReference<StringBuffer> bufferReference = new SoftReference<>(new StringBuffer());
            bufferReference.get().append(TimeFormatUtil.formatDurationText(context, duration));
            String durationText = bufferReference.get().toString();
            // The formatted duration passes through enlargeDigits, so its numbers render at twice
            // the size of its unit words.
            SpannableString spannableString = enlargeDigits(durationText);
            holder.durationText.setText(spannableString);

            // Label choice: a lone result gets rec. Otherwise index 0 gets fastest_time, and index
            // 1 gets short_line only when its light count is exactly 1. Every other row gets bft.
            // With three routes where route 1 has two lights, that gives fastest_time, bft, bft.
            if(results.size() == 1){
                holder.titleText.setText(context.getResources().getString(R.string.rec));
            } else if(position == 0){
                holder.titleText.setText(context.getResources().getString(R.string.fastest_time));
            }else if(position == 1 && route.getLightCount() == 1){
                holder.titleText.setText(context.getResources().getString(R.string.short_line));
            } else {
                holder.titleText.setText(context.getResources().getString(R.string.bft));
            }
        }
    }

    /**
     * Holds the title, duration and distance views of one route row.
     */
    public static class RouteViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView titleText;
        public TextView durationText;
        public TextView distanceText;

        public RouteViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleText = itemView.findViewById(R.id.text_nav_search_title);
            durationText = itemView.findViewById(R.id.text_nav_search_duration);
            distanceText = itemView.findViewById(R.id.text_nav_search_distance);
        }

        /**
         * Fires the row's click listener exactly as a tap would, so code can select a route
         * without touching the screen.
         */
        public void clickItem(){
            itemView.performClick();
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    /**
     * Does not notify the adapter; rows repaint with the new colours only after the caller
     * triggers a rebind.
     */
    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }

    public void setOnItemClickListener(RouteItemClickListener listener){
        this.listener = listener;
    }

    public interface RouteItemClickListener{
        void onItemClick(int i);
    }

    /**
     * Each ASCII digit gets its own RelativeSizeSpan of 2, and all other characters keep normal
     * size. For example, in "1 h 25 min" the characters 1, 2 and 5 are drawn twice as large.
     */
    public static SpannableString enlargeDigits(String str) {
        SpannableString spannableString = new SpannableString(str);

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= '0' && c <= '9') {
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(2f);
                spannableString.setSpan(sizeSpan, i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }
}
