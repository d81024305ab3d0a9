/*
 * menuOpen is the one source of truth, and refreshLayout copies it onto both buttons' visibility,
 * so init must supply root before any other call. resetUiState closes the menu but saves its state
 * for restoreUiState, and onSettingsOpened clears that saved state so the menu stays closed
 * afterwards.
 */
package jp.co.ralretro.base.activity;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.co.falcom.kisekifc.R;

/*
 *  The on-screen menu: the system_menu and settings buttons of the base layout, opened and closed
 *  by a tap.
 */
public class StreamingUiControl extends Fragment {

    private ViewGroup root;
    private boolean menuOpen = false;
    private boolean savedMenuOpen = false;

    public void init(ViewGroup root, View gamepadLayout, Handler handler) {
        this.root = root;
    }

    public void handleTouchEvent(MotionEvent event) {
        // Only the up event toggles, so one tap, a down and then an up, flips the menu once.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            menuOpen = !menuOpen;
            refreshLayout();
        }
    }

    public void closeMenu() {
        menuOpen = false;
        refreshLayout();
    }

    public void refreshLayout() {
        final int visibility = menuOpen ? View.VISIBLE : View.GONE;
        root.findViewById(R.id.system_menu).setVisibility(visibility);
        root.findViewById(R.id.settings).setVisibility(visibility);
    }

    public void resetUiState() {
        savedMenuOpen = menuOpen;
        closeMenu();
    }

    public void restoreUiState() {
        menuOpen = savedMenuOpen;
        refreshLayout();
    }

    public void onSettingsOpened() {
        // Must follow resetUiState, which would otherwise overwrite it: with the menu open,
        // resetUiState saves true, this sets false, and restoreUiState then leaves the menu
        // closed.
        savedMenuOpen = false;
    }

    public void release() {
        closeMenu();
    }
}
