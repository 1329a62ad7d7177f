package smoke;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    public static class A extends AppCompatActivity {
        @Override protected void onCreate(android.os.Bundle b) {
            setTheme(com.belleto.youcab.R.style.AppTheme);
            super.onCreate(b);
            TextView t = new TextView(this); t.setText(getString(com.belleto.youcab.R.string.app_name)); setContentView(t);
            new android.support.v7.app.AlertDialog.Builder(this).setMessage("x").show();
        }
    }
    @Test public void starts() {
        A a = Robolectric.buildActivity(A.class).setup().get();
        assertEquals("Youcab", a.getString(com.belleto.youcab.R.string.app_name));
    }
}
