package np.com.softwel.suswa_csm;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import java.util.regex.Pattern;

/**
 * Static checks for form widgets. Each returns false when the input is invalid, and most clear the
 * widget's error first so that a passing check removes an error left by an earlier failure.
 */
public class Validation {
    private static final String NAME_REGEX = "^[a-zA-Z ]+$";

    /**
     * @param editText required Widget to show error
     * @return false if it is invalid
     */
    public static boolean hasText(EditText editText) {

        // Input is trimmed, so text of only spaces counts as empty.
        String text = editText.getText().toString().trim();
        editText.setError(null);

        // length 0 means there is no text
        if (text.length() == 0) {
            editText.setError(REQUIRED_MSG);
            editText.requestFocus();
            // Tells the enclosing parent that this field wants focus, so a scrolling parent such
            // as a ScrollView can bring it into view.
            editText.getParent().requestChildFocus(editText,editText);
            return false;
        }

        return true;
    }

    /**
     * @param editText required Widget to show error
     * @param msg      String to be shown as error
     * @return false if it is invalid
     */
    public static boolean hasText(EditText editText, String msg) {

        String text = editText.getText().toString().trim();
        editText.setError(null);

        // length 0 means there is no text
        if (text.length() == 0) {
            editText.setError(msg);
            editText.requestFocus();
            editText.getParent().requestChildFocus(editText,editText);

            // The message is shown twice: inline on the field and in a Snackbar.
            Snackbar snackbar = Snackbar.make(editText,msg, Snackbar.LENGTH_LONG);
            snackbar.show();

            return false;
        }

        return true;
    }


    /**
     *
     * @param editText required Widget to show error
     * @param msg String to be shown as error
     * @param length integer the length of characters
     * @return false if it is invalid
     */
    public static boolean hasTextLength(EditText editText, String msg,int length) {

        String text = editText.getText().toString().trim();
        editText.setError(null);

        // Needs an exact length after trimming. With length 7, "ABC1234" passes while "ABC123" and
        // "ABC12345" both fail.
        if (text.length() != length) {
            editText.setError(msg);
            return false;
        }

        return true;
    }

    /**
     * @param editText required Widget to show error
     * @return false if it is invalid
     */
    public static boolean hasTextZero(EditText editText) {

        // Returns false only when the text parses as a number equal to zero, such as "0", "0.00"
        // or "-0". Empty or non-numeric text counts as valid. No error message is set.
        String text = editText.getText().toString().trim();
        editText.setError(null);

        // length 0 means there is no text
        if (text.length() > 0){
            try{
                double d = Double.parseDouble(text) ;
                if (d == 0){
                    return false;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return true;
    }



    /**
     * Parses whole numbers only. "0" fails, but "0.0", empty text and non-numeric text fail to
     * parse and so pass.
     */
    public static boolean hasZeroValue(EditText editText, String msg){

        String text = editText.getText().toString().trim();
        editText.setError(null);

        try{
            int d = Integer.parseInt(text) ;

            if (d == 0){
                editText.setError(msg);
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }



    /**
     * Empty text passes only when allowEmpty is true; otherwise it fails through hasText. Other
     * text must fully match regEx.
     */
    public static boolean isValid(EditText widget, String regEx, String onError, boolean allowEmpty) {
        String text = widget.getText().toString().trim();

        widget.setError(null);

        // if required and the text does not match the pattern, then set error
        if (!allowEmpty && !hasText(widget)) {
            return false;
        } else if (!text.isEmpty() && !Pattern.matches(regEx, text)) {
            widget.setError(onError);
            return false;
        }

        return true;
    }

    /**
     * NAME_REGEX accepts ASCII letters and spaces only: "Ab Cd" passes, "Ab2" and accented letters
     * fail.
     */
    public static boolean isName(EditText editText, boolean allowEmpty) {
        return isValid(editText, NAME_REGEX, "Alphabets Only", allowEmpty);
    }


    /**
     * compareWith is the prompt entry. Selecting it, or having no selection, fails the check.
     */
    public static boolean checkValidSelectedItem(Spinner spinner, String compareWith) {

        if (spinner.getSelectedItem() == null) {
            Toast.makeText(spinner.getContext(), "Please select "+compareWith, Toast.LENGTH_SHORT).show();

            return false;
        } else if (spinner.getSelectedItem().toString().trim().equals(compareWith)) {

            if (spinner.getSelectedView() != null) {
                ((TextView) spinner.getSelectedView()).setError("");
            }

            spinner.requestFocus();
            spinner.getParent().requestChildFocus(spinner,spinner);

            return false;
        }

        return true;
    }





    /**
     * -1 means no button in the group is checked.
     */
    public static boolean getCheckedRadioButtonId(RadioGroup radioGroup){
        return radioGroup.getCheckedRadioButtonId() != -1;
    }

    /**
     * True when the selection is anywhere other than condition. For example, 0 treats the first
     * entry as "nothing chosen".
     */
    public static boolean getSelectedItemPosition (Spinner spinner, int condition){
        return spinner.getSelectedItemPosition() != condition;
    }




    public static boolean hasTextRoadCode(EditText editText) {

        String text = editText.getText().toString().trim();
        editText.setError(null);

        // a road code must be exactly 7 characters
        if (text.length() == 0 || text.length() < 7 || text.length() > 7) {
            editText.setError(REQUIRED_MSG);
            return false;
        }

        return true;
    }

    /**
     * Clears the error when checked and sets "Required" when unchecked.
     */
    public static boolean isChecked(CheckBox checkBox) {
        if (checkBox.isChecked())
            checkBox.setError(null);
        if (!checkBox.isChecked()) {
            checkBox.setError(REQUIRED_MSG);
            return false;
        }
        return true;
    }

    private static final String REQUIRED_MSG = "Required";
    private static final String NAME_MSG = "Alphabets Only";

}
