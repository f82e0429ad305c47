/*
 * Shows and edits the feedback for one stored "Feedback" record: the intent supplies a serialized
 * copy of the record for prefilling and its server id for saving. Four selector methods keep one
 * chosen string per question in the fields and recolour that question's icons so exactly the
 * matching one, or none, is highlighted. onCreate runs every selector once, with the stored answer
 * or "", before any listener is attached, so no field is still null when saving. Saving fetches
 * the record again by id, writes the fields plus the comment text, and returns RESULT_OK only
 * after the server accepts it.
 */
package zenvito.vo2max;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import zenvito.vo2max.utils.ParseProxyObject;
import zenvito.vo2max.utils.Utils;

public class FeedbackOmplirActivity extends AppCompatActivity {

    TextView periode;
    /**
     * Declared as ImageView although the layout view is cast to ImageButton; only setColorFilter
     * and a click listener are used on it, both available on ImageView.
     */
    ImageView alta;
    ImageButton euforic, motivat, content,apatic, moderat, baix, extrem, dificil,bastantlig,moltlig,descans,yes,no;
    EditText comments;
    Button guardar;
    /**
     * The first four hold the current answer of each question and are written only by EstatAnim,
     * Fatiga, Duresa and Molesties; "" means nothing chosen. objectid is the server id that
     * GuardarFeedback looks up.
     */
    String estat_anim, fatiga, duresa,molesties,comentaris,objectid;

    /**
     * Read only in onCreate, for the header date and the prefilled answers; saving never writes
     * through it.
     */
    ParseProxyObject object;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which is why this line comes
        // first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback_omplir);
        Intent intent = getIntent();
        // If the "parseObject" extra is absent this is null and the whole setup block below is
        // skipped, so the screen shows no date and none of its buttons respond.
        object = (ParseProxyObject) intent.getSerializableExtra("parseObject");
        // Kept apart from the proxy because saving works on a freshly fetched server object, not
        // on this serialized copy.
        objectid = intent.getExtras().getString("id");
        periode = (TextView) findViewById(R.id.periode);

        euforic = (ImageButton) findViewById(R.id.feelings_anim_euforic);
        motivat = (ImageButton) findViewById(R.id.feelings_anim_motivat);
        content = (ImageButton) findViewById(R.id.feelings_anim_content);
        apatic = (ImageButton) findViewById(R.id.feelings_anim_apatic);

        alta  = (ImageButton) findViewById(R.id.feelings_fatiga_alta);
        moderat  = (ImageButton) findViewById(R.id.feelings_fatiga_moderada);
        baix  = (ImageButton) findViewById(R.id.feelings_fatiga_baixa);

        extrem  = (ImageButton) findViewById(R.id.feelings_duresa_extrema);
        dificil  = (ImageButton) findViewById(R.id.feelings_duresa_dura);
        bastantlig  = (ImageButton) findViewById(R.id.feelings_duresa_bastantsuau);
        moltlig  = (ImageButton) findViewById(R.id.feelings_duresa_moltsuau);
        descans = (ImageButton) findViewById(R.id.feelings_duresa_descans);

        yes  = (ImageButton) findViewById(R.id.feelings_molesties_si);
        no  = (ImageButton) findViewById(R.id.feelings_molesties_no);

        comments  = (EditText) findViewById(R.id.feelings_comment);
        guardar = (Button) findViewById(R.id.guardar_feedback);

