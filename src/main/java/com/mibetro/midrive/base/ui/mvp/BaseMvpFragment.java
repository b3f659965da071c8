/*
 * Ties a presenter's life to the fragment's attachment: on attach it creates the presenter and
 * attaches the view that createMvpView returns, and on detach it detaches that view again.
 */
package com.mibetro.midrive.base.ui.mvp;

import android.content.Context;

import com.mibetro.midrive.base.ui.BaseFragment;

public abstract class BaseMvpFragment<V extends MvpView, P extends BasePresenter> extends BaseFragment {

    protected P presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A null presenter is allowed; both lifecycle steps then skip it.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(createMvpView());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (presenter != null) {
            presenter.detachView();
        }
    }

    protected abstract P createPresenter();

    protected abstract V createMvpView();
}
