/*
 * Shows a RecyclerView list of photo paths, one item_photo_view row per path. onCreateViewHolder
 * inflates the row and the holder finds its LocalPhotoView, then onBindViewHolder passes the path
 * at that position to bind, which tags the view and starts loading. Each holder receives the click
 * listener when it is built, so setOnItemClickListener must be called before the list creates its
 * rows.
 */
package com.mibetro.midrive.app.gallery.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.view.LocalPhotoView;

import java.util.ArrayList;
import java.util.List;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.PhotoViewHolder> {

    private List<String> paths = new ArrayList<>();
    private final Context context;

    private View.OnClickListener itemClickListener;

    public PhotoListAdapter(Context context, List<String> temPaths) {
        this.context = context;
        // The caller's list is kept by reference and replaces the empty default; later changes to
        // it appear only after the usual notify calls.
        paths = temPaths;
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        holder.bind(paths.get(position));
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_photo_view, parent, false));
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    protected class PhotoViewHolder extends RecyclerView.ViewHolder {
        private LocalPhotoView photoView;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.photo_view_container);
            // The listener is read once per holder, so holders built before a listener was set
            // keep none.
            if (itemClickListener != null) {
                photoView.setOnPhotoClickListener(itemClickListener);
            }
        }

        public void bind(final String path) {
            photoView.setTag(path);
            photoView.loadPhoto(path);
        }
    }


}
