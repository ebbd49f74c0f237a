package pl.peltatro.searchablespinner;

import i.d.a.e_2;

import java.io.Serializable;

/**
 * Implementations must be serializable, including any state lambdas capture.
 */
public interface SpinnerItemCallback<T> extends Serializable {
    void onItemSelected(@e_2 T item, int position);
}
