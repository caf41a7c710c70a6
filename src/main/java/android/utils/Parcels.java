/*
 * Parcel helpers that map booleans to 1 or 0, and write a SparseArray of Parcelables as a count
 * followed by key and value pairs, with -1 standing for null. readSparseArray must see exactly the
 * order writeSparseArray wrote.
 */
package android.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public final class Parcels {
	
    public static final int TRUE_CODE  = 1;
    public static final int FALSE_CODE = 0;

    private Parcels() {}

    public static final boolean getBoolean(int bool) {
        // Any nonzero int reads as true, so 2 gives true.
        return bool != FALSE_CODE;
    }

    public static final int getInt(boolean b) {
        return b ? TRUE_CODE : FALSE_CODE;
    }
    
    public static final <T extends Parcelable> void writeSparseArray(Parcel dest,
            SparseArray<T> val, int flags) {
      
        if (val == null) {
            // The -1 marker makes readSparseArray return null; an empty array writes 0 and reads
            // back empty.
            dest.writeInt(-1);
            return;
        }
        
        final int N = val.size();
        dest.writeInt(N);
        
        for (int i = 0; i < N; i++) {
            dest.writeInt(val.keyAt(i));
            dest.writeParcelable(val.valueAt(i), flags);
        }
    }
    
    public static final <T extends Parcelable> SparseArray<T> readSparseArray(Parcel source, ClassLoader loader) {
       
    	int N = source.readInt();
    	
    	if (N < 0) {
            return null;
        }
        
        // Sized to the count so appends don't grow it; append expects keys in ascending order, as
        // keyAt returns them.
        final SparseArray<T> sa = new SparseArray<T>(N);
        
        while (N > 0) {
            int key = source.readInt();
            @SuppressWarnings("unchecked")
            T value = (T) source.readParcelable(loader);
            sa.append(key, value);
            N--;
        }
        
        return sa;
    }
}
