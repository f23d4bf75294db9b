/*
 * Contract the presenter drives: replace all entries, then mark one selected.
 */
package com.jalvono.delphi.obu.ui.selectablenavigation;

import java.util.List;

public interface SelectableNavigationView {
    void setNavigationItems(List<SelectableNavigationViewItem> items);

    void setSelectedNavigationItem(int position);
}
