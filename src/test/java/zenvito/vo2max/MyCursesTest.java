/*
 * Tests the my-races page of PpiActivity and the result screen that it opens. setUp makes sure a
 * coach user exists, creates a fresh athlete and three races dated 20, 10 and 5 days ago, and
 * links the athlete to each race through an atleta_cursa entry. One entry is complete with time,
 * position, rating and comments, one is empty, and one points to a default coach comment. setUp
 * then signs in and opens PpiActivity. Tests read the list rows, or open MyCursesOmplirActivity by
 * tapping a row through obrirResultat, and check what saving, validating or deleting writes to the
 * backend.
 */
package zenvito.vo2max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import zenvito.vo2max.adapters.MyCursesAdapter;

@RunWith(RobolectricTestRunner.class)
public class MyCursesTest {

    /**
     * One day in milliseconds, 86,400,000; because it is a long, 20 * DIA stays exact at
     * 1,728,000,000.
     */
    static final long DIA = 24 * 3600 * 1000L;
    Context context = RuntimeEnvironment.getApplication();
    String username = "nuria" + System.nanoTime();
    String id, cursaPlena, plena, buida, ambDefecte;
    PpiActivity ppi;
    Intent obert;

    @Before
    public void setUp() throws Exception {
        try {
            // The coach is created with a fixed objectId so the full race can point to it. When
            // the coach already exists the request raises IllegalStateException, which is ignored.
            Servidor.peticio("POST", "users", Servidor.objecte("objectId", "kWtTVG3FGB", "username", "coach",
                    "password", "coach", "nom", "Jordi", "idioma", "catalan", "foto", "http://127.0.0.1:9/coach.png"));
        } catch (IllegalStateException jaHiEs) {
            // the coach stays from an earlier run
        }
        id = Servidor.crearUsuari(username, "secret", "nom", "Núria", "foto", "http://127.0.0.1:9/nuria.png");
        long ara = System.currentTimeMillis();
        // The full race's joined list holds both the athlete and the coach, so the delete test can
        // check that only the athlete is removed.
        cursaPlena = Servidor.crear("Curses", "nom", "Marató", "data", Servidor.data(ara - 20 * DIA), "distancia", 42.2,
                "desnivell", 150, "joined", new JSONArray().put(Servidor.punter("_User", id)).put(Servidor.punter("_User", "kWtTVG3FGB")));
        // Rating 7 appears as 3.5 stars on the result screen, and 03:30:05 is split across the
        // hours, minutes and seconds fields.
        plena = entrada(cursaPlena, "isFull", true, "temps_segons", "03:30:05", "posabs", 12, "feelings", "Good", "rating", 7,
                "comments", "Bones cames", "coachComments", "Molt bé");
        buida = entrada(Servidor.crear("Curses", "nom", "Mitja", "data", Servidor.data(ara - 10 * DIA), "distancia", 21.1, "desnivell", 80));
        String defecte = Servidor.crear("ComentarisCoach", "answer_catalan", "Explica'm com ha anat", "answer_spanish", "Cuéntame");
        // This entry has no comments of its own, and the list shows the catalan answer of the
        // default comment it points to.
        ambDefecte = entrada(Servidor.crear("Curses", "nom", "Cros", "data", Servidor.data(ara - 5 * DIA), "distancia", 8, "desnivell", 60),
                "defaultCoachComment", Servidor.punter("ComentarisCoach", defecte));
        ppi = Servidor.obrirPpi(username, "secret");
    }

    String entrada(String cursa, Object... camps) throws Exception {
        // Each entry points to the athlete and to the race, and also keeps the race id as plain
        // text in nomcursa2.
        String nova = Servidor.crear("atleta_cursa", "user", Servidor.punter("_User", id), "nomcursa", Servidor.punter("Curses", cursa), "nomcursa2", cursa);
        // Extra fields are sent in a second PUT, and only when some are given, so the empty entry
        // keeps just its links.
        if (camps.length > 0) {
            Servidor.peticio("PUT", "classes/atleta_cursa/" + nova, Servidor.objecte(camps));
        }
        return nova;
    }

