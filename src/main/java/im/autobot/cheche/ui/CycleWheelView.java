/*
 * A ListView used as a picker wheel, showing wheelSize rows with the middle row as the selection.
 * The adapter pads wheelSize/2 invisible rows at each end, or in cycle mode reports
 * Integer.MAX_VALUE rows that map back to labels by modulo. During scrolling, updateSelection
 * works out the middle adapter position from the first row's offset and restyles the nearby rows
 * by distance. When scrolling stops, the scroll listener reports the selection once and snaps to
 * the nearest row in small steps. Each label is a map whose "value" holds a string resource id and
 * whose "iv" and "iv_selected" hold image resource ids.
 */
package im.autobot.cheche.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.autobot.drabefen.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CycleWheelView extends ListView {
  public static final String TAG = "CycleWheelView";

  private static final int COLOR_LIGHT_GRAY = Color.parseColor("#747474");

  private static final int COLOR_GRAY = Color.parseColor("#3e4043");

  private static final int COLOR_DARK_GRAY = Color.parseColor("#323335");

  private int labelSelectColor = Color.YELLOW;

  private int labelColor = Color.GRAY;

  private int bgColor = COLOR_DARK_GRAY;

  private int selectBgColor = COLOR_GRAY;

  /**
   * True once the current selection has been reported; updateSelection resets it whenever the
   * selection moves, so each selection is reported once.
   */
  private boolean selectNotified = false;

  /**
   * Factor applied once per row of distance from the middle to both alpha and text size.
   */
  private float alphaGradual = 0.7f;

  private int defaultLabelColor = COLOR_LIGHT_GRAY;

  private WheelItemSelectedListener selectListener;

  private WheelItemClickListener clickListener;

  private List<Map<String, Object>> labels;

  private int itemLayoutRes;

  private int labelViewId;

  private int imageViewId;

  private int unusedCount = 2;

  /**
   * Adapter position of the middle row, including padding rows; getSelection turns it into a label
   * index.
   */
  private int selectedPosition;

  private boolean cycleEnable;

  /**
   * Measured row height; the snap logic and updateSelection compare the first row's offset with
   * half of it.
   */
  private int itemHeight;

  private CycleWheelAdapter adapter;

  private int wheelSize = 3;

  private Handler handler;

  public CycleWheelView(Context context) {
    super(context);
    init();
  }

  public CycleWheelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CycleWheelView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    // Created on the constructing thread; setSelection posts through it.
    handler = new Handler();
    itemLayoutRes = R.layout.item_cyclewheel;
    labelViewId = R.id.tv_label_item_wheel;
    imageViewId = R.id.iv_image_item_wheel;

    adapter = new CycleWheelAdapter();
    setVerticalScrollBarEnabled(false);
    setScrollingCacheEnabled(false);
    setCacheColorHint(0);
    setFadingEdgeLength(0);
    setOverScrollMode(OVER_SCROLL_NEVER);
    setDividerHeight(0);
    setAdapter(adapter);

    setOnScrollListener(new OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
          View itemView = getChildAt(0);

          if (itemView != null) {
            if (null != selectListener && !selectNotified) {
              selectNotified = true;
              // Reported before snapping, using the selection updateSelection computed during the
              // scroll.
              selectListener.onItemSelected(getSelection(), getSelectLabel());
            }

            // The first child's y is zero or negative when it is partly scrolled off the top. With
            // itemHeight 60 and top -20, the list moves back by -3 px; with top -40, it moves
            // forward by toScrollSteps(20) = 3 px toward the next row. Each step ends in another
            // idle callback, so snapping repeats until top reaches 0.
            float top = itemView.getY();
            if (top == 0) {
              // Already aligned, so the repeated snapping stops here.
              return;
            }

            if (Math.abs(top) < itemHeight / 2) {
              smoothScrollBy(toScrollSteps(top), 50);
            } else {
              smoothScrollBy(toScrollSteps(itemHeight + top), 50);
            }
          }
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                           int totalItemCount) {
        updateSelection();
      }
    });
  }

  /**
   * One snap step: the exact offset when it is at most 2 px, 2 px in its sign when under 12,
   * otherwise a sixth of it. Offsets of 30, 10 and 1 give 5, 2 and 1, so the gap always shrinks to
   * zero.
   */
  private int toScrollSteps(float top) {
    return Math.abs(top) <= 2 ? (int) top
        : (Math.abs(top) < 12 ? (top > 0 ? 2 : -2) : (int) (top / 6));
  }

  private void updateSelection() {
    // Rows above the middle one; wheelSize 5 gives 2.
    int unusedCount = wheelSize / 2;

    int firstVisibleItem = getFirstVisiblePosition();
    int select = firstVisibleItem + unusedCount;
    if (getChildAt(0) == null) {
      return;
    }

    // With wheelSize 5, first visible 10 and itemHeight 60, an offset of -35 is past half a row,
    // so the selection is 13 rather than 12.
    if (Math.abs(getChildAt(0).getY()) <= itemHeight / 2) {
      select = firstVisibleItem + unusedCount;
    } else {
      select = firstVisibleItem + unusedCount + 1;
    }

    // An unchanged selection skips restyling and keeps selectNotified as it is.
    if (select == selectedPosition) {
      return;
    }
    selectedPosition = select;

    selectNotified = false;
    refreshItems(firstVisibleItem, select, unusedCount);
  }

  private void refreshItems(int firstVisibleItem, int select, int unusedCount) {

    // Covers wheelSize + 1 adapter positions starting one row above the top visible row. Children
    // are indexed relative to firstVisibleItem, and rows with no child view are skipped.
    for (int index = select - unusedCount - 1; index < select + unusedCount + 1; index++) {

      View itemView = getChildAt(index - firstVisibleItem);

      if (itemView != null) {
        // Without labels there is nothing to style or map images from.
        if (labels == null) {
          return;
        }

        TextView labelView = itemView.findViewById(labelViewId);

        final ImageView itemImageView = itemView.findViewById(imageViewId);

        if (select == index) {
          labelView.setTextColor(labelSelectColor);
          labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
          // Padding rows get no image; in cycle mode every position past the leading padding maps
          // to a label.
          if (select >= wheelSize / 2 && (cycleEnable || select < labels.size() + wheelSize / 2)) {
            // With wheelSize 3 and 4 labels, select 6 maps to (6 - 1) % 4 = 1.
            int realIndex = (select - wheelSize / 2) % labels.size();
            Map<String, Object> res = labels.get(realIndex);
            itemImageView.setImageResource((Integer) res.get("iv_selected"));
          }

          itemView.setAlpha(1.0f);
        } else {
          labelView.setTextColor(labelColor);
          int step = Math.abs(index - select);

          // With alphaGradual 0.7, a row one step away gets alpha 0.7 and 17 sp text; two steps
          // away gets 0.49 and 12 sp.
          double pow = Math.pow(alphaGradual, step);

          labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (25 * pow));
          itemView.setAlpha((float) pow);
          if (index >= wheelSize / 2 && (cycleEnable || index < labels.size() + wheelSize / 2)) {
            int realIndex = (index - wheelSize / 2) % labels.size();
            Map<String, Object> res = labels.get(realIndex);
            itemImageView.setImageResource((Integer) res.get("iv"));
          }
        }
        // Runs once for each styled row: it re-measures the row height, resizes the view and
        // reloads the adapter.
        applyItemHeight();
      }
    }
  }

  public void setLabels(List<Map<String, Object>> labels) {
    this.labels = labels;
    adapter.setData(this.labels);
    adapter.notifyDataSetChanged();
    // Restyles the visible rows around the current selection with the new data.
    refreshItems(getFirstVisiblePosition(), selectedPosition, wheelSize / 2);
    applyItemHeight();
  }

  public void setOnWheelItemSelectedListener(WheelItemSelectedListener selectListener) {
    this.selectListener = selectListener;
  }

  public void setOnWheelItemClickListener(WheelItemClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public List<Map<String, Object>> getLabels() {
    return labels;
  }

  public void setCycleEnable(boolean enable) {
    // The adapter count switches between labels plus padding and Integer.MAX_VALUE, so the current
    // label is selected again at its position in the new range.
    if (cycleEnable != enable) {
      cycleEnable = enable;
      adapter.notifyDataSetChanged();
      if (labels != null && !labels.isEmpty()) {
        setSelection(getSelection());
      }
    }
  }

  @Override
  public void setSelection(final int position) {
    // Deferred through the handler, so the base call runs after the current code returns, for
    // example after the notifyDataSetChanged in setCycleEnable.
    handler.post(new Runnable() {
      @Override
      public void run() {
        // The argument is a label index; it becomes the first visible adapter position, and
        // because of the top padding that label sits in the middle row.
        CycleWheelView.super.setSelection(toRealPosition(position));
      }
    });
  }

  private int toRealPosition(int position) {
    if (labels == null || labels.size() == 0) {
      return 0;
    }

    // in cycle mode start near the middle of the virtual list so it can scroll both ways
    return cycleEnable ? position + 1073741823 / labels.size() * labels.size() : position;
  }

  public int getSelection() {
    // Zero means nothing has been selected yet; it is treated as the first label's middle-row
    // position.
    if (selectedPosition == 0) {
      selectedPosition = wheelSize / 2;
    }
    // Labels must already be set and non-empty, because their size is the divisor here.
    return (selectedPosition - wheelSize / 2) % labels.size();
  }

  public Map<String, Object> getSelectLabel() {
    Map<String, Object> _workMode = null;
    int sel = getSelection();
    try {
      // A negative index is clamped to 0. Null labels or an index past the end are caught and
      // produce null.
      _workMode = labels.get(sel < 0 ? 0 : sel);
    } catch (Exception e) {
    }
    return _workMode;
  }

  public void setLabelColor(int labelColor) {
    this.labelColor = labelColor;
    refreshItems(getFirstVisiblePosition(), selectedPosition, wheelSize / 2);
  }

  public void setLabelSelectColor(int labelSelectColor) {
    this.labelSelectColor = labelSelectColor;
    refreshItems(getFirstVisiblePosition(), selectedPosition, wheelSize / 2);
  }

  public void setAlphaGradual(float alphaGradual) {
    this.alphaGradual = alphaGradual;
    refreshItems(getFirstVisiblePosition(), selectedPosition, wheelSize / 2);
  }

  /**
   * @param wheelSize number of visible rows, an odd number of at least 3
   * @throws CycleWheelViewException if the size is not allowed
   */
  public void setWheelSize(int wheelSize) throws CycleWheelViewException {
    // Accepts only odd sizes of at least 3: 1 and 4 are rejected, 5 is accepted.
    if (wheelSize < 3 || wheelSize % 2 != 1) {
      throw new CycleWheelViewException("Wheel Size Error , Must Be 3,5,7,9...");
    }
    this.wheelSize = wheelSize;
    applyItemHeight();
  }

  private void applyItemHeight() {
    itemHeight = measureItemHeight();
    // The view is sized to exactly wheelSize rows. It needs layout params, so the view must
    // already be in a layout.
    getLayoutParams().height = itemHeight * wheelSize;
    adapter.setData(labels);
    adapter.notifyDataSetChanged();
  }

  private int measureItemHeight() {

    View view = LayoutInflater.from(getContext()).inflate(itemLayoutRes, null);

    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));

    // Unspecified specs give the row layout's natural height.
    view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

    return view.getMeasuredHeight();
  }



  public class CycleWheelAdapter extends BaseAdapter {

    private List<Map<String, Object>> data;

    public CycleWheelAdapter() {
      data = new ArrayList<Map<String, Object>>();
    }

    public void setData(List<Map<String, Object>> data) {
      // A null list leaves the previous data. Otherwise the entries are copied, so later edits to
      // the caller's list need another setData.
      if (null == data) {
        return;
      }
      this.data.clear();
      this.data.addAll(data);
    }

    @Override
    public int getCount() {
      // Without cycling, 4 labels and wheelSize 3 give 6 rows: one blank padding row at each end.
      return cycleEnable ? Integer.MAX_VALUE : data.size() + wheelSize - 1;
    }

    @Override
    public Object getItem(int position) {
      return "";
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = LayoutInflater.from(getContext()).inflate(itemLayoutRes, null);
      }
      TextView labelView = convertView.findViewById(labelViewId);
      if (position >= wheelSize / 2 && (cycleEnable || position < data.size() + wheelSize / 2)) {
        // The "value" entry is an Integer resource id, so the setText(int) overload looks up a
        // string resource.
        labelView.setText((Integer) data.get((position - wheelSize / 2) % data.size()).get("value"));
        convertView.setVisibility(View.VISIBLE);
      } else {
        labelView.setText("");
        convertView.setVisibility(View.INVISIBLE);
      }
      // A new listener is attached on each bind and captures this position, so a click reports the
      // label index of the row shown now.
      convertView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (null != clickListener) {
            if(position >= wheelSize / 2 && (cycleEnable || position < data.size() + wheelSize / 2)) {
              int p = (position - wheelSize / 2) % data.size();
              clickListener.onItemClick(p, data.get(p));
            }
          }
        }
      });

      return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
      // Rows are disabled, so ListView item clicks and highlighting do not apply; taps reach the
      // row's own listener set in getView.
      return false;
    }

  }

  public class CycleWheelViewException extends Exception {

    private static final long serialVersionUID = 1L;

    public CycleWheelViewException(String message) {
      super(message);
    }

  }

  public interface WheelItemSelectedListener {
    void onItemSelected(int position, Map<String, Object> label);
  }

  public interface WheelItemClickListener {
    void onItemClick(int position, Map<String, Object> label);
  }

}
