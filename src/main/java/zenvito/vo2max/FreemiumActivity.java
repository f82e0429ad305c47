/*
 * Collects a questionnaire of six single-choice radio groups and four text fields and stores it as
 * one "Freemium" object on the Parse server. Name (r9) and email (r10) are required. The other
 * answers are saved as the chosen button's label or the typed text, with "" where nothing was
 * given. Once the save succeeds, a cloud function is called and the screen closes. Meanwhile the
 * header text fades toward the primary colour over thirty seconds.
 */
package zenvito.vo2max;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Property;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import zenvito.vo2max.utils.Typefaces;
import zenvito.vo2max.utils.Utils;

import java.util.HashMap;

public class FreemiumActivity extends AppCompatActivity {

    /**
     * Free-text answers; GuardarFreemium stores r9 as "nom" and r10 as "email", and only these two
     * are required.
     */
    EditText r7,r8,r9,r10;
    RadioGroup radiop1;
    RadioGroup radiop2;
    RadioGroup radiop3;
    RadioGroup radiop4;
    RadioGroup radiop5;
    RadioGroup radiop6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_freemium);

        radiop1 = (RadioGroup) findViewById(R.id.radiopreg1);
        radiop1.setFocusable(true);
        radiop2 = (RadioGroup) findViewById(R.id.radiopreg2);
        radiop3 = (RadioGroup) findViewById(R.id.radiopreg3);
        radiop4 = (RadioGroup) findViewById(R.id.radiopreg4);
        radiop5 = (RadioGroup) findViewById(R.id.radiopreg5);
        radiop6 = (RadioGroup) findViewById(R.id.radiopreg6);


        r7 = (EditText) findViewById(R.id.freemium_edit_r7);
        r8 = (EditText) findViewById(R.id.freemium_edit_r8);
        r9 = (EditText) findViewById(R.id.freemium_edit_r9);
        r10 = (EditText) findViewById(R.id.freemium_edit_r10);

        Button guardar = (Button) findViewById(R.id.guardar_freemium);
        TextView txtview = (TextView) findViewById(R.id.txtview);
        // The header font is loaded from the app's assets through the Typefaces helper.
        txtview.setTypeface(Typefaces.get(getApplicationContext(), "fonts/AvenirNextLTPro.otf"));

        // A hand-written "textColor" Property lets ObjectAnimator read and set the colour without
        // reflection; with a single end value, the start colour is the one get() returns when the
        // animation starts.
        ObjectAnimator anim = ObjectAnimator.ofInt(txtview, new Property<TextView, Integer>(int.class,"textColor") {
            @Override
            public Integer get(TextView textView) {
                return textView.getCurrentTextColor();
            }

            @Override
            public void set(TextView object, Integer value) {
                object.setTextColor(value);
            }
        }, getResources().getColor(R.color.colorPrimary));



        // 30000 ms is 30 seconds. ArgbEvaluator blends each colour channel separately, while plain
        // int interpolation would pass through unrelated colours. DecelerateInterpolator(2)
        // changes the colour quickly at first and slowly near the end.
        anim.setDuration(30000);
        anim.setEvaluator(new ArgbEvaluator());
        anim.setInterpolator(new DecelerateInterpolator(2));
        anim.start();


        txtview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TancarTeclat();
            }
        });
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuardarFreemium();
            }
        });

        // Must run after r7 to r10 are assigned, since TancarTeclat reads their window tokens.
        TancarTeclat();
    }


    public void GuardarFreemium(){

        // Only an exactly empty string fails the check, so a name or email made only of spaces
        // passes.
        if (r9.getText().toString().equals("") || r10.getText().toString().equals("")){
            Utils.mostrarToast(getApplicationContext(),getString(R.string.freemium_error));

        }
        else{
            try{
                ParseObject freemium = new ParseObject("Freemium");
                freemium.put("email",r10.getText().toString());
                freemium.put("nom",r9.getText().toString());
                // A radio group with no selection (id -1) is saved as an empty answer.
                freemium.put("r1", radiop1.getCheckedRadioButtonId() == -1 ? "" : ((RadioButton)findViewById(radiop1.getCheckedRadioButtonId())).getText().toString());
                freemium.put("r2", radiop2.getCheckedRadioButtonId() == -1 ? "" : ((RadioButton)findViewById(radiop2.getCheckedRadioButtonId())).getText().toString());
                freemium.put("r3", radiop3.getCheckedRadioButtonId() == -1 ? "" : ((RadioButton)findViewById(radiop3.getCheckedRadioButtonId())).getText().toString());
                freemium.put("r4", radiop4.getCheckedRadioButtonId() == -1 ? "" : ((RadioButton)findViewById(radiop4.getCheckedRadioButtonId())).getText().toString());
                freemium.put("r5", radiop5.getCheckedRadioButtonId() == -1 ? "" : ((RadioButton)findViewById(radiop5.getCheckedRadioButtonId())).getText().toString());
                freemium.put("r6", radiop6.getCheckedRadioButtonId() == -1 ? "" : ((RadioButton)findViewById(radiop6.getCheckedRadioButtonId())).getText().toString());
                // Typed text is stored as entered, including "" when the field is blank.
                freemium.put("r7", r7.getText().toString());
                freemium.put("r8", r8.getText().toString());
                // The screen closes once the server has the answers; a failed save keeps it open.
                freemium.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            Utils.mostrarToast(getApplicationContext(), getString(R.string.error_guardar));
                            return;
                        }
                        // Reached only after a successful save, so the cloud function runs once
                        // for each stored answer set.
                        pushText();

                        Utils.mostrarToast(getApplicationContext(),getString(R.string.freemium_final));
                        finish();
                    }
                });

            }
            catch (Exception e){
                // An exception while building the object is only logged; no toast is shown and the
                // screen stays open.
                Log.v("Freemium",e.toString());
            }
        }

    }
    /**
     * Asks the input method to hide the keyboard once for each of the four text fields' window
     * tokens.
     */
    public void TancarTeclat(){
        Log.v("tancarteclat", "tanco");
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(r7.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(r8.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(r9.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(r10.getWindowToken(), 0);
    }

    /**
     * Sends a push to installations whose userId is empty.
     */
    public void EnviarPush(){

        // Find devices associated with these users
        ParseQuery<ParseInstallation> query = ParseInstallation.getQuery();
        query.whereEqualTo("userId", "");

        // Send push notification to query
        ParsePush push = new ParsePush();
        push.setQuery(query); // Set our Installation query
        push.setMessage("Jordi! han enviat una resposta del freemium!");
        // Sent without a callback, so whether delivery succeeded is never observed.
        push.sendInBackground();
    }

    /**
     * Calls the "SendPushJordi" cloud function. The callback only logs the outcome.
     */
    public void pushText(){
        HashMap<String, String> params = new HashMap<String, String>();
        // The cloud function receives a map with one fixed entry.
        params.put("PARAM1KEY", "PARAM1VALUE");

        ParseCloud.callFunctionInBackground("SendPushJordi", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                try {
                    // Logs "Push ok:" when e is null, otherwise "Push error:" followed by the
                    // exception text.
                    Log.v("Freemium", e == null ? "Push ok:" : "Push error:" + e.toString());

                } catch (Exception ex) {
                    Log.v("Freemium", "Push ok:" + e.toString());
                }
            }
        });
    }



}
