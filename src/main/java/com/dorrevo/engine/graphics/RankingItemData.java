package com.dorrevo.engine.graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * Where list rows get their pictures: each resource is loaded once, and every row gets a drawable
 * of its own made from it.
 */
public class RankingItemData {
    private final SparseArray<Drawable.ConstantState> loaded = new SparseArray<Drawable.ConstantState>();

    public Drawable getDrawable(Context context, int resId) {
        Drawable.ConstantState state = loaded.get(resId);
        if (state == null) {
            Drawable drawable = context.getResources().getDrawable(resId);
            state = drawable.getConstantState();
            if (state == null)
                return drawable;
            loaded.put(resId, state);
        }
        return state.newDrawable(context.getResources());
    }
}
