/*
 * Feeds the side menu's RecyclerView. Positions 0 to 2 are always the fixed places Root, Storage
 * and Phone; later positions are the visible items of the menu inflated by setMenu. Taps go to the
 * Listener: onNavigate for a place and onMenuItemClick for a menu item. notifyMenuChanged must run
 * after a fragment changes item visibility, because items is only a snapshot taken at that moment.
 */
package by.evrivik.wearfm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import by.evrivik.wearfm.R;
import by.evrivik.wearfm.shared.model.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The side menu: the places Root, Storage and Phone, then the visible items of the current
 * fragment's menu.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.Holder> {

    public interface Listener {
        void onNavigate(FileItem item);

        void onMenuItemClick(MenuItem item);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    /**
     * The Phone place carries no file. FileListFragment lists it too, so both show the same three
     * places.
     */
    public static final FileItem PHONE_ITEM = new FileItem(FileItem.Place.PHONE, null);
    private static final FileItem[] PLACES = {FileItem.ROOT_ITEM, FileItem.STORAGE_ITEM, PHONE_ITEM};

    private final Context context;
    private final Listener listener;
    private final List<MenuItem> items = new ArrayList<>();
    private Menu menu;

    public MenuAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The name of a place: Root, Storage or Phone.
     */
    public static int placeName(FileItem.Place place) {
        // Any place other than ROOT and STORAGE gets the Phone name.
        return place == FileItem.Place.ROOT ? R.string.place_root
                : place == FileItem.Place.STORAGE ? R.string.place_storage : R.string.place_phone;
    }

    public void setMenu(MenuInflater inflater, int menuRes) {
        // A fresh MenuBuilder each time, so items of the previous fragment's menu do not remain.
        menu = new MenuBuilder(context);
        inflater.inflate(menuRes, menu);
        notifyMenuChanged();
    }

    public Menu getMenu() {
        return menu;
    }

    public void notifyMenuChanged() {
        items.clear();
        // With no menu set, the list holds only the three places. Example: a menu of four items
        // with one hidden leaves three, so getItemCount gives 6.
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i));
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder((TextView) LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Example: position 4 is past the three places and binds items.get(1). Listeners are set
        // on every bind because holders are reused for other rows.
        if (position < PLACES.length) {
            FileItem place = PLACES[position];
            holder.text.setText(placeName(place.place));
            holder.text.setOnClickListener(v -> listener.onNavigate(place));
        } else {
            MenuItem item = items.get(position - PLACES.length);
            holder.text.setText(item.getTitle());
            holder.text.setOnClickListener(v -> listener.onMenuItemClick(item));
        }
    }

    @Override
    public int getItemCount() {
        return PLACES.length + items.size();
    }
}
