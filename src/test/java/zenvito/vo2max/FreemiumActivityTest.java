/*
 * Exercises the free-plan questionnaire. setUp signs out any current user, empties the log of
 * cloud calls and opens the screen. It then answers every question, picking the second option in
 * each of the six radio groups and filling three text fields. Each test sets or leaves out the
 * email, taps save, and checks the stored Freemium record, the cloud call log, the toast and
 * whether the screen closed.
 */
package zenvito.vo2max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FreemiumActivityTest {

    Context context = RuntimeEnvironment.getApplication();
    /**
     * System.nanoTime makes the address differ on each run, so a search by email finds only this
     * run's record.
     */
    String email = "marta" + System.nanoTime() + "@example.org";
    FreemiumActivity activity;

    @Before
    public void setUp() throws Exception {
        if (ParseUser.getCurrentUser() != null) {
            ParseUser.logOut();
        }
        // Emptying CridaCloud first lets the later counts of the cloud call start from zero.
        Servidor.buidar("CridaCloud");
        activity = Robolectric.buildActivity(FreemiumActivity.class).setup().get();
        int[] grups = {R.id.radiopreg1, R.id.radiopreg2, R.id.radiopreg3, R.id.radiopreg4, R.id.radiopreg5, R.id.radiopreg6};
        for (int grup : grups) {
            RadioGroup opcions = (RadioGroup) activity.findViewById(grup);
            // Child index 1 is each group's second option, which the save stores as the _b answer
            // strings, and as the no string for question six.
            opcions.check(opcions.getChildAt(1).getId());
        }
        omplir(R.id.freemium_edit_r7, "42:10");
        omplir(R.id.freemium_edit_r8, "Vull córrer una marató");
        omplir(R.id.freemium_edit_r9, "Marta");
    }

    void omplir(int camp, String text) {
        ((EditText) activity.findViewById(camp)).setText(text);
    }

    String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void savingTheAnswersStoresThemAndCallsTheCloudFunction() throws Exception {
        omplir(R.id.freemium_edit_r10, email);
        activity.findViewById(R.id.guardar_freemium).performClick();
        // Both the stored answers and the logged cloud call must appear, and the screen must be
        // finishing, before the checks go on.
        Servidor.esperar(() -> activity.isFinishing() && Servidor.buscar("Freemium", "email", email).length() == 1
                && Servidor.buscar("CridaCloud", "funcio", "SendPushJordi").length() == 1);
        assertEquals(context.getString(R.string.freemium_final), toast());
        JSONObject desat = Servidor.buscar("Freemium", "email", email).getJSONObject(0);
        assertEquals("Marta", desat.getString("nom"));
        assertEquals(context.getString(R.string.freemium_p1_b), desat.getString("r1"));
        assertEquals(context.getString(R.string.freemium_p4_b), desat.getString("r4"));
        assertEquals(context.getString(R.string.no), desat.getString("r6"));
        assertEquals("42:10", desat.getString("r7"));
        assertEquals("Vull córrer una marató", desat.getString("r8"));
    }

    @Test
    public void anUnansweredQuestionIsSavedEmpty() throws Exception {
        ((RadioGroup) activity.findViewById(R.id.radiopreg3)).clearCheck();
        omplir(R.id.freemium_edit_r10, email);
        activity.findViewById(R.id.guardar_freemium).performClick();
        Servidor.esperar(() -> activity.isFinishing() && Servidor.buscar("Freemium", "email", email).length() == 1);
        assertEquals("", Servidor.buscar("Freemium", "email", email).getJSONObject(0).getString("r3"));
    }

    @Test
    public void answersTheServerRefusesKeepTheScreenOpen() throws Exception {
        omplir(R.id.freemium_edit_r10, email);
        // The server is set to refuse Freemium records, and the finally block restores it so the
        // refusal cannot carry into other tests sharing the backend.
        Servidor.permetreCrear("Freemium", false);
        try {
            activity.findViewById(R.id.guardar_freemium).performClick();
            Servidor.esperar(() -> ShadowToast.getLatestToast() != null);
            assertEquals(context.getString(R.string.error_guardar), toast());
        } finally {
            Servidor.permetreCrear("Freemium", true);
        }
        assertFalse(activity.isFinishing());
        // A refused save must not go on to the cloud call, so its count stays zero.
        assertEquals(0, Servidor.buscar("CridaCloud", "funcio", "SendPushJordi").length());
    }

    @Test
    public void anEmptyEmailIsToldAndSavesNothing() throws Exception {
        activity.findViewById(R.id.guardar_freemium).performClick();
        // The empty email is reported at once, within the click, before any request is made.
        assertEquals(context.getString(R.string.freemium_error), toast());
        assertFalse(activity.isFinishing());
        // The pause gives any background save a second to land, so the zero counts below show that
        // nothing was written.
        Thread.sleep(1000);
        assertEquals(0, Servidor.buscar("Freemium", "nom", "Marta", "email", "").length());
        assertEquals(0, Servidor.buscar("CridaCloud", "funcio", "SendPushJordi").length());
    }

    @Test
    public void enviarPushGoesToTheInstallationsWithNoUser() throws Exception {
        // An installation with an empty userId, matching a device that has no signed-in user.
        String installacio = Servidor.peticio("POST", "installations", Servidor.objecte("deviceType", "android",
                "installationId", java.util.UUID.randomUUID().toString(), "deviceToken", "token" + System.nanoTime(),
                "pushType", "gcm", "userId", "")).getString("objectId");
        // The $all condition matches PushEnviat records whose installations list contains this
        // installation.
        final JSONObject cap = Servidor.objecte("$all", new JSONArray().put(installacio));
        // EnviarPush is called directly, outside the save flow.
        activity.EnviarPush();
        Servidor.esperar(() -> Servidor.buscar("PushEnviat", "installacions", cap).length() == 1);
        assertEquals("Jordi! han enviat una resposta del freemium!",
                Servidor.buscar("PushEnviat", "installacions", cap).getJSONObject(0).getString("text"));
    }
}
