/*
 * Contract for a presenter that loads a user's vehicles into a navigation list and reacts to
 * selections.
 */
package com.jalvono.delphi.obu.ui.selectablenavigation;

public interface SelectableNavigationPresenter {

    void init(String userId);

    void attach(SelectableNavigationView view);

    void detach();

    void destroy();

    void onNavigationItemSelected(int position);
}
