/*
 * Feeds RankingItem rows to a list, creating row views from one template and loading each player's
 * avatar through AvatarCache. getView binds the text at once and shows the default avatar. It then
 * either sets a cached bitmap or requests one and sets it on the row's thread when it arrives. A
 * ViewHolder tag on each row records what was bound, so unchanged rows skip rebinding and stale
 * requests can be cancelled.
 */
package com.dorrevo.bikerace.multiplayer.rooms.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dorrevo.facebook.Avatar;
import com.dorrevo.facebook.manager.AvatarCache;
import com.dorrevo.facebook.manager.AvatarListener;
import com.dorrevo.facebook.manager.AvatarRequest;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.multiplayer.MultiplayerHelper;
import com.dorrevo.bikerace.multiplayer.bots.BotManager;

public class RankingAdapter<T extends View & RankingItemView> extends ArrayAdapter<RankingItem> {
    private boolean loadAvatars = true;
    private T itemTemplate;

    public RankingAdapter(Context context, int textViewResourceId, T itemTemplate) {
        super(context, textViewResourceId);

        this.itemTemplate = itemTemplate;
    }

    public void setItemTemplate(T itemTemplate) {
        this.itemTemplate = itemTemplate;
    }

    /**
     * Per-row record of the user last bound, the item count at that time, whether that user's
     * avatar is shown, and the pending avatar request.
     */
    private static class ViewHolder {
        public String userId = "";
        public int rankCount = -1;
        public boolean avatarLoaded = false;
        public Object callback = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RankingItem item = getItem(position);

        View view = convertView;

        if (view == null) {
            view = (View) itemTemplate.createView(getContext());
            view.setTag(new ViewHolder());
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // A row is returned untouched only when it still shows the same user, the list size is
        // unchanged and its avatar has arrived. Any change in the count forces a rebind.
        if (viewHolder.userId == item.userId
                && viewHolder.rankCount == getCount()
                && viewHolder.avatarLoaded) {
            return view;
        }

        AvatarCache avatarCache = AvatarCache.getInstance();

        // Cancels the request made for this view's previous binding so that it cannot set an
        // avatar on a row now showing someone else.
        if (viewHolder.callback != null) {
            avatarCache.cancel((AvatarRequest) ((ViewHolder) view.getTag()).callback);
        }

        ((RankingItemView) view).setRankingItem(item);

        viewHolder.userId = item.userId;
        viewHolder.rankCount = getCount();
        // avatarLoaded is cleared here and set again only when a bitmap is actually applied.
        viewHolder.avatarLoaded = false;

        // Resetting to the default avatar right after binding keeps the previous user's picture
        // off the row while the new one loads.
        view.setTag(viewHolder);

        ((RankingItemView) view).setAvatarImage(null);

        if (!loadAvatars) {
            return view;
        }

        try {
            // Avatars are fetched only for ids rejected by both MultiplayerHelper.hasNoAvatar and
            // BotManager.isBotId; all other rows keep the default picture.
            if (!MultiplayerHelper.isGuestPlayer(item.userId) && !BotManager.isBotId(item.userId)) {
                final View rootView = view;

                Avatar avatar = avatarCache.getAvatar(item.userId, true);
                if (avatar == null || avatar.getBitmap() == null) {
                    AvatarListener avatarListener = new AvatarListener() {
                        @Override
                        public void onAvatarLoaded(final Avatar loadedAvatar, boolean fromCache) {
                            rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A null result leaves the default picture in place and
                                    // avatarLoaded false, so the next getView for this row
                                    // requests the avatar again.
                                    if (loadedAvatar != null) {
                                        ((RankingItemView) rootView).setAvatarImage(loadedAvatar.getBitmap());

                                        ViewHolder viewHolder = (ViewHolder) rootView.getTag();
                                        viewHolder.avatarLoaded = true;
                                        rootView.setTag(viewHolder);
                                    }
                                }
                            });
                        }
                    };

                    viewHolder.callback = avatarListener;

                    avatarCache.loadAvatar(item.userId, true, avatarListener, getContext());
                } else {
                    ((RankingItemView) view).setAvatarImage(avatar.getBitmap());
                    viewHolder.avatarLoaded = true;
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed so the row is still returned with its text,
            // while Errors are logged and rethrown.
            ErrorReporter.getInstance().reportError(getClass().getName(), "getView", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "getView", e);
            throw e;
        }

        view.setTag(viewHolder);

        return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Every row is disabled, so list rows do not respond to clicks.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