        // Any exception thrown while prefilling or wiring listeners lands in the empty catch, so
        // views handled before the failure keep their state and later listeners stay unattached.
        try {
            if (object != null) {
                // The record's startDate is formatted by Utils into the short period label at the
                // top.
                String p = Utils.InformarDataCurta_feedback(object.getDate("startDate"), getApplicationContext());
                periode.setText(p);

                // A record already marked full is replayed through the selectors, so icons and
                // fields match it; for example a stored mood "Happy" highlights the content icon
                // and sets estat_anim to "Happy". A value that matches no case highlights nothing
                // but is still kept and saved back unchanged.
                if (object.getBoolean("fullFeedback")){
                    comments.setText(object.getString("comments"));
                    EstatAnim(object.getString("mood"));
                    Fatiga(object.getString("fatigue"));
                    Duresa(object.getString("hardness"));
                    Molesties(object.getString("pain"));

                }
                else{
                    // Passing "" clears every highlight and sets each field to "" rather than
                    // leaving it null, which GuardarFeedback relies on when it calls
                    // molesties.equals and puts the fields.
                    EstatAnim("");
                    Fatiga("");
                    Duresa("");
                    Molesties("");
                }

                // Each button passes a fixed string that is both what the server stores and a case
                // label in its selector; the two must stay spelled identically (for example
                // "Apatethic"), or the button stores its value without highlighting anything.
                euforic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EstatAnim("Euphoric");
                    }
                });

                motivat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EstatAnim("Boosted");
                    }
                });

                content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EstatAnim("Happy");
                    }
                });
                apatic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EstatAnim("Apatethic");
                    }
                });

                alta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fatiga("High");
                    }
                });
                moderat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fatiga("Moderate");
                    }
                });
                baix.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fatiga("Low");
                    }
                });
                // The five hardness buttons form one group in Duresa; choosing one clears the
                // other four.
                extrem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Duresa("Extremely");
                    }
                });
                dificil.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Duresa("Hard");
                    }
                });

                bastantlig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Duresa("Fairly Light");
                    }
                });
                moltlig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Duresa("Very Light");
                    }
                });
                descans.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Duresa("Rest");
                    }
                });

                // The pain question has only the two answers "Yes" and "No".
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Molesties("Yes");
                    }
                });
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Molesties("No");
                    }
                });

                // The answers are read inside the fetch callback, not at the moment of the tap.
                guardar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GuardarFeedback();

                    }
                });

            }
        }
        catch(Exception e){

        }

    }
    /**
     * Hides the soft keyboard through the window token of the comments field; flag 0 asks for no
     * special hide behaviour.
     */
    public void TancarTeclat(){
        Log.v("tancarteclat", "tanco");
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(comments.getWindowToken(), 0);
    }

    /**
     * Overwrites the mood, fatigue, hardness and pain columns with the current field values even
     * when a question was left at "", so an unanswered question is stored as an empty string.
     */
    private void GuardarFeedback(){

        // The record is looked up in the "Feedback" class by objectid, so the id passed in the
        // intent must belong to that class.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Feedback");

        query.getInBackground(objectid, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                // On a failed fetch the screen stays open, says so, and nothing is saved.
                if (e == null) {
                    object.put("mood", estat_anim);
                    object.put("fatigue", fatiga);
                    object.put("hardness", duresa);
                    object.put("pain", molesties);
                    // When pain is "Yes" the "where" column is set to "-"; for "No" or "" the
                    // column is left as it already is on the server.
                    if (molesties.equals("Yes")){
                        object.put("where","-");
                    }
                    object.put("comments", comments.getText().toString());
                    // Marking the record full makes the next opening of this screen take the
                    // prefill branch in onCreate.
                    object.put("fullFeedback",true);

                    Log.v("GuardarFeedback",estat_anim+ " " + fatiga + " " + duresa + " " + molesties);

                    // The activity reports RESULT_OK once the server has the answers; a failed
                    // save keeps it open.
                    object.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e2) {
                            if (e2 != null) {
                                Utils.mostrarToast(getApplicationContext(), getString(R.string.error_guardar));
                                return;
                            }
                            // The result intent carries no extras; the caller learns only that the
                            // save succeeded.
                            Intent returnIntent = new Intent();

                            setResult(RESULT_OK, returnIntent);
                            finish();

                            // Uses the application context, so the toast still appears after
                            // finish() has been called.
                            Utils.mostrarToast(getApplicationContext(),getString(R.string.feedback_guardat));
                        }
                    });

                } else {
                    Log.v("GuardarFeedback",e.toString());
                    Utils.mostrarToast(getApplicationContext(), getString(R.string.error_guardar));
                }
            }
        });

    }

    /**
     * Resets all four mood icons to the deselect colour and then highlights at most the one
     * matching estat, making the group single-choice.
     */
    private void EstatAnim(String estat){

        euforic.setColorFilter(getResources().getColor(R.color.colorFeedbackIconDeselect));
        motivat.setColorFilter(getResources().getColor(R.color.colorFeedbackIconDeselect));
        content.setColorFilter(getResources().getColor(R.color.colorFeedbackIconDeselect));
        apatic.setColorFilter(getResources().getColor(R.color.colorFeedbackIconDeselect));

        switch(estat){
            case "Euphoric":
                euforic.setColorFilter(getResources().getColor(R.color.colorFeedbackIconSelect));
                break;
            case "Boosted":
                motivat.setColorFilter(getResources().getColor(R.color.colorFeedbackIconSelect));
                break;
            case "Happy":
                content.setColorFilter(getResources().getColor(R.color.colorFeedbackIconSelect));
                break;
            case "Apatethic":
                apatic.setColorFilter(getResources().getColor(R.color.colorFeedbackIconSelect));
                break;

        }

        // Stored whatever the argument was, even when no case matched, so the saved value is
        // exactly what was passed.
        estat_anim = estat;

    }

    /**
     * Same pattern for the three fatigue icons: clear all, highlight the match, keep the string in
     * fatiga.
     */
    private void Fatiga(String estat){

        alta.setColorFilter(getResources().getColor(R.color.colorFeedbackIconDeselect));
        moderat.setColorFilter(getResources().getColor(R.color.colorFeedbackIconDeselect));
        baix.setColorFilter(getResources().getColor(R.color.colorFeedbackIconDeselect));

        switch(estat){
            case "High":
                alta.setColorFilter(getResources().getColor(R.color.colorFeedbackIconSelect));
                break;
            case "Moderate":
                moderat.setColorFilter(getResources().getColor(R.color.colorFeedbackIconSelect));
                break;
            case "Low":
                baix.setColorFilter(getResources().getColor(R.color.colorFeedbackIconSelect));
                break;

        }

        fatiga = estat;

    }

    /**
     * Same pattern for the five hardness icons, keeping the string in duresa.
     */
    private void Duresa(String estat){

        extrem.setColorFilter(getResources().getColor(R.color.colorFeedbackIconDeselect));
        dificil.setColorFilter(getResources().getColor(R.color.colorFeedbackIconDeselect));
        bastantlig.setColorFilter(getResources().getColor(R.color.colorFeedbackIconDeselect));
        moltlig.setColorFilter(getResources().getColor(R.color.colorFeedbackIconDeselect));
        descans.setColorFilter(getResources().getColor(R.color.colorFeedbackIconDeselect));

        switch(estat){
            case "Extremely":
                extrem.setColorFilter(getResources().getColor(R.color.colorFeedbackIconSelect));
                break;
            case "Hard":
                dificil.setColorFilter(getResources().getColor(R.color.colorFeedbackIconSelect));
                break;
            case "Fairly Light":
                bastantlig.setColorFilter(getResources().getColor(R.color.colorFeedbackIconSelect));
                break;
            case "Very Light":
                moltlig.setColorFilter(getResources().getColor(R.color.colorFeedbackIconSelect));
                break;
            case "Rest":
                descans.setColorFilter(getResources().getColor(R.color.colorFeedbackIconSelect));
                break;

        }

        duresa = estat;

    }

    /**
     * Same pattern for the two pain icons; the string kept in molesties also decides in
     * GuardarFeedback whether "where" is written.
     */
    private void Molesties(String estat){

        yes.setColorFilter(getResources().getColor(R.color.colorFeedbackIconDeselect));
        no.setColorFilter(getResources().getColor(R.color.colorFeedbackIconDeselect));

        switch(estat){
            case "Yes":
                yes.setColorFilter(getResources().getColor(R.color.colorFeedbackIconSelect));
                break;
            case "No":
                no.setColorFilter(getResources().getColor(R.color.colorFeedbackIconSelect));
                break;

        }

        molesties = estat;

    }

}
