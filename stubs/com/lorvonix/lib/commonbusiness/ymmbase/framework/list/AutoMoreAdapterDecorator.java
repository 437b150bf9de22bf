// Stand-in for the host app's load-more adapter decorator (commonbusiness.ymmbase.framework.list.AutoMoreAdapterDecorator).
package com.lorvonix.lib.commonbusiness.ymmbase.framework.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The inner adapter's rows, then one footer row. A bound footer asks the PageRetriever for the
 * next page while it has more; loadFinish / showNoMore / loadFailed change what the footer shows.
 * The inner adapter's change notifications reach the RecyclerView at the same positions.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class AutoMoreAdapterDecorator extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AutoMoreAdapterStub";
    public static final int VIEW_TYPE_FOOTER = Integer.MIN_VALUE + 0x4d4f;
    private static final Object FOOTER_PAYLOAD = new Object();

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_NO_MORE = 2;
    public static final int STATUS_FAILED = 3;

    private final RecyclerView.Adapter inner;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PageRetriever pageRetriever;
    private int status = STATUS_IDLE;
    private String noMoreText = "";
    private RecyclerView recyclerView;

    public AutoMoreAdapterDecorator(RecyclerView.Adapter adapter) {
        inner = adapter;
        if (inner != null) {
            inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    if (itemCount == 1) {
                        notifyItemMoved(fromPosition, toPosition);
                    } else {
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public void setPageRetriever(PageRetriever retriever) {
        pageRetriever = retriever;
    }

    /** A page arrived: the footer is idle again and asks for the next page when it shows. */
    public void loadFinish() {
        setStatus(STATUS_IDLE);
    }

    /** The last page arrived: the footer shows this text and asks for nothing more. */
    public void showNoMore(String text) {
        noMoreText = text == null ? "" : text;
        setStatus(STATUS_NO_MORE);
    }

    /** A page failed: the footer says so; tapping it asks again. */
    public void loadFailed() {
        setStatus(STATUS_FAILED);
    }

    public void setLogoutStatusMsg(String msg) {
        Log.i(TAG, "logoutStatusMsg " + msg);
    }

    private void setStatus(int newStatus) {
        Log.i(TAG, "status " + status + " -> " + newStatus);
        status = newStatus;
        notifyFooterChanged();
    }

    private void notifyFooterChanged() {
        if (recyclerView != null && recyclerView.isComputingLayout()) {
            handler.post(this::notifyFooterChanged);
            return;
        }
        notifyItemChanged(getItemCount() - 1, FOOTER_PAYLOAD);
    }

    private int innerCount() {
        return inner == null ? 0 : inner.getItemCount();
    }

    @Override
    public int getItemCount() {
        return innerCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < innerCount()) {
            return inner.getItemViewType(position);
        }
        return VIEW_TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER) {
            return new FooterHolder(parent.getContext());
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            bindFooter((FooterHolder) holder);
        } else {
            inner.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (holder instanceof FooterHolder) {
            bindFooter((FooterHolder) holder);
        } else {
            inner.onBindViewHolder(holder, position, payloads);
        }
    }

    private void bindFooter(FooterHolder holder) {
        if (status == STATUS_IDLE && pageRetriever != null && pageRetriever.hasMore()) {
            status = STATUS_LOADING;
            requestMoreLater();
        }
        holder.show(status, noMoreText);
    }

    private void requestMoreLater() {
        // Not from inside the bind: the retriever may change the list at once.
        handler.post(() -> {
            if (pageRetriever != null) {
                Log.i(TAG, "requestMore");
                pageRetriever.requestMore();
            }
        });
    }

    private void retry() {
        if (status == STATUS_FAILED && pageRetriever != null) {
            status = STATUS_LOADING;
            notifyFooterChanged();
            requestMoreLater();
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FooterHolder) && inner != null) {
            inner.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FooterHolder) && inner != null) {
            inner.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FooterHolder) && inner != null) {
            inner.onViewRecycled(holder);
        }
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FooterHolder) && inner != null) {
            return inner.onFailedToRecycleView(holder);
        }
        return false;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView rv) {
        recyclerView = rv;
        if (inner != null) {
            inner.onAttachedToRecyclerView(rv);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView rv) {
        if (recyclerView == rv) {
            recyclerView = null;
        }
        if (inner != null) {
            inner.onDetachedFromRecyclerView(rv);
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        private final ProgressBar progress;
        private final TextView text;

        FooterHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout root = (LinearLayout) itemView;
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            root.setPadding(pad, pad, pad, pad);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            text.setTextColor(0xFF999999);
            text.setPadding(pad / 2, 0, 0, 0);
            root.addView(progress);
            root.addView(text);
            root.setOnClickListener(v -> retry());
        }

        void show(int status, String noMoreText) {
            progress.setVisibility(status == STATUS_LOADING ? View.VISIBLE : View.GONE);
            switch (status) {
                case STATUS_LOADING:
                    text.setText("加载中...");
                    break;
                case STATUS_NO_MORE:
                    text.setText(noMoreText);
                    break;
                case STATUS_FAILED:
                    text.setText("加载失败，点击重试");
                    break;
                default:
                    text.setText("");
                    break;
            }
        }
    }
}
