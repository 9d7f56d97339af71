/*
 * Supplies the rows for a header-plus-items RecyclerView built on HeaderFooterAdapter. The
 * constructor hands the base class an item layout and a header layout. The base class then calls
 * back getItemViewHolder and bindItemViewHolder for content rows, and getHeaderViewHolder and
 * bindHeader for the header, which shows headerText. getContentItemCount reports one content row
 * per entry in musics. Each bound content row forwards clicks to the OnShowClickListener
 * registered through setOnShowClickListener.
 */
package im.autobot.drabefen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import im.autobot.drabefen.R;
import im.autobot.drabefen.bean.Music;
import im.autobot.drabefen.utils.DialogUtils;
import im.autobot.drabefen.views.BlurTransformation;

import java.util.List;

public class PushHeaderAdapter extends HeaderFooterAdapter {
    private Context context;
    private String headerText;
    private List<Music> musics;

    private OnShowClickListener listener;

    GroupAdapter sectionedAdapter = new GroupAdapter();

    public PushHeaderAdapter(Context context, String headerText, List<Music> musics) {
        // The builder ties content rows to item_push and the header to item_push_header; the
        // view-holder factories below must match those layouts' view ids.
        super(ItemLayoutBuilder.builder()
                        .itemLayout(R.layout.item_push)
                        .headerLayout(R.layout.item_push_header)
                        .build());

        this.context = context;
        this.musics = musics;
        this.headerText = headerText;
    }


    @Override
    public int getContentItemCount() {
        return musics.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View itemView) {
        return new ItemViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder inputHolder, int i) {
        // The cast holds because getItemViewHolder creates only ItemViewHolder instances.
        final ItemViewHolder holder = (ItemViewHolder) inputHolder;

        Music music = musics.get(i);

        holder.titleText.setText(music.getName());
        holder.artistText.setText(music.getArtist());


        // As in the other music adapters, a URL containing "http" is loaded remotely and blurred
        // with BlurTransformation(8, 0).
        if (music.getUrl().contains("http")){
            Picasso.get()
                    .load(music.getUrl())
                    .transform(new BlurTransformation(8,0))
                    .placeholder(R.drawable.pic_music_cd_bg)
                    .into(holder.coverImage);
        } else if(!TextUtils.isEmpty(music.getId() + "")){
            Bitmap radioCover = BitmapFactory.decodeResource(context.getResources(), music.getId());
            holder.coverImage.setImageBitmap(DialogUtils.blur(radioCover, 8));
        }

        // A fresh click listener is set on every bind and replaces the previous one on a recycled
        // row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value passed to onShow is the holder's adapter position across all rows this
                // adapter shows, which need not equal the index into musics.
                int position = holder.getAdapterPosition();
                listener.onShow(position);
            }
        });
    }

    public void setOnShowClickListener(OnShowClickListener listener){
        this.listener = listener;
    }
    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View itemView) {
        return new HeaderViewHolder(itemView);
    }

    /**
     * The header shows only the text given to the constructor.
     */
    @Override
    public void bindHeader(RecyclerView.ViewHolder inputHolder) {
        ((HeaderViewHolder) inputHolder).titleText.setText(headerText);
    }

    /**
     * Holds the header's single TextView.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        final private TextView titleText;

        HeaderViewHolder(View itemView) {
            super(itemView);

            this.titleText = itemView.findViewById(R.id.tv);
        }
    }

    /**
     * Holds the cover, name and info views of one content row.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView coverImage;
        TextView titleText;
        TextView artistText;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            coverImage = itemView.findViewById(R.id.cover);
            titleText = itemView.findViewById(R.id.name);
            artistText = itemView.findViewById(R.id.info);
        }
    }

    public interface OnShowClickListener{
        void onShow(int position);
    }
}
