/*
 * Collects feedback text, optional contact details and one optional screenshot, then posts them as
 * a multipart form to AppConfig.FEEDBACK_URL. Picking a screenshot first asks for
 * WRITE_EXTERNAL_STORAGE when it is not granted, then opens the system image picker. The picked
 * content URI is resolved to a file path through MediaStore, decoded at reduced size for the
 * preview, and kept in screenshotPath for the upload. submitFeedback shows a loading dialog that
 * both the response handler and the error handler dismiss, and on a SUCCESS reply it closes the
 * page by clicking the back button. Back also hides the keyboard, re-applies full-screen flags and
 * reopens the drawer.
 */
package im.autobot.drabefen.fragment.login;

import static android.content.ContentValues.TAG;
import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.common.AppConfig;
import im.autobot.drabefen.utils.DialogUtils;
import im.autobot.drabefen.utils.ToastUtil;
import im.autobot.drabefen.views.CircleSmileView;

import java.io.File;
import java.io.FileNotFoundException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

public class FeedBackFragment extends Fragment {
    private MainActivity3 activity ;
    private ImageButton backButton;
    private CircleSmileView smileView;
    private TextView titleText ;
    private EditText contentEdit;
    private EditText contactEdit;
    private Button submitButton ;
    private ImageButton addScreenshotButton ;
    private RelativeLayout screenshotLayout ;
    private ImageView screenshotView ;
    private ImageButton deleteScreenshotButton ;
    private int screenshotCount = 0 ;
    private Uri imageUri ;
    /**
     * Created in submitFeedback and dismissed from the network callbacks, which run after
     * submitFeedback has returned.
     */
    public Dialog loadingDialog;
    /**
     * File path of the chosen screenshot: set after a successful pick, cleared by the delete
     * button, and attached to the upload only when non-null.
     */
    private String screenshotPath ;

