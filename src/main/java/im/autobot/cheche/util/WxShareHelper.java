package im.autobot.cheche.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.b.b.f.g;
import com.tencent.b.b.f.h;
import com.tencent.b.b.f.i;

import im.autobot.drabefen.R;
import im.autobot.drabefen.common.ApplicationContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.a_2;
import rx.e.f;

/**
 * Shows a two-item share dialog (R.string.wx_friend, R.string.wx_circle_of_friend) and sends the
 * chosen request through the share API held by ApplicationContext.
 */
public class WxShareHelper {
    private androidx.appcompat.app.b shareDialog;
    private com.tencent.b.b.h.a wxApi;

    public void showWebpageShareDialog(final Context context, final String url) {
        this.shareDialog = new androidx.appcompat.app.b.a(context)
                .a(new String[] {context.getResources().getString(R.string.wx_friend),
                        context.getResources().getString(R.string.wx_circle_of_friend)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Index 0 is the first list item. Any other index is sent as scene
                                // 1.
                                if (i == 0)
                                    sendWebpage(0, context, url);
                                else
                                    sendWebpage(1, context, url);
                            }
                        })
                .a(context.getResources().getString(R.string.wx_share_title))
                .b();
        this.shareDialog.show();
    }


    private void sendWebpage(int scene, Context ctx, String url) {
        // The application object must be ApplicationContext, or this cast throws.
        this.wxApi = ((ApplicationContext)ctx.getApplicationContext()).getShareApi();

        i webpage = new i();
        webpage.a_4 = url;

        h msg = new h(webpage);
        com.tencent.b.b.f.d.a req = new com.tencent.b.b.f.d.a();
        req.a_4 = String.valueOf(System.currentTimeMillis());
        req.d = scene == 0 ? 0 : 1;

        // Scene 0 sets the app name and the share text. Scene 1 puts only R.string.wx_share into
        // the field that scene 0 fills with the app name.
        if (req.d == 0) {
            msg.b = ctx.getString(R.string.app_name);
            msg.c = ctx.getResources().getString(R.string.wx_share);
        } else if (req.d == 1) {
            msg.b = ctx.getResources().getString(R.string.wx_share);
        }
        // The thumbnail is always R.drawable.icon_120, whatever the page is.
        msg.a(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_120));
        req.c = msg;

        this.wxApi.a(req);
    }

    public void showImageShareDialog(final Context context, final String imagePath) {
        this.shareDialog = new androidx.appcompat.app.b.a(context)
                .a(new String[] {context.getResources().getString(R.string.wx_friend),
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
                .a(context.getResources().getString(R.string.wx_share_title))
                .b();
        this.shareDialog.show();

        // Close the dialog on its own after 10 seconds
        a_2.b(Integer.valueOf(0)).b(f.c()).b(10L, TimeUnit.SECONDS)
                .a(rx.a.b.a.a())
                .a(new rx.b.b<Object>() {
                    @Override
                    public void a(Object o) {
                        // A tap may already have closed the dialog, and the isShowing check makes
                        // this late dismiss harmless.
                        if (shareDialog.isShowing()) shareDialog.dismiss();
                    }
                });
    }

    private void sendImage(int scene, Context ctx, String path) {
        // If the file is missing, a long toast shows the path and nothing is sent.
        if (!new File(path).exists()) {
            Toast.makeText(ctx, "图片文件不存在 path = " + path, Toast.LENGTH_LONG).show();
            return;
        }
        wxApi = ((ApplicationContext)ctx.getApplicationContext()).getShareApi();
        g imageObject = new g();
        imageObject.a(path);

        h msg = new h();
        msg.e = imageObject;
        msg.c = ctx.getString(R.string.wx_share);

        // The file must decode as an image, because decodeFile returns null otherwise.
        Bitmap bmp = BitmapFactory.decodeFile(path);
        // The thumbnail is forced to 150×100 whatever the image's aspect ratio. The full bitmap is
        // recycled at once since only the thumbnail is kept.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 100, true);
        bmp.recycle();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect.
        thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        msg.d = baos.toByteArray();

        com.tencent.b.b.f.d.a req = new com.tencent.b.b.f.d.a();
        req.a_4 = String.valueOf(System.currentTimeMillis());
        req.d = scene == 0 ? 0 : 1;
        req.c = msg;
        wxApi.a(req);
    }
}
