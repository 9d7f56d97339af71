/*
 * Shows one or more pictures as swipeable pages and picks their source from the launching intent:
 * a supplied path list, one photo downloaded from a connected camera, a parking photo, or the
 * pictures in the local picture directory. Each loader wraps each path in a CameraPhotoFragment
 * and appends it to the shared fragments list. It then installs a new PictureAdapter over that
 * list and moves the pager to currentIndex. Camera and ADAS downloads run off the main thread and
 * build their page only after the download reports success.
 */
package im.autobot.cheche.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.quademex.adas.AdasClient;
import com.quademex.adas.bean.ADASFileInfo;
import com.quademex.ait.camera.CameraAit;
import com.quademex.camera.Camera;

import im.autobot.cheche.util.CameraHelper;
import im.autobot.drabefen.R;
import im.autobot.drabefen.common.AppConfig;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CameraPhotoPlayerActivity extends FragmentActivity {

    final String className = this.getClass().getSimpleName();

    @Bind(R.id.pager)
    ViewPager mViewPager;
    @Bind(R.id.progress_bar)
    ProgressBar mProgressBar;

    /**
     * Opens the viewer for one file; with isFromCamera true onCreate downloads it from the camera,
     * otherwise it is looked up among the local pictures.
     */
    public static void launch(Context context, String filePath, boolean isFromCamera) {
        Intent i = new Intent(context, CameraPhotoPlayerActivity.class);
        i.putExtra("filePath", filePath);
        i.putExtra("isFromCamera", isFromCamera);
        context.startActivity(i);
    }

    /**
     * Puts only filePath and isParkingPIC into the intent; with isParkingPIC true and no other
     * extras, onCreate shows that one path as given.
     */
    public static void launchParking(Context context, String filePath, boolean isFromCamera, boolean isParkingPIC) {
        Intent i = new Intent(context, CameraPhotoPlayerActivity.class);
        i.putExtra("filePath", filePath);
        i.putExtra("isParkingPIC", isParkingPIC);
        context.startActivity(i);
    }

    /**
     * The file description travels through the static adasFileInfo field rather than the intent,
     * so it is assigned before startActivity, and downloadAdasPicture reads whichever value was
     * stored last.
     */
    public static void launchAdas(Context context, ADASFileInfo adasFileInfo, boolean isFromCamera) {
        Intent i = new Intent(context, CameraPhotoPlayerActivity.class);
        i.putExtra("isFromCamera", isFromCamera);
        CameraPhotoPlayerActivity.adasFileInfo = adasFileInfo;
        context.startActivity(i);
    }

    /**
     * Shared by all instances; written by launchAdas and read on both the download thread and the
     * UI thread in downloadAdasPicture.
     */
    static ADASFileInfo adasFileInfo;

    /**
     * Pages of the pager in display order; PictureAdapter reads this list directly, so additions
     * show up once a new adapter is set.
     */
    List<Fragment> fragments = new ArrayList<>();

    /**
     * Pager adapter that serves fragments straight from the activity's fragments list by position.
     */
    private class PictureAdapter extends FragmentPagerAdapter {

        public PictureAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cameraphotoplayer);
        ButterKnife.bind(this);

        boolean isFromCamera = getIntent().getBooleanExtra("isFromCamera", false);
        String fileName = getIntent().getStringExtra("filePath");
        boolean isParkingPIC = getIntent().getBooleanExtra("isParkingPIC", false);
        ArrayList<String> picList = getIntent().getStringArrayListExtra("picList");
        // A non-empty picList takes priority over every flag; next, isFromCamera chooses the ADAS
        // download or the plain camera download by device type; then isParkingPIC is checked;
        // anything else scans the local picture directory.
        if (picList != null && picList.size() > 0) {
            showPictureList(picList);
        } else if (isFromCamera) {
            if (CameraHelper.isAdasDevice()) {
                downloadAdasPicture();
            } else {
                loadCameraPicture(fileName);
            }
        } else if (isParkingPIC) {
            showParkingPicture(fileName);
        } else {
            loadLocalPictures(fileName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume and pause of this page to the Umeng analytics agent; the calls stay
        // paired across onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Page selected after loading; it stays 0 except in loadLocalPictures, where it becomes the
     * position of the file matching the requested name.
     */
    int currentIndex;

    /**
     * Adds one page per path, in picList order, with each path passed unchanged; the pager opens
     * at currentIndex, which this path never moves from 0.
     */
    void showPictureList(ArrayList<String> picList) {
        int i;
        for (i = 0; i < picList.size(); i++) {
            CameraPhotoFragment fragment = new CameraPhotoFragment();
            fragment.setFilePath(picList.get(i));
            fragments.add(fragment);
        }

        PictureAdapter adapter = new PictureAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(currentIndex);
    }

    /**
     * Shows exactly one page for fileName as given, with no directory lookup or download.
     */
    void showParkingPicture(String fileName) {
        CameraPhotoFragment fragment = new CameraPhotoFragment();
        fragment.setFilePath(fileName);
        fragments.add(fragment);

        PictureAdapter adapter = new PictureAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(currentIndex);
    }

    void loadLocalPictures(String fileName) {
        File file = new File(AppConfig.pictureDir);
        // The filter keeps only names ending in JPG, jpg, PNG or png, and the match is case
        // sensitive, so a name ending in Jpg is skipped. listFiles returns null when the directory
        // can't be read, and that case falls straight through to an empty pager.
        File[] files = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith("JPG") || filename.endsWith("png") || filename.endsWith("PNG") || filename.endsWith("jpg");
            }
        });

        if (files != null) {
            // group the pictures by key, then flatten the sorted groups into one list
            List list1 = Arrays.asList(files);
            // Groups files by CameraFileLister.getGroupKey. A file whose key is null is left out
            // of the pager entirely, and each key's list keeps the directory listing order.
            Set key = new HashSet();
            Map map = new HashMap();
            for (int i = 0; i < list1.size(); i++) {
                String keyName = CameraFileLister.getGroupKey(((File) list1.get(i)).getName());
                if (keyName != null) {
                    if (key.contains(keyName)) {
                        ((List) map.get(keyName)).add((File) list1.get(i));
                    } else {
                        key.add(keyName);
                        List mapItem = new ArrayList();
                        mapItem.add((File) list1.get(i));
                        map.put(keyName, mapItem);
                    }
                }
            }

            // Page order follows the iteration order of the map returned here; the groups are then
            // flattened one after another into localFileList.
            map = CameraFileLister.sortByKeyDesc(map);

            List localFileList = new ArrayList();

            for (Map.Entry<String, List> listEntry : ((Set<Map.Entry<String, List>>) map.entrySet())) {
                localFileList.addAll(listEntry.getValue());
            }

            for (int i = 0; i < localFileList.size(); i++) {
                File fileInfo = (File) localFileList.get(i);
                if (fileInfo.getName().equals(fileName)) {
                    // The size is read before the fragment is added, so it equals the new page's
                    // index. For example, if two pages already exist when the match is found,
                    // currentIndex becomes 2. If no name matches it stays 0, and if several names
                    // match the last one wins.
                    currentIndex = fragments.size();
                }
                if (fileInfo.getName().endsWith("JPG") || fileInfo.getName().endsWith("png") || fileInfo.getName().endsWith("PNG") || fileInfo.getName().endsWith("jpg")) {
                    CameraPhotoFragment fragment = new CameraPhotoFragment();
                    // The name is appended directly to AppConfig.pictureDir, so that value is
                    // expected to end with a path separator.
                    fragment.setFilePath(AppConfig.pictureDir + fileInfo.getName());
                    fragments.add(fragment);
                }
            }
        }

        // Runs even when no file was found, which leaves a pager with zero pages.
        PictureAdapter adapter = new PictureAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(currentIndex);
    }

    void downloadAdasPicture() {
        // Clears AdasClient.running before the download starts; only the success branch sets it
        // back to true.
        AdasClient.running = false;
        mProgressBar.setVisibility(View.VISIBLE);

        new Thread() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.VISIBLE);
                // The subscription runs on AdasClient.executor with no observeOn, so the result
                // arrives off the main thread and is posted to the UI with runOnUiThread.
                AdasClient.getInstance().downloadFile(adasFileInfo, AppConfig.cacheDir).subscribeOn(Schedulers.from(AdasClient.executor)).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(final Boolean success) {
                        CameraPhotoPlayerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success, one page shows the file saved as AppConfig.cacheDir
                                // plus adasFileInfo.fileName(); otherwise a connection-failed
                                // toast is shown.
                                if (success) {
                                    AdasClient.running = true;
                                    mProgressBar.setVisibility(View.GONE);
                                    CameraPhotoFragment fragment = new CameraPhotoFragment();
                                    fragment.setFilePath(AppConfig.cacheDir + adasFileInfo.fileName());
                                    fragments.add(fragment);

                                    PictureAdapter adapter = new PictureAdapter(getSupportFragmentManager());
                                    mViewPager.setAdapter(adapter);
                                    mViewPager.setCurrentItem(currentIndex);
                                } else {
                                    Toast.makeText(CameraPhotoPlayerActivity.this, R.string.camera_camera_connect_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }
        }.start();
    }

    void loadCameraPicture(final String fileName) {
        mProgressBar.setVisibility(View.VISIBLE);
        if (CameraHelper.isCameraDevice()) {
            // The local name is the part after the last backslash. For example, "A\\B.JPG" gives
            // "B.JPG". A name with no backslash gives index -1 + 1 = 0 and stays whole.
            final String f = fileName.substring(fileName.lastIndexOf("\\") + 1);
            // Downloads with the full fileName on Camera.threadPool and delivers the result on the
            // main thread, where the views are updated.
            Camera.downloadFile(fileName, AppConfig.cacheDir).subscribeOn(Schedulers.from(Camera.threadPool)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    mProgressBar.setVisibility(View.GONE);
                    // Boolean.TRUE.equals treats a null result like false, so both show the toast
                    // and add no page.
                    if (!Boolean.TRUE.equals(aBoolean)) {
                        Toast.makeText(CameraPhotoPlayerActivity.this, R.string.camera_camera_connect_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    CameraPhotoFragment fragment = new CameraPhotoFragment();
                    fragment.setFilePath(AppConfig.cacheDir + f);
                    fragments.add(fragment);

                    PictureAdapter adapter = new PictureAdapter(getSupportFragmentManager());
                    mViewPager.setAdapter(adapter);
                    mViewPager.setCurrentItem(currentIndex);
                }
            });
        } else {
            // Here the separator is a forward slash, and only the bare name f is passed to
            // CameraAit.downloadPicture; the saved copy is read back from AppConfig.cacheDir plus
            // f.
            final String f = fileName.substring(fileName.lastIndexOf("/") + 1);
            CameraAit.downloadPicture(f, AppConfig.cacheDir).subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    mProgressBar.setVisibility(View.GONE);
                    if (!Boolean.TRUE.equals(aBoolean)) {
                        Toast.makeText(CameraPhotoPlayerActivity.this, R.string.camera_camera_connect_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    CameraPhotoFragment fragment = new CameraPhotoFragment();
                    fragment.setFilePath(AppConfig.cacheDir + f);
                    fragments.add(fragment);

                    PictureAdapter adapter = new PictureAdapter(getSupportFragmentManager());
                    mViewPager.setAdapter(adapter);
                    mViewPager.setCurrentItem(currentIndex);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes every menu item by returning true without acting on it.
        return true;
    }
}
