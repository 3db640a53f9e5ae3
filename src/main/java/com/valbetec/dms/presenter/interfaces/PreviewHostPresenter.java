/*
 * Declares the notices sent when preview navigation reaches the start or the end.
 */
package com.valbetec.dms.presenter.interfaces;

public interface PreviewHostPresenter {
    void reachedStart();

    void reachedEnd();
}
