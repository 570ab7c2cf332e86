/*
 * Adds per-position selection to CursorItemAdapter. A map from list position to flag holds the
 * state, and isSelected reads it. Every change through setSelected, deselect or clearAll calls
 * notifyDataSetChanged so the rows are redrawn.
 */
package it.dorronix.foody;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;

import java.util.HashMap;

/**
 * Adapter base che tiene traccia dello stato di selezione degli elementi
 * in base alla loro posizione.
 *
 * @param <VH> classe di tipo {@link CursorItemAdapter.CursorViewHolder} che descrive
 *             la vista di ogni elemento dell'adattatore.
 */
public abstract class SelectableCursorAdapter<VH extends CursorItemAdapter.CursorViewHolder> extends CursorItemAdapter {

    /**
     * Keyed by list position, not by cursor row; a position absent from the map counts as
     * unselected.
     */
    private final HashMap<Integer, Boolean> selectedStates = new HashMap<>();

    public SelectableCursorAdapter(@NonNull Context context, @LayoutRes int layout) {
        super(context, layout);
    }

    /**
     * Indica se l'elemento nella posizione indicata è selezionato o meno.
     *
     * @param position l'indice dell'elemento selezionabile.
     * @return {@code true} se l'elemento è selezionato, {@code false} altrimenti.
     */
    public boolean isSelected(int position) {
        Boolean isSelected = selectedStates.get(position);
        // Guards against unboxing null, so a position never set returns false instead of throwing.
        return isSelected != null && isSelected;
    }

    /**
     * Imposta lo stato di selezione di un elemento mediante il suo indice
     * (per es. in una ListView).
     *
     * @param listViewPosition l'indice dell'elemento selezionabile.
     * @param isSelected valore del cambiamento di selezione (vero = seleziona, falso = deseleziona)
     */

    public void setSelected(int listViewPosition, boolean isSelected) {
        selectedStates.put(listViewPosition, isSelected);
        notifyDataSetChanged();
    }

    /**
     * Rimuove lo stato di selezione di un elemento mediante il suo indice
     * (per es. in una ListView).
     *
     * @param position l'indice dell'elemento non più selezionato.
     */

    public void deselect(int position) {
        // After removal isSelected(position) is false, as after setSelected(position, false), but
        // the entry no longer occupies the map.
        selectedStates.remove(position);
        notifyDataSetChanged();
    }

    public void clearAll() {
        selectedStates.clear();
        notifyDataSetChanged();
    }
}
