/*
 * Shares to WeChat through its OpenSDK. A two-item dialog lets the user pick a target; the chosen
 * index becomes the request scene, and a webpage link or a local image is sent. The SDK API object
 * comes from the application class on each send. The image dialog also closes itself after ten
 * seconds through an RxJava timer that waits on the IO scheduler and dismisses on the main thread.
 */
package im.autobot.cheche.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import im.autobot.drabefen.R;
import im.autobot.drabefen.common.ApplicationContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class WxShareHelper {
    /**
     * Holds the most recently created dialog; each show method replaces it.
     */
    private AlertDialog shareDialog;
    /**
     * Fetched again on every send, so it always comes from the current application object.
     */
    private IWXAPI wxApi;

    public void showWebpageShareDialog(final Context context, final String url) {
        this.shareDialog = new AlertDialog.Builder(context)
                .setItems(new String[] {context.getResources().getString(R.string.wx_friend),
                        context.getResources().getString(R.string.wx_circle_of_friend)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The first item maps to scene 0 and any other index to scene 1.
                                if (i == 0)
                                    sendWebpage(0, context, url);
                                else
                                    sendWebpage(1, context, url);
                            }
                        })
                .setTitle(context.getResources().getString(R.string.wx_share_title))
                .create();
        this.shareDialog.show();
    }


    private void sendWebpage(int scene, Context ctx, String url) {
        // The application context must be an ApplicationContext, or this cast throws
        // ClassCastException.
        this.wxApi = ((ApplicationContext)ctx.getApplicationContext()).getShareApi();

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id, which lets
        // responses be matched to requests.
        req.transaction = String.valueOf(System.currentTimeMillis());
        // Normalises any value other than 0 to 1; in the SDK, 0 is a chat session and 1 the
        // timeline.
        req.scene = scene == 0 ? 0 : 1;

        // Scene 0 gets the app name as title plus a description; scene 1 gets only a title, which
        // is the share text.
        if (req.scene == 0) {
            msg.title = ctx.getString(R.string.app_name);
            msg.description = ctx.getResources().getString(R.string.wx_share);
        } else if (req.scene == 1) {
            msg.title = ctx.getResources().getString(R.string.wx_share);
        }
        // The thumbnail always comes from the bundled icon_120 drawable, whatever the page is.
        msg.setThumbImage(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_120));
        req.message = msg;

        this.wxApi.sendReq(req);
    }

    public void showImageShareDialog(final Context context, final String imagePath) {
        this.shareDialog = new AlertDialog.Builder(context)
                .setItems(new String[] {context.getResources().getString(R.string.wx_friend),
                        context.getResources().getString(R.string.wx_circle_of_friend)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (i == 0)
                                    sendImage(0, context, imagePath);
                                else
                                    sendImage(1, context, imagePath);
                            }
                        })
                .setTitle(context.getResources().getString(R.string.wx_share_title))
                .create();
        this.shareDialog.show();

        // Close the dialog on its own after 10 seconds
        final AlertDialog dialog = this.shareDialog;
        // The local dialog variable pins the timer to this dialog, so a later show call that
        // replaces shareDialog does not change which dialog gets dismissed. The isShowing check
        // skips dialogs the user already closed.
        Observable.just(Integer.valueOf(0)).subscribeOn(Schedulers.io()).delay(10L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (dialog.isShowing()) dialog.dismiss();
                    }
                });
    }

    private void sendImage(int scene, Context ctx, String path) {
        // A missing file only shows a toast with the path; no request is sent.
        if (!new File(path).exists()) {
            Toast.makeText(ctx, "图片文件不存在 path = " + path, Toast.LENGTH_LONG).show();
            return;
        }
        wxApi = ((ApplicationContext)ctx.getApplicationContext()).getShareApi();
        WXImageObject imageObject = new WXImageObject();
        // The image itself travels by file path; only the thumbnail below is sent as bytes.
        imageObject.setImagePath(path);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        msg.description = ctx.getString(R.string.wx_share);

        Bitmap bmp = BitmapFactory.decodeFile(path);
        // The thumbnail is scaled to a fixed 150×100 whatever the source's aspect ratio, and the
        // full-size bitmap is recycled straight after because only the thumbnail is used.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 100, true);
        bmp.recycle();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the bytes.
        thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        msg.thumbData = baos.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = scene == 0 ? 0 : 1;
        req.message = msg;
        wxApi.sendReq(req);
    }
}
