/*
 * A list-row holder for RecyclerView that looks up each child view by id on first use and reuses
 * it after that. All the setters go through getView, so the lookup cost is paid once per id for
 * each holder. The context passed in is kept only for callers to read back.
 */
package viewholder;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView holder that finds child views by id once and caches them. The setters return the
 * holder so calls can be chained.
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final Context context;

    public CommonViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        // A null entry reads the same as a miss, so an id that is not in the row is searched again
        // on each call.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked. If the caller asks for the wrong view type, the
        // ClassCastException comes where the result is assigned, not here.
        return (T) view;
    }

    public CommonViewHolder setText(@IdRes int viewId, CharSequence text) {
        // The id must name a TextView or a subclass of it.
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    public CommonViewHolder setVisible(@IdRes int viewId, boolean visible) {
        // GONE also frees the view's space in the layout, where INVISIBLE would keep it.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonViewHolder setImageResource(@IdRes int viewId, int resId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public CommonViewHolder setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
