/*
 * Deletes one media file and its database record on the worker handler. It then posts a
 * DeleteTaskCallback through the fragment's mSafeHandler, so the list entry goes and the
 * DeleteTask moves on.
 */
package com.mibetro.midrive.app.gallery;

import com.mibetro.midrive.app.model.DBLocalMediaItem;

import java.io.File;

class DeleteTaskRunnable implements Runnable {
    final LocalGalleryFragment.DeleteTask task;
    final DBLocalMediaItem item;
    final int position;

    DeleteTaskRunnable(LocalGalleryFragment.DeleteTask task, DBLocalMediaItem item, int position) {
        this.task = task;
        this.item = item;
        this.position = position;
    }

    @Override
    public void run() {
        File file = new File(item.getPath());
        // A file that is already gone is not an error: its record is still removed and the item
        // counts as deleted.
        if (file.exists()) {
            try {
                if (!file.delete()) {
                    onDeleteFailed();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                onDeleteFailed();
                return;
            }
        }
        task.fragment.mediaService.deleteLocalMediaItem(item);
        task.fragment.mSafeHandler.post(new DeleteTaskCallback(this));
    }

    /**
     * The file and its record stay; the task still goes on with the next item.
     */
    private void onDeleteFailed() {
        task.fragment.mSafeHandler.post(new Runnable() {
            @Override
            public void run() {
                task.onItemDeleted(position);
            }
        });
    }
}
