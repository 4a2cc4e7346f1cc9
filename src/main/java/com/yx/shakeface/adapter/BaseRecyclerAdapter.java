/*
 * Adapts a list of items for a RecyclerView. Rows are laid out as an optional header, then the
 * items, then a slot for a loading or empty view, with an optional footer. getItemCount and
 * getItemViewType read the same header, empty, footer and load-more state to decide how many rows
 * exist and what kind each one is. createBaseViewHolder turns each kind into a holder, and
 * onBindViewHolder passes item rows to the subclass's bindItemView. Subclasses supply getLayoutId
 * and bindItemView, and a row's item index is its position minus the header count.
 */
package com.yx.shakeface.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.yx.shakeface.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "unchecked"})
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Creating holders goes through createBaseViewHolder, so subclasses can change the
    // type-to-holder mapping there.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, viewType);
    }

    protected final static String TAG = BaseRecyclerAdapter.class.getSimpleName();

    //View type 标记
    public static final int HEADER_VIEW = 0x00000111;
    // Like HEADER_VIEW, each of these differs from 0, the type the base RecyclerView.Adapter
    // reports for plain rows, so onBindViewHolder can tell special rows from item rows.
    public static final int LOADING_VIEW = 0x00000222;
    public static final int EMPTY_VIEW = 0x00000333;
    public static final int FOOTER_VIEW = 0x00000555;

    protected LayoutInflater inflater;
    protected int layoutId;
    // Held weakly so the adapter does not keep the Context alive; get() returns null once it has
    // been collected, and holder creation and the subclasses' click handlers read it that way.
    protected WeakReference<Context> contextRef;
    // The caller's list is kept as given, not copied, so the caller's later changes show up after
    // a notify call.
    protected List<T> items;
    private View headerView;
    private View itemLayoutView;
    private View loadingView;
    private View emptyView;
    private View footerView;
    private OnLoadMoreListener loadMoreListener;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private ItemTouchHelper itemTouchHelper;
    // Set by getItemCount and read by getItemViewType to lay out an empty list that shows its
    // footer.
    private boolean emptyFooterShown;
    private boolean loadMoreEnabled = false;
    private boolean loadingMore = false;
    private boolean hasMore;
    private boolean loadFailed;
    //Animation configurations
    private boolean animationEnabled = true;
    private boolean animationPlayed = false;
    private Interpolator animationInterpolator = new LinearInterpolator();
    private int animationDuration = 300;
    private int lastAnimatedPosition = -1;
    // -1 turns load-more off in shouldLoadMore; any other value is the minimum item count for the
    // loading row to appear.
    private int loadMoreThreshold = -1;

    // 0 means the whole row takes the long press instead of one child view.
    private int longClickViewId = 0;
    private View.OnTouchListener touchListener;
    private View.OnLongClickListener longClickListener;
    private boolean longClickEnabled = false;
    private boolean useLongClick = true;

    // getLayoutId runs here, during the superclass constructor, before a subclass's own fields are
    // initialised, so overrides must not depend on them; returning 0 leaves layoutId at 0.
    public BaseRecyclerAdapter(List<T> list, Context context) {
        contextRef = new WeakReference<>(context);
        items = list == null ? new ArrayList<T>() : list;
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            this.layoutId = layoutId;
        }
    }

    /**
     *
     * @description item点击事件监听
     */
    public interface OnItemClickListener {

        void onItemClick(View view,int position);
    }

    /**
     *
     * @description item长按事件监听
     */
    public interface OnItemLongClickListener {

        boolean onItemLongClick(View view,int position);
    }

    /**
     * 设置item点击监听
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {

        this.itemClickListener = listener;
    }

    /**
     * 设置item长按监听
     * @param listener
     */
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    // With a load-more listener set, replacing the list turns load-more back on and drops the
    // empty view; notifyDataSetChanged then rebinds every row.
    public void setItems(List<T> items) {
        // As in the constructor, a null list becomes an empty one.
        this.items = items == null ? new ArrayList<T>() : items;
        if (loadMoreListener != null) {
            loadMoreEnabled = true;
            emptyView = null;
        }
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    public int getEmptyCount() {
        return emptyView == null ? 0 : 1;
    }

    public int getFooterCount() {
        return footerView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // One extra row holds the loading view whenever shouldLoadMore holds.
        int extra = shouldLoadMore() ? 1 : 0;
        int count = items.size() + getHeaderCount() + getEmptyCount() + extra;
        // The footer is counted only for an empty list. For example, with no header, empty view or
        // loading row and hasMore false, count starts at 0 and the first branch raises it to 1,
        // the footer alone.
        if (items.size() == 0 && footerView != null) {
            if (count == 0 && (!hasMore || !loadFailed)) {
                count += getFooterCount();
            } else if (hasMore || loadFailed) {
                count += getFooterCount();
            }
            // When this holds, emptyFooterShown tells getItemViewType to use its empty-list layout
            // with the footer.
            if ((hasMore && getHeaderCount() == 1 && count == 1) || (count == 0)) {
                emptyFooterShown = true;
                count += getFooterCount();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        //Header view
        if (headerView != null && position == 0) {
            return HEADER_VIEW;
        }
        //Empty view to footer view
        if (items.size() == 0 && emptyFooterShown && footerView != null && position <= 2) {
            if ((hasMore || loadFailed) && position == 1) {
                if (headerView == null && footerView != null && emptyView != null) {
                    return EMPTY_VIEW;
                }
                if (headerView != null && footerView != null) {
                    return FOOTER_VIEW;
                }
            } else if (position == 0) {
                if (headerView == null || emptyView != null) {
                    return FOOTER_VIEW;
                }
            } else {
                if (position == 2 && (loadFailed || hasMore) && headerView != null && footerView != null) {
                    return EMPTY_VIEW;
                }
                if ((!loadFailed || !hasMore) && position == 1 && emptyView != null) {
                    return EMPTY_VIEW;
                }
            }
        } else {
            //footer view from loading view
            if (items.size() == 0 && footerView != null && getItemCount() == (hasMore ? 2 : 1) && emptyFooterShown) {
                return FOOTER_VIEW;
            }
            //Loading view
            if (position == (items.size() + getHeaderCount())) {
                return loadMoreEnabled ? LOADING_VIEW : EMPTY_VIEW;
            }
        }
        //Regular view
        position = position - getHeaderCount();
        return getDefaultItemViewType(position);
    }

    //介入子类
    protected int getDefaultItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // The inflater is rebuilt from the current context each time a holder is created.
        inflater = LayoutInflater.from(contextRef.get());
        //Switch the view type
        switch (viewType) {
            case HEADER_VIEW:
                // Header, empty and footer holders wrap the single stored view instead of
                // inflating a new one.
                holder = new BaseViewHolder(headerView);
                break;
            case EMPTY_VIEW:
                holder = new BaseViewHolder(emptyView);
                break;
            case LOADING_VIEW:
                holder = createLoadingViewHolder(parent);
                break;
            case FOOTER_VIEW:
                holder = new BaseViewHolder(footerView);
                break;
            default:
                // Only item holders get click listeners, and only here at creation, so listeners
                // set later reach only holders created afterwards.
                holder = createItemViewHolder(parent, viewType);
                setItemListeners(holder);
                break;
        }
        return holder;
    }

    private BaseViewHolder createLoadingViewHolder(ViewGroup parent) {
        BaseViewHolder holder;
        if (loadingView == null) {
            // With no custom loading view, a built-in loading layout is used.
            holder = createCustomViewHolder(parent, R.layout.view_loading_message);
        } else {
            holder = new BaseViewHolder(loadingView);
        }
        return holder;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        int holderViewType = holder.getItemViewType();
        // Special rows take the full width when the list uses a staggered grid.
        if(holderViewType == FOOTER_VIEW || holderViewType == HEADER_VIEW || holderViewType == EMPTY_VIEW || holderViewType == LOADING_VIEW) {
            setFullSpanIfStaggered(holder);
        }
    }

    protected void setFullSpanIfStaggered(RecyclerView.ViewHolder holder) {
        if(holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The span lookup is installed only if the layout manager is already set when the adapter
        // attaches. With a span count of 3, a header, footer, empty or loading row takes all 3
        // spans and each item takes 1.
        if(manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if(type == FOOTER_VIEW || type == HEADER_VIEW || type == EMPTY_VIEW || type == LOADING_VIEW) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                // The item is found from the layout position minus the header count, while the
                // position passed on is the adapter position, which still includes a header row.
                bindItemView((BaseViewHolder) holder, items.get(holder.getLayoutPosition() - getHeaderCount()), position);
                break;
            case HEADER_VIEW:
                break;
            case LOADING_VIEW:
                // Binding the loading row is what starts loading the next page.
                loadMore(holder);
                break;
            case EMPTY_VIEW:
                break;
            case FOOTER_VIEW:
                break;
            default:
                // Item rows of a subclass-defined type are also passed to the deprecated
                // convertItem.
                bindItemView((BaseViewHolder) holder, items.get(holder.getLayoutPosition() - getHeaderCount()), position);
                convertItem((BaseViewHolder) holder, items.get(holder.getLayoutPosition() - getHeaderCount()));
                break;
        }

        //longClickViewId 相关
        if (itemTouchHelper != null && longClickEnabled && holder.getItemViewType() != LOADING_VIEW && holder.getItemViewType() != HEADER_VIEW && holder.getItemViewType() != FOOTER_VIEW && holder.getItemViewType() != EMPTY_VIEW) {
            if (longClickViewId != 0) {
                View longClickView = ((BaseViewHolder) holder).getView(longClickViewId);
                if (longClickView != null) {
                    // The tag carries the holder so the single shared listener can tell which row
                    // fired.
                    longClickView.setTag(holder);
                    // useLongClick chooses between a long-press listener and a touch listener on
                    // that child view.
                    if (useLongClick)
                        longClickView.setOnLongClickListener(longClickListener);
                    else
                        longClickView.setOnTouchListener(touchListener);
                }

            } else {
                holder.itemView.setTag(holder);
                holder.itemView.setOnLongClickListener(longClickListener);
            }
        }
    }

    protected abstract void bindItemView(BaseViewHolder helper, T item, int position);

    protected abstract int getLayoutId();

    // viewType is ignored here, so every item row uses layoutId; subclasses override this for
    // several layouts.
    protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createCustomViewHolder(parent, layoutId);
    }

    protected BaseViewHolder createCustomViewHolder(ViewGroup parent, int layoutId) {
        // When itemLayoutView is set, every holder wraps that same view instead of inflating
        // layoutId.
        if (itemLayoutView == null)
            return new BaseViewHolder(inflateItemView(layoutId, parent));
        else
            return new BaseViewHolder(itemLayoutView);
    }

    /**
     * item view layout inflated and bind the data
     * @param helper
     * @param item
     * @deprecated override bindItemView instead
     */
    @Deprecated
    protected void convertItem(BaseViewHolder helper, T item) {
    }


    /**
     * Load more
     * @param holder loading view holder
     */
    private void loadMore(RecyclerView.ViewHolder holder) {
        // loadingMore keeps the listener from being called again while it stays true, even if the
        // loading row is bound again.
        if (shouldLoadMore()) {
            if (!loadingMore) {
                loadingMore = true;
                loadMoreListener.onLoadMore();
            }
        }
    }

    /**
     * item view 点击、长按监听
     * @param holder
     */
    private void setItemListeners(final BaseViewHolder holder) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reported position is an item index: with a header, the row at layout
                    // position 3 reports item 2.
                    itemClickListener.onItemClick(v,holder.getLayoutPosition() - getHeaderCount());
                }
            });
        }

        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return itemLongClickListener.onItemLongClick(v,holder.getLayoutPosition() - getHeaderCount());
                }
            });
        }
    }

    /**
     *
     * @description 加载更多监听
     */
    public interface OnLoadMoreListener{
        void onLoadMore();
    }

    /**
     * models: 是否启动加载多
     *
     * @return
     */
    private boolean shouldLoadMore() {
        // All four conditions must hold; for example, with load-more enabled, a listener set and a
        // threshold of 10, a list of 12 items qualifies and 9 does not.
        return (loadMoreEnabled && loadMoreThreshold != -1 && loadMoreListener != null && items.size() >= loadMoreThreshold);
    }

    /**
     *
     * @description 加载item布局
     */
    protected View inflateItemView(int layoutId, ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout params and RecyclerView adds
        // the view itself.
        return inflater.inflate(layoutId, parent, false);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so an item gets a new id when it moves.
        return position;
    }
}