    public static FeedBackFragment newInstance(){
        FeedBackFragment fragment = new FeedBackFragment();
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        activity = (MainActivity3) getActivity() ;
        final View view = inflater.inflate(R.layout.fragment_setting_feed,container,false);
        /*init back button*/
        this.backButton = view.findViewById(R.id.backBtn);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏输入法
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(activity.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Re-applies immersive sticky full-screen on the activity's decor view: status and
                // navigation bars hidden and the layout extended under them.
                activity.getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | SYSTEM_UI_FLAG_FULLSCREEN
                        | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
                FragmentManager fragmentManager = getFragmentManager() ;
                // Looked up by container id, so the removal acts on whatever fragment occupies
                // R.id.pop when back is pressed.
                FeedBackFragment feedBackFragment = (FeedBackFragment)fragmentManager.findFragmentById(R.id.pop) ;
                //close this page
                fragmentManager.beginTransaction().remove(feedBackFragment).commit();
                activity.openDrawer();
                activity.refreshSystemUi () ;
                if (!activity.isConnected())
                    activity.startSearch();
            }
        });
        this.smileView = view.findViewById(R.id.btn_search_voice);
        this.smileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startVoiceSearch();
            }
        });
        //输入框
        this.contentEdit = view.findViewById(R.id.edit_content);
        //联系方式输入框
        this.contactEdit = view.findViewById(R.id.edit_contact);
        //意见提交
        this.submitButton = view.findViewById(R.id.btn_submit);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content must be longer than 10 characters: 10 characters shows the hint
                // toast, 11 goes on to submit.
                if (contentEdit.getText().length() <= 10)
                    ToastUtil.showShortToast(activity,getString(R.string.hint_feed_back_content));
                else
                    submitFeedback(contentEdit.getText().toString(),contactEdit.getText().toString());
            }
        });
        //添加截屏
        this.addScreenshotButton = view.findViewById(R.id.btn_add_screen_shot_default);
        this.addScreenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenshotCount > 5){
                    ToastUtil.showShortToast(activity,"截屏不超过5张");
                }else{
                    checkPermissionAndPick();
                }

            }
        });
        //title
        this.titleText = view.findViewById(R.id.feed_back_title);
        this.titleText.setText(getResources().getStringArray(R.array.setting_list_item)[4]);
        //init first pic view
        this.screenshotView = view.findViewById(R.id.btn_add_screen_shot1) ;
        //init del button
        this.deleteScreenshotButton = view.findViewById(R.id.btn_del_screen_shot1);
        // The listener reads screenshotLayout, which is assigned just below; that works because
        // the field is only read when the button is clicked.
        this.deleteScreenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the path as well as the image means a later submit sends no file.
                screenshotView.setImageBitmap(null);
                screenshotPath = null;
                screenshotLayout.setVisibility(View.GONE);
            }
        });
        //init pic layout
        this.screenshotLayout = view.findViewById(R.id.del_pic_layout1);

        view.setClickable(true);
        RelativeLayout rl = view.findViewById(R.id.rl);
        activity.adjustView(rl);

        return view;
    }


    /**
     * Request code 1 is matched by case 1 in onRequestPermissionsResult, which opens the gallery
     * once the grant arrives; when already granted the gallery opens directly.
     */
    public void checkPermissionAndPick(){
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //如果没有写文件的权限，就去申请写文件的权限，会弹出对话框
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        } else {
            openGallery();

        }
    }

    /**
     * ACTION_PICK on the external images content URI shows the system image picker; request code 2
     * routes its result to handlePickResult via onActivityResult.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData (MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(intent,2);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                if (resultCode == Activity.RESULT_OK){
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(imageUri));
                        screenshotView.setImageBitmap(bitmap);
                    }catch (FileNotFoundException e){
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                // A cancelled pick returns a non-OK result and leaves the current screenshot
                // unchanged.
                if (resultCode == Activity.RESULT_OK)
                    handlePickResult(data);
                break;
            default:
                break;
        }
    }

    private void handlePickResult(Intent data) {

        // data.getData() is the picked image's content URI; if no path can be resolved,
        // showScreenshot gets null and shows a failure toast.
        screenshotPath = getImagePath(data.getData(),null) ;
        showScreenshot(screenshotPath);

    }

    private void showScreenshot(String path) {
        if (path != null){
            // The first pass decodes only the bounds into outWidth and outHeight, without
            // allocating pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int maxSize = getResources().getDisplayMetrics().widthPixels;
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side divided by it fits the screen width: a
            // 4000x3000 image on a 1080-pixel-wide screen tries 4000, 2000, then 1000, so
            // inSampleSize ends at 4 and the bitmap is about 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize)
                options.inSampleSize *= 2;
            // The second pass decodes the real, downsampled bitmap using the computed
            // inSampleSize.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options) ;
            screenshotView.setImageBitmap(bitmap);
            screenshotLayout.setVisibility(View.VISIBLE);
        }else
            ToastUtil.showShortToast(activity,"failed to get image");
    }

    /**
     * Queries the content resolver for the URI and reads the MediaStore DATA column, the file
     * path, from the first row. Returns null when the query gives no cursor or no rows; a non-null
     * cursor is always closed.
     */
    private String getImagePath(Uri data, String selection) {
        String path = null ;
        //通过Uri和selection来获取真实的图片路径
        Cursor cursor = activity.getContentResolver().query(data,null,selection,null,null) ;
        if (cursor != null){
            if (cursor.moveToFirst())
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)) ;
            cursor.close();
        }
        return path ;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                // An empty grantResults array means the request was interrupted, so only an
                // explicit grant of the first permission opens the gallery.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    ToastUtil.showShortToast(activity,"you need the permission");
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same name for Umeng page tracking.
        MobclickAgent.onPageStart("FeedBackFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FeedBackFragment");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * The toast is posted to the UI thread because this is called from the network callbacks.
     */
    private void showSubmitFailed() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShortToast(activity,"failed to submit feedback");
            }
        });
    }

    //Http Post请求提交意见反馈
    public void submitFeedback(final String content, String contact){
        // Kept in a field so the anonymous callback below can dismiss it.
        this.loadingDialog = DialogUtils.showLoadingDialog(getContext(),getString(R.string.progress_loading));
        // The platform field joins Build.BOARD and Build.MANUFACTURER with two spaces.
        String platfrom = android.os.Build.BOARD + "  " + android.os.Build.MANUFACTURER  ;

        //post form: url, params and optional screenshot file
        PostFormBuilder builder = OkHttpUtils.post()
                .url(AppConfig.FEEDBACK_URL)
                .addParams("content",content).addParams("contact",contact).addParams("platform",platfrom) ;
        // The file goes under form field "screenshot" with filename "screenshot"; without a path
        // the form carries only the three text fields.
        if (this.screenshotPath != null)
            builder.addFile("screenshot","screenshot",new File (this.screenshotPath)) ;
        builder.build().execute(new Callback() {
            //parse the server response
            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                // Dismissed first, so the dialog closes on every HTTP reply whatever its status.
                DialogUtils.dismissDialog(loadingDialog);
                // Only HTTP 200 is parsed; any other status counts as a failure.
                if (200 == response.code()){
                    String responseString = response.body().string();
                    try {
                        JSONTokener jsonTokener = new JSONTokener(responseString);
                        //将该JSONTokener对象作为JSONObject对象的构造参数创建JSONObject对象。
                        JSONObject jsonObject = new JSONObject(jsonTokener);
                        // getBoolean throws if SUCCESS is missing or not a boolean, which lands in
                        // the catch and shows the failure toast, as malformed JSON does.
                        if (jsonObject.getBoolean("SUCCESS")){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Clicking back reuses its handler to close the page, reopen
                                    // the drawer and restart search, then the thank-you toast
                                    // follows.
                                    backButton.performClick ();
                                    ToastUtil.showShortToast(activity,getString(R.string.feed_back_ok));
                                }
                            });
                        } else
                            showSubmitFailed();
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        showSubmitFailed();
                    }
                } else
                    showSubmitFailed();

                // Every path returns null, and onResponse below ignores its argument, so no parsed
                // result is passed on.
                return null;
            }

            //parsed result
            @Override
            public void onResponse(Object o, int i) {

            }

            //request failed
            @Override
            public void onError(Call call, Exception e, int i) {
                // Network failures also dismiss the dialog and show the same failure toast.
                DialogUtils.dismissDialog(loadingDialog);
                showSubmitFailed();
            }
        });


    }
}
