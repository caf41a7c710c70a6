package rest.data;

import java.io.Serializable;

/**
 * A stored entity with a numeric id. Serializable because the Parcelable entities write
 * themselves with writeSerializable.
 */
public interface Resource extends Serializable {
    long getId();
}
