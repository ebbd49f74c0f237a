/*
 * Defines a serializable callback that takes a non-null item and an int position.
 */
package pl.peltatro.searchablespinner;

import androidx.annotation.NonNull;

import java.io.Serializable;

public interface SpinnerItemCallback<T> extends Serializable {
    void onItemSelected(@NonNull T item, int position);
}
