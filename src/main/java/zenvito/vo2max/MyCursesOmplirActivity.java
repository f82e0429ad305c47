/*
 * Shows a form where the user records how a race they joined went (feeling, finish time, overall
 * position, star rating and comments), then saves it to the matching atleta_cursa record on Parse
 * or deletes that record. onCreate reads two serialized proxies and an id from the launching
 * intent. It fills the header from the race proxy and prefills the form from the entry proxy when
 * that entry's isFull flag is set. The selected feeling passes through the estat_anim field, which
 * Sensacions writes and GuardarCursa reads. Saving fetches the record again by objectid, validates
 * the text fields, writes them and closes with RESULT_OK. Deleting removes the current user from
 * the race's joined list and deletes the entry.
 */
package zenvito.vo2max;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import zenvito.vo2max.utils.ParseProxyObject;
import zenvito.vo2max.utils.Utils;

import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCursesOmplirActivity extends AppCompatActivity {

    /**
     * Entry for this user and race, passed as the parseObject extra; its fields prefill the form,
     * and a null value leaves the screen without content or listeners.
     */
    ParseProxyObject object;
    /**
     * Race record passed as parseObjectCursa; it supplies the name, date, distance and climb shown
     * in the header.
     */
    ParseProxyObject object_cursa;
    /**
     * estat_anim holds the last label passed to Sensacions and is the value GuardarCursa stores as
     * feelings.
     */
    String duresa,fatiga,molesties,estat_anim;
    String comentaris;
    /**
     * Parse id of the atleta_cursa record; saving and deleting both fetch the record again with it
     * rather than using object.
     */
    String objectid;

    /**
     * The four feeling buttons; the current selection is shown only by their tint, which
     * Sensacions sets.
     */
    ImageButton euforic,content,apatic,noacobo;
    ImageButton extrem;
    ImageView alta;
    ImageButton moderat,baix;
    ImageButton descans,dificil,bastantlig,moltlig;
    ImageButton yes,no;
    Button guardar;
    EditText hores, minuts, segons;
    EditText comments;
    EditText posicio;
    RatingBar ratingBar;
    TextView periode;
    ImageButton esborrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mycurses_omplir);

        Intent intent = getIntent();
        object= (ParseProxyObject) intent.getSerializableExtra("parseObject");
        object_cursa = (ParseProxyObject) intent.getSerializableExtra("parseObjectCursa");
        Bundle extras = intent.getExtras();
        objectid = extras.getString("id");

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        // A rating bar's progress drawable is a layer list: layers 0 and 1 (background and
        // secondary progress) get the deselected colour, and layer 2, the filled stars, gets the
        // primary colour.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.colorFeedbackIconDeselect), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.colorFeedbackIconDeselect), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

        periode = (TextView) findViewById(R.id.periode);
        euforic = (ImageButton) findViewById(R.id.myrace_euforic);
        content = (ImageButton) findViewById(R.id.myrace_content);
        apatic= (ImageButton) findViewById(R.id.myrace_apatic);
        noacobo= (ImageButton) findViewById(R.id.myrace_nofinish);
        TextView nom_cursa = (TextView) findViewById(R.id.cursa_nom);
        TextView data_cursa =(TextView) findViewById(R.id.cursa_data);
        TextView distancia_cursa =(TextView) findViewById(R.id.races_longitud_text);
        TextView desnivell_cursa =(TextView) findViewById(R.id.races_desnivell_text);
        hores = (EditText) findViewById(R.id.editTextHores);
        minuts = (EditText) findViewById(R.id.editTextMinuts);
        segons = (EditText) findViewById(R.id.editTextSegons);
        posicio = (EditText) findViewById(R.id.editTextPosicio);
        comments = (EditText) findViewById(R.id.feelings_comment);

        guardar = (Button) findViewById(R.id.guardar_feedback);
        esborrar = (ImageButton) findViewById(R.id.cursa_delete);

        try {
            // Header text, prefill and every click listener are set only inside this block, and
            // any exception in it ends the block silently, so steps after the failing one are
            // skipped.
            if (object!= null) {

                String data_curta = Utils.InformarDataCurta_feedback(object_cursa.getDate("data"), getApplicationContext());
                periode.setText(data_curta);

                // Header fields are wrapped on their own so a failure there is only logged and the
                // entry fields below are still filled.
                try {
                    nom_cursa.setText(object_cursa.getString("nom"));
                    data_cursa.setText(Utils.InformarData(object_cursa.getDate("data"), getApplicationContext()));
                    // For example, distancia 42 is shown as 42km and desnivell 800 as +800m.
                    distancia_cursa.setText(Integer.toString(object_cursa.getInt("distancia")) + "km");
                    desnivell_cursa.setText("+" + Integer.toString(object_cursa.getInt("desnivell")) + "m");
                }catch (Exception e){
                    Log.v("InfoCursa", e.toString());
                }



                // isFull is set by GuardarCursa, so it marks an entry saved at least once;
                // otherwise no feeling is selected and the time fields keep their layout values.
                if (object.getBoolean("isFull")) {

                    String estatanim = object.getString("feelings");
                    Sensacions(estatanim);

                    comments.setText(object.getString("comments"));
                    // GuardarCursa stores the athlete's stars doubled, so 7 is shown as 3.5 stars.
                    ratingBar.setRating(object.getInt("rating") / 2f);
                    ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        public void onRatingChanged(RatingBar ratingBar, float rating,
                                                    boolean fromUser) {
                            Log.v("ratingbar", Float.toString(rating));
                        }
                    });
                    // The time is stored as hh:mm:ss text, so 01:05:09 splits into 01, 05 and 09;
                    // the position field is filled only on this path.
                    if (object.getString("temps_segons") != null && !object.getString("temps_segons").equals("")){
                        try {
                            String hh_mm_ss = object.getString("temps_segons");
                            String hh_mm_ss_array[] = hh_mm_ss.split(":");
                            hores.setText(hh_mm_ss_array[0]);
                            minuts.setText(hh_mm_ss_array[1]);
                            segons.setText(hh_mm_ss_array[2]);
                            posicio.setText(Integer.toString(object.getInt("posabs")));
                        } catch(PatternSyntaxException ex) {
                            hores.setText("00");
                            minuts.setText("00");
                            segons.setText("00");
                        }
                    }else {
                        hores.setText("00");
                        minuts.setText("00");
                        segons.setText("00");
                    }
                }
                else{
                    Sensacions("");
                }

                // Makes the bar editable by touch; the chosen value is read back only when saving.
                ratingBar.setIsIndicator(false);
                ratingBar.setFocusable(true);

                // Each feeling button passes its stored label to Sensacions, which retints the
                // icons and remembers the label for saving.
                euforic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Sensacions("Superb");
                    }
                });

                content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Sensacions("Good");
                    }
                });

                apatic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Sensacions("Muscle pain");
                    }
                });

                noacobo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Sensacions("No finish");
                    }
                });

                guardar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GuardarCursa();
                    }
                });

                esborrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createAndShowAlertDialog();
                    }
                });
            }
        }catch (Exception e){
        }

        TancarTeclat();
    }

    /**
     * Asks the input method to hide the soft keyboard for the window of each of the five text
     * fields; onCreate calls it once, as its last step.
     */
    public void TancarTeclat(){

        Log.v("tancarteclat", "tanco");
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(comments.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        inputManager.hideSoftInputFromWindow(hores.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        inputManager.hideSoftInputFromWindow(minuts.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        inputManager.hideSoftInputFromWindow(segons.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        inputManager.hideSoftInputFromWindow(posicio.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    /**
     * Fetches the atleta_cursa entry by objectid, checks minutes, seconds and position, and writes
     * and saves the form only if all pass. A failing field gets an error marker and focus, so the
     * last failing one ends up focused. A failed fetch is only logged and leaves the screen open.
     */
    private void GuardarCursa(){

        ParseQuery query = ParseQuery.getQuery("atleta_cursa");
        query.getInBackground(objectid, new GetCallback<ParseObject>() {
            public void done(ParseObject object, com.parse.ParseException e) {
                if (e == null) {
                    try {
                        // Every check runs even after an earlier one fails, so all bad fields are
                        // marked in one attempt.
                        Boolean valid = true;

                        // Minutes and seconds must be numbers below 60. An empty or non-numeric
                        // field is marked like one out of range. Hours have no upper bound.
                        if (!Utils.isNumeric(minuts.getText().toString()) || Integer.parseInt(minuts.getText().toString())>=60){
                            minuts.setError(getString(R.string.revisar_camp));
                            minuts.requestFocus();
                            // Each failed save adds another watcher to the field; all of them only
                            // clear the error marker on the next edit.
                            minuts.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    minuts.setError(null, null);
                                }
                            });
                            valid = false;
                        }

                        // For example 75 fails the range check, while 7 passes and is padded to 07
                        // when saved.
                        if (!Utils.isNumeric(segons.getText().toString()) || Integer.parseInt(segons.getText().toString())>=60){
                            segons.setError(getString(R.string.revisar_camp));
                            segons.requestFocus();
                            segons.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    segons.setError(null, null);
                                }
                            });
                            valid = false;
                        }

                        // Position is required, as a number.
                        if (!Utils.isNumeric(posicio.getText().toString())){
                            posicio.setError(getString(R.string.revisar_camp));
                            posicio.requestFocus();
                            valid = false;
                            posicio.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }
                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }
                                @Override
                                public void afterTextChanged(Editable s) {
                                    posicio.setError(null, null);
                                }
                            });
                        }

                        if (valid){
                            // Stores whatever Sensacions last recorded: the loaded feeling, a
                            // label picked since, or the empty label set for a new entry.
                            object.put("feelings", estat_anim);
                            String hh = hores.getText().toString();
                            // Single-digit fields are zero-padded, so 1, 5 and 9 are saved as
                            // 01:05:09; longer input such as 123 is kept as typed.
                            if (hh.length()<2){
                                hh= "0"+hh;
                            }
                            String min = minuts.getText().toString();
                            if (min.length()<2){
                                min= "0"+min;
                            }
                            String ss = segons.getText().toString();
                            if (ss.length()<2){
                                ss= "0" +ss;
                            }
                            object.put("temps_segons",hh+":"+min+":"+ss);
                            // Doubling lets half-star ratings fit an integer field; any fraction
                            // left after doubling is dropped by the int cast.
                            double rating =  ratingBar.getRating();
                            rating = rating*2;
                            object.put("rating", Integer.valueOf((int) rating));
                            object.put("comments", comments.getText().toString());
                            // Parsing relies on the numeric check on the position field above.
                            object.put("posabs", Integer.parseInt(posicio.getText().toString()));
                            // Marks the entry as filled so the next time this screen opens it
                            // prefills the form from these values.
                            object.put("isFull", true);

                            Log.v("hora", hh);
                            Log.v("rating", Integer.toString((int) rating));
                            Log.v("GuardarFeedbackCursa", estat_anim);
                            // The screen closes once the server has the result; a failed save
                            // keeps it open with the edits.
                            object.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e2) {
                                    if (e2 != null) {
                                        Utils.mostrarToast(getApplicationContext(), getString(R.string.error_guardar));
                                        return;
                                    }
                                    // RESULT_OK tells the caller the entry changed; the toast is
                                    // shown after finish() through the application context.
                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    finish();

                                    String msg = getString(R.string.cursa_guardat);
                                    Utils.mostrarToast(getApplicationContext(), msg);
                                }
                            });
                        }

                    } catch (Exception ex) {

                    }
                }else {
                    Log.v("GuardarFeedback", e.toString());
                }
            }
        });
    }

    /**
     * Tints all four feeling icons as deselected, then highlights the one matching feel and stores
     * feel in estat_anim. Fine shares the Good icon and Stomach ache shares the Muscle pain icon.
     * A label with no case, such as the empty one, leaves every icon deselected but is still
     * stored.
     */
    private void Sensacions(String feel){

        euforic.setColorFilter(getResources().getColor(R.color.colorFeedbackIconDeselect));
        content.setColorFilter(getResources().getColor(R.color.colorFeedbackIconDeselect));
        apatic.setColorFilter(getResources().getColor(R.color.colorFeedbackIconDeselect));
        noacobo.setColorFilter(getResources().getColor(R.color.colorFeedbackIconDeselect));

        switch (feel){
            case "Superb" :
                euforic.setColorFilter(getResources().getColor(R.color.colorFeedbackIconSelect));
                break;

            case "Good" :
                content.setColorFilter(getResources().getColor(R.color.colorFeedbackIconSelect));
                break;

            case "Fine" :
                content.setColorFilter(getResources().getColor(R.color.colorFeedbackIconSelect));
                break;

            case "Muscle pain" :
                apatic.setColorFilter(getResources().getColor(R.color.colorFeedbackIconSelect));
                break;

            case "Stomach ache" :
                apatic.setColorFilter(getResources().getColor(R.color.colorFeedbackIconSelect));
                break;

            case "No finish" :
                noacobo.setColorFilter(getResources().getColor(R.color.colorFeedbackIconSelect));
                break;
        }

        estat_anim = feel;
    }

    /**
     * The dialog can't be closed with back or an outside touch; only the positive button goes on
     * to EsborrarCarreraUser, the negative one just dismisses it.
     */
    private void createAndShowAlertDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.avis_esborrar);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                EsborrarCarreraUser();
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setIcon(R.drawable.logovo2max);
        builder.show();
    }

    /**
     * Fetches the entry by objectid, reads the race id from its nomcursa2 field, starts updating
     * that race and deletes the entry. Both run in the background, so the deletion doesn't wait
     * for the race update.
     */
    private void EsborrarCarreraUser(){

        ParseQuery query = ParseQuery.getQuery("atleta_cursa");
        query.getInBackground(objectid, new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    try {
                        String idCursa = object.getString("nomcursa2");
                        ActualitzarCursa(idCursa);
                        object.deleteInBackground();
                    } catch (Exception ex) {
                        Log.v("EsborrarCursa", ex.toString());
                    }
                }else {
                    Log.v("EsborrarCursa", e.toString());
                }
            }
        });
    }

    /**
     * Loads the Curses record by id and rebuilds its joined array without any element whose
     * objectId equals the current user's, so every copy of the user is dropped. A missing joined
     * array leaves the new list empty, and the race is saved with it.
     */
    private void ActualitzarCursa(String idCursa){

        ParseQuery <ParseObject> query_cursa = ParseQuery.getQuery("Curses");
        query_cursa.getInBackground(idCursa, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {

                    try {
                        JSONArray joined = object.getJSONArray("joined");
                        JSONArray newjoined = new JSONArray();

                        if (joined!= null){
                            for (int i = 0; i < joined.length(); i++) {
                                // An element that isn't an object, or has no objectId, throws
                                // here; the catch below only logs, so joined is not saved and the
                                // screen stays open.
                                JSONObject obj = joined.getJSONObject(i);

                                //Treure l'usuari actual de la llista d'inscrits
                                if (!obj.getString("objectId").equals(ParseUser.getCurrentUser().getObjectId())){
                                    newjoined.put(joined.get(i));
                                }
                            }
                        }

                        object.put("joined", newjoined);
                        object.saveInBackground();

                        // The screen closes and reports success once the save is queued, without
                        // waiting for the race save or the entry deletion to finish.
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();

                        String msg = getString(R.string.cursa_esborrada);
                        Utils.mostrarToast(getApplicationContext(), msg);
                    }
                    catch (Exception ex) {
                        Log.v("Excepció Joined", ex.toString());
                    }
                }
                else {
                    Log.v("GuardarInscripcio", e.toString());
                } }
        });
    }
}
