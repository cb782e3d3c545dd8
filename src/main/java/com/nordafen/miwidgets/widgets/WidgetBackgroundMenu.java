/*
 * Maps the four background choices to integer types 0 to 3. The chosen type is saved under
 * "previewBackgroundType" in the "main" shared preferences, and the stored value is read back to
 * set a menu item's title and check icon. showBackgroundMenu inflates the popup and marks the
 * current choice through updateMenuIcon. A click is saved through saveBackgroundType before the
 * listener is told. Any stored value without a label is read as 0 by sanitizeBackgroundType.
 */
package com.nordafen.miwidgets.widgets;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.nordafen.miclock.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WidgetBackgroundMenu {

    /**
     * The keys of this map are the set of valid types: sanitizeBackgroundType treats any key not
     * found here as invalid.
     */
    private static final Map<Integer, Integer> LABELS = Collections.unmodifiableMap(new HashMap<Integer, Integer>() {{
        put(0, R.string.labelBackgroundWallpaper);
        put(1, R.string.labelBackgroundAuto);
        put(2, R.string.labelBackgroundDark);
        put(3, R.string.labelBackgroundLight);
    }});

    /**
     * An unmapped type such as 7 yields labelUnknown rather than a missing resource.
     */
    public static int getLabelResource(final int backgroundType) {
        final Integer id = LABELS.get(backgroundType);
        return (id != null) ? id : R.string.labelUnknown;
    }

    public interface BackgroundTypeListener {
        void onTypeSelected(final int type);
    }

    /**
     * Returns -1 and writes nothing for any item other than the four background entries. apply()
     * commits the write asynchronously.
     */
    public static int saveBackgroundType(final Context context, final MenuItem item) {
        int type;
        final int id = item.getItemId();
        if (id == R.id.backgroundWallpaper) {
            type = 0;
        } else if (id == R.id.backgroundAuto) {
            type = 1;
        } else if (id == R.id.backgroundDark) {
            type = 2;
        } else if (id == R.id.backgroundLight) {
            type = 3;
        } else {
            return -1;
        }
        // type has been set.
        context
                .getSharedPreferences("main", Context.MODE_PRIVATE)
                .edit()
                .putInt("previewBackgroundType", type)
                .apply();
        return type;
    }

    public static void showBackgroundMenu(final Context context, final View anchor, final BackgroundTypeListener listener) {
        // Create PopUpMenu, give it an OnMenuItemClickListener and show it
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                final int type = saveBackgroundType(context, item);
                // Returning false for an unrecognised item (-1) or a null listener leaves the
                // click unconsumed.
                if (type >= 0 && listener != null) {
                    listener.onTypeSelected(type);
                    return true;
                }
                return false;
            }
        });

        popup.inflate(R.menu.widget_background_type);
        updateMenuIcon(context, popup.getMenu());
        // The helper wraps the popup's own menu so setForceShowIcon can show the check icon. The
        // helper, not the popup, is what gets shown. The cast requires the inflated menu to be a
        // MenuBuilder.
        final MenuPopupHelper popupHelper = new MenuPopupHelper(context, (MenuBuilder) popup.getMenu(), anchor);
        popupHelper.setForceShowIcon(true);
        popupHelper.show();
    }

    /**
     * Returns false when the menu has no R.id.background item. Otherwise the title shows the
     * stored type's label, with an invalid value shown as type 0.
     */
    public static boolean updateMenuTitle(final Context context, final Menu menu) {
        final MenuItem item = menu.findItem(R.id.background);
        if (item != null) {
            item.setTitle(getLabelResource(sanitizeBackgroundType(context
                    .getSharedPreferences("main", Context.MODE_PRIVATE)
                    .getInt("previewBackgroundType", 0)
            )));
            return true;
        }
        return false;
    }

    /**
     * For example, 5 becomes 0 and 2 stays 2.
     */
    public static int sanitizeBackgroundType(final int backgroundType) {
        if (LABELS.get(backgroundType) == null) {
            // sanitize
            return 0;
        }
        return backgroundType;
    }

    /**
     * Sets the check icon only on the stored type's item and leaves the other items' icons as they
     * are. Returns false when that item is not in the menu.
     */
    public static boolean updateMenuIcon(final Context context, final Menu menu) {
        // Update icon
        final MenuItem item;
        switch (sanitizeBackgroundType(context.getSharedPreferences("main",
                Context.MODE_PRIVATE).getInt("previewBackgroundType", 0))) {
            case 0:
                item = menu.findItem(R.id.backgroundWallpaper);
                break;
            case 1:
                item = menu.findItem(R.id.backgroundAuto);
                break;
            case 2:
                item = menu.findItem(R.id.backgroundDark);
                break;
            case 3:
                item = menu.findItem(R.id.backgroundLight);
                break;
            default:
                item = null;
                break;
        }
        if (item != null) {
            item.setIcon(R.drawable.ic_check);
            return true;
        }
        return false;
    }
}
