/*
 * Checks the first page of PpiActivity against data seeded on the local Parse Server through
 * Servidor: joined races with coach comments, file records with attachments, and a fixed Message.
 * Each check creates a fresh user, seeds rows over REST, opens the activity as that user and then
 * polls with esperar until the asynchronously loaded texts appear, before it asserts. The first
 * test expects the race three days ahead to win over ones ten days ahead and five days past, and
 * expects a tap on a download row to open a link. The second expects a message in the user's
 * language when only a past race exists.
 */
package zenvito.vo2max;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import zenvito.vo2max.utils.Utils;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RepteFragmentTest {

    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000; the long literal makes the product
     * long.
     */
    static final long DIA = 24 * 3600 * 1000L;
    Context context = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance, so the seeded race dates and the expected date in the
     * assertions share one reference instant.
     */
    long ara = System.currentTimeMillis();
    PpiActivity ppi;

    /**
     * Creates a Curses race with distance 21.1 and elevation 450, which the first test reads back
     * as "21.1km" and "+450m". It then links the race to the user in atleta_cursa and answers that
     * link's objectId.
     */
    String inscriure(String usuari, String nom, long data, Object... entrada) throws Exception {
        String cursa = Servidor.crear("Curses", "nom", nom, "data", Servidor.data(data), "distancia", 21.1, "desnivell", 450);
        // The four fixed slots hold the user and race pointers, and entrada's name/value pairs
        // follow. For example, two extra items give six slots, alternating names and values as
        // objecte expects.
        Object[] camps = new Object[entrada.length + 4];
        System.arraycopy(new Object[] {"user", Servidor.punter("_User", usuari), "nomcursa", Servidor.punter("Curses", cursa)}, 0, camps, 0, 4);
        System.arraycopy(entrada, 0, camps, 4, entrada.length);
        return Servidor.crear("atleta_cursa", camps);
    }

    String text(View pagina, int id) {
        return ((TextView) pagina.findViewById(id)).getText().toString();
    }

    /**
     * Keeps the activity in ppi so a test can read the intents it starts, and answers the view of
     * fragment 0.
     */
    View obrirRepte(String username) throws Exception {
        ppi = Servidor.obrirPpi(username, "secret");
        return ppi.getSupportFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void showsTheNearestJoinedRaceWithTheCoachCommentAndTheAvailableDownloads() throws Exception {
        // The nanoTime suffix keeps usernames unique, because this class never purges the server.
        String username = "laia" + System.nanoTime();
        String id = Servidor.crearUsuari(username, "secret", "nom", "Laia", "idioma", "catalan");
        inscriure(id, "Cursa Llunyana", ara + 10 * DIA, "beforeCoachComment", "Encara falta");
        inscriure(id, "Cursa Propera", ara + 3 * DIA, "beforeCoachComment", "Ritme suau");
        inscriure(id, "Cursa Passada", ara - 5 * DIA, "beforeCoachComment", "Ja feta");
        String annex1 = Servidor.crear("Annexos", "catalan", "Dieta", "spanish", "Dieta es", "url", "https://example.org/dieta.pdf");
        String annex2 = Servidor.crear("Annexos", "catalan", "Estiraments", "spanish", "Estiramientos", "url", "https://example.org/est.pdf");
        // Two file records: one available a day ago with a plan and two attachments, and one
        // available a day ahead. The assertions below expect only the first one's plan to be
        // opened.
        Servidor.crear("UserFitxers", "user", Servidor.punter("_User", id), "availabledata", Servidor.data(ara - DIA),
                "mesoactual", "example.org/pla.pdf", "annex1", Servidor.punter("Annexos", annex1), "annex2", Servidor.punter("Annexos", annex2));
        Servidor.crear("UserFitxers", "user", Servidor.punter("_User", id), "availabledata", Servidor.data(ara + DIA),
                "mesoactual", "https://example.org/futur.pdf");

        final View pagina = obrirRepte(username);
        // esperar treats an exception thrown by this check as not yet ready, so lookups on a
        // half-built page just retry.
        Servidor.esperar(() -> text(pagina, R.id.repte_consells).equals("Ritme suau")
                && pagina.findViewById(R.id.relative3).getVisibility() == View.VISIBLE);
        assertEquals("CURSA PROPERA", text(pagina, R.id.repte_nom));
        // The expected date is formatted by the same utility, so this line follows Utils;
        // UtilsTest pins the format itself.
        assertEquals(Utils.InformarDataCurta_repte(new Date(ara + 3 * DIA), context), text(pagina, R.id.repte_data));
        assertEquals("+450m", text(pagina, R.id.repte_desnivell));
        assertEquals("21.1km", text(pagina, R.id.repte_distancia));
        assertEquals(context.getString(R.string.repte_mesoactual), text(pagina, R.id.carpeta1));
        assertEquals("DIETA", text(pagina, R.id.carpeta2));
        assertEquals("ESTIRAMENTS", text(pagina, R.id.carpeta3));
        assertEquals(View.GONE, pagina.findViewById(R.id.relative4).getVisibility());

        pagina.findViewById(R.id.relative1).performClick();
        AlertDialog dialeg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.repte_descargar), shadowOf(dialeg).getMessage().toString());
        // Idling the main looper after the positive button lets the click's work run before the
        // started intent is read.
        dialeg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent obert = shadowOf(ppi).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, obert.getAction());
        assertEquals("http://example.org/pla.pdf", obert.getDataString());
    }

    @Test
    public void withNoRaceAheadShowsTheMessageInTheAthletesLanguage() throws Exception {
        try {
            // peticio throws IllegalStateException on any HTTP status of 400 or above, and the
            // catch absorbs the create of the fixed objectId.
            Servidor.peticio("POST", "classes/Message", Servidor.objecte("objectId", "S39Hi60o26",
                    "catalan", "Tria la teva propera cursa", "spanish", "Elige tu próxima carrera"));
        } catch (IllegalStateException jaHiEs) {
            // the fixed Message stays from an earlier run
        }
        // Each case pairs a user language with the upper-cased message text expected for it.
        String[][] casos = {{"catalan", "TRIA LA TEVA PROPERA CURSA"}, {"spanish", "ELIGE TU PRÓXIMA CARRERA"}};
        for (String[] cas : casos) {
            String username = "pau" + System.nanoTime();
            String id = Servidor.crearUsuari(username, "secret", "nom", "Pau", "idioma", cas[0]);
            inscriure(id, "Cursa Passada", ara - 5 * DIA);

            final View pagina = obrirRepte(username);
            // carpeta1 must show the not-available text because this user has no file records.
            Servidor.esperar(() -> text(pagina, R.id.repte_nom).equals(cas[1])
                    && text(pagina, R.id.carpeta1).equals(context.getString(R.string.repte_mesoactual_nd)));
            assertEquals(context.getString(R.string.repte_proximament), text(pagina, R.id.repte_consells));
            assertEquals(View.GONE, pagina.findViewById(R.id.repte_data).getVisibility());
        }
    }
}
