/*
 * Tests the static checks of Validation on real widgets placed in a blank CommonActivity screen.
 * Each check returns whether the widget passes and, as the assertions show, sets or clears the
 * widget's error text or shows a toast.
 */
package np.com.softwel.suswa_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ValidationTest {
    private Activity screen;
    private LinearLayout form;

    @Before
    public void open() {
        // Each test gets a fresh screen and LinearLayout, and every field made by field() is added
        // to it.
        screen = Robolectric.buildActivity(CommonActivity.class).setup().get();
        form = new LinearLayout(screen);
        screen.setContentView(form);
    }

    private EditText field(String text) {
        EditText field = new EditText(screen);
        field.setText(text);
        form.addView(field);
        return field;
    }

    @Test
    public void textChecks() {
        // Whitespace alone counts as no text and sets the error Required; text that passes clears
        // the error.
        EditText blank = field("   ");
        assertFalse(Validation.hasText(blank));
        assertEquals("Required", blank.getError().toString());
        blank.setText("x");
        assertTrue(Validation.hasText(blank));
        assertNull(blank.getError());
        assertFalse(Validation.hasText(field(""), "Name needed"));
        // hasTextLength passes seven characters and refuses eight for the limit 7. hasTextRoadCode
        // passes ABC1234 with spaces around it and fails ABC123.
        assertTrue(Validation.hasTextLength(field("ABC1234"), "7", 7));
        assertFalse(Validation.hasTextLength(field("ABC12345"), "7", 7));
        assertTrue(Validation.hasTextRoadCode(field(" ABC1234 ")));
        assertFalse(Validation.hasTextRoadCode(field("ABC123")));
        // isName accepts letters and spaces and refuses a digit; empty text passes only when the
        // second argument is true.
        assertTrue(Validation.isName(field("Ab Cd"), false));
        assertFalse(Validation.isName(field("Ab2"), false));
        assertFalse(Validation.isName(field("Ab2"), true));
        assertTrue(Validation.isName(field(""), true));
        assertFalse(Validation.isName(field(""), false));
    }

    @Test
    public void zeroChecks() {
        // hasTextZero refuses 0.00 but passes text that is not a number and empty text.
        // hasZeroValue refuses the text 0 with the given error and passes 0.0.
        assertFalse(Validation.hasTextZero(field("0.00")));
        assertTrue(Validation.hasTextZero(field("abc")));
        assertTrue(Validation.hasTextZero(field("")));
        EditText zero = field("0");
        assertFalse(Validation.hasZeroValue(zero, "Not zero"));
        assertEquals("Not zero", zero.getError().toString());
        assertTrue(Validation.hasZeroValue(field("0.0"), "Not zero"));
    }

    @Test
    public void selectionChecks() {
        Spinner spinner = new Spinner(screen);
        form.addView(spinner);
        // With no adapter the spinner has nothing selected, so the check fails and toasts Please
        // select followed by the given name.
        assertFalse(Validation.checkValidSelectedItem(spinner, "Select"));
        assertEquals("Please select Select", ShadowToast.getTextOfLatestToast());
        spinner.setAdapter(new ArrayAdapter<>(screen, android.R.layout.simple_spinner_item, Arrays.asList("Select", "Koshi")));
        // Position 0, the Select entry, is refused by both checks until item 1 is selected.
        assertFalse(Validation.checkValidSelectedItem(spinner, "Select"));
        assertFalse(Validation.getSelectedItemPosition(spinner, 0));
        spinner.setSelection(1);
        assertTrue(Validation.checkValidSelectedItem(spinner, "Select"));
        assertTrue(Validation.getSelectedItemPosition(spinner, 0));

        RadioGroup group = new RadioGroup(screen);
        RadioButton yes = new RadioButton(screen);
        group.addView(yes);
        // A group with no checked button fails, and checking yes makes it pass.
        assertFalse(Validation.getCheckedRadioButtonId(group));
        yes.setChecked(true);
        assertTrue(Validation.getCheckedRadioButtonId(group));

        CheckBox box = new CheckBox(screen);
        // An unchecked box fails with the error Required, which checking it clears.
        assertFalse(Validation.isChecked(box));
        assertEquals("Required", box.getError().toString());
        box.setChecked(true);
        assertTrue(Validation.isChecked(box));
        assertNull(box.getError());
    }
}
