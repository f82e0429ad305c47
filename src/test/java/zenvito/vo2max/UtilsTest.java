/*
 * Checks Utils on its own: Catalan date formats on a 24-hour clock, the cart and user lists
 * surviving a write and read through preferences, and rounding to a given number of decimals.
 */
package zenvito.vo2max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zenvito.vo2max.objects.Carret;
import zenvito.vo2max.objects.Usuari;
import zenvito.vo2max.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    Context context = RuntimeEnvironment.getApplication();

    /**
     * clear() zeroes every field first, so seconds and milliseconds are 0 and the formatted times
     * match exactly; the date is built in the default time zone.
     */
    Date dia(int hora, int minut) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2025, Calendar.MAY, 12, hora, minut);
        return c.getTime();
    }

    @Test
    public void datesAreWrittenInCatalanOnA24HourClock() {
        assertEquals("dilluns, 12 de maig de 2025", Utils.InformarData(dia(9, 0), context));
        assertEquals("MAI12", Utils.InformarDataCurta_repte(dia(9, 0), context));
        assertEquals("12/5/2025 20:30", Utils.InformarDataHora(dia(20, 30), context));
        assertEquals("12/5 20:30", Utils.InformarDataHoraXat(dia(20, 30), context));
        // Hours and minutes are zero-padded ("08:05"), while day and month are not ("12/5").
        assertEquals("12/5/2025 08:05", Utils.InformarDataHora(dia(8, 5), context));
    }

    @Test
    public void theCartAndTheUsersCacheSurviveTheirRoundTripThroughThePreferences() {
        ArrayList<Carret> carret = new ArrayList<Carret>();
        carret.add(new Carret("p1", "Gel", 3.25, 2));
        carret.add(new Carret("p2", "Gorra", 20, 1));
        Utils.setProductes(context, carret);
        assertEquals(2, Utils.getProductes(context).size());
        assertEquals("Gorra", Utils.getProducte(context, "p2").getNom());
        // getTotal answers 3.25, the stored third constructor argument, not 3.25 × 2.
        assertEquals(3.25, Utils.getProducte(context, "p1").getTotal(), 0);
        assertEquals(2, Utils.getProducte(context, "p1").getUnitats());
        // An id that is missing from the stored list answers null rather than throwing.
        assertNull(Utils.getProducte(context, "p9"));

        ArrayList<Usuari> usuaris = new ArrayList<Usuari>();
        usuaris.add(new Usuari("u1", "Anna", "Puig", "http://example.org/anna.png", 3, "catalan"));
        usuaris.add(new Usuari("u2", "Pere", "Roig", "", 8, "spanish"));
        Utils.setUsuaris(context, usuaris);
        assertEquals(2, Utils.getUsuaris(context).size());
        assertEquals("Pere", Utils.getUsuari(context, "u2").getNom());
        assertEquals(8, Utils.getUsuari(context, "u2").getColor());
        assertEquals("http://example.org/anna.png", Utils.getUsuari(context, "u1").getFoto());
        assertNull(Utils.getUsuari(context, "u9"));
    }

    @Test
    public void redondearRoundsToTheGivenDecimals() {
        // Delta 0 demands exact equality: 12.346 to two decimals gives 12.35, 2.5001 to none gives
        // 3.0, and 7.5 at one decimal stays 7.5.
        assertEquals(12.35, Utils.Redondear(12.346, 2), 0);
        assertEquals(3.0, Utils.Redondear(2.5001, 0), 0);
        assertEquals(7.5, Utils.Redondear(7.5, 1), 0);
    }
}
