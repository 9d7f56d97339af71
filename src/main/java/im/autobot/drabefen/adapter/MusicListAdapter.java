/*
 * ListView adapter for a mixed list whose elements may be Album objects from the Ximalaya open
 * SDK, Music or NewsItem entries. getView checks each element's runtime type and fills the same
 * row layout differently for each, reusing rows through a MusicViewHolder kept in the view's tag.
 * Remote covers are loaded by Picasso with a blur transformation. Local music covers come from
 * CoverImageUtils and are blurred with DialogUtils.blur. setItems swaps the backing list and
 * setSelectedPosition moves the highlight; neither calls notifyDataSetChanged, so the list redraws
 * only once the caller does.
 */
package im.autobot.drabefen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import im.autobot.drabefen.R;
import im.autobot.drabefen.bean.Music;
import im.autobot.drabefen.bean.NewsItem;
import im.autobot.drabefen.utils.CoverImageUtils;
import im.autobot.drabefen.utils.DialogUtils;
import im.autobot.drabefen.views.BlurTransformation;

import java.util.List;

public class MusicListAdapter extends BaseAdapter {

	private Context context;
	private List<Object> items;

	private LayoutInflater inflater;
	private int selectedPosition = -1;

	public MusicListAdapter(Context context,List<Object> items){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	public void setItems(List<Object> items) {
		this.items = items;
	}

	public void setSelectedPosition(int selectedPosition){
		this.selectedPosition = selectedPosition;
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
		MusicViewHolder viewHolder = null;

		// A view with no tag is inflated afresh, because the reuse branch below casts the tag to a
		// holder.
		if (view == null || view.getTag() == null) {
			view = inflater.inflate(R.layout.item_listview_music, null);
			viewHolder = new MusicViewHolder();
			viewHolder.titleText = view.findViewById(R.id.tv_music_name);
			viewHolder.artistText = view.findViewById(R.id.tv_people_name);
			viewHolder.coverImage = view.findViewById(R.id.song_cover_icon);
			viewHolder.numberText = view.findViewById(R.id.text_music_number);
			viewHolder.timeText = view.findViewById(R.id.tv_music_time);
			view.setTag(viewHolder);
		} else {
			viewHolder = (MusicViewHolder)view.getTag();
		}

		Object item = items.get(i);

		if(item instanceof Album){
			Album album = (Album)items.get(i);

			viewHolder.titleText.setText(album.getAlbumTitle());
			viewHolder.artistText.setText(album.getAlbumIntro());
			viewHolder.timeText.setText("");
			// Album and music rows are numbered from 1 by list index, so index 0 shows "1" and
			// index 9 shows "10".
			viewHolder.numberText.setText(""+ (i + 1));

			// The middle-size cover is tried first and the large one only when the middle URL is
			// empty; if both are empty, no load is started.
			if (!album.getCoverUrlMiddle().isEmpty()) {
				Picasso.get()
						.load(album.getCoverUrlMiddle())
						.transform(new BlurTransformation(10))
						.placeholder(R.drawable.pic_music_cd_bg)
						.into(viewHolder.coverImage);
			}else if(!album.getCoverUrlLarge().isEmpty()) {
				Picasso.get()
						.load(album.getCoverUrlLarge())
						.transform(new BlurTransformation(10))
						.placeholder(R.drawable.pic_music_cd_bg)
						.into(viewHolder.coverImage);
			}
		} else if(item instanceof Music){
			Music music = (Music)items.get(i);
			Log.d("musice--:", "====:"+i+"1");
			viewHolder.titleText.setText(music.getName().trim());
			viewHolder.artistText.setText(music.getArtist().trim());
			viewHolder.timeText.setText("");
			viewHolder.numberText.setText(""+ (i + 1));

			// Any URL containing "http" is treated as a remote cover; everything else takes the
			// local cover path below.
			if (music.getUrl().contains("http")) {
				Picasso.get()
						.load(music.getUrl())
						.transform(new BlurTransformation(10))
						.placeholder(R.drawable.pic_music_cd_bg)
						.into(viewHolder.coverImage);
			}else{
				// Cancelling first stops an earlier Picasso load on this recycled view from later
				// overwriting the bitmaps set here.
				Picasso.get().cancelRequest(viewHolder.coverImage);
				// The default disc picture is shown at once, blurred with radius 20. It is
				// replaced by the track's own cover, blurred with radius 10, when CoverImageUtils
				// returns one.
				Bitmap radioCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_music_cd_bg);
				viewHolder.coverImage.setImageBitmap(DialogUtils.blur(radioCover, 20));

				Bitmap cover = CoverImageUtils.getCoverBitmap(context,music.getId(),music.getCoverId(), true, true);

				if(cover != null && !cover.equals("")){
					viewHolder.coverImage.setImageBitmap(DialogUtils.blur(cover, 10));
				}
			}
		} else if(item instanceof NewsItem) {
			NewsItem newsItem = (NewsItem)items.get(i);

			viewHolder.titleText.setText(newsItem.getTitle());
			String source = newsItem.getSourceName() + newsItem.getSourceSuffix();
			// Source name and suffix are joined and cut to their first 5 characters. For example,
			// "Daily" plus " News" gives "Daily News", which becomes "Daily".
			if(source.length() > 5){
				source = source.substring(0,5);
			}
			viewHolder.artistText.setText(source);
			viewHolder.timeText.setText(newsItem.getTime());
			viewHolder.numberText.setText(newsItem.getNumber());

			Picasso.get()
					.load(newsItem.getCoverUrl())
					.transform(new BlurTransformation(10))
					.placeholder(R.drawable.pic_music_cd_bg)
					.into(viewHolder.coverImage);
		}

		// Both branches set a background so that a recycled row drops a highlight left over from
		// another position.
		if(i == selectedPosition) {
			view.setBackgroundResource(R.drawable.selector_bg);
		} else {
			view.setBackgroundResource(R.color.transparent_bg);
		}

		return view;
	}

	static class MusicViewHolder {
		public TextView titleText;
		public TextView artistText;
		public TextView timeText;
		public ImageView coverImage;
		public TextView numberText;
	}
}
