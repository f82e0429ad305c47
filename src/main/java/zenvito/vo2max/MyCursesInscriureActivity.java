/*
 * Shows a race passed in the Intent and signs the current Parse user up for it, either as the main
 * goal or as a secondary one. onCreate reads the "parseObject" extra, a ParseProxyObject, and the
 * "id" extra, fills the race's name, date, climb and distance, and wires both save buttons.
 * GuardarCursa loads the Curses object by that id, creates an atleta_cursa record linking the user
 * to the race, and appends a pointer to the user to the race's "joined" array. It then returns
 * RESULT_OK and finishes.
 */
package zenvito.vo2max;

import android.content.Context;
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import zenvito.vo2max.utils.ParseProxyObject;
import zenvito.vo2max.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCursesInscriureActivity extends AppCompatActivity {

    TextView periode;
    Button guardar_principal, guardar_secundari;

    String objectid;

    ParseProxyObject object_cursa;

    EditText comments;

    EditText hores, minuts, segons, posicio;

    RatingBar ratingBar;
    ImageButton yes, no;
    ImageButton extrem, dificil, moderat, content;
    ImageButton euforic, bastantlig, moltlig, descans;
    ImageButton apatic, noacobo, baix;
    ImageView alta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mycurses_inscriure);

        Intent intent = getIntent();
        object_cursa = (ParseProxyObject) intent.getSerializableExtra("parseObject");
        // This id is the Curses objectId that GuardarCursa queries.
        objectid = intent.getExtras().getString("id");

        // Any failure while finding or filling views is only logged, and the screen stays partly
        // filled.
        try {

            periode = (TextView) findViewById(R.id.periode);

            TextView nom = (TextView) findViewById(R.id.cursa_nom);
            TextView data = (TextView) findViewById(R.id.cursa_data);
            TextView distancia = (TextView) findViewById(R.id.races_longitud_text);
            TextView desnivell = (TextView) findViewById(R.id.races_desnivell_text);

            guardar_principal = (Button) findViewById(R.id.guardar_principal);
            guardar_secundari = (Button) findViewById(R.id.guardar_secundari);

            // Without a race extra no click listeners are set, so neither button saves anything.
            if (object_cursa != null) {

                // The same date is shown twice: in a short form as the period, and in full in the
                // data field.
                String periodeAny = Utils.InformarDataCurta_feedback(object_cursa.getDate("data"), getApplicationContext());
                periode.setText(periodeAny);

                try {

                    nom.setText(object_cursa.getString("nom"));

                    data.setText(Utils.InformarData(object_cursa.getDate("data"), getApplicationContext()));

                    desnivell.setText("+" + Integer.toString(object_cursa.getInt("desnivell")) + "m");
                    // The distance is stored as a double and truncated, so 42.195 shows as "42km".
                    // If any read in this block throws, the catch only fills the distance again
                    // through getInt, and the fields after the failing read stay empty.
                    distancia.setText(Integer.toString(object_cursa.getDouble("distancia").intValue()) + "km");

                } catch (Exception e) {

                    Log.v("InfoCursa", e.toString());

                    try {
                        distancia.setText(Integer.toString(object_cursa.getInt("distancia")) + "km");
                    } catch (Exception g) {
                        Log.v("InfoCursa", g.toString());
                    }
                }

                guardar_principal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The objective is saved as one of the literal strings "principal" or
                        // "secondary".
                        GuardarCursa("principal");
                    }
                });

                guardar_secundari.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        GuardarCursa("secondary");
                    }
                });

            }

        } catch (Exception e) {
            Log.v("InscriureCursa", e.toString());
        }
    }
    public void TancarTeclat()
    {
        Log.v("tancarteclat", "tanco");

        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(comments.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(hores.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(minuts.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(segons.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(posicio.getWindowToken(), 0);
    }
    private void GuardarCursa(final String objective) {

        // Loads a fresh copy of the race by objectid so that "joined" is updated on its current
        // server state.
        ParseQuery<ParseObject> query_cursa = ParseQuery.getQuery("Curses");

        query_cursa.getInBackground(objectid, new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                if (e == null) {

                    try {

                        // The race is stored both as a pointer in "nomcursa" and as a plain id
                        // string in "nomcursa2".
                        ParseObject atleta_cursa = new ParseObject("atleta_cursa");
                        atleta_cursa.put("user", ParseUser.getCurrentUser());
                        atleta_cursa.put("nomcursa", object);
                        atleta_cursa.put("nomcursa2", objectid);
                        atleta_cursa.put("objective", objective);
                        // Saves without a callback, so a failed save is not reported, and the
                        // screen closes whatever the outcome.
                        atleta_cursa.saveInBackground();

                        //GUARDAR_JOINED

                        JSONArray joined = object.getJSONArray("joined");

                        JSONObject userRelation = new JSONObject();
                        // Builds the pointer by hand in Parse's JSON pointer form: __type,
                        // className and objectId.
                        userRelation.put("__type", "Pointer");
                        userRelation.put("className", "_User");
                        userRelation.put("objectId", ParseUser.getCurrentUser().getObjectId());

                        if (joined == null) {
                            joined = new JSONArray();
                        }

                        joined.put(userRelation);

                        object.put("joined", joined);
                        object.saveInBackground();

                        Intent returnIntent = new Intent();
                        // The result is set before finish so the caller receives RESULT_OK.
                        setResult(RESULT_OK, returnIntent);
                        finish();

                        // Uses the application context, so the toast still shows after the
                        // activity has finished.
                        Utils.mostrarToast(getApplicationContext(), getString(R.string.cursa_inscripcio));

                    } catch (Exception e2) {
                        // A failure here, for example from building the JSON, is only logged, and
                        // the activity stays open without a result.
                        Log.v("Excepció Joined", e2.toString());
                    }

                } else {
                    // The race could not be loaded: nothing is saved and the user sees an error
                    // toast.
                    Log.v("GuardarInscripcio", e.toString());
                    Utils.mostrarToast(getApplicationContext(), getString(R.string.error_guardar));
                }

            }
        });

    }


}
