package by.evrivik.wearfm.navigation;

import by.evrivik.wearfm.adapter.MenuAdapter;
import by.evrivik.wearfm.shared.model.FileItem;

/**
 * Hands the lists' taps to the activity, as the side menu's places are.
 */
public class Navigator {
    private final MenuAdapter.Listener listener;

    public Navigator(MenuAdapter.Listener listener) {
        this.listener = listener;
    }

    public void navigate(FileItem item) {
        listener.onNavigate(item);
    }
}
