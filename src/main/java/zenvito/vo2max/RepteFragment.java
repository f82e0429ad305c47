/*
 * Shows the signed-in athlete's next race and their latest available training files. onCreateView
 * inflates the layout, shows the spinner, hides the four file rows and starts two independent
 * background Parse queries. The first reads the user's atleta_cursa rows and keeps the nearest
 * future race with its coach comment; if there is none, it shows a fallback title from a Message
 * record in the user's language. The second takes the newest UserFitxers record that is already
 * available and fills up to four rows, each wired through crearEnllac to open a URL after the user
 * confirms. The host activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
package zenvito.vo2max;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import zenvito.vo2max.objects.Usuari;
import zenvito.vo2max.utils.Utils;

import java.util.Date;
import java.util.List;

public class RepteFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The form and spinner views are set in onCreateView and swapped by showProgress, so
     * showProgress must not run before the view is inflated.
     */
    private View mFormView;
 private View mProgressView;
    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so it is null outside that window; onButtonPressed
     * checks for this.
     */
    private OnFragmentInteractionListener mListener;

    public RepteFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RepteFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static RepteFragment newInstance(String param1, String param2) {
        // The parameters travel in the arguments Bundle rather than in fields, so onCreate can
        // read them back when the framework re-creates the fragment.
        RepteFragment fragment = new RepteFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this object and its fields across configuration changes,
        // but the view is still rebuilt, so onCreateView runs both queries again each time.
        setRetainInstance(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("RepteFragment","onCreateView");

        final View v = inflater.inflate(R.layout.fragment_repte, container, false);

        mFormView = v.findViewById(R.id.login_form);
        mProgressView = v.findViewById(R.id.login_progress);
        final TextView nom = (TextView) v.findViewById(R.id.repte_nom);
        final TextView datacursa = (TextView) v.findViewById(R.id.repte_data);
        final TextView distancia = (TextView) v.findViewById(R.id.repte_distancia);
        final TextView desnivell = (TextView) v.findViewById(R.id.repte_desnivell);
        final TextView comentaris = (TextView) v.findViewById(R.id.repte_consells);
        final LinearLayout lcomments = (LinearLayout) v.findViewById(R.id.repte_linear);
        final LinearLayout lcarpetes = (LinearLayout) v.findViewById(R.id.linear_carpetes);
        final RelativeLayout rel1 = (RelativeLayout) v.findViewById(R.id.relative1);
        final RelativeLayout rel2 = (RelativeLayout) v.findViewById(R.id.relative2);
        final RelativeLayout rel3 = (RelativeLayout) v.findViewById(R.id.relative3);
        final RelativeLayout rel4 = (RelativeLayout) v.findViewById(R.id.relative4);
        final TextView carpeta1 = (TextView) v.findViewById(R.id.carpeta1);
        final TextView carpeta2 = (TextView) v.findViewById(R.id.carpeta2);
        final TextView carpeta3 = (TextView) v.findViewById(R.id.carpeta3);
        final TextView carpeta4 = (TextView) v.findViewById(R.id.carpeta4);
        ImageButton button = (ImageButton) v.findViewById(R.id.carpeta1_button);
        ImageButton button1 = (ImageButton) v.findViewById(R.id.carpeta2_button);
        ImageButton button2 = (ImageButton) v.findViewById(R.id.carpeta3_button);
        ImageButton button3 = (ImageButton) v.findViewById(R.id.carpeta4_button);
        // Only the race query's callback hides the spinner; the files query never touches it, so
        // the spinner goes away even if the files are still loading.
        showProgress(true);
        // All four file rows start hidden, and the files callback makes visible only those that
        // have data, or the first row alone with the "not available" text.
        rel1.setVisibility(View.GONE);
        rel2.setVisibility(View.GONE);
        rel3.setVisibility(View.GONE);
        rel4.setVisibility(View.GONE);
        // This query is configured but never executed. Only query_atleta_cursa is run.
        ParseQuery query_curses = new ParseQuery("Curses");
        query_curses.whereGreaterThan("data", new Date());
        query_curses.whereContains("joined", ParseUser.getCurrentUser().getObjectId());
        query_curses.orderByAscending("data");
        // include("nomcursa") asks for the linked race objects to come back with the results, so
        // the later fetchIfNeeded call finds them already loaded.
        ParseQuery query_atleta_cursa = new ParseQuery("atleta_cursa");
        query_atleta_cursa.whereEqualTo("user", ParseUser.getCurrentUser());
        query_atleta_cursa.include("nomcursa");
        Log.v("Repte","user: " + ParseUser.getCurrentUser().getObjectId());
        query_atleta_cursa.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> list, ParseException e) {
                try{
                    // If the query failed, list is null. The resulting NullPointerException is
                    // caught by the outer catch, after the spinner has been hidden.
                    showProgress(false);
                    Log.v("Repte",Integer.toString(list.size()));
                    final Date now=new Date();
                    Date data=null;
                    ParseObject cursaprova=null;
                    ParseObject atletacursa=null;
                    ParseObject cursa = null;
                    // Keep the closest upcoming race the athlete is signed up for
                    for(int i=0;i<list.size();i++){
                        try {
                            // Rows without a linked race are skipped rather than stopping the
                            // loop.
                            if(list.get(i).getParseObject("nomcursa")==null){
                                continue;
                            }
                            cursa=list.get(i).getParseObject("nomcursa").fetchIfNeeded();
                            Log.v("Repte","Cursa trobada!" +cursa.getString("nom"));
                            // Races in the past are ignored. Example: rows for races 10 days and 3
                            // days ahead give data = +10 days first, then the +3 day race is
                            // before it and replaces it. A later race on the same date does not
                            // replace the first, because before() is strict.
                            if(cursa.getDate("data").after(now)){

                                if(data==null){
                                    Log.v("Repte","Cursa trobada!" +cursa.getString("nom"));
                                    data=cursa.getDate("data");
                                    cursaprova=cursa;
                                    atletacursa=list.get(i);
                                }
                                else if(cursa.getDate("data").before(data)){
                                    data=cursa.getDate("data");
                                    cursaprova=cursa;
                                    atletacursa=list.get(i);
                                }
                            }
                        }
                        catch(Exception ex){
                            // Any failure in one row, such as a fetch error or a race without a
                            // date, ends the whole loop. The closest race found up to that row is
                            // still shown.
                            Log.v("Error repte",ex.toString());
                            break;
                        }

                    }
                    // atletacursa is always assigned together with cursaprova, so it is non-null
                    // in this branch.
                    if(cursaprova!=null){
                        lcomments.setVisibility(View.VISIBLE);
                        nom.setText(cursaprova.getString("nom").toUpperCase());
                        datacursa.setText(Utils.InformarDataCurta_repte(cursaprova.getDate("data"),v.getContext()));
                        // Elevation becomes "+" plus the whole metres, e.g. 850 gives "+850m";
                        // distance uses Double.toString, e.g. 21.1 gives "21.1km".
                        desnivell.setText("+"+Integer.toString(cursaprova.getInt("desnivell"))+"m");
                        distancia.setText(Double.toString(cursaprova.getDouble("distancia"))+"km");
                        // A missing or empty coach comment falls back to the same "coming soon"
                        // text used when no race is found.
                        if(atletacursa.getString("beforeCoachComment")!=null&&!atletacursa.getString("beforeCoachComment").equals("")) {
                            comentaris.setText(atletacursa.getString("beforeCoachComment"));
                        }
                        else{
                            comentaris.setText(getString(R.string.repte_proximament));
                        }
                    }
                    else{
                        // No future race: the date line is hidden, and the title is filled in
                        // later by the Message query below.
                        lcomments.setVisibility(View.VISIBLE);
                        datacursa.setVisibility(View.GONE);
                        comentaris.setText(getString(R.string.repte_proximament));
                        ParseQuery<ParseObject> query = ParseQuery.getQuery("Message");
                        // Fetches one specific Message record by its fixed objectId. Its "catalan"
                        // or "spanish" column becomes the title.
                        query.whereEqualTo("objectId", "S39Hi60o26");
                        query.findInBackground(new FindCallback<ParseObject>() {
                            public void done(List<ParseObject> mensaje, ParseException e) {
                                if(e==null){
                                    try{
                                        // The user's language comes from local data via
                                        // Utils.getUsuari. If no user is returned, the title is
                                        // left empty.
                                        Usuari usuari=Utils.getUsuari(getContext(), ParseUser.getCurrentUser().getObjectId());
                                        if(usuari!=null) {
                                            // Switching on a null language, or indexing an empty
                                            // result, throws inside this try and is only logged.
                                            // Any language other than "catalan" uses the Spanish
                                            // text.
                                            switch (usuari.getIdioma()) {
                                                case "catalan":
                                                    nom.setText(mensaje.get(0).getString("catalan").toUpperCase());
                                                    break;

                                                default:
                                                    nom.setText(mensaje.get(0).getString("spanish").toUpperCase());
                                                    break;

                                            }
                                        }
                                    }
                                    catch(Exception ex){
                                        Log.v("Message",ex.toString());
                                    }
                                }


                            }
                        });

                    }


                }
                catch(Exception ex){
                    Log.v("repte",ex.toString());
                }
            }
        } );




        // Descending order on availabledata, the "earlier than now" filter and a limit of 1
        // together return only the most recent record that is already available.
        ParseQuery query_fitxers = new ParseQuery("UserFitxers");
        query_fitxers.whereEqualTo("user", ParseUser.getCurrentUser());
        query_fitxers.orderByDescending("availabledata");
        query_fitxers.whereLessThan("availabledata", new Date());
        query_fitxers.setLimit(1);
        query_fitxers.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> list, ParseException e) {
                try{
                    // e is checked before list is touched. On an error, or when nothing is
                    // available yet, the else branch shows the "not available" text in the first
                    // row.
                    if(e==null&&list.size()>0){
                        //////Recuperem dades usuari
                        Usuari usuari=Utils.getUsuari(getContext(), ParseUser.getCurrentUser().getObjectId());

                        lcarpetes.setVisibility(View.VISIBLE);
                        ParseObject fitxer=list.get(0);
                        // The current-period file is stored as a plain link string on the record.
                        // The three annexes are linked objects, each carrying its own url and
                        // translated titles.
                        if(fitxer.getString("mesoactual")!=null&&!fitxer.getString("mesoactual").equals("")) {

                            rel1.setVisibility(View.VISIBLE);
                            carpeta1.setText(getString(R.string.repte_mesoactual));
                            final String link=fitxer.getString("mesoactual");
                            crearEnllac(rel1,link);
                        }
                        if(fitxer.getParseObject("annex1")!=null){
                            // fetchIfNeeded loads the annex only if its data is not already
                            // present. If it throws, the outer catch stops the filling, so any
                            // later annex rows stay hidden.
                            ParseObject annex1=fitxer.getParseObject("annex1").fetchIfNeeded();
                            rel2.setVisibility(View.VISIBLE);
                            // A missing user maps to "", which falls through to the Spanish title,
                            // so unlike the Message branch a null user still gives a label.
                            switch (usuari!=null?usuari.getIdioma():"") {
                                case "catalan":
                                    carpeta2.setText(annex1.getString("catalan").toUpperCase());
                                    break;

                                default:
                                    carpeta2.setText(annex1.getString("spanish").toUpperCase());
                                    break;

                            }
                            final String link=annex1.getString("url");
                            crearEnllac(rel2,link);
                        }
                        if(fitxer.getParseObject("annex2")!=null){
                            ParseObject annex2=fitxer.getParseObject("annex2").fetchIfNeeded();
                            rel3.setVisibility(View.VISIBLE);
                            switch (usuari!=null?usuari.getIdioma():"") {
                                case "catalan":
                                    carpeta3.setText(annex2.getString("catalan").toUpperCase());
                                    break;

                                default:
                                    carpeta3.setText(annex2.getString("spanish").toUpperCase());
                                    break;

                            }
                            final String link=annex2.getString("url");
                            crearEnllac(rel3,link);
                        }
                        if(fitxer.getParseObject("annex3")!=null){
                            ParseObject annex3=fitxer.getParseObject("annex3").fetchIfNeeded();
                            rel4.setVisibility(View.VISIBLE);
                            switch (usuari!=null?usuari.getIdioma():"") {
                                case "catalan":
                                    carpeta4.setText(annex3.getString("catalan").toUpperCase());
                                    break;

                                default:
                                    carpeta4.setText(annex3.getString("spanish").toUpperCase());
                                    break;

                            }
                            final String link=annex3.getString("url");
                            crearEnllac(rel4,link);
                        }


                    }
                    else{
                        rel1.setVisibility(View.VISIBLE);
                        carpeta1.setText(getString(R.string.repte_mesoactual_nd));
                    }

                }
                catch(Exception ex){
                    Log.v("Repte fitx",ex.toString());
                }
            }
        } );
        return v;
    }
    /**
     * Wires a row so that a tap shows a yes/no dialog and, on yes, opens the link with an
     * ACTION_VIEW intent in whatever app handles it. Only the dialog building is inside the try;
     * the intent launch runs later in the button listener.
     */
    public void crearEnllac(RelativeLayout relative, final String enllac){
        relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
try{
    String url = enllac;
    if ( !url.startsWith("http://") && !url.startsWith("https://") )
    {
        url = "http://" + url;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(R.string.repte_descargar);
    // Not cancelable, so the dialog closes only through one of its two buttons.
    builder.setCancelable(false);
    // url may be reassigned above, so a separate effectively final copy is made for the inner
    // listener to capture.
    final String finalUrl = url;
    builder.setPositiveButton(R.string.si,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(finalUrl));
                    RepteFragment.this.startActivity(myIntent);
                }
            });

    builder.setNegativeButton(R.string.no,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();

                }
            });
    builder.setIcon(R.drawable.logovo2max);
    builder.show();
}
catch(Exception e){
    // The link is logged along with the error, which makes a bad URL easy to spot.
    Log.v("crearEnllac",enllac+" "+e.toString());
}






            }
        });
    }


    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Uses the platform's standard short animation duration for both fades.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set at once and set again when the fade ends. With show true, the form
            // goes GONE immediately while the spinner becomes visible and fades to full opacity.
            mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            // Older platforms swap the two views instantly, with no fade.
            mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        // Guards the window before onAttach and after onDetach, when no host listener is set.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that does not implement the interface fails here at attach time, rather
        // than later when the listener is used.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }
}
