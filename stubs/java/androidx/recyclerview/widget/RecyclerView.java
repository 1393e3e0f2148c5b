package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx's RecyclerView (served only as an AAR). It does not recycle or scroll: it
 * creates one view holder per adapter item and lays the items out in rows of the
 * GridLayoutManager's column count (one column for any other layout manager), each cell of equal
 * width. Nothing is shown until both an adapter and a layout manager are set.
 * notifyDataSetChanged binds every holder again (creating or dropping holders if the count
 * changed).
 */
public class RecyclerView extends LinearLayout {
    private Adapter<?> adapter;
    private LayoutManager layoutManager;
    private final List<ViewHolder> holders = new ArrayList<>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutItems();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        holders.clear();
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        layoutItems();
    }

    @SuppressWarnings("unchecked")
    private void layoutItems() {
        for (ViewHolder holder : holders) {
            ViewGroup row = (ViewGroup) holder.itemView.getParent();
            if (row != null) {
                row.removeView(holder.itemView);
            }
        }
        removeAllViews();
        if (adapter == null || layoutManager == null) {
            return;
        }
        Adapter<ViewHolder> a = (Adapter<ViewHolder>) adapter;
        int count = a.getItemCount();
        while (holders.size() > count) {
            holders.remove(holders.size() - 1);
        }
        while (holders.size() < count) {
            holders.add(a.onCreateViewHolder(this, 0));
        }
        int columns = layoutManager instanceof GridLayoutManager
                ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        LinearLayout row = null;
        for (int position = 0; position < count; position++) {
            ViewHolder holder = holders.get(position);
            a.onBindViewHolder(holder, position);
            if (position % columns == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                row.setWeightSum(columns);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
            }
            row.addView(holder.itemView, cellParams(holder.itemView));
        }
    }

    /**
     * Equal width for every cell; the item's own height and margins are kept.
     */
    private static LayoutParams cellParams(View itemView) {
        ViewGroup.LayoutParams own = itemView.getLayoutParams();
        int height = own != null ? own.height : LayoutParams.WRAP_CONTENT;
        LayoutParams params = new LayoutParams(0, height, 1f);
        if (own instanceof MarginLayoutParams) {
            MarginLayoutParams m = (MarginLayoutParams) own;
            params.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
        }
        return params;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.layoutItems();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }
}
