/*
 * PLACEHOLDER, not a stand-in: holds the place of the running navigation settings page (issue 7 brings the
 * real fragment/login/NaviRunningSettingFragment.java into the build) so that the navigation screen, which
 * opens it, compiles. Delete this file when the real class joins the build.
 */
package im.autobot.drabefen.fragment.login;

import androidx.fragment.app.Fragment;

public class NaviRunningSettingFragment extends Fragment {
    public static NaviRunningSettingFragment newInstance() {
        return new NaviRunningSettingFragment();
    }
}
