/*
 * PLACEHOLDER, not a stand-in: holds the place of the address settings page (issue 7 brings the real
 * fragment/login/AddressFragment.java into the build) so that the place search, which returns to it,
 * compiles. Delete this file when the real class joins the build.
 */
package im.autobot.drabefen.fragment.login;

import androidx.fragment.app.Fragment;

public class AddressFragment extends Fragment {
    public void refreshAddresses() {
    }
}
