package im.autobot.drabefen.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** One section of a {@link GroupAdapter}: a header row followed by its content items. */
public abstract class HeaderFooterAdapter {
    final ItemLayoutBuilder layouts;

    public HeaderFooterAdapter(ItemLayoutBuilder layouts) {
        this.layouts = layouts;
    }

    public abstract int getContentItemCount();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View itemView);

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder getHeaderViewHolder(View itemView);

    public abstract void bindHeader(RecyclerView.ViewHolder holder);
}
