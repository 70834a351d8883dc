/*
 * Contract for the multiplayer screen: show a paged game list, set button, refresh and empty
 * states, show messages, reset.
 */
package com.dorrevo.bikerace.multiplayer;

import java.util.List;

public interface MultiplayerView {
    void showGameList(List<MultiplayerGame> games, int pageSize, int currentPage, boolean selectFirst, boolean refresh);
    void setButtonsState(boolean noBet, boolean easyMatch);
    void setRefreshing(boolean isRefreshing);
    void setEmptyVisible(boolean isVisible);
    void showMessage(String msg);
    void resetView();
}
