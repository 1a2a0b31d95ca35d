/*
 * Lets the user edit a string, seeded from an extra, by typing on the soft keyboard, dictating
 * through the speech recognizer or deleting with a backspace button. Tapping done returns the
 * current text under RESULT_TEXT with RESULT_OK. Recognized speech comes back through
 * onActivityResult and is spliced in at the cursor or over the selection. Every other way of
 * leaving yields RESULT_CANCELED.
 */
package by.evrivik.wearfm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import by.evrivik.wearfm.R;

import java.util.List;

public class EditTextActivity extends FragmentActivity {
    public static final String EXTRA_HINT = EditTextActivity.class.getName() + ".EXT_HINT";
    public static final String EXTRA_TEXT = EditTextActivity.class.getName() + ".EXT_TEXT";

    public static final String RESULT_TEXT = EditTextActivity.class.getName() + ".RESULT_TEXT";

    private EditText editText;

    private void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Request code 1 is the value onActivityResult checks before it reads recognizer results.
        startActivityForResult(intent, 1);
    }

    private void showKeyboard() {
        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(editText, 0);
    }

    /**
     * Deletes the selected range if there is one, otherwise the character before the cursor; for
     * example, "abcd" with the cursor at 2 becomes "acd" with the cursor at 1. Empty text or a
     * cursor at position 0 with no selection changes nothing.
     */
    private void backspace() {
        String text = editText.getText().toString();
        if (text.length() > 0) {
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();

            if (start != -1 && end != -1) {
                if (end > start) {
                    String newText = text.substring(0, start) + text.substring(end);
                    editText.setText(newText);
                    editText.setSelection(start);
                } else if (start > 0) {
                    String newText = text.substring(0, start - 1) + text.substring(end);
                    editText.setText(newText);
                    editText.setSelection(Math.max(start - 1, 0));
                }
            } else {
                // When no selection is reported (-1), the last character is removed and the cursor
                // is placed at the end.
                String newText = text.substring(0, text.length() - 1);
                editText.setText(newText);
                editText.setSelection(newText.length());
            }
        }
    }

    private void done() {
        String text = editText.getText().toString();

        Intent data = new Intent();
        data.putExtra(RESULT_TEXT, text);

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the first match is used; a missing list, an empty list or an empty string leaves
        // the text untouched.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            List<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null && matches.size() > 0) {
                String text = matches.get(0);
                if (!TextUtils.isEmpty(text)) {
                    int cursorStart = editText.getSelectionStart();
                    int cursorEnd = editText.getSelectionEnd();

                    if (cursorStart != -1 && cursorEnd != -1) {
                        String old = editText.getText().toString();
                        // The dictated text replaces the selection, or is inserted at the cursor
                        // when start equals end, and is then left selected so that a second
                        // dictation replaces it; for example, "ab|c" plus "xy" gives "abxyc" with
                        // "xy" selected.
                        String newText = old.substring(0, cursorStart) + text + old.substring(cursorEnd);
                        editText.setText(newText);
                        editText.setSelection(cursorStart, cursorStart + text.length());
                    } else {
                        // Without a cursor position, the whole text is replaced and the cursor is
                        // placed after it.
                        editText.setText(text);
                        editText.setSelection(text.length());
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        // Cancel, back and any finish other than done report RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        String hint = getIntent().getStringExtra(EXTRA_HINT);
        ((TextView)findViewById(R.id.text_title)).setText(hint);

        editText = findViewById(R.id.edit_text);
        String text = getIntent().getStringExtra(EXTRA_TEXT);
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
            // The cursor starts after the seeded text so that typing and dictation append to it.
            editText.setSelection(editText.length());
        }

        findViewById(R.id.button_record_voice).setOnClickListener(v -> startVoiceInput());
        findViewById(R.id.button_show_keyboard).setOnClickListener(v -> showKeyboard());
        findViewById(R.id.button_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.button_done).setOnClickListener(v -> done());
        findViewById(R.id.button_backspace).setOnClickListener(v -> backspace());
    }
}
