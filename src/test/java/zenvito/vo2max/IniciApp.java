package zenvito.vo2max;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import zenvito.vo2max.utils.Utils;

/**
 * The README's start command (./iniciar.sh USER PASSWORD), not part of the test suite: the app as a
 * user starts it, under Robolectric, the host here. The credentials are stored as the app's sign-in
 * screen stores them; then PpiActivity starts and each page is shown in turn, with what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciApp {

    @Test
    public void iniciar() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Credentials come from system properties and are empty when unset. Sign-in then fails and
        // the toast branch below reports it.
        Utils.setUsername(context, System.getProperty("vo2max.usuari", ""));
        Utils.setPass(context, System.getProperty("vo2max.pass", ""));
        final PpiActivity activity = Robolectric.buildActivity(PpiActivity.class).setup().get();
        // Either the pager gets its adapter (signed in) or a toast appears (sign-in failed),
        // whichever comes first.
        Servidor.esperar(() -> activity.viewPager.getAdapter() != null || ShadowToast.getLatestToast() != null);
        if (activity.viewPager.getAdapter() == null) {
            System.out.println("\nSign-in failed: " + ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText());
            return;
        }
        for (int i = 0; i < activity.viewPager.getAdapter().getCount(); i++) {
            activity.viewPager.setCurrentItem(i);
            // Sixty rounds of main-looper idling, each followed by 50 ms, give each page about 3 s
            // to load before its text is read.
            for (int t = 0; t < 60; t++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            StringBuilder textos = new StringBuilder();
            // Fragment i is taken to be page i of the pager.
            textos(activity.getSupportFragmentManager().getFragments().get(i).getView(), textos);
            System.out.println("\n== " + activity.viewPager.getAdapter().getPageTitle(i) + " ==" + textos);
        }
    }

    /**
     * Collects, depth first, the text of every visible non-empty TextView. A hidden or gone view
     * is skipped with its whole subtree, and line breaks become " | " so each view prints on one
     * line.
     */
    private static void textos(View vista, StringBuilder textos) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            textos.append("\n  ").append(((TextView) vista).getText().toString().replace("\n", " | "));
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                textos(((ViewGroup) vista).getChildAt(i), textos);
            }
        }
    }
}
