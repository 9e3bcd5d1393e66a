/*
 * Screen whose entire content is one text view showing the course title string, which also serves
 * as the window title.
 */
package app.client.mobile.subscription;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;

/** The user's courses (plain screen). */
public class CourseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.home_title_course);
        TextView view = new TextView(this);
        view.setText(R.string.home_title_course);
        // The text view created in code is the whole content view, and no layout is inflated.
        setContentView(view);
    }
}
