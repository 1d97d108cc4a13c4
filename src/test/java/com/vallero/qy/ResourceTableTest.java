/*
 * Robolectric tests that check the generated resource table against the packaged resources. Every
 * R constant must resolve to a resource of its own type and name, and together the layouts must
 * inflate and hold every view id. Themes must carry their window flags, and styleables must read
 * their custom attributes. Each test reads through the application's Resources and inflates with a
 * null root, so each layout must stand on its own.
 */
package com.vallero.qy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {
    /**
     * JUnit builds a fresh instance per test, so these fields are set before each test. Field
     * order matters because res reads context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    @Test
    public void everyConstantNamesItsOwnResource() throws Exception {
        for (Class<?> type : R.class.getClasses()) {
            // Styleable fields hold int arrays and attribute indexes rather than resource ids, and
            // getInt would throw on the array fields.
            if (type == R.styleable.class) continue;
            for (Field field : type.getFields()) {
                // The fields are static, so the receiver is null.
                int id = field.getInt(null);
                // The field name is the failure message, so a mismatch such as R.string.qs_login
                // not resolving to type "string" names the constant.
                assertEquals(field.getName(), type.getSimpleName(), res.getResourceTypeName(id));
                assertEquals(type.getSimpleName(), field.getName(), res.getResourceEntryName(id));
            }
        }
        assertEquals("Log in", res.getString(R.string.qs_login));
        // getColor returns a packed ARGB int, so the opaque alpha byte FF is part of the expected
        // value.
        assertEquals(0xFF666666, res.getColor(R.color.qs_gray_6, null));
        assertNotNull(res.getDrawable(R.drawable.qs_eye_open, null));
        assertNotNull(res.getDrawable(R.mipmap.ic_launcher, null));
    }

    @Test
    public void everyLayoutInflatesAndHoldsItsViews() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context);
        List<View> screens = new ArrayList<>();
        // With a null root, no parent layout params are applied.
        for (Field field : R.layout.class.getFields()) {
            screens.add(inflater.inflate(field.getInt(null), null));
        }
        for (Field field : R.id.class.getFields()) {
            int id = field.getInt(null);
            // An id passes if any one inflated layout holds it, whichever layout that is.
            assertTrue(field.getName(), screens.stream().anyMatch(screen -> screen.findViewById(id) != null));
        }
        View login = inflater.inflate(R.layout.qs_default_login_view, null);
        assertTrue(login.findViewById(R.id.qs_defaultlogin_et_user) instanceof EditText);
        assertTrue(login.findViewById(R.id.qs_defaultlogin_et_pwd) instanceof EditText);
        assertTrue(inflater.inflate(R.layout.qs_function_view, null).findViewById(R.id.qs_function_webview) instanceof WebView);
        assertTrue(inflater.inflate(R.layout.qs_child_choice_view, null).findViewById(R.id.qs_child_lv) instanceof ListView);
    }

    private boolean themeFlag(int style, int attr) {
        // The style is applied as a theme, and the one-element array means the flag is read at
        // index 0.
        TypedArray values = new ContextThemeWrapper(context, style).obtainStyledAttributes(new int[] {attr});
        try {
            // An absent attribute yields false, so the assertFalse on windowIsTranslucent also
            // passes when the theme leaves it unset.
            return values.getBoolean(0, false);
        } finally {
            // The finally block recycles the array even if the read throws.
            values.recycle();
        }
    }

    @Test
    public void stylesKeepTheirParentsWindow() {
        assertTrue(themeFlag(R.style.QSGame_Dialog, android.R.attr.windowIsFloating));
        assertTrue(themeFlag(R.style.QSGame_AgeTips_Dialog, android.R.attr.windowIsFloating));
        assertTrue(themeFlag(R.style.QSGame_Theme_FullScreen, android.R.attr.windowFullscreen));
        assertFalse(themeFlag(R.style.QSGame_Theme_FullScreen, android.R.attr.windowIsTranslucent));
        assertTrue(themeFlag(R.style.QSGame_Theme_Translucent_FullScreen, android.R.attr.windowFullscreen));
        assertTrue(themeFlag(R.style.QSGame_Theme_Translucent_FullScreen, android.R.attr.windowIsTranslucent));
    }

    @Test
    public void styleablesReadTheirAttributes() {
        // The value is a resource reference string, which obtainStyledAttributes resolves to the
        // color.
        AttributeSet dotted = Robolectric.buildAttributeSet().addAttribute(R.attr.dotColor, "@color/qs_blue_d").build();
        TypedArray line = context.obtainStyledAttributes(dotted, R.styleable.DottedLine);
        // The resolved color is compared rather than a literal, so changing the color value does
        // not break this test.
        assertEquals(res.getColor(R.color.qs_blue_d, null), line.getColor(R.styleable.DottedLine_dotColor, 0));
        line.recycle();
        AttributeSet edit = Robolectric.buildAttributeSet().addAttribute(R.attr.delSrc, "@drawable/qs_delete").build();
        TypedArray delete = context.obtainStyledAttributes(edit, R.styleable.ETWithDelete);
        // getResourceId returns the referenced id, or 0 when the attribute is missing.
        assertEquals(R.drawable.qs_delete, delete.getResourceId(R.styleable.ETWithDelete_delSrc, 0));
        delete.recycle();
    }
}
