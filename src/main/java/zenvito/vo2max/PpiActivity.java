/*
 * Opens the app's main screen in three steps that must run in order. First it signs in, which is
 * skipped if Parse already has a current user. Then it reads up to 1000 users into the users
 * cache, and finally it builds the five pages and their tabs. Each step starts the next from its
 * background callback, so the pager stays empty until the user query answers. A failed sign-in
 * shows an error toast and stops there, while a failed user query is logged and the pages are
 * still made.
 */
package zenvito.vo2max;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import zenvito.vo2max.objects.Usuari;
import zenvito.vo2max.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: signs the athlete in with the stored credentials, fills the users cache and then
 * shows the pages in a pager with tabs.
 */
public class PpiActivity extends AppCompatActivity implements RepteFragment.OnFragmentInteractionListener,
        MyCursesFragment.OnFragmentInteractionListener, ProductesFragment.OnFragmentInteractionListener {

    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppi);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        if (ParseUser.getCurrentUser() != null) {
            carregarUsuaris();
        } else {
            // The credentials come from the stored settings through Utils. With a null user the
            // error is logged and the pages are never built.
            ParseUser.logInInBackground(Utils.getUsername(this), Utils.getPass(this), new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    if (user != null) {
                        carregarUsuaris();
                    } else {
                        Log.v("Login", e.toString());
                        Utils.mostrarToast(getApplicationContext(), getString(R.string.error_login));
                    }
                }
            });
        }
    }

    /**
     * The chat, my-races and challenge pages read the users from the cache, so it is filled before
     * the pages are made.
     */
    private void carregarUsuaris() {
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        // The query returns at most 1000 users, so any beyond that are not in the cache.
        query.setLimit(1000);
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> list, ParseException e) {
                if (e == null) {
                    ArrayList<Usuari> usuaris = new ArrayList<Usuari>();
                    for (ParseUser u : list) {
                        // Missing text fields become empty strings through text, and a missing
                        // color reads as 0 from getInt.
                        usuaris.add(new Usuari(u.getObjectId(), text(u, "nom"), text(u, "cognoms"),
                                text(u, "foto"), u.getInt("color"), text(u, "idioma")));
                    }
                    Utils.setUsuaris(getApplicationContext(), usuaris);
                } else {
                    Log.v("Usuaris", e.toString());
                }
                // Runs on success and failure alike, so the pages appear even when the cache could
                // not be refreshed.
                crearPagines();
            }
        });
    }

    // The cache is read back with JSONObject.getString, which needs every key: no nulls.
    private String text(ParseUser u, String camp) {
        return u.getString(camp) != null ? u.getString(camp) : "";
    }

    private void crearPagines() {
        // The order fixes the tab positions the tests use (1 races, 3 chat, 4 shop), and titols
        // must list the titles in the same order.
        final Fragment[] pagines = {RepteFragment.newInstance("", ""), new CursesFragment(),
                MyCursesFragment.newInstance("", ""), new ChatFragment(), ProductesFragment.newInstance("", "")};
        final int[] titols = {R.string.tab_repte, R.string.tab_curses, R.string.tab_mycurses,
                R.string.tab_xat, R.string.tab_botiga};
        // Every page is made at once, so a page that becomes visible is always attached.
        viewPager.setOffscreenPageLimit(pagines.length - 1);
        // The pages are the fixed instances above, so getItem hands back the same fragment for a
        // position each time.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pagines[position];
            }

            @Override
            public int getCount() {
                return pagines.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titols[position]);
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
