/*
 * PLACEHOLDER, not a stand-in: holds the place of the voice page (issue 8 brings the real
 * fragment/voice/VoiceFaceFragment.java into the build) so that the map code, which answers it, compiles.
 * Delete this file when the real class joins the build.
 */
package im.autobot.drabefen.fragment.voice;

import androidx.fragment.app.Fragment;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class VoiceFaceFragment extends Fragment {
    public void showPoiResults(ArrayList<PoiItem> items, int page, String keyword) {
    }

    public void sendRobotMessage(String text, boolean speak) {
    }
}
