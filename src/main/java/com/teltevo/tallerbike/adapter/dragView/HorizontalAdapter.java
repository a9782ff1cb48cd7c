package com.teltevo.tallerbike.adapter.dragView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.dragView.DragColumn;
import com.teltevo.tallerbike.callback.dragView.DragHorizontalViewHolder;
import com.teltevo.tallerbike.helper.DragHelper;

import java.util.List;

/**
 * Base adapter of the kanban board's horizontal list: one row per DragColumn, each inflated from
 * item_drag_column. Subclasses make the holder and fill a column's content; the board hands in the
 * DragHelper that the columns' item adapters drag with.
 */
public abstract class HorizontalAdapter<VH extends HorizontalAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;
    protected DragHelper dragHelper;
    private List<DragColumn> columns;

    public HorizontalAdapter(Context context) {
        this.context = context;
    }

    public void setDragHelper(DragHelper dragHelper) {
        this.dragHelper = dragHelper;
    }

    /**
     * The list is kept, not copied. Null empties the board.
     */
    public void setItemDragColumn(List<DragColumn> columns) {
        this.columns = columns;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_drag_column, parent, false);
        return onCreateViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        DragColumn column = columns.get(position);
        column.setColumnIndex(position);
        onBindContentViewHolder(holder, column, position);
    }

    @Override
    public int getItemCount() {
        return columns == null ? 0 : columns.size();
    }

    public abstract VH onCreateViewHolder(View contentView, int viewType);

    public abstract void onBindContentViewHolder(VH holder, DragColumn column, int position);

    /**
     * Holder of one column; the subclass looks up its views in findViewForContent, which runs from
     * this constructor.
     */
    public abstract static class ViewHolder extends RecyclerView.ViewHolder implements DragHorizontalViewHolder {

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            findViewForContent(itemView);
        }
    }
}
