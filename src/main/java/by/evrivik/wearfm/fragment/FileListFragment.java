/*
 * Shows either the three places, when its item is null, or a directory's entries sorted by
 * FileItem.COMPARATOR, with a BACK row on top when depth is over 1. refresh rebuilds the list on
 * each resume and reports this fragment to the FragmentHost, so the side menu is prepared again
 * through onPrepareMenu. Long presses fill the selection set. Copy and Move put it into a
 * clipboard shared by all instances. Paste hands the clipboard to FileWorkerService with this
 * directory as the target. Delete first asks ConfirmActivity and starts the service only on a
 * confirming result.
 */
package by.evrivik.wearfm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.WearableRecyclerView;

import by.evrivik.wearfm.R;
import by.evrivik.wearfm.activity.ConfirmActivity;
import by.evrivik.wearfm.activity.MainActivity;
import by.evrivik.wearfm.adapter.MenuAdapter;
import by.evrivik.wearfm.common.service.FileWorkerService;
import by.evrivik.wearfm.host.FragmentHost;
import by.evrivik.wearfm.host.MenuFragment;
import by.evrivik.wearfm.shared.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list of the places (for a null item) or of a directory's entries, directories first, with a
 * BACK row first below the first level. A tap navigates; a long press selects a file entry for the
 * menu's Copy, Move and Delete, and Paste puts copied or cut entries into this directory.
 */
public class FileListFragment extends Fragment implements MenuFragment {
    private static final String ARG_ITEM = "item";
    private static final String ARG_DEPTH = "depth";
    private static final int REQUEST_DELETE = 1;

    /** Copied or cut entries wait here for Paste in another list. */
    private static final ArrayList<FileItem> clipboard = new ArrayList<>();
    /**
     * Set together with clipboard on Copy or Move and read by Paste. It is kept after Paste clears
     * the clipboard, and the empty clipboard then hides Paste.
     */
    private static FileWorkerService.TransferMode clipboardMode;

    private FileItem item;
    private int depth;
    /**
     * Rows in display order: an optional BACK row, then the sorted entries. The adapter reads it
     * by position.
     */
    private final List<FileItem> entries = new ArrayList<>();
    /**
     * Highlighted entries that the menu actions apply to; only FILE rows can enter it.
     */
    private final Set<FileItem> selected = new HashSet<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FileItem entry = entries.get(position);
            TextView text = (TextView) holder.itemView;
            if (entry.place == FileItem.Place.BACK) {
                text.setText(R.string.back);
            } else if (entry.place == FileItem.Place.FILE) {
                text.setText(entry.file.isDirectory() ? entry.file.getName() + "/" : entry.file.getName());
            } else {
                text.setText(MenuAdapter.placeName(entry.place));
            }
            // The row's activated state shows whether it is selected.
            text.setActivated(selected.contains(entry));
            // Every row, BACK included, is handed to the host's Navigator on tap.
            text.setOnClickListener(v -> ((FragmentHost) requireActivity()).getNavigator().navigate(entry));
            // Returning false for non-file rows leaves the long press unconsumed; toggleSelection
            // always returns true.
            text.setOnLongClickListener(v -> entry.place == FileItem.Place.FILE && toggleSelection(entry));
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    };

    /**
     * Item and depth travel in the arguments Bundle, so a recreated fragment reads them back in
     * onCreate.
     */
    public static FileListFragment newInstance(FileItem item, int depth) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_ITEM, item);
        args.putInt(ARG_DEPTH, depth);
        FileListFragment fragment = new FileListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = requireArguments().getParcelable(ARG_ITEM);
        depth = requireArguments().getInt(ARG_DEPTH);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WearableRecyclerView list = new WearableRecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Centers the first and last rows when they are scrolled to the edges, for round screens.
        list.setEdgeItemsCenteringEnabled(true);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Lists the current contents each time the list is shown and after a file operation ends.
     */
    public void refresh() {
        entries.clear();
        // A null item is the top level: the same three places as the side menu.
        if (item == null) {
            Collections.addAll(entries, FileItem.ROOT_ITEM, FileItem.STORAGE_ITEM, MenuAdapter.PHONE_ITEM);
        } else {
            // Example: depth 1 lists a place's contents with no BACK row; depth 2 puts BACK at
            // position 0.
            if (depth > 1) {
                entries.add(new FileItem(FileItem.Place.BACK, null));
            }
            List<FileItem> files = new ArrayList<>();
            File[] list = item.file.listFiles();
            // listFiles returns null when the directory cannot be read, which leaves at most the
            // BACK row.
            for (int i = 0; list != null && i < list.length; i++) {
                files.add(new FileItem(FileItem.Place.FILE, list[i]));
            }
            Collections.sort(files, FileItem.COMPARATOR);
            entries.addAll(files);
        }
        // Drops selections that are no longer listed, such as files deleted meanwhile.
        selected.retainAll(entries);
        adapter.notifyDataSetChanged();
        ((FragmentHost) requireActivity()).setMenuFragment(this);
    }

    private boolean toggleSelection(FileItem entry) {
        // remove returns false when the entry was not selected, so it is added instead.
        if (!selected.remove(entry)) {
            selected.add(entry);
        }
        adapter.notifyDataSetChanged();
        ((FragmentHost) requireActivity()).setMenuFragment(this);
        return true;
    }

    @Override
    public int getMenuRes() {
        return R.menu.menu_file_list;
    }

    @Override
    public boolean onPrepareMenu(Menu menu) {
        // Copy, Move and Delete need a selection. Paste needs a clipboard and a directory to paste
        // into, which the places list lacks.
        boolean hasSelection = !selected.isEmpty();
        menu.findItem(R.id.action_copy).setVisible(hasSelection);
        menu.findItem(R.id.action_move).setVisible(hasSelection);
        menu.findItem(R.id.action_delete).setVisible(hasSelection);
        menu.findItem(R.id.action_paste).setVisible(!clipboard.isEmpty() && item != null);
        return true;
    }

    @Override
    public void onMenuItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_copy:
            case R.id.action_move:
                // The clipboard is replaced, not added to, and the selection is cleared so the
                // rows lose their highlight.
                clipboard.clear();
                clipboard.addAll(selected);
                clipboardMode = menuItem.getItemId() == R.id.action_copy
                        ? FileWorkerService.TransferMode.COPY : FileWorkerService.TransferMode.MOVE;
                selected.clear();
                adapter.notifyDataSetChanged();
                break;
            case R.id.action_delete:
                // The selection is kept while the question is shown; onActivityResult reads it
                // after confirmation.
                Intent intent = new Intent(requireContext(), ConfirmActivity.class);
                intent.putExtra(ConfirmActivity.EXTRA_QUESTION, getString(R.string.delete_question, selected.size()));
                intent.putExtra(ConfirmActivity.EXTRA_CONFIRM_BUTTON_TEXT, getString(R.string.action_delete));
                startActivityForResult(intent, REQUEST_DELETE);
                break;
            case R.id.action_paste:
                // The service gets its own copy of the list, because the clipboard is cleared
                // right after.
                FileWorkerService.start(requireContext(), new ArrayList<>(clipboard), item.file, clipboardMode, MainActivity.class);
                clipboard.clear();
                break;
        }
        ((FragmentHost) requireActivity()).setMenuFragment(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a confirmed delete starts the service, with a null target; cancelling keeps the
        // selection.
        if (requestCode == REQUEST_DELETE && resultCode == Activity.RESULT_OK) {
            FileWorkerService.start(requireContext(), new ArrayList<>(selected), null, FileWorkerService.TransferMode.DELETE, MainActivity.class);
            selected.clear();
        }
    }
}
