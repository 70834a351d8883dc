/*
 * Replaces the typeface of TextViews found inside a view tree with fonts loaded from the app's
 * assets, choosing each font from the view's String tag or its current style. The fonts are loaded
 * into static fields on first use and reused by every later call. applyFonts and
 * applyFontsWithSpacing both walk the tree recursively through applyFontsToTree; the spacing
 * variant also rewrites each text with padding spaces. Any exception while loading or walking is
 * printed and ends the rest of that walk.
 */
package com.dorrevo.bikerace.activities;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;

import java.util.HashMap;

public class TypefaceApplier {

    /**
     * Maps tag strings to loaded fonts; a TextView whose String tag equals one of these keys gets
     * that font.
     */
    private static HashMap<String, Typeface> fontsByKey;
    private static Typeface fontNormal;
    private static Typeface fontBold;
    private static Typeface fontSourceSansProBlack;
    private static Typeface fontSourceSansProBlackItalic;
    private static Typeface fontSourceSansProBold;
    private static Typeface fontSourceSansProItalic;
    private static Typeface fontSourceSansProRegular;
    private static Typeface fontSourceSansProSemibold;
    private static Typeface fontSourceSansProSemiboldItalic;

    /**
     * Only children of the given view are changed, so a TextView passed directly as the root is
     * left as it is.
     */
    public static final void applyFonts(Context context, View view) {
        applyFontsToTree(context, view, false);
    }


    public static final void applyFontsWithSpacing(Context context, View view) {
        applyFontsToTree(context, view, true);
    }


    /**
     * Asset file names come from string resources; createFromAsset throws if a named asset is
     * missing, and applyFontsToTree catches that.
     */
    private static void loadFonts(Context context) {
        fontNormal = Typeface.createFromAsset(context.getAssets(), context
                .getResources().getString(R.string.GlobalFontName));
        fontBold = Typeface.createFromAsset(context.getAssets(), context
                .getResources().getString(R.string.GlobalFontBoldName));
        fontSourceSansProBlack = Typeface.createFromAsset(context.getAssets(), context
                .getResources().getString(R.string.SourceSansProBlackName));
        fontSourceSansProBlackItalic = Typeface.createFromAsset(context.getAssets(), context
                .getResources().getString(R.string.SourceSansProBlackItalicName));
        fontSourceSansProBold = Typeface.createFromAsset(context.getAssets(), context
                .getResources().getString(R.string.SourceSansProBoldName));
        fontSourceSansProItalic = Typeface.createFromAsset(context.getAssets(), context
                .getResources().getString(R.string.SourceSansProItalicName));
        fontSourceSansProRegular = Typeface.createFromAsset(context.getAssets(), context
                .getResources().getString(R.string.SourceSansProRegularName));
        fontSourceSansProSemibold = Typeface.createFromAsset(context.getAssets(), context
                .getResources().getString(R.string.SourceSansProSemiboldName));
        fontSourceSansProSemiboldItalic = Typeface.createFromAsset(context.getAssets(), context
                .getResources().getString(R.string.SourceSansProSemiboldItalicName));


        // Built after all fonts load, so every value in the map refers to a loaded Typeface.
        fontsByKey = new HashMap<String, Typeface>();
        fontsByKey.put("AvengeanceKey", fontBold);
        fontsByKey.put("NormalKey", fontNormal);
        fontsByKey.put("SourceSansProBlackKey", fontSourceSansProBlack);
        fontsByKey.put("SourceSansProBlackItalicKey", fontSourceSansProBlackItalic);
        fontsByKey.put("SourceSansProBoldKey", fontSourceSansProBold);
        fontsByKey.put("SourceSansProItalicKey", fontSourceSansProItalic);
        fontsByKey.put("SourceSansProRegularKey", fontSourceSansProRegular);
        fontsByKey.put("SourceSansProSemiboldKey", fontSourceSansProSemibold);
        fontsByKey.put("SourceSansProSemiboldItalicKey", fontSourceSansProSemiboldItalic);
    }


    /**
     * fontNormal serves as the loaded marker: it is null only before the first successful start of
     * loadFonts.
     */
    private static final void applyFontsToTree(Context context, View view, boolean addSpacing) {
        try {
            if (fontNormal == null) {
                loadFonts(context);
            }

            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;

                int childCount = viewGroup.getChildCount();
                for (int i=0; i<childCount; i++) {
                    View child = viewGroup.getChildAt(i);
                    if (child instanceof TextView) {
                        TextView textView = (TextView) child;

                        Typeface oldFont = textView.getTypeface();
                        // Views with no typeface yet are treated as NORMAL style.
                        int typefaceStyle = Typeface.NORMAL;

                        if (oldFont != null) {
                            typefaceStyle = oldFont.getStyle();
                        }

                        // A String tag that names a key in fontsByKey wins over the current style
                        // and is applied without a style argument. A tag of another type is
                        // treated as no tag.
                        String tag = textView.getTag() instanceof String ? (String)textView.getTag() : null;
                        if (tag != null && fontsByKey.containsKey(tag)) {
                            textView.setTypeface(fontsByKey.get(tag));
                        } else if (typefaceStyle == Typeface.BOLD) {
                            textView.setTypeface(fontBold, typefaceStyle);
                        } else {
                            textView.setTypeface(fontNormal, typefaceStyle);
                        }

                        // Adds subpixel text positioning while keeping any flags the view already
                        // has.
                        textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
						
						// Pad the trimmed text with one space on each side
                        if (addSpacing)
                        {
                        	// Trimming first keeps repeated passes stable: "  hi" becomes " hi ",
                        	// and applying again still gives " hi ".
                        	textView.setText(" " + textView.getText().toString().trim() + " ");
                        }
                    } else if (child instanceof ViewGroup) {
                        // Nested groups are walked with the same spacing choice, so the whole
                        // subtree is covered.
                        applyFontsToTree(context, child, addSpacing);
                    }
                }
            }
        }
        catch(Exception e) {
            // The exception is only printed; views not reached before it keep their old fonts.
            e.printStackTrace();
        }
    }
}
