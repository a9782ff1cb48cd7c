/*
 * A compound view that inflates a board layout holding a horizontal RecyclerView and links it to a
 * DragHelper. The one-argument constructor calls init(Context) directly, and the other two reach
 * it through an overload that ignores the attributes. init sets up the recycler, binds it to a new
 * helper and gives that helper to the inner DragLayout. setHorizontalAdapter must be called after
 * this to give the adapter the same helper and attach it to the recycler.
 */
package com.teltevo.tallerbike.dragLayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.dragView.HorizontalAdapter;
import com.teltevo.tallerbike.helper.DragHelper;
import com.teltevo.tallerbike.relativeLayout.DragLayout;

public class DragBoardView extends DragLayout {

    private RecyclerView pagerRecyclerView;

    private HorizontalAdapter horizontalAdapter;

    private DragHelper dragHelper;

    private DragLayout dragLayout;

    public DragBoardView(Context context) {
        super(context);
        init(context);
    }

    public DragBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DragBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The attributes are not read here; this overload only forwards to the shared setup.
     */
    private void init(Context context, AttributeSet attrs) {
        init(context);
    }

    private void init(Context context) {
        // Passing this view as the root attaches the inflated children to it, so the findViewById
        // calls below can find the inner layout and recycler.
        inflate(context, R.layout.view_drag_board, this);

        dragLayout = (DragLayout) findViewById(R.id.layout_main);
        pagerRecyclerView = (RecyclerView) findViewById(R.id.rv_pager_recycler_view);

        // init pager recycler view
        LinearLayoutManager pagerLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        pagerRecyclerView.setLayoutManager(pagerLayoutManager);
        // Fixed size lets the recycler skip resizing itself when the adapter's content changes.
        pagerRecyclerView.setHasFixedSize(true);

        // build drag horizontal recycler view
        dragHelper = new DragHelper(context);
        dragHelper.bindHorizontalRecyclerView(pagerRecyclerView);

        // bind drag helper
        dragLayout.setDragHelper(dragHelper);
    }

    public void setHorizontalAdapter(HorizontalAdapter adapter) {
        horizontalAdapter = adapter;
        // The adapter gets the same helper that init bound to the recycler and gave to the inner
        // layout, and it gets it before it is attached.
        horizontalAdapter.setDragHelper(dragHelper);
        pagerRecyclerView.setAdapter(horizontalAdapter);
    }
}
