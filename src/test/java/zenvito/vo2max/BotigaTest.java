/*
 * Robolectric tests of the shop page, taken from pager position 4. Each test sets an empty local
 * cart, creates a fresh user and three products through Servidor, and opens the main screen signed
 * in as that user. The helpers below press a row's add or remove button, read its units, and open
 * the order summary from the floating button.
 */
package zenvito.vo2max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zenvito.vo2max.objects.Carret;
import zenvito.vo2max.utils.Utils;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BotigaTest {

    Context context = RuntimeEnvironment.getApplication();
    /**
     * The nanoTime suffix gives every run its own username, so users left from earlier runs do not
     * clash.
     */
    String username = "pol" + System.nanoTime();
    String id;
    PpiActivity ppi;
    RecyclerView llista;

    @Before
    public void setUp() throws Exception {
        Servidor.buidar("Productes", "CridaCloud");
        Utils.setProductes(context, new ArrayList<Carret>());
        id = Servidor.crearUsuari(username, "secret", "nom", "Pol");
        // The rows come out as Samarreta, Gel and Gorra, matching prioritat 1, 2 and 3; the row
        // indexes in the tests depend on that order.
        Servidor.crear("Productes", "nom", "Gel", "subnom", "Llimona", "descripcio", "Energia", "preu", 3.25, "foto", "", "prioritat", 2);
        Servidor.crear("Productes", "nom", "Samarreta", "subnom", "Tècnica", "descripcio", "Talla M", "preu", 12.5, "foto", "", "prioritat", 1);
        // Gorra has no photo field at all.
        Servidor.crear("Productes", "nom", "Gorra", "subnom", "Blanca", "descripcio", "Lleugera", "preu", 20, "prioritat", 3);
        ppi = Servidor.obrirPpi(username, "secret");
        llista = Servidor.pagina(ppi, 4, 3);
    }

    void tocar(int fila, int boto, int vegades) {
        for (int i = 0; i < vegades; i++) {
            Servidor.fila(llista, fila).findViewById(boto).performClick();
        }
    }

    String unitats(int fila) {
        return ((TextView) Servidor.fila(llista, fila).findViewById(R.id.producte_unitats)).getText().toString();
    }

    AlertDialog resum() {
        ppi.findViewById(R.id.floating).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void addingUnitsAndSendingTheOrderSavesItEmptiesTheCartAndCallsTheCoach() throws Exception {
        View samarreta = Servidor.fila(llista, 0);
        assertEquals("Samarreta", ((TextView) samarreta.findViewById(R.id.producte_nom)).getText().toString());
        assertEquals("12.50€", ((TextView) samarreta.findViewById(R.id.producte_preu)).getText().toString());
        tocar(0, R.id.producte_afegir, 2);
        tocar(1, R.id.producte_afegir, 1);
        assertEquals("2", unitats(0));
        assertEquals("1", unitats(1));

        AlertDialog dialeg = resum();
        // 2 × 12.50 = 25.00 plus 1 × 3.25 = 3.25 gives the 28.25 total.
        String text = "2X Samarreta 25.00€\n1X Gel 3.25€\n\nTOTAL: 28.25€";
        assertEquals(text, shadowOf(dialeg).getMessage().toString());
        dialeg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The order is sent in the background. The test waits until the cart is empty, one Compra
        // exists for the user, and one SendPushCoachCompra call is recorded.
        Servidor.esperar(() -> Utils.getProductes(context).size() == 0
                && Servidor.buscar("Compra", "user", Servidor.punter("_User", id)).length() == 1
                && Servidor.buscar("CridaCloud", "funcio", "SendPushCoachCompra").length() == 1);
        assertEquals(context.getString(R.string.compra_realitzada), toast());
        assertEquals(text, Servidor.buscar("Compra", "user", Servidor.punter("_User", id)).getJSONObject(0).getString("resum"));
        assertEquals(id, Servidor.buscar("CridaCloud", "funcio", "SendPushCoachCompra").getJSONObject(0).getString("usuari"));
        llista = Servidor.pagina(ppi, 4, 3);
        // Waits for row 0's units text to turn empty once the list is taken again after the order.
        Servidor.esperar(() -> unitats(0).equals(""));
    }

    String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void anOrderTheServerRefusesKeepsTheCart() throws Exception {
        tocar(1, R.id.producte_afegir, 1);
        // Creating Compra is refused only inside the try; finally allows it again so later tests
        // are unaffected even if an assertion fails.
        Servidor.permetreCrear("Compra", false);
        try {
            resum().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Servidor.esperar(() -> ShadowToast.getLatestToast() != null);
            assertEquals(context.getString(R.string.error_guardar), toast());
        } finally {
            Servidor.permetreCrear("Compra", true);
        }
        // After the refusal the cart still holds Gel with one unit, and no coach call was made.
        assertEquals(1, Utils.getProductes(context).get(0).getUnitats());
        assertEquals(0, Servidor.buscar("CridaCloud", "funcio", "SendPushCoachCompra").length());
    }

    @Test
    public void leavingThePageBeforeTheReloadAfterAResultIsHarmless() throws Exception {
        Fragment botiga = ppi.getSupportFragmentManager().getFragments().get(4);
        // Delivers a result with request code 1 and RESULT_OK, then removes the page at once. It
        // then runs the main looper two seconds ahead; the test passes if whatever the result
        // scheduled runs on the detached page without error.
        botiga.onActivityResult(1, Activity.RESULT_OK, new Intent());
        ppi.getSupportFragmentManager().beginTransaction().remove(botiga).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(botiga.getActivity());
    }

    @Test
    public void removingStopsAtZeroAndTheOrderLeavesOutProductsAtZero() throws Exception {
        tocar(0, R.id.producte_afegir, 1);
        // Two removes after one add: the second would go below zero, so the units stay at 0.
        tocar(0, R.id.producte_treure, 2);
        tocar(2, R.id.producte_afegir, 1);
        assertEquals("0", unitats(0));
        assertEquals(0, Utils.getProducte(context, Utils.getProductes(context).get(0).getObjectid()).getUnitats());

        AlertDialog dialeg = resum();
        // Samarreta at 0 units is left out, so only Gorra's 1 × 20.00 appears.
        assertEquals("1X Gorra 20.00€\n\nTOTAL: 20.00€", shadowOf(dialeg).getMessage().toString());
        dialeg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button keeps both cart lines, Samarreta at zero and Gorra, and saves no
        // order.
        assertEquals(2, Utils.getProductes(context).size());
        assertEquals(0, Servidor.buscar("Compra", "user", Servidor.punter("_User", id)).length());
    }
}
