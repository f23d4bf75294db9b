/*
 * Theme helpers that tint drawables and menu icons, resolve colors and strings from theme
 * attributes, and apply fonts. setDefaultFont sets the app-wide Calligraphy default from the
 * ThemeType. setMenuItemFont wraps menu titles in a span using the theme's fontPath attribute. The
 * toolbar hack reads private Toolbar fields by reflection to set title and subtitle typefaces for
 * the ford and lincoln themes.
 */
package com.jalvono.delphi.obu.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.ThemeType;

import java.lang.reflect.Field;

import roboguice.util.Ln;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class ThemeUtil {

    /**
     * The drawable is wrapped so DrawableCompat can tint it, so callers must use the returned
     * drawable rather than the one passed in. The context is not used.
     */
    public static Drawable tintDrawableByColor(Context context, Drawable normalDrawable, int tintColor) {
        Drawable drawable = DrawableCompat.wrap(normalDrawable);
        DrawableCompat.setTint(drawable, tintColor);
        return drawable;
    }

    /**
     * The activity must contain R.id.obu__fragment_content. Its index is read before removal so
     * the new content lands in the same slot among its siblings. Because the layout is inflated
     * with a null root, the view is added with the parent's default layout params.
     */
    public static void setContentWithLayout(Activity parent, int layoutResID) {
        FrameLayout contentPlaceHolder = (FrameLayout) parent.findViewById(R.id.obu__fragment_content);
        ViewGroup parentView = (ViewGroup) contentPlaceHolder.getParent();
        int index = parentView.indexOfChild(contentPlaceHolder);
        parentView.removeView(contentPlaceHolder);

        //get the actual content
        View realContent = parent.getLayoutInflater().inflate(layoutResID, null);
        parentView.addView(realContent, index);
    }


    public static void tintMenuIconByColor(Context context, MenuItem menuItem, int tintColor) {
        Drawable normalDrawable = menuItem.getIcon();
        menuItem.setIcon(tintDrawableByColor(context, normalDrawable, tintColor));
    }

    /**
     * The font path is resolved again for each item, and the span runs from 0 to the title's
     * length, so the whole label takes the font.
     */
    public static void setMenuItemFont(Context context, Menu m) {
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);
            String fontPath = getStringByAttr(context, R.attr.fontPath);
            CalligraphyTypefaceSpan span = new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(), fontPath));
            SpannableStringBuilder mNewTitle = new SpannableStringBuilder(mi.getTitle());
            mNewTitle.setSpan(span, 0, mNewTitle.length(), 0);
            mi.setTitle(mNewTitle);
        }
    }


    /**
     * Any theme other than ford or lincoln, null included, falls back to the Roboto asset. Views
     * can still override the font through R.attr.fontPath.
     */
    public static void setDefaultFont(ThemeType themeType) {
        CalligraphyConfig.Builder calligBuilder = new CalligraphyConfig.Builder().setFontAttrId(R.attr.fontPath);
        if (themeType == ThemeType.ford)
            calligBuilder.setDefaultFontPath("delphi/font/FordAntennaWGL-Regular.otf");
        else if (themeType == ThemeType.lincoln)
            calligBuilder.setDefaultFontPath("delphi/font/Lincoln-ProximaNova-Reg.otf");
        else
            calligBuilder.setDefaultFontPath("delphi/font/Roboto-Regular.ttf");
        CalligraphyConfig.initDefault(calligBuilder.build());
    }

    /**
     * Returns 0 when the theme does not resolve the attribute. Passing true follows references, so
     * data holds the final value.
     */
    public static int getColorByAttr(Context context, int attribute) {
        TypedValue typedValue = new TypedValue();
        int colorToUse = 0;

        if (context.getTheme().resolveAttribute(attribute, typedValue, true)) {
            colorToUse = typedValue.data;
        }
        return colorToUse;
    }

    /**
     * Returns an empty string rather than null when the attribute cannot be resolved.
     */
    public static String getStringByAttr(Context context, int attribute) {
        //Pull theme setting
        final TypedValue value = new TypedValue();

        if (context.getTheme().resolveAttribute(attribute, value, true)) {
            return value.coerceToString().toString();
        }

        return "";
    }

    /**
     * Only the ford and lincoln themes change anything. Reflection failures are logged and
     * swallowed, and a missing title field means the subtitle is never tried.
     */
    public static void toolbarFontHack_setFontForTitleAndSubtitle(AssetManager am, Toolbar toolbar, ThemeType theme) {
        try {
            if (theme == ThemeType.ford) {
                setSpecificFieldFont(am, toolbar, "mTitleTextView", "delphi/font/FordAntennaWGL-Bold.otf");
                setSpecificFieldFont(am, toolbar, "mSubtitleTextView", "delphi/font/FordAntennaWGL-Regular.otf");

            } else if (theme == ThemeType.lincoln) {
                setSpecificFieldFont(am, toolbar, "mTitleTextView", "delphi/font/Lincoln-ProximaNova-Reg.otf");
                setSpecificFieldFont(am, toolbar, "mSubtitleTextView", "delphi/font/Lincoln-ProximaNova-Reg.otf");
            }
        } catch (NoSuchFieldException e) {
            Ln.e("NoSuchFieldException setting ToolBar font manually");
            Ln.d(e);
        } catch (IllegalAccessException e) {
            Ln.e("IllegalAccessException setting ToolBar font manually");
            Ln.d(e);
        }
    }

    private static void setSpecificFieldFont(AssetManager am, Toolbar toolbar, String fieldName, String assetSubPath) throws NoSuchFieldException, IllegalAccessException {
        // A null toolbar or asset manager, or an empty field name or path, makes this a silent
        // no-op.
        if (am != null && toolbar != null&& !TextUtils.isEmpty(fieldName) && !TextUtils.isEmpty(assetSubPath)) {
            final Field f = toolbar.getClass().getDeclaredField(fieldName); //get the text view
            // The Toolbar fields are private, so access checks are lifted before reading.
            f.setAccessible(true);

            final TextView toolbarTextView = (TextView) f.get(toolbar);
            final Typeface titleFont = Typeface.createFromAsset(am, assetSubPath);

            toolbarTextView.setTypeface(titleFont);
        }
    }

}
