/*
 * RecyclerView adapter that lists Music entries as cover cards with a title and an artist.
 * onCreateViewHolder attaches one click handler per holder. The handler reads the holder's adapter
 * position when the click happens and hands it to the listener given to setOnItemClickListener,
 * which must be set before the first click. onBindViewHolder loads the cover one of two ways:
 * through Picasso for http URLs, or from CoverImageUtils for items that carry an sId, blurring it
 * in both cases.
 */
package im.autobot.drabefen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import im.autobot.drabefen.R;
import im.autobot.drabefen.bean.Music;
import im.autobot.drabefen.utils.CoverImageUtils;
import im.autobot.drabefen.utils.DialogUtils;
import im.autobot.drabefen.views.BlurTransformation;

import java.util.List;

public class PushAdapter extends RecyclerView.Adapter<PushAdapter.PushViewHolder> {
    private Context context;
    private List<Music> musics;
    private PushItemClickListener listener;

    public PushAdapter(Context context, List<Music> musics){
        this.musics = musics;
        this.context = context;
    }

    @Override
    public PushViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_push, parent, false);

        final PushViewHolder holder = new PushViewHolder(view);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is looked up at click time rather than captured at creation, so it
                // follows items that moved after binding; it is RecyclerView.NO_POSITION (-1) if
                // the item was removed before the click.
                int position = holder.getAdapterPosition();
                listener.onItemClick(position);
            }
        });

        return holder;
    }

    public void setOnItemClickListener(PushItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(PushViewHolder holder, int position) {
        Music item = musics.get(position);
        // Artist and name are trimmed, so both must be non-null.
        holder.artistText.setText(item.getArtist().trim());
        holder.titleText.setText(item.getName().trim());

        if (item.getUrl().contains("http")){
            // Remote covers are blurred with BlurTransformation(8, 0) and resized to 273 by 273
            // pixels.
            Picasso.get()
                    .load(item.getUrl())
                    .transform(new BlurTransformation(8,0))
                    .placeholder(R.drawable.pic_music_cd_bg)
                    .resize(273,273)
                    .into(holder.coverImage);
        } else if(!TextUtils.isEmpty(item.getsId())) {
            // Any Picasso request still bound to this recycled ImageView is cancelled, so it
            // cannot replace the bitmaps set directly below.
            Picasso.get().cancelRequest(holder.coverImage);
            Bitmap radioCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_music_cd_bg);
            holder.coverImage.setImageBitmap(DialogUtils.blur(radioCover, 8));

            Bitmap cover = CoverImageUtils.getCoverBitmap(context, Integer.parseInt(item.getsId()), Integer.parseInt(item.getsCoverId()), true, false);

            if(cover != null && !cover.equals("")){
                holder.coverImage.setImageBitmap(DialogUtils.blur(cover, 8));
            }
        }
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    /**
     * Resolves the cover, name and info views once per inflated card.
     */
    static class PushViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView coverImage;
        TextView titleText;
        TextView artistText;

        public PushViewHolder(View view) {
            super(view);
            itemView = view;
            coverImage = itemView.findViewById(R.id.cover);
            titleText = itemView.findViewById(R.id.name);
            artistText = itemView.findViewById(R.id.info);
        }
    }

    public interface PushItemClickListener{
        void onItemClick(int position);
    }
}
