/*
 * Keeps its own list of items and binds each row by attaching the click listener, when one is set,
 * and then handing the row's item to the subclass. addItems appends and clear empties, and both
 * refresh the whole list; setting the listener refreshes too, so rows already on screen get it.
 */
package cn.dralalio.tujing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items; subclasses bind one item in
 * onBindOnSelectViewHolder. A listener set with setOnItemClickedListener gets row clicks.
 */
public abstract class BaseArrayRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemSelectedListener<T> {
        void onItemClicked(View view, T item);
    }

    protected LayoutInflater inflater;
    /**
     * The list passed to addItems is copied into this one, so later changes to the caller's list
     * do not show here.
     */
    private final List<T> items = new ArrayList<T>();
    private OnItemSelectedListener<T> onItemSelectedListener;

    public BaseArrayRecyclerViewAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    protected abstract void onBindOnSelectViewHolder(VH holder, T item);

    /**
     * A null list is ignored and triggers no refresh.
     */
    public void addItems(List<T> list) {
        if (list != null) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickedListener(OnItemSelectedListener<T> listener) {
        onItemSelectedListener = listener;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Captured at bind time, so a click reports the item last bound to that row's view.
        final T item = items.get(position);
        if (onItemSelectedListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemSelectedListener.onItemClicked(v, item);
                }
            });
        }
        onBindOnSelectViewHolder(holder, item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
