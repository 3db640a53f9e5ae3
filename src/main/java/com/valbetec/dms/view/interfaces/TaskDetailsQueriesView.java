/*
 * Single callback telling the view to load its queries; it passes no data.
 */
package com.valbetec.dms.view.interfaces;

public interface TaskDetailsQueriesView extends BaseView {
    void loadQueries();
}
