package by.evrivik.wearfm.host;

import by.evrivik.wearfm.navigation.Navigator;

/**
 * The activity that shows the fragments: it shows the current fragment's menu and navigates.
 */
public interface FragmentHost {
    void setMenuFragment(MenuFragment fragment);

    Navigator getNavigator();
}
