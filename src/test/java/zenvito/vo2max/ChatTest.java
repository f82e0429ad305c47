/*
 * Robolectric tests of the chat page, taken from pager position 3. Setup creates three users with
 * colours 2, 7 and 4 and four messages one million ms apart. Three messages are on the general
 * channel and one is private. It then opens the main screen as the first user with the coach flag
 * at 0. The rows are read by index, so the tests rely on the list showing general messages newest
 * first and leaving out the private one.
 */
package zenvito.vo2max;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import zenvito.vo2max.utils.Utils;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    Context context = RuntimeEnvironment.getApplication();
    String username = "jana" + System.nanoTime();
    long ara = System.currentTimeMillis();
    String id, altre, propi, aliena;
    PpiActivity ppi;

    @Before
    public void setUp() throws Exception {
        Servidor.buidar("ChatsMessages");
        // The coach flag is set before the activity opens, so the delete buttons on other users'
        // messages start hidden.
        Utils.setCoach(context, 0);
        id = Servidor.crearUsuari(username, "secret", "nom", "Jana", "color", 2);
        altre = Servidor.crearUsuari("oriol" + System.nanoTime(), "secret", "nom", "Oriol", "color", 7);
        String tercer = Servidor.crearUsuari("berta" + System.nanoTime(), "secret", "nom", "Berta", "color", 4);
        Servidor.crear("ChatsMessages", "chatStatus", "gen", "fromUser", tercer, "message", "Bon dia", "regdate", Servidor.data(ara - 3000000));
        // The link and the bold tags let the tests check that messages are rendered as HTML, with
        // the link kept as a URL span.
        propi = Servidor.crear("ChatsMessages", "chatStatus", "gen", "fromUser", id, "message", "Mireu <a href=\"http://example.org\">això</a>",
                "regdate", Servidor.data(ara - 2000000));
        aliena = Servidor.crear("ChatsMessages", "chatStatus", "gen", "fromUser", altre, "message", "<b>Som-hi</b>", "regdate", Servidor.data(ara - 1000000));
        Servidor.crear("ChatsMessages", "chatStatus", "priv", "fromUser", altre, "message", "Privat", "regdate", Servidor.data(ara));
        ppi = Servidor.obrirPpi(username, "secret");
    }

    static String text(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    int fons(TextView text) {
        return ((GradientDrawable) text.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void showsTheGeneralChannelAndDeletesOnesOwnMessage() throws Exception {
        RecyclerView llista = Servidor.pagina(ppi, 3, 3);
        View seva = Servidor.fila(llista, 0), meva = Servidor.fila(llista, 1);
        // Row 0 is Oriol's message, the newest general one, and its bold tags are gone from the
        // shown text.
        assertEquals("Som-hi", text(seva, R.id.xat_text));
        assertEquals("Oriol\n" + Utils.InformarDataHoraXat(new Date(ara - 1000000), context), text(seva, R.id.xat_nom2));
        assertEquals(context.getResources().getColor(R.color.xattext1), ((TextView) seva.findViewById(R.id.xat_text)).getCurrentTextColor());
        // Another user's bubble takes the background for its author's colour 7; the own message
        // below uses colour 2 and a different text colour.
        assertEquals(((GradientDrawable) context.getResources().getDrawable(R.drawable.layout_fons_shadow_xat7)).getColor().getDefaultColor(),
                fons((TextView) seva.findViewById(R.id.xat_text)));

        TextView missatge = (TextView) meva.findViewById(R.id.xat_text);
        assertEquals("Mireu això", missatge.getText().toString());
        assertEquals("http://example.org", missatge.getUrls()[0].getURL());
        assertEquals("Jana\n" + Utils.InformarDataHoraXat(new Date(ara - 2000000), context), text(meva, R.id.xat_nom));
        assertEquals(Utils.InformarDataHora(new Date(ara - 2000000), context), text(meva, R.id.xat_data));
        assertEquals(context.getResources().getColor(R.color.xattext2), missatge.getCurrentTextColor());
        assertEquals(((GradientDrawable) context.getResources().getDrawable(R.drawable.layout_fons_shadow_xat2)).getColor().getDefaultColor(),
                fons(missatge));

        // Deleting one's own message shows a toast at once and removes the message on the server
        // in the background. The test waits for the removal, and Oriol's message must remain.
        meva.findViewById(R.id.xat_delete).performClick();
        assertEquals(context.getString(R.string.xat_esborrar), text(ShadowToast.getLatestToast().getView(), R.id.text));
        Servidor.esperar(() -> Servidor.buscar("ChatsMessages", "objectId", propi).length() == 0);
        assertEquals(1, Servidor.buscar("ChatsMessages", "objectId", aliena).length());
    }

    @Test
    public void anotherUsersMessageHasADeleteButtonForTheCoachOnly() throws Exception {
        RecyclerView llista = Servidor.pagina(ppi, 3, 3);
        // Rows 0 and 2 are other users' messages, and with the coach flag at 0 their delete
        // buttons are gone.
        assertEquals(View.GONE, Servidor.fila(llista, 0).findViewById(R.id.xat_delete2).getVisibility());
        assertEquals(View.GONE, Servidor.fila(llista, 2).findViewById(R.id.xat_delete).getVisibility());

        Utils.setCoach(context, 1);
        ((ChatFragment) ppi.getSupportFragmentManager().getFragments().get(3)).carregarXat();
        llista = Servidor.pagina(ppi, 3, 3);
        assertEquals(View.VISIBLE, Servidor.fila(llista, 0).findViewById(R.id.xat_delete2).getVisibility());
        assertEquals(View.VISIBLE, Servidor.fila(llista, 2).findViewById(R.id.xat_delete).getVisibility());
    }
}
