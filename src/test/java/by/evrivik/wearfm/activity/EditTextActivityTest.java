/*
 * Tests the text entry activity under Robolectric with the watch qualifier. Each test builds a
 * fresh activity through start, with a hint and an initial text in the intent extras. Tests then
 * edit the field or click its buttons, and read the result code and result intent through the
 * activity's shadow. Voice input is checked by looking at the recognizer intent the activity
 * launches, then feeding a result back by calling onActivityResult directly.
 */
package by.evrivik.wearfm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.TextView;

import by.evrivik.wearfm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

/** W7: the text entry screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
public class EditTextActivityTest {

    private EditTextActivity start(String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTextActivity.class)
                .putExtra(EditTextActivity.EXTRA_HINT, "File name")
                .putExtra(EditTextActivity.EXTRA_TEXT, text);
        // setup takes the activity through create, start and resume, so its views exist and answer
        // clicks.
        return Robolectric.buildActivity(EditTextActivity.class, intent).setup().get();
    }

    private static EditText field(Activity activity) {
        return activity.findViewById(R.id.edit_text);
    }

    @Test
    public void opensWithHintAndTextAndDoneReturnsTheText() {
        EditTextActivity activity = start("abcd");
        assertEquals("File name", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
        assertEquals("abcd", field(activity).getText().toString());
        // The cursor starts after the initial text, so the four characters of abcd put it at 4.
        assertEquals(4, field(activity).getSelectionStart());

        field(activity).append("e");
        activity.findViewById(R.id.button_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("abcde", shadowOf(activity).getResultIntent().getStringExtra(EditTextActivity.RESULT_TEXT));
    }

    @Test
    public void backspaceDeletesTheSelectionOrTheCharacterBeforeTheCursor() {
        EditTextActivity activity = start("abcdef");
        field(activity).setSelection(1, 3);
        activity.findViewById(R.id.button_backspace).performClick();
        // With 1..3 selected in abcdef, backspace removes bc, leaving adef with the cursor at the
        // start of the old selection.
        assertEquals("adef", field(activity).getText().toString());
        assertEquals(1, field(activity).getSelectionStart());

        field(activity).setSelection(3);
        // With no selection and the cursor at 3 in adef, backspace removes the e before it, giving
        // adf with the cursor at 2.
        activity.findViewById(R.id.button_backspace).performClick();
        assertEquals("adf", field(activity).getText().toString());
        assertEquals(2, field(activity).getSelectionStart());

        field(activity).setSelection(0);
        activity.findViewById(R.id.button_backspace).performClick();
        // At position 0 there is no character before the cursor, so the text stays as it was.
        assertEquals("adf", field(activity).getText().toString());
    }

    private static Intent voiceResult(String text) {
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList(text)));
    }

    @Test
    public void voiceInputGoesInAtTheCursorAndStaysSelected() {
        EditTextActivity activity = start("abcd");
        activity.findViewById(R.id.button_record_voice).performClick();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        field(activity).setSelection(2);
        // The recognized xy goes in at cursor 2 of abcd, giving abxycd, and the inserted part
        // stays selected from 2 to 4.
        activity.onActivityResult(1, Activity.RESULT_OK, voiceResult("xy"));
        assertEquals("abxycd", field(activity).getText().toString());
        assertEquals(2, field(activity).getSelectionStart());
        assertEquals(4, field(activity).getSelectionEnd());

        // An empty recognition result inserts nothing.
        activity.onActivityResult(1, Activity.RESULT_OK, voiceResult(""));
        assertEquals("abxycd", field(activity).getText().toString());
    }

    @Test
    public void doneReturnsEvenAnEmptyTextAndCancelOrBackReturnCanceled() {
        // A null initial text still produces an empty string in the result, not a missing extra.
        EditTextActivity empty = start(null);
        empty.findViewById(R.id.button_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(empty).getResultCode());
        assertEquals("", shadowOf(empty).getResultIntent().getStringExtra(EditTextActivity.RESULT_TEXT));

        EditTextActivity canceled = start("abc");
        canceled.findViewById(R.id.button_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(canceled).getResultCode());

        EditTextActivity back = start("abc");
        // Back ends the activity with RESULT_CANCELED, the same as the cancel button.
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertEquals(true, back.isFinishing());
    }
}
