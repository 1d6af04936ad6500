/*
 * Inflates a set of layouts with DataBindingUtil under the app theme. For each layout it checks
 * which binding class comes back and that every public View field on the binding is filled in. It
 * also compares the number of those fields with an expected count, so adding a view to a layout or
 * removing one fails the test until the table is updated.
 */
package app.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ma.australia.travelguide.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    /** Each binding that no screen uses yet inflates through DataBindingUtil with all its views bound. */
    @Test
    public void unusedBindingsInflateWithEveryViewBound() throws IllegalAccessException {
        // The theme wrapper lets theme attributes in the layouts resolve during inflation.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // Each row holds the layout id, the binding class it must produce, and the expected number
        // of public View fields.
        Object[][] layouts = {
                {R.layout.settings, SettingsBinding.class, 46},
                {R.layout.delete_account, DeleteAccountBinding.class, 5},
                {R.layout.user_list, UserListBinding.class, 9},
                {R.layout.progress, ProgressBinding.class, 2},
                {R.layout.review_form, ReviewFormBinding.class, 8},
        };
        for (Object[] layout : layouts) {
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, (Integer) layout[0], null, false);
            assertEquals(layout[1], binding.getClass());
            int views = 0;
            for (Field field : binding.getClass().getSuperclass().getDeclaredFields()) {
                if (Modifier.isPublic(field.getModifiers()) && View.class.isAssignableFrom(field.getType())) {
                    // A null field means the binding found no view for that id; the message names
                    // the class and the field.
                    assertNotNull(layout[1] + "." + field.getName(), field.get(binding));
                    views++;
                }
            }
            assertEquals(layout[1].toString(), layout[2], views);
        }
    }
}
