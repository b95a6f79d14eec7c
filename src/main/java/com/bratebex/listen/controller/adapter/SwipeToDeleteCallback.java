/*
 * Lets the user swipe a row to the left to hand its position to MyListAdapter.deleteItem. While
 * the row moves, it paints a red background and a delete icon into the part of the row the swipe
 * has uncovered.
 */
package com.bratebex.listen.controller.adapter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.renvolia.framework.controller.MainApplication;

@SuppressWarnings("unused")
public class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {
    private MyListAdapter mAdapter;
    private Drawable icon;
    private final ColorDrawable background;

    public SwipeToDeleteCallback(MyListAdapter adapter) {
        // Drag is disabled (0) and the only swipe direction allowed is LEFT.
        super(0, ItemTouchHelper.LEFT);
        mAdapter = adapter;
        icon = ContextCompat.getDrawable(MainApplication.getInstance().getContext(), R.drawable.delete);
        background = new ColorDrawable(Color.RED);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The holder's current adapter position is passed on, not the position it had when it was
        // bound.
        int position = viewHolder.getAdapterPosition();
        mAdapter.deleteItem(position);
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // Skips drawing for a holder without an adapter position, such as one that is being
        // removed.
        if (viewHolder.getAdapterPosition() == -1) return;

        View itemView = viewHolder.itemView;

        int backgroundCornerOffset = 20;

        // The vertical gap centers the icon, and the same gap is kept from the side edge. For a
        // 100 px row and a 40 px icon it is 30, so the icon covers top+30 to top+70.
        int iconMargin = (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
        int iconTop = itemView.getTop() + (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop + icon.getIntrinsicHeight();

        if (dX > 0) {
            // Swiping right
            int iconLeft = itemView.getLeft() + iconMargin + icon.getIntrinsicWidth();
            int iconRight = itemView.getLeft() + iconMargin;
            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            background.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + ((int) dX) + backgroundCornerOffset, itemView.getBottom());
        } else if (dX < 0) {
            // Swiping left
            int iconLeft = itemView.getRight() - iconMargin - icon.getIntrinsicWidth();
            int iconRight = itemView.getRight() - iconMargin;
            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            // dX is negative here, so right+dX is the row's left edge after the slide. The extra
            // 20 px extends the red under rounded corners; with right 720 and dX -150, it spans
            // 550 to 720.
            background.setBounds(itemView.getRight() + ((int) dX) - backgroundCornerOffset, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        } else {
            // View is not swiped
            background.setBounds(0, 0, 0, 0);
        }

        // The background is drawn before the icon so the icon stays visible above it.
        background.draw(canvas);
        icon.draw(canvas);
    }
}
