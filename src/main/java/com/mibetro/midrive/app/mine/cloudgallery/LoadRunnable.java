/*
 * Makes the given fragment leave select mode when run, posted with a delay after a download click.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

class LoadRunnable implements Runnable {
    final CloudGalleryListFragment fragment;

    LoadRunnable(CloudGalleryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.exitSelectMode();
    }
}