    static String text(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps a row of the my-races page and answers the result screen that the tap opens. */
    MyCursesOmplirActivity obrirResultat(RecyclerView llista, int posicio) {
        Servidor.tocar(llista, posicio);
        // The tap starts the screen through ppi, so the intent is taken from ppi's started
        // activities and kept in obert for passing the result back later.
        obert = shadowOf(ppi).getNextStartedActivity();
        assertEquals(MyCursesOmplirActivity.class.getName(), obert.getComponent().getClassName());
        return Robolectric.buildActivity(MyCursesOmplirActivity.class, obert).setup().get();
    }

    @Test
    public void listsTheEntriesNewestFirstWithResultsAndComments() throws Exception {
        // Page index 2 is the races tab. Rows come newest race first, so row 0 is the 5-day-old
        // Cros, row 1 is Mitja and row 2 is the Marató.
        RecyclerView llista = Servidor.pagina(ppi, 2, 3);
        View cros = Servidor.fila(llista, 0), mitja = Servidor.fila(llista, 1), marato = Servidor.fila(llista, 2);
        assertEquals("Cros", text(cros, R.id.cursa_nom));
        assertEquals("Explica'm com ha anat", text(cros, R.id.feedback_comment_coach));
        assertTrue(cros.findViewById(R.id.feedback_comment_coach).isShown());
        // The empty entry shows the alert row and hides its comment row.
        assertEquals(View.VISIBLE, mitja.findViewById(R.id.layout_alerta).getVisibility());
        assertEquals(View.GONE, mitja.findViewById(R.id.layout_comment).getVisibility());
        assertEquals("Marató", text(marato, R.id.cursa_nom));
        // Distance and climb are shown with unit suffixes, and climb also has a leading plus.
        assertEquals("42.2km", text(marato, R.id.races_longitud_text));
        assertEquals("+150m", text(marato, R.id.races_desnivell_text));
        assertEquals("03:30:05", text(marato, R.id.races_temps_text));
        assertEquals("12", text(marato, R.id.races_posicio_text));
        assertEquals(View.GONE, marato.findViewById(R.id.layout_alerta).getVisibility());
        assertEquals("Bones cames", text(marato, R.id.feedback_comment));
        assertEquals("Molt bé", text(marato, R.id.feedback_comment_coach));
    }

    @Test
    public void fillingInAResultSavesItAndTheListReloads() throws Exception {
        RecyclerView llista = Servidor.pagina(ppi, 2, 3);
        MyCursesOmplirActivity full = obrirResultat(llista, 2);
        assertEquals("03", text(full, R.id.editTextHores));
        assertEquals("30", text(full, R.id.editTextMinuts));
        assertEquals("05", text(full, R.id.editTextSegons));
        assertEquals("12", text(full, R.id.editTextPosicio));
        assertEquals("Bones cames", text(full, R.id.feelings_comment));
        // The stored rating 7 is shown halved, as 3.5 stars.
        assertEquals(3.5f, ((RatingBar) full.findViewById(R.id.ratingBar)).getRating(), 0f);

        final MyCursesOmplirActivity omplir = obrirResultat(llista, 1);
        assertEquals("Mitja", text(omplir, R.id.cursa_nom));
        ((EditText) omplir.findViewById(R.id.editTextHores)).setText("1");
        ((EditText) omplir.findViewById(R.id.editTextMinuts)).setText("5");
        ((EditText) omplir.findViewById(R.id.editTextSegons)).setText("30");
        ((EditText) omplir.findViewById(R.id.editTextPosicio)).setText("7");
        ((EditText) omplir.findViewById(R.id.feelings_comment)).setText("Calor");
        ((RatingBar) omplir.findViewById(R.id.ratingBar)).setRating(3.5f);
        // The euphoric icon is saved as Superb.
        omplir.findViewById(R.id.myrace_euforic).performClick();
        omplir.findViewById(R.id.guardar_feedback).performClick();
        Servidor.esperar(() -> omplir.isFinishing() && Servidor.llegir("atleta_cursa", buida).optBoolean("isFull"));
        assertEquals(Activity.RESULT_OK, shadowOf(omplir).getResultCode());
        assertEquals(context.getString(R.string.cursa_guardat), text(ShadowToast.getLatestToast().getView(), R.id.text));
        JSONObject desat = Servidor.llegir("atleta_cursa", buida);
        // Hours 1, minutes 5 and seconds 30 are saved zero-padded as 01:05:30, and 3.5 stars are
        // saved as rating 7, double the stars.
        assertEquals("01:05:30", desat.getString("temps_segons"));
        assertEquals(7, desat.getInt("rating"));
        assertEquals(7, desat.getInt("posabs"));
        assertEquals("Superb", desat.getString("feelings"));
        assertEquals("Calor", desat.getString("comments"));

        // Passing RESULT_OK back with the kept intent is what makes the page reload, and idling
        // the main looper for two seconds lets that reload run.
        shadowOf(ppi).receiveResult(obert, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final RecyclerView recarregada = Servidor.pagina(ppi, 2, 3);
        Servidor.esperar(() -> text(Servidor.fila(recarregada, 1), R.id.races_temps_text).equals("01:05:30"));
    }

    @Test
    public void aCardReusedFromAnIncompleteEntryShowsTheFullEntrysRowsAndComments() throws Exception {
        RecyclerView llista = Servidor.pagina(ppi, 2, 3);
        MyCursesAdapter adapter = (MyCursesAdapter) llista.getAdapter();
        // A holder is created by hand and bound first to the empty entry and then to the full one,
        // as happens when a card is recycled.
        MyCursesAdapter.ViewHolder targeta = adapter.onCreateViewHolder(llista, 0);
        adapter.onBindViewHolder(targeta, 1);
        adapter.onBindViewHolder(targeta, 2);
        // Rows that were hidden for the incomplete entry must become visible again for the
        // complete one.
        for (int fila : new int[]{R.id.layout_noresponse2, R.id.layout_noresponse3, R.id.layout_comment, R.id.layout_comment_coach}) {
            assertEquals(View.VISIBLE, targeta.cardView.findViewById(fila).getVisibility());
        }
    }

    @Test
    public void aPageShownBeforeItsViewIsMadeLoadsWithTheView() throws Exception {
        MyCursesFragment pagina = MyCursesFragment.newInstance("", "");
        // The page is marked visible before it is added, so it has no view yet when it is told it
        // is shown, and the list must still fill once the view is made.
        pagina.setUserVisibleHint(true);
        ppi.getSupportFragmentManager().beginTransaction().add(pagina, "primera").commitNow();
        final RecyclerView llista = (RecyclerView) pagina.getView().findViewById(R.id.cardList);
        Servidor.esperar(() -> llista.getAdapter().getItemCount() == 3);
    }

    @Test
    public void leavingThePageBeforeTheReloadAfterASaveIsHarmless() throws Exception {
        Fragment pagina = ppi.getSupportFragmentManager().getFragments().get(2);
        // A RESULT_OK result starts the reload, and the page is removed at once so the reload
        // comes due after it is detached. Idling two seconds lets the reload run, and the test
        // passes if nothing throws.
        pagina.onActivityResult(1, Activity.RESULT_OK, new Intent());
        ppi.getSupportFragmentManager().beginTransaction().remove(pagina).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(pagina.getActivity());
    }

    @Test
    public void deletingAnEntryAsksThenTakesTheAthleteOffTheRace() throws Exception {
        final MyCursesOmplirActivity omplir = obrirResultat(Servidor.pagina(ppi, 2, 3), 2);
        omplir.findViewById(R.id.cursa_delete).performClick();
        AlertDialog dialeg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.avis_esborrar), shadowOf(dialeg).getMessage().toString());
        // Cancelling the dialog must leave the screen open and keep both athlete and coach in the
        // joined list.
        dialeg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(omplir.isFinishing());
        assertEquals(2, Servidor.llegir("Curses", cursaPlena).getJSONArray("joined").length());

        omplir.findViewById(R.id.cursa_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming removes the entry and takes only the athlete out of joined, so the coach's
        // pointer is the one left.
        Servidor.esperar(() -> omplir.isFinishing() && Servidor.buscar("atleta_cursa", "objectId", plena).length() == 0
                && Servidor.llegir("Curses", cursaPlena).getJSONArray("joined").length() == 1);
        assertEquals("kWtTVG3FGB", Servidor.llegir("Curses", cursaPlena).getJSONArray("joined").getJSONObject(0).getString("objectId"));
        assertEquals(Activity.RESULT_OK, shadowOf(omplir).getResultCode());
        assertEquals(context.getString(R.string.cursa_esborrada), text(ShadowToast.getLatestToast().getView(), R.id.text));
    }

    @Test
    public void savingChecksMinutesSecondsAndPosition() throws Exception {
        final MyCursesOmplirActivity omplir = obrirResultat(Servidor.pagina(ppi, 2, 3), 1);
        // Each case holds minutes, seconds, position and the field expected to get the error:
        // empty minutes, minutes 60, seconds 60, and empty position.
        String[][] casos = {{"", "00", "3", "editTextMinuts"}, {"60", "00", "3", "editTextMinuts"}, {"00", "60", "3", "editTextSegons"}, {"00", "00", "", "editTextPosicio"}};
        for (String[] cas : casos) {
            ((EditText) omplir.findViewById(R.id.editTextHores)).setText("1");
            ((EditText) omplir.findViewById(R.id.editTextMinuts)).setText(cas[0]);
            ((EditText) omplir.findViewById(R.id.editTextSegons)).setText(cas[1]);
            ((EditText) omplir.findViewById(R.id.editTextPosicio)).setText(cas[2]);
            // The field is looked up by its resource name, so the case table can name it as text.
            final EditText camp = (EditText) omplir.findViewById(omplir.getResources().getIdentifier(cas[3], "id", omplir.getPackageName()));
            omplir.findViewById(R.id.guardar_feedback).performClick();
            Servidor.esperar(() -> camp.getError() != null);
            assertEquals(context.getString(R.string.revisar_camp), camp.getError().toString());
            assertFalse(omplir.isFinishing());
        }
        // None of the invalid attempts may save, so the empty entry still has no time.
        assertNull(Servidor.llegir("atleta_cursa", buida).opt("temps_segons"));
    }
}
