/*
 * Pairs a file with a Place tag and carries the pair through Parcels. Two instances are equal when
 * their places match and their file paths match as strings. COMPARATOR gives a listing order, and
 * the two static items stand for the filesystem root and external storage.
 */
package by.evrivik.wearfm.shared.model;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Comparator;

public class FileItem implements Parcelable {

    /**
     * Rebuilds items through the private Parcel constructor, which must read fields in the same
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<FileItem> CREATOR = new Parcelable.Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(in);
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };

    public final Place place;
    public final File file;

    public static final FileItem ROOT_ITEM = new FileItem(Place.ROOT, new File("/"));
    /**
     * Resolved once, when the class is initialised.
     */
    public static final FileItem STORAGE_ITEM = new FileItem(Place.STORAGE, Environment.getExternalStorageDirectory());
    /**
     * Directories first, then by name.
     */
    public static final Comparator<FileItem> COMPARATOR = (o1, o2) -> {
            // Asks the filesystem on every comparison. For example, a directory "b" sorts before a
            // file "a" because the first branch returns -1.
            if (o1.file.isDirectory() && !o2.file.isDirectory()) {
                return -1;
            } else if (!o1.file.isDirectory() && o2.file.isDirectory()) {
                return 1;
            } else {
                // String.compareTo is case-sensitive, so "B" sorts before "a".
                return o1.file.getName().compareTo(o2.file.getName());
            }
        };

    private FileItem(Parcel in) {
        // The Place is stored as its ordinal. Reordering the enum changes what a stored ordinal
        // means, and an ordinal outside the range throws here.
        this.place = Place.values()[in.readInt()];
        this.file = (File) in.readSerializable();
    }

    public FileItem(Place place, File file) {
        this.place = place;
        this.file = file;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + place.ordinal();
        // Hashes the path string that equals compares, so equal items always get equal hashes.
        result = prime * result + (file == null ? 0 : file.getPath().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (FileItem.class != obj.getClass()) {
            return false;
        } else {
            FileItem other = (FileItem) obj;
            return place == other.place &&
                    ((file == null && other.file == null) ||
                            (file != null && other.file != null && file.getPath().equals(other.file.getPath())));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(place.ordinal());
        // The order here (ordinal, then the File) must stay the same as the reads in the Parcel
        // constructor.
        dest.writeSerializable(file);
    }

    public enum Place {
        FILE, BACK, ROOT, STORAGE, PHONE
    }
}
