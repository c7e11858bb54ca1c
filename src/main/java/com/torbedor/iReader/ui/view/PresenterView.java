package com.torbedor.iReader.ui.view;

/**
 * A view that a presenter drives; the presenter is handed in through setPresenter.
 */
public interface PresenterView<P> {
    void setPresenter(P presenter);
}
