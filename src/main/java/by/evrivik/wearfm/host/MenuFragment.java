package by.evrivik.wearfm.host;

import android.view.Menu;
import android.view.MenuItem;

/**
 * A fragment whose menu the host's side menu shows.
 */
public interface MenuFragment {
    int getMenuRes();

    /**
     * Returns true when it changed the menu.
     */
    boolean onPrepareMenu(Menu menu);

    void onMenuItemSelected(MenuItem item);
}
