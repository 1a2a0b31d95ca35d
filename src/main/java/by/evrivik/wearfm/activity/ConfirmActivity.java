/*
 * Shows a question with a confirm and a cancel button, both texts taken from the launching
 * intent's extras, and reports the choice through the activity result, giving RESULT_OK only when
 * confirm is tapped.
 */
package by.evrivik.wearfm.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import by.evrivik.wearfm.R;

public class ConfirmActivity extends FragmentActivity {
    public static final String EXTRA_QUESTION = ConfirmActivity.class.getName() + ".EXT_QUESTION";
    public static final String EXTRA_CONFIRM_BUTTON_TEXT = ConfirmActivity.class.getName() + ".EXT_CONFIRM_BUTTON_TEXT";

    private void confirm() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);
        // Canceled is set as the default so that the cancel button, the back gesture or any other
        // way of finishing without confirm reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);

        String question = getIntent().getStringExtra(EXTRA_QUESTION);
        String confirmText = getIntent().getStringExtra(EXTRA_CONFIRM_BUTTON_TEXT);

        ((TextView)findViewById(R.id.text_question)).setText(question);

        TextView buttonText = findViewById(R.id.text_confirm);
        buttonText.setText(confirmText);

        findViewById(R.id.button_confirm).setOnClickListener(v -> confirm());
        findViewById(R.id.button_cancel).setOnClickListener(v -> finish());
    }

}
