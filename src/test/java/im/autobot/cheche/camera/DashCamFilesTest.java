/*
 * Drives the dash cam's file screens as a user would, against an XML camera joined through
 * DashCamHost and a phone started by the DashCamUser helpers. The helpers find a RecyclerView
 * row's child view by adapter position, count adapter items, and tick one row or every row in edit
 * mode. The single test goes through a fixed sequence. It opens the video list on the phone's
 * clips, switches to the camera tab, downloads one clip and deletes one there, then deletes one on
 * the phone. It then opens a phone photo in the viewer, and finally downloads and deletes all the
 * camera's photos. Each step waits on the file system, because the work runs on the app's threads.
 */
package im.autobot.cheche.camera;

import static im.autobot.cheche.camera.DashCamUser.await;
import static im.autobot.cheche.camera.DashCamUser.home;
import static im.autobot.cheche.camera.DashCamUser.idle;
import static im.autobot.cheche.camera.DashCamUser.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import host.dashcam.XmlCamera;
import im.autobot.drabefen.R;
import im.autobot.drabefen.common.AppConfig;
import im.autobot.drabefen.host.DashCamHost;

/** The phone's and the camera's lists, download, edit and delete on both sides, select all, open a photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashCamFilesTest {
    /**
     * Returns null while no holder is bound at that position, so callers check for null before
     * clicking.
     */
    private static View row(CameraVideoListActivity list, int position, int id) {
        RecyclerView.ViewHolder row = ((RecyclerView) list.findViewById(R.id.rv_videos))
                .findViewHolderForAdapterPosition(position);
        return row == null ? null : row.itemView.findViewById(id);
    }

    /**
     * Counts adapter items rather than bound rows, so a count can be reached before the rows
     * themselves are laid out.
     */
    private static int count(CameraVideoListActivity list) {
        return ((RecyclerView) list.findViewById(R.id.rv_videos)).getAdapter().getItemCount();
    }

    /**
     * Enters edit mode, ticks the row at position, presses delete and confirms the AlertDialog;
     * callers wait on the files for the delete to land.
     */
    private static void deleteChecked(CameraVideoListActivity list, int position) throws InterruptedException {
        list.findViewById(R.id.tv_edite).performClick();
        // The checkbox exists and shows only once edit mode has re-bound the row; clicking earlier
        // would hit null or a hidden view.
        await(() -> row(list, position, R.id.cb_edite) != null && row(list, position, R.id.cb_edite).isShown());
        row(list, position, R.id.cb_edite).performClick();
        list.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Each click gets 100 ms of main-looper time so the list re-binds before the next one.
     */
    private static void selectAll(CameraVideoListActivity list) {
        list.findViewById(R.id.tv_edite).performClick();
        idle(100);
        list.findViewById(R.id.tv_select_all).performClick();
        idle(100);
    }

    @Test
    public void listsDownloadDeleteAndOpen() throws Exception {
        // Joining before home() lets the home screen find the camera; card() is its card folder,
        // checked after deletes.
        XmlCamera camera = DashCamHost.joinXml();
        CameraIndexActivity home = home();
        home.findViewById(R.id.rl_video).performClick();
        CameraVideoListActivity list = next(home, CameraVideoListActivity.class);
        // The list opens on the phone's tab, which starts with two clips.
        assertEquals(2, count(list));

        list.findViewById(R.id.rb_camera).performClick();
        // Row 0's download icon must be bound before it can be clicked.
        await(() -> count(list) == 2 && row(list, 0, R.id.iv_download) != null);
        row(list, 0, R.id.iv_download).performClick();
        // The clip in camera row 0 arrives under AppConfig.movieDir.
        await(() -> new File(AppConfig.movieDir, "2024_0503_121500_002.MOV").isFile());

        // Deleting camera row 1 leaves one of the card's two clips.
        deleteChecked(list, 1);
        await(() -> new File(camera.card(), "CARDV/MOVIE").list().length == 1);

        list.findViewById(R.id.rb_phone).performClick();
        // Three phone clips: its own two plus the one just downloaded.
        await(() -> count(list) == 3);
        deleteChecked(list, 0);
        // Deleting phone row 0 leaves two files.
        await(() -> new File(AppConfig.movieDir).list().length == 2);

        // The picture entry opens the same list activity, now for photos.
        home.findViewById(R.id.rl_picture).performClick();
        CameraVideoListActivity photos = next(home, CameraVideoListActivity.class);
        await(() -> count(photos) > 0 && row(photos, 0, R.id.iv_video) != null);
        row(photos, 0, R.id.iv_video).performClick();
        CameraPhotoPlayerActivity viewer = next(photos, CameraPhotoPlayerActivity.class);
        // Opened from the phone's tab; the default of true makes a missing extra fail the check.
        assertFalse(viewer.getIntent().getBooleanExtra("isFromCamera", true));
        await(() -> viewer.findViewById(R.id.imageView) != null);

        // all the camera's photos (not the grid's blank cells) are downloaded, then deleted
        photos.findViewById(R.id.rb_camera).performClick();
        // Waiting for row 2 to be bound means all three rows exist before select all.
        await(() -> count(photos) == 3 && row(photos, 2, R.id.iv_download) != null);
        selectAll(photos);
        photos.findViewById(R.id.btn_download).performClick();
        await(() -> new File(AppConfig.pictureDir, "2024_0503_120500_003.JPG").isFile()
                && new File(AppConfig.pictureDir, "2024_0504_090000_004.JPG").isFile());
        selectAll(photos);
        photos.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Nothing is left in CARDV/PHOTO after confirming the delete.
        await(() -> new File(camera.card(), "CARDV/PHOTO").list().length == 0);
    }
}
