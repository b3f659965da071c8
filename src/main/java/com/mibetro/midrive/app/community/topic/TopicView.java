/*
 * Screen callbacks TopicPresenter drives with loaded boards, loaded banners, or an empty or failed
 * state.
 */
package com.mibetro.midrive.app.community.topic;

import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.base.ui.mvp.MvpView;

import java.util.List;

public interface TopicView extends MvpView {
    void showBoards(List<FeedBoard> data);

    void showEmpty();

    void showError();

    void updateBanners(List<DBBanner> banners);

}
