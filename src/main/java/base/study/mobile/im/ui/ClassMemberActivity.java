/*
 * Shows the courseInfo extra as plain text in a single TextView.
 */
package base.study.mobile.im.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/** The member list of a class group chat. */
public class ClassMemberActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // Extras may be absent; then value is null and String.valueOf shows the word null.
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get("courseInfo");
        text.setText(String.valueOf(value));
        setContentView(text);
    }
}
