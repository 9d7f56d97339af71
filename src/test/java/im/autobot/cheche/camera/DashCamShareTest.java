/*
 * Shares files from the dash cam home screen through WeChat. The pick() helper opens a file
 * picker, picks its first file and hands the picker's result to the home screen. The share()
 * helper then chooses a scene in the share dialog and passes the activity the app started to
 * host.WeChat, which records each request in its shares list. A clip is uploaded and its page link
 * shared to a friend, and a photo is shared to Moments by path. The last step builds
 * WXEntryActivity and checks that it finishes on a response.
 */
package im.autobot.cheche.camera;

import static im.autobot.cheche.camera.DashCamUser.await;
import static im.autobot.cheche.camera.DashCamUser.home;
import static im.autobot.cheche.camera.DashCamUser.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import host.WeChat;
import im.autobot.cheche.util.WXEntryActivity;
import im.autobot.drabefen.R;

/** Pick a local clip, upload it and share its page; pick a photo and share it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashCamShareTest {
    /** Picks the first file of the picker that the button opens; the pick goes back to the home screen. */
    private static String pick(CameraIndexActivity home, int button) {
        // The button decides which picker opens: clips or photos.
        home.findViewById(button).performClick();
        FileDisPlayActivity picker = next(home, FileDisPlayActivity.class);
        ListView files = picker.findViewById(R.id.listview);
        // Clicking item 0 sets the picker's result and finishes it.
        files.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        // Robolectric does not pass results between activities built separately, so the picker's
        // result is given to home by hand as RESULT_OK.
        shadowOf(home).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return shadowOf(picker).getResultIntent().getStringExtra("path");
    }

    /** Chooses a friend (0) or Moments (1) in the share dialog and takes what WeChat received. */
    private static SendMessageToWX.Req share(CameraIndexActivity home, int scene) throws InterruptedException {
        // The share dialog is an appcompat AlertDialog shown after the pick, so wait until it is
        // up.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, scene, scene);
        // Cleared first so index 0 is this request and not an earlier share.
        WeChat.shares.clear();
        // receive must accept the intent the home screen started, or nothing was shared.
        assertTrue(WeChat.receive(shadowOf(home).getNextStartedActivity()));
        return WeChat.shares.get(0);
    }

    @Test
    public void aClipIsUploadedAndItsPageSharedAndAPhotoShared() throws Exception {
        CameraIndexActivity home = home();
        String clip = pick(home, R.id.tv_share_video);
        SendMessageToWX.Req page = share(home, 0);
        String url = ((WXWebpageObject) page.message.mediaObject).webpageUrl;
        // The upload gives a link on the local host that ends in the clip's file name.
        assertTrue(url.startsWith("http://127.0.0.1:") && url.endsWith(new File(clip).getName()));
        assertEquals(SendMessageToWX.Req.WXSceneSession, page.scene);

        String photo = pick(home, R.id.tv_share_photo);
        SendMessageToWX.Req image = share(home, 1);
        // The photo is shared by the same path the picker returned.
        assertEquals(photo, ((WXImageObject) image.message.mediaObject).imagePath);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, image.scene);

        // WeChat's answer closes its screen, back to the app
        WXEntryActivity answer = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        answer.onResp(new SendMessageToWX.Resp());
        assertTrue(answer.isFinishing());
    }
}
