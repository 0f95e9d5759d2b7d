// Stand-in for AppCompatActivity from the Android support library (appcompat-v7): a plain Activity.
package android.support.v7.app;

/**
 * Has no getSupportActionBar or appcompat themes, unlike the support library class.
 */
public class AppCompatActivity extends android.app.Activity {
}
