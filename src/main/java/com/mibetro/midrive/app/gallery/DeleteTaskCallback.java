/*
 * Runs after a file was deleted: removes its list entry by file name, then tells the DeleteTask to
 * continue after that position.
 */
package com.mibetro.midrive.app.gallery;

class DeleteTaskCallback implements Runnable{
    final DeleteTaskRunnable runnable;
    DeleteTaskCallback(DeleteTaskRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.task.fragment.removeFileByName(runnable.item.getName());
        runnable.task.onItemDeleted(runnable.position);
    }
}
