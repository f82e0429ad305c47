/*
 * Drives the weekly feedback screen against the backend reached through Servidor. Each test
 * creates a Feedback record, opens the screen on it through obrir, taps answer icons and saves
 * through guardar, which clicks save and then checks the result code and the toast. An icon's
 * selection is checked by comparing its color filter with one that filtre builds from the select
 * or deselect color. Saved answers are read back from the record as JSON.
 */
package zenvito.vo2max;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.parse.ParseQuery;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import zenvito.vo2max.utils.ParseProxyObject;
import zenvito.vo2max.utils.Utils;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FeedbackOmplirActivityTest {

    Context context = RuntimeEnvironment.getApplication();
    /**
     * Start of the reported week: three days before now, 3*24*3600*1000 = 259,200,000 ms, with the
     * long suffix keeping the product in long arithmetic.
     */
    long setmana = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;

    /** Starts the screen as its callers do, with the record under "parseObject" and its id under "id". */
    FeedbackOmplirActivity obrir(String id) throws Exception {
        Intent intent = new Intent(context, FeedbackOmplirActivity.class);
        intent.putExtra("parseObject", new ParseProxyObject(ParseQuery.getQuery("Feedback").get(id)));
        intent.putExtra("id", id);
        // setup() takes the screen through create, start and resume, so its views are already
        // filled from the extras when it is returned.
        return Robolectric.buildActivity(FeedbackOmplirActivity.class, intent).setup().get();
    }

    PorterDuffColorFilter filtre(int color) {
        // The icons are tinted with SRC_ATOP, so a filter equal to one built from the same
        // resource color means the icon shows that state.
        return new PorterDuffColorFilter(context.getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
    }

    void guardar(final FeedbackOmplirActivity activity, final String id) throws Exception {
        activity.findViewById(R.id.guardar_feedback).performClick();
        // Both conditions are needed: the screen closing does not by itself prove the write
        // reached the record, so fullFeedback must also read back true.
        Servidor.esperar(() -> activity.isFinishing() && Servidor.llegir("Feedback", id).optBoolean("fullFeedback"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(context.getString(R.string.feedback_guardat),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void fillingInAnEmptyRecordSavesTheAnswers() throws Exception {
        String id = Servidor.crear("Feedback", "startDate", Servidor.data(setmana), "fullFeedback", false);
        FeedbackOmplirActivity activity = obrir(id);
        assertEquals(Utils.InformarDataCurta_feedback(new Date(setmana), context),
                ((TextView) activity.findViewById(R.id.periode)).getText().toString());
        // Two mood icons are tapped in a row, and only the last one, euphoric, must stay selected,
        // as the filters checked below show.
        activity.findViewById(R.id.feelings_anim_motivat).performClick();
        activity.findViewById(R.id.feelings_anim_euforic).performClick();
        activity.findViewById(R.id.feelings_fatiga_alta).performClick();
        activity.findViewById(R.id.feelings_duresa_dura).performClick();
        activity.findViewById(R.id.feelings_molesties_si).performClick();
        assertEquals(filtre(R.color.colorFeedbackIconSelect), ((ImageButton) activity.findViewById(R.id.feelings_anim_euforic)).getColorFilter());
        assertEquals(filtre(R.color.colorFeedbackIconDeselect), ((ImageButton) activity.findViewById(R.id.feelings_anim_motivat)).getColorFilter());
        ((EditText) activity.findViewById(R.id.feelings_comment)).setText("Setmana dura");
        guardar(activity, id);

        JSONObject desat = Servidor.llegir("Feedback", id);
        assertEquals("Euphoric", desat.getString("mood"));
        assertEquals("High", desat.getString("fatigue"));
        assertEquals("Hard", desat.getString("hardness"));
        assertEquals("Yes", desat.getString("pain"));
        // Pain was answered yes but no place was entered, and the record then holds a dash for the
        // place.
        assertEquals("-", desat.getString("where"));
        assertEquals("Setmana dura", desat.getString("comments"));
    }

    @Test
    public void aFullRecordComesPrefilledAndPainNoKeepsTheEarlierWhere() throws Exception {
        // An already complete record with every answer set, so the screen has to show these
        // answers as soon as it opens.
        String id = Servidor.crear("Feedback", "startDate", Servidor.data(setmana), "fullFeedback", true, "mood", "Happy",
                "fatigue", "Low", "hardness", "Rest", "pain", "Yes", "where", "genoll", "comments", "Bé");
        FeedbackOmplirActivity activity = obrir(id);
        assertEquals("Bé", ((EditText) activity.findViewById(R.id.feelings_comment)).getText().toString());
        // The icons that match the stored Happy, Low, Rest and Yes answers must all show the
        // select tint.
        int[] triats = {R.id.feelings_anim_content, R.id.feelings_fatiga_baixa, R.id.feelings_duresa_descans, R.id.feelings_molesties_si};
        for (int triat : triats) {
            assertEquals(filtre(R.color.colorFeedbackIconSelect), ((ImageButton) activity.findViewById(triat)).getColorFilter());
        }
        assertEquals(filtre(R.color.colorFeedbackIconDeselect), ((ImageButton) activity.findViewById(R.id.feelings_molesties_no)).getColorFilter());

        activity.findViewById(R.id.feelings_molesties_no).performClick();
        // Resetting fullFeedback to false makes guardar's wait depend on this save writing it back
        // as true, not on the value the record was created with.
        Servidor.peticio("PUT", "classes/Feedback/" + id, Servidor.objecte("fullFeedback", false));
        guardar(activity, id);
        JSONObject desat = Servidor.llegir("Feedback", id);
        assertEquals("No", desat.getString("pain"));
        // Answering no to pain leaves the earlier place untouched, and the other answers keep
        // their stored values.
        assertEquals("genoll", desat.getString("where"));
        assertEquals("Happy", desat.getString("mood"));
    }
}
