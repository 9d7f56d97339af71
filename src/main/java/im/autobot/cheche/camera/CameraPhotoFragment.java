package im.autobot.cheche.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import im.autobot.cheche.util.AppUtils;
import im.autobot.drabefen.R;
import im.autobot.drabefen.common.AppConfig;

import java.io.File;

public class CameraPhotoFragment extends Fragment {

    ImageLoader imageLoader;

    private String filePath;
    /**
     * Counts cancelled remote loads; it is reset to 0 in onCreateView before each new load.
     */
    int loadRetryCount = 0;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
        System.out.println("=====filePath=" + this.filePath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_pager_page, container, false);
        if (filePath == null && savedInstanceState != null) {
            filePath = savedInstanceState.getString("filePath");
        }

        // The loader is a shared singleton and gets a default configuration only if it was not
        // initialised yet.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        }

        if (filePath != null) {
            final SubsamplingScaleImageView imageView = v.findViewById(R.id.imageView);

            ImageSource imageSourceBuilder = ImageSource.uri(filePath);
            if (filePath.contains("http://")) {
                loadRetryCount = 0;

                loadImage(imageView, getActivity());
            } else {
                // inJustDecodeBounds reads only the width and height without decoding pixels, so
                // the view knows the full size before tiling.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                imageSourceBuilder.dimensions(options.outWidth, options.outHeight);

                imageSourceBuilder.tilingEnabled();
                imageSourceBuilder.tiling(true);
                // The thumbnail has the same file name under downloadedPictureThumbDir; substring
                // from the last "/" keeps the slash, e.g. "/a/b/x.jpg" maps to that folder plus
                // "/x.jpg".
                String thumbPath = AppConfig.downloadedPictureThumbDir + filePath.substring(filePath.lastIndexOf("/"));
                if (new File(thumbPath).exists()) {
                    imageView.setImage(imageSourceBuilder, ImageSource.uri(thumbPath));
                } else {
                    imageView.setImage(imageSourceBuilder);
                }

            }
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filePath", filePath);
    }

    private void loadImage(final SubsamplingScaleImageView imageView, final FragmentActivity activity) {
        // Without a network connection only a toast is shown; no load and no retry follows.
        if (!AppUtils.isNetworkConnected(activity)) {
            Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // A detached ImageView serves only as the loader's target, and the bitmap reaches the page
        // through onLoadingComplete; the hosting activity must be CameraPhotoPlayerActivity, whose
        // progress bar the callbacks toggle.
        final ImageView imageView1 = new ImageView(activity);
        imageLoader.displayImage(filePath, imageView1, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                ((CameraPhotoPlayerActivity) activity).mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                ((CameraPhotoPlayerActivity) activity).mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                ((CameraPhotoPlayerActivity) activity).mProgressBar.setVisibility(View.GONE);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                imageView.setImage(ImageSource.bitmap(bitmap));
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                System.out.println("------------onLoadingCancelled");
                // Retries after each cancel until the count reaches 10: the tenth cancel stops, so
                // at most ten attempts run per onCreateView.
                loadRetryCount++;
                if (loadRetryCount < 10) {
                    loadImage(imageView, activity);
                }
            }
        });
    }
}
