/*
 * Adapts a MultiplayerGame to a ListRow so games can share a list with other row kinds. Private
 * games are placed among the top items and all other games among the bottom items.
 */
package com.dorrevo.bikerace.multiplayer;

public class GameListItem extends ListRow{

    MultiplayerGame game;

    public GameListItem(MultiplayerGame game) {
        this.game = game;
    }

    @Override
    public String getKey() {
        return game.getGameId();
    }

    @Override
    public String getName() {
        return game.getOpponentName();
    }

    @Override
    public long getTimestamp() {
        // The sorting timestamp is the game's creation time in epoch milliseconds.
        return game.getCreatedAt().getTime();
    }

    @Override
    public boolean isPrivate() {
        return game.isPrivate();
    }

    @Override
    public ListRow.RowType getType() {
        return ListRow.RowType.GAME;
    }

    @Override
    public Object getPayload() {
        return game;
    }

    @Override
    public int getRank() {
        // Rank adds the bonus to the score; for example, a score of 120 and a bonus of 30 give
        // 150.
        return game.getScore() + game.getBonus();
    }

    @Override
    public RowItem.RowType getRowType() {
        RowItem.RowType rowType = RowItem.RowType.BOTTOM_ITEM;
        if(this.isPrivate()) {
            rowType = RowItem.RowType.TOP_ITEM;
        }
        return rowType;
    }

    @Override
    public boolean isOwn() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
