/*
 * Robolectric tests that the generated R constants and the packaged resources agree. Each constant
 * must resolve to its own name, every id must appear exactly where layouts and menus declare one,
 * and values, styles, art and sounds must load. The values helper turns a nested R class into its
 * list of ints, which most tests use as the full set to exercise. Tests share only the application
 * and its Resources, taken once per test instance.
 */
package ru.welranix.gsmpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    /**
     * getInt(null) reads each field statically, so every public field of the given class must be a
     * static int-compatible constant.
     */
    private static List<Integer> values(Class<?> type) throws IllegalAccessException {
        List<Integer> ids = new ArrayList<>();
        for (Field field : type.getFields()) {
            ids.add(field.getInt(null));
        }
        return ids;
    }

    @Test
    public void everyConstantNamesItsOwnResource() throws IllegalAccessException {
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                // R field names replace the dots of style names with underscores, so the test
                // undoes that: field AppTheme_Popup must resolve to style/AppTheme.Popup.
                String name = type == R.style.class ? field.getName().replace('_', '.') : field.getName();
                assertEquals("ru.welranix.gsmpower:" + type.getSimpleName() + "/" + name,
                        res.getResourceName(field.getInt(null)));
            }
        }
    }

    @Test
    public void layoutsAndMenusHoldExactlyTheIds() throws IllegalAccessException {
        List<Integer> found = new ArrayList<>();
        for (int layout : values(R.layout.class)) {
            // With attach set to true, inflate returns the FrameLayout parent itself; its id is
            // NO_ID (-1, top byte 0xff), so collect skips it and descends into the inflated
            // children.
            collect(LayoutInflater.from(app).inflate(layout, new FrameLayout(app), true), found);
        }
        for (int menuId : values(R.menu.class)) {
            PopupMenu popup = new PopupMenu(app, new View(app));
            popup.inflate(menuId);
            Menu menu = popup.getMenu();
            // Only the first item's group id is counted, once per menu, so each menu is expected
            // to use a single group.
            found.add(menu.getItem(0).getGroupId());
            for (int i = 0; i < menu.size(); i++) {
                found.add(menu.getItem(i).getItemId());
            }
        }
        List<Integer> expected = values(R.id.class);
        // Both lists are sorted and compared whole, so an id used twice, in two layouts or two
        // menus, adds an extra entry and fails the test.
        found.sort(null);
        expected.sort(null);
        assertEquals(expected, found);
    }

    private void collect(View view, List<Integer> found) {
        // The top byte is the package id; app ids start with 0x7f (0x7f080012 >>> 24 == 0x7f),
        // while framework ids and NO_ID are skipped.
        if (view.getId() >>> 24 == 0x7f) {
            found.add(view.getId());
            String name = res.getResourceEntryName(view.getId());
            // The entry-name prefix picks the class the view must be; "hsv" names don't start with
            // "sv", so the order of checks is safe, and unmatched names need only be a View.
            Class<?> widget = name.startsWith("but") ? Button.class : name.startsWith("check") ? CheckBox.class
                    : name.startsWith("sv") ? ScrollView.class : name.startsWith("hsv") ? HorizontalScrollView.class
                    : name.startsWith("tableRow") ? TableRow.class : name.startsWith("cell") ? TextView.class : View.class;
            assertTrue(name, widget.isInstance(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), found);
            }
        }
    }

    @Test
    public void valuesResolve() {
        assertFalse(app.getString(R.string.app_name).isEmpty());
        assertTrue(res.getStringArray(R.array.relay_action_array).length > 0);
        assertEquals(0xFF303030, app.getColor(R.color.background_color));
    }

    @Test
    public void eachStyleAppliesAsTheme() throws IllegalAccessException {
        for (int style : values(R.style.class)) {
            Resources.Theme theme = res.newTheme();
            theme.applyStyle(style, true);
            // what a theme, a popup or a text appearance gets from its framework parent
            TypedArray inherited = theme.obtainStyledAttributes(new int[] {
                    android.R.attr.windowBackground, android.R.attr.textSize, android.R.attr.popupBackground});
            // getIndexCount counts only attributes the theme actually defines, so the style must
            // supply at least one of the three.
            assertTrue(inherited.getIndexCount() > 0);
        }
    }

    @Test
    public void artLoadsAndSoundsOpen() throws Exception {
        List<Integer> art = values(R.drawable.class);
        art.addAll(values(R.mipmap.class));
        for (int id : art) {
            assertNotNull(app.getDrawable(id));
        }
        for (int id : values(R.raw.class)) {
            try (InputStream sound = res.openRawResource(id)) {
                // read returns -1 at end of stream, so this asserts the raw file holds at least
                // one byte; try-with-resources closes it.
                assertTrue(sound.read() >= 0);
            }
        }
    }
}
