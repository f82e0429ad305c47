/*
 * Robolectric tests of the races page, taken from pager position 1, and of the join screen it
 * opens. Setup creates a user and four races: one three days past, and three at 5, 8 and 12 days
 * ahead. The 12-day race already lists the user in joined. The tests rely on the page leaving out
 * the past race and listing the rest by date, so rows 0, 1 and 2 are Deu, Mitja and Llarga.
 */
package zenvito.vo2max;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CursesTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    static final long DIA = 24 * 3600 * 1000L;
    Context context = RuntimeEnvironment.getApplication();
    String username = "marc" + System.nanoTime();
    String id, deu, mitja, llarga;
    Intent obert;

    @Before
    public void setUp() throws Exception {
        Servidor.buidar("Curses");
        id = Servidor.crearUsuari(username, "secret", "nom", "Marc");
        long ara = System.currentTimeMillis();
        Servidor.crear("Curses", "nom", "Passada", "data", Servidor.data(ara - 3 * DIA), "distancia", 5, "desnivell", 0);
        llarga = Servidor.crear("Curses", "nom", "Llarga", "data", Servidor.data(ara + 12 * DIA), "distancia", 42.2,
                "desnivell", 300, "joined", new JSONArray().put(Servidor.punter("_User", id)));
        deu = Servidor.crear("Curses", "nom", "Deu", "data", Servidor.data(ara + 5 * DIA), "distancia", 10, "desnivell", 100);
        mitja = Servidor.crear("Curses", "nom", "Mitja", "data", Servidor.data(ara + 8 * DIA), "distancia", 21.1, "desnivell", 200);
    }

    int fons(RecyclerView llista, int posicio) {
        return ((ColorDrawable) Servidor.fila(llista, posicio).findViewById(R.id.cursa_relative).getBackground()).getColor();
    }

    String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a row of the races page and answers the join screen that the tap opens. */
    ActivityController<MyCursesInscriureActivity> obrirInscripcio(PpiActivity ppi, RecyclerView llista, int posicio) {
        // The tap starts the join screen for a result. Robolectric records the Intent instead of
        // opening the screen, so the test builds the screen from that Intent itself.
        Servidor.tocar(llista, posicio);
        obert = shadowOf(ppi).getNextStartedActivity();
        assertEquals(MyCursesInscriureActivity.class.getName(), obert.getComponent().getClassName());
        return Robolectric.buildActivity(MyCursesInscriureActivity.class, obert).setup();
    }

    @Test
    public void joiningFromTheRacesPageAddsTheEntryAndHighlightsTheRace() throws Exception {
        PpiActivity ppi = Servidor.obrirPpi(username, "secret");
        RecyclerView llista = Servidor.pagina(ppi, 1, 3);
        assertEquals("Deu", ((TextView) Servidor.fila(llista, 0).findViewById(R.id.cursa_nom)).getText().toString());

        final MyCursesInscriureActivity inscripcio = obrirInscripcio(ppi, llista, 0).get();
        assertEquals("Deu", text(inscripcio, R.id.cursa_nom));
        assertEquals("10km", text(inscripcio, R.id.races_longitud_text));
        inscripcio.findViewById(R.id.guardar_principal).performClick();
        // The save works in the background, so the test waits until the screen is finishing before
        // checking its result code and toast.
        Servidor.esperar(() -> inscripcio.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(inscripcio).getResultCode());
        assertEquals(context.getString(R.string.cursa_inscripcio),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

        // Both the atleta_cursa entry and the race's joined field appear in the background, so the
        // test waits for both before checking their contents.
        Servidor.esperar(() -> Servidor.buscar("atleta_cursa", "nomcursa2", deu).length() == 1
                && Servidor.llegir("Curses", deu).has("joined"));
        assertEquals("principal", Servidor.buscar("atleta_cursa", "nomcursa2", deu).getJSONObject(0).getString("objective"));
        assertEquals(id, Servidor.buscar("atleta_cursa", "nomcursa2", deu).getJSONObject(0).getJSONObject("user").getString("objectId"));
        assertEquals(id, Servidor.llegir("Curses", deu).getJSONArray("joined").getJSONObject(0).getString("objectId"));

        // Hands the join screen's OK result back to the main screen. It then advances the looper
        // two seconds so the races page's delayed reload runs.
        shadowOf(ppi).receiveResult(obert, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final RecyclerView recarregada = Servidor.pagina(ppi, 1, 3);
        // After the reload the first row, Deu, takes the joined race's background colour.
        Servidor.esperar(() -> fons(recarregada, 0) == context.getResources().getColor(R.color.colorFonsLlistesGris6));
    }

    @Test
    public void racesAlternateColoursShowJoinedOnesAndTheJoinScreenTruncatesTheDistance() throws Exception {
        PpiActivity ppi = Servidor.obrirPpi(username, "secret");
        RecyclerView llista = Servidor.pagina(ppi, 1, 3);
        // Rows not joined alternate white (row 0) and grey (row 1); row 2, Llarga, which the user
        // joined, takes the joined colour instead.
        assertEquals(context.getResources().getColor(R.color.colorFonsLlistesBlanc), fons(llista, 0));
        assertEquals(context.getResources().getColor(R.color.colorFonsLlistesGris), fons(llista, 1));
        assertEquals("Llarga", ((TextView) Servidor.fila(llista, 2).findViewById(R.id.cursa_nom)).getText().toString());
        assertEquals(context.getResources().getColor(R.color.colorFonsLlistesGris6), fons(llista, 2));

        MyCursesInscriureActivity inscripcio = obrirInscripcio(ppi, llista, 1).get();
        assertEquals("Mitja", text(inscripcio, R.id.cursa_nom));
        // Mitja's 21.1 km shows as 21km and its 200 m climb as +200m, so the distance is cut to
        // whole kilometres.
        assertEquals("21km", text(inscripcio, R.id.races_longitud_text));
        assertEquals("+200m", text(inscripcio, R.id.races_desnivell_text));
    }
}
