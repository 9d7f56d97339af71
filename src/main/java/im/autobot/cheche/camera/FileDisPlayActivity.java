/*
 * Lists the photos and videos found in the directory passed as the DIR extra and returns the
 * tapped file's path to the caller. onCreate loads and sorts the file array once. FileAdapter
 * reads that array for each row and onItemClick reads it for the result, so it must not change
 * after setup. Video rows get a first-frame thumbnail loaded off the main thread.
 */
package im.autobot.cheche.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.autobot.drabefen.R;
import im.autobot.drabefen.common.AppConfig;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FileDisPlayActivity extends Activity implements
		AdapterView.OnItemClickListener {

	
	private File[] files;
	/**
	 * Decodes a small frame on the RxJava io scheduler and sets it on the main thread; a null
	 * frame, for example from an unreadable video, falls back to the shortvideo drawable.
	 */
	private void loadVideoThumbnail(final ImageView imageView, String path) {
		// 异步加载缩略图首帧
		Observable.just(path).map(new Func1<String, Bitmap>() {
			@Override
			public Bitmap call(String s) {
				return ThumbnailUtils.createVideoThumbnail(
						s, MediaStore.Images.Thumbnails.MICRO_KIND);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
					@Override
					public void call(Bitmap bitmap) {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else {
							imageView.setImageResource(R.drawable.shortvideo);
						}
					}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_filedisplay);
		listView = findViewById(R.id.listview);
		
		final String path = getIntent().getStringExtra("DIR");
		// Keeps only names ending in JPG, mp4 or avi, case-sensitively, so a.jpg or b.MP4 are left
		// out.
		files = new File(path).listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File filter, String filename) {
				String fileName = new File(filename).getName();
				if(fileName.endsWith("JPG")||fileName.endsWith("mp4")||fileName.endsWith("avi")){
					return true;
				}else{					
					return false;
				}
			}
		});
		// listFiles returns null when the directory is missing or unreadable; an empty array keeps
		// the adapter working with zero rows.
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files);
		// Reverse of File's path order, so names that sort later appear at the top of the list.
		Arrays.sort(files, Collections.reverseOrder());
		FileAdapter fa = new FileAdapter();
		listView.setAdapter(fa);
		listView.setOnItemClickListener(this);
		
		
		cancelButton = findViewById(R.id.tv_calcle);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		
	}
	 private TextView cancelButton;
	private ListView listView;



	class FileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return files.length;
		}

		@Override
		public Object getItem(int p) {
			return files[p];
		}

		@Override
		public long getItemId(int p) {
			return p;
		}

		@Override
		public View getView(int p, View arg1, ViewGroup arg2) {
			View view = LayoutInflater.from(FileDisPlayActivity.this).inflate(R.layout.item_filedisplay, null);
			ImageView iv = view.findViewById(R.id.iv);
			TextView tv = view.findViewById(R.id.tv);
			iv.setTag(files[p].getPath());

			tv.setText(files[p].getName());
			// Only mp4 rows get a video frame, and only JPG rows get the stored thumbnail with the
			// same name from the downloaded-picture thumbnail directory; avi rows keep the
			// layout's default image.
			if (files[p].getPath().endsWith("mp4")) {
				loadVideoThumbnail(iv, files[p].getPath());
			} else {
				if (files[p].getPath().endsWith("JPG")) {
					iv.setImageURI(Uri.parse(AppConfig.downloadedPictureThumbDir
							+ "/" + files[p].getName()));
					System.out.println("====image" + iv);

				}
			}
			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> p, View arg1, int position, long arg3) {
		// The path goes back under the key path with RESULT_OK, for the activity that started this
		// one for a result.
		String path = files[position].getPath();
		
		Intent intent = new Intent(this, CameraIndexActivity.class);
		
		intent.putExtra("path", path);
		setResult(RESULT_OK, intent);
		finish();
	}

}
