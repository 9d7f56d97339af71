package uk.co.ribot.easyadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.ribot.easyadapter.annotations.LayoutId;

/**
 * Stand-in for EasyAdapter's EasyRecyclerAdapter (uk.co.ribot:easyadapter) on the androidx RecyclerView: each
 * row inflates the holder class's {@link LayoutId}, builds the holder through its (View) constructor, sets
 * its listeners once and binds the item at each position.
 */
public class EasyRecyclerAdapter<T> extends RecyclerView.Adapter<EasyRecyclerAdapter.RecyclerViewHolder> {
    private final Context context;
    private final Class<? extends ItemViewHolder> holderClass;
    private final List<T> items;
    private final Object listener;

    public EasyRecyclerAdapter(Context context, Class<? extends ItemViewHolder> holderClass, List<T> items) {
        this(context, holderClass, items, null);
    }

    public EasyRecyclerAdapter(Context context, Class<? extends ItemViewHolder> holderClass, List<T> items,
                               Object listener) {
        this.context = context;
        this.holderClass = holderClass;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(holderClass.getAnnotation(LayoutId.class).value(),
                parent, false);
        try {
            ItemViewHolder<?> holder = holderClass.getConstructor(View.class).newInstance(view);
            holder.setListener(listener);
            holder.onSetListeners();
            return new RecyclerViewHolder(holder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + holderClass, e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        ItemViewHolder<T> itemHolder = (ItemViewHolder<T>) holder.itemViewHolder;
        T item = items.get(position);
        itemHolder.setItem(item);
        itemHolder.onSetValues(item, new PositionInfo());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        final ItemViewHolder<?> itemViewHolder;

        RecyclerViewHolder(ItemViewHolder<?> itemViewHolder) {
            super(itemViewHolder.getView());
            this.itemViewHolder = itemViewHolder;
        }
    }
}
