/*
 * Launcher activity whose whole layout is a FrameLayout holding HomePageFragment; it also passes
 * that fragment's friend-validation result back to it.
 */
package home.mainpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;

import home.mainpage.fragment.HomePageFragment;

/** The app's launcher: shows the home feed. */
public class HomeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // The id lets the fragment transaction find the container, and lets the fragment be
        // restored into it after the activity is recreated.
        content.setId(R.id.home_content);
        setContentView(content);
        // After recreation the fragment manager restores the fragment itself; adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_content, new HomePageFragment(), HomePageFragment.TAG).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The friend validation page is started from this activity for the fragment; its result is handed on.
        Fragment home = getSupportFragmentManager().findFragmentByTag(HomePageFragment.TAG);
        // Only the validation request is forwarded, and only when the fragment is found by its
        // tag.
        if (requestCode == HomePageFragment.REQUEST_CODE_VALIDATE && home != null) {
            home.onActivityResult(requestCode, resultCode, data);
        }
    }
}
