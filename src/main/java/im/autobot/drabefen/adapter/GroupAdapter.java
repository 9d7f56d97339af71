package im.autobot.drabefen.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter made of sections, one after the other, each a header and its items. Headers
 * have view type 0; the items of section n have view type n + 1.
 */
public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<HeaderFooterAdapter> sections = new ArrayList<>();
    /** The section of the header whose type was asked last: RecyclerView creates that header next. */
    private HeaderFooterAdapter headerSection;

    public void addHeaderAdapter(HeaderFooterAdapter section) {
        sections.add(section);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (HeaderFooterAdapter section : sections) {
            count += section.getContentItemCount() + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int index = sectionIndex(position);
        if (getPositionInSection(position) < 0) {
            headerSection = sections.get(index);
            return 0;
        }
        return index + 1;
    }

    /** The position of an item within its section's items; -1 for a header. */
    public int getPositionInSection(int position) {
        for (HeaderFooterAdapter section : sections) {
            if (position <= section.getContentItemCount()) {
                return position - 1;
            }
            position -= section.getContentItemCount() + 1;
        }
        throw new IndexOutOfBoundsException("no item at " + position);
    }

    private int sectionIndex(int position) {
        for (int i = 0; i < sections.size(); i++) {
            position -= sections.get(i).getContentItemCount() + 1;
            if (position < 0) {
                return i;
            }
        }
        throw new IndexOutOfBoundsException("no item at " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return headerSection.getHeaderViewHolder(
                    inflater.inflate(headerSection.layouts.headerLayout, parent, false));
        }
        HeaderFooterAdapter section = sections.get(viewType - 1);
        return section.getItemViewHolder(inflater.inflate(section.layouts.itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderFooterAdapter section = sections.get(sectionIndex(position));
        int inSection = getPositionInSection(position);
        if (inSection < 0) {
            section.bindHeader(holder);
        } else {
            section.bindItemViewHolder(holder, inSection);
        }
    }
}
