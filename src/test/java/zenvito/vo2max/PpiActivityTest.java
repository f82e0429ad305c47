/*
 * Checks PpiActivity's sign-in on start. setUp signs out any current user, creates a new user in
 * the backend and stores its username as the app's saved username. One test signs in with the
 * right password and expects the user cache filled and five pages. The other stores a wrong
 * password and expects an error toast, no current user and no page adapter.
 */
package zenvito.vo2max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zenvito.vo2max.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class PpiActivityTest {

    Context context = RuntimeEnvironment.getApplication();
    String username = "anna" + System.nanoTime();
    String id;

    @Before
    public void setUp() throws Exception {
        if (ParseUser.getCurrentUser() != null) {
            ParseUser.logOut();
        }
        id = Servidor.crearUsuari(username, "secret", "nom", "Anna", "cognoms", "Puig", "color", 3, "idioma", "catalan");
        Utils.setUsername(context, username);
    }

    @Test
    public void signsInFillsTheUsersCacheAndShowsTheFivePages() throws Exception {
        PpiActivity activity = Servidor.obrirPpi(username, "secret");
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());

        assertEquals(username, ParseUser.getCurrentUser().getUsername());
        assertEquals("Anna", Utils.getUsuari(context, id).getNom());
        assertEquals("catalan", Utils.getUsuari(context, id).getIdioma());
        assertEquals("Les meves curses", tabs.getTabAt(2).getText().toString());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        // Each of the five pages exists as a fragment right after sign-in.
        assertEquals(5, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aWrongPasswordIsToldAndMakesNoPages() throws Exception {
        // Only the password is replaced, and the username stored in setUp stays.
        Utils.setPass(context, "wrong");
        PpiActivity activity = Robolectric.buildActivity(PpiActivity.class).setup().get();
        Servidor.esperar(() -> ShadowToast.getLatestToast() != null);

        TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(context.getString(R.string.error_login), text.getText().toString());
        assertNull(ParseUser.getCurrentUser());
        // A failed sign-in leaves the pager without an adapter.
        assertNull(((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter());
    }
}
