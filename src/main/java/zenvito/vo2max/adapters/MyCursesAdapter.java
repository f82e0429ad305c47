/*
 * Feeds a RecyclerView with the current Parse user's atleta_cursa records, newest first, by
 * wrapping a paginated ParseQueryAdapter and handing counting and view filling to it. The
 * constructor shows the progress view and starts the query. OnQueryLoadListener then hides the
 * progress and calls notifyDataSetChanged, which is when getItemCount changes. onBindViewHolder
 * passes the holder's recycled card into the query adapter's getView, so EventosQuery fills that
 * card in place with race data, an alternating background, the athlete's comment and a coach
 * comment, or turns it into the load-more cell. Each newly reached position slides in once.
 */
package zenvito.vo2max.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.ParseQueryAdapter;
import com.squareup.picasso.Picasso;

import zenvito.vo2max.R;
import zenvito.vo2max.objects.Usuari;
import zenvito.vo2max.utils.Utils;

import java.util.Date;
import java.util.List;

public class MyCursesAdapter extends RecyclerView.Adapter<MyCursesAdapter.ViewHolder> {

    /**
     * Holds the item's root view, which is handed to the query adapter for filling, and its inner
     * CardView (card_view_mycursa), which setAnimation animates.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View cardView;
        CardView container;


        public ViewHolder(View v) {
            super(v);
            this.cardView = v;
            this.container = (CardView) v.findViewById(R.id.card_view_mycursa);

        }
    }

    /**
     * Kept so the inner listener can call notifyDataSetChanged on this adapter after a load.
     */
    private MyCursesAdapter thingsAdapter = this;
    /**
     * Passed as the parent argument to the query adapter's getView on every bind.
     */
    private ViewGroup parseParent;
    private Context context;
    /**
     * Holds the loaded objects and the pagination state; getItemCount and getItem both read from
     * it.
     */
    private ParseQueryAdapter<ParseObject> parseAdapter;
    /**
     * Highest position animated so far; -1 means nothing has been bound yet, so position 0 still
     * slides in.
     */
    private int lastPosition = -1;
    private View mProgressView;
    private View mFormView;
    private RelativeLayout imageFons;

    public MyCursesAdapter(Context context, ViewGroup parseParent, View mProgressView, View mFormView) {
        super();
        this.mProgressView = mProgressView;
        this.mFormView = mFormView;
        // The two views must already be assigned at this point, because showProgress works only on
        // them; context and the query adapter are not needed yet.
        showProgress(true);
        this.parseParent = parseParent;
        this.context = context;
        this.parseAdapter = new EventosQuery(this.context);
        // With pagination on, objects load in pages of 20, and the query adapter adds a next-page
        // cell that getNextPageView fills.
        this.parseAdapter.setPaginationEnabled(true);
        this.parseAdapter.setObjectsPerPage(20);
        this.parseAdapter.addOnQueryLoadListener(new OnQueryLoadListener());
        // Starts the asynchronous query; the list stays empty until OnQueryLoadListener.onLoaded
        // runs.
        this.parseAdapter.loadObjects();

    }

    @Override
    public MyCursesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_layout_mycursa, parent, false);
        return new MyCursesAdapter.ViewHolder(v);
    }

    /**
     * Shows the progress UI and hides the form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Visibility is set before the fade so the view is already in the right state, and set
            // again in onAnimationEnd. A fade cut short still ends in the right visibility.
            mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mFormView.animate().setDuration(200).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(200).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }


    @Override
    public void onBindViewHolder(MyCursesAdapter.ViewHolder holder, int position) {
        // The returned view is ignored. Because holder.cardView is never null, getItemView or
        // getNextPageView fill that same card in place instead of inflating a new one.
        parseAdapter.getView(position, holder.cardView, parseParent);
        //Animacio
        setAnimation(holder.container, position);
    }

    @Override
    public int getItemCount() {
        // Comes straight from the query adapter, so it is 0 until the first load finishes and may
        // include the extra next-page cell.
        return parseAdapter.getCount();
    }

    public ParseObject getItem(int position) {
        try {
            // Any exception from the query adapter, such as a position past the loaded objects, is
            // turned into a null return.
            return parseAdapter.getItem(position);
        } catch (Exception e) {
            return null;
        }
    }

    public class EventosQuery extends ParseQueryAdapter<ParseObject> {

        public EventosQuery(Context context) {

            super(context, new ParseQueryAdapter.QueryFactory<ParseObject>() {
                public ParseQuery<ParseObject> create() {
                    // The current date is only logged; the query below does not filter on it.
                    Date dataActual = new Date();//momment
                    Log.v("data", dataActual.toString());

                    // Only rows whose user pointer equals the logged-in ParseUser are fetched,
                    // newest createdAt first.
                    ParseQuery query = new ParseQuery("atleta_cursa");
                    query.whereEqualTo("user", ParseUser.getCurrentUser());
                    query.orderByDescending("createdAt");
                    query.setLimit(20);

                    return query;
                }
            });
        }

        @Override
        public View getNextPageView(View v, ViewGroup parent) {
            // A null view is inflated from card_layout_cursa, which holds both the race layout and
            // the pagination layout.
            if (v == null) {
                v = View.inflate(context, R.layout.card_layout_cursa, null);
                Log.v("v", "null");
            }

            try {

                LinearLayout layoutCursa = (LinearLayout) v.findViewById(R.id.layout_cursa);
                LinearLayout layoutPag = (LinearLayout) v.findViewById(R.id.layout_pag);
                // The same card layout serves as the load-more cell by hiding the race block and
                // showing the pagination block with its text.
                layoutCursa.setVisibility(View.GONE);
                layoutPag.setVisibility(View.VISIBLE);

                TextView textView = (TextView) v.findViewById(R.id.text1);
                textView.setText(context.getString(R.string.carregar_missatges));
                Log.v("parse", "pagination");

            } catch (Exception e) {
                // A missing child view is only logged, and the card is returned as it is.
                Log.v("getNextPageView", e.toString());
            }

            return v;
        }


        @Override
        public View getItemView(ParseObject parseCursa, View cv, ViewGroup parent) {
            View view = cv;
            if (cv == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_layout_cursa, parent, false);
            }

            // The superclass call runs before the custom binding. Everything after it overwrites
            // the card's fields for this object.
            super.getItemView(parseCursa, view, parent);
            // The race itself is a separate object referenced from nomcursa; its name, date,
            // distance and climb are read from it, while time, position and comments come from
            // parseCursa.
            final ParseObject cursa = (ParseObject) parseCursa.get("nomcursa");
            final TextView nom = (TextView) view.findViewById(R.id.cursa_nom);
            final TextView data = (TextView) view.findViewById(R.id.cursa_data);
            final TextView longitud = (TextView) view.findViewById(R.id.races_longitud_text);

            final TextView desnivell = (TextView) view.findViewById(R.id.races_desnivell_text);

            final TextView posicio = (TextView) view.findViewById(R.id.races_posicio_text);
            final TextView temps = (TextView) view.findViewById(R.id.races_temps_text);
            final ImageView feeling = (ImageView) view.findViewById(R.id.races_feeling);
            final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.cursa_relative);


            final LinearLayout layoutCursa = (LinearLayout) view.findViewById(R.id.layout_cursa);
            final LinearLayout layoutPag = (LinearLayout) view.findViewById(R.id.layout_pag);
            final LinearLayout layoutComplet = (LinearLayout) view.findViewById(R.id.layout_complet);
            final LinearLayout layoutComment = (LinearLayout) view.findViewById(R.id.layout_comment);
            final LinearLayout layoutCommentCoach = (LinearLayout) view.findViewById(R.id.layout_comment_coach);


            final TextView comment = (TextView) view.findViewById(R.id.feedback_comment);
            final ImageView foto = (ImageView) view.findViewById(R.id.feedback_foto);

            final TextView commentCoach = (TextView) view.findViewById(R.id.feedback_comment_coach);
            final ImageView fotoCoach = (ImageView) view.findViewById(R.id.feedback_foto_coach);

            final LinearLayout layoutAlerta = (LinearLayout) view.findViewById(R.id.layout_alerta);
            final LinearLayout layoutNoResponse = (LinearLayout) view.findViewById(R.id.layout_noresponse);
            final LinearLayout layoutNoResponse2 = (LinearLayout) view.findViewById(R.id.layout_noresponse2);
            final LinearLayout layoutNoResponse3 = (LinearLayout) view.findViewById(R.id.layout_noresponse3);
            try {
                layoutCursa.setVisibility(View.VISIBLE);
                layoutPag.setVisibility(View.GONE);
                layoutAlerta.setVisibility(View.GONE);


                // fetchIfNeeded loads the referenced race's fields if they are not present yet, so
                // the reads below see data. It blocks inside the bind, and a ParseException goes
                // to the outer catch.
                cursa.fetchIfNeeded();
                nom.setText(cursa.getString("nom"));
                data.setText(Utils.InformarData(cursa.getDate("data"), view.getContext()));
                // Example: distancia 12.5 shows "12.5km", and desnivell 350 shows "+350m".
                longitud.setText(Double.toString(cursa.getDouble("distancia")) + "km");
                desnivell.setText("+" + Integer.toString(cursa.getInt("desnivell")) + "m");
                // Only complete entries show time and position. Incomplete ones hide all three
                // response rows and show the alert row instead. A recycled card gets each row set.
                if (parseCursa.getBoolean("isFull")) {
                    temps.setText(parseCursa.getString("temps_segons"));
                    posicio.setText(Integer.toString(parseCursa.getInt("posabs")));
                    layoutNoResponse.setVisibility(View.VISIBLE);
                    layoutNoResponse2.setVisibility(View.VISIBLE);
                    layoutNoResponse3.setVisibility(View.VISIBLE);
                } else {
                    layoutNoResponse.setVisibility(View.GONE);
                    layoutNoResponse2.setVisibility(View.GONE);
                    layoutNoResponse3.setVisibility(View.GONE);
                    layoutAlerta.setVisibility(View.VISIBLE);
                }


                // Position of this item in the list, used to alternate row colors
                int index = 0;
                // Linear search of the loaded objects for this object's id. Setting i to the count
                // ends the loop at the first match. With no match, index stays 0 and the row gets
                // the white background.
                for (int i = 0; i < parseAdapter.getCount(); i++) {
                    if (parseCursa.getObjectId() != null) {
                        if (parseCursa.getObjectId().equals(parseAdapter.getItem(i).getObjectId())) {
                            index = i;
                            i = parseAdapter.getCount();
                        }
                    }
                }
                // Example: an item found at index 3 is odd, so it gets the grey background;
                // indexes 0, 2 and 4 stay white.
                boolean parell = index % 2 == 0;

                if (parell) {
                    layout.setBackgroundColor(view.getResources().getColor(R.color.colorFonsLlistesBlanc));
                } else {
                    layout.setBackgroundColor(view.getResources().getColor(R.color.colorFonsLlistesGris));
                }


                // The athlete's comment row is shown only for a non-empty comments string;
                // otherwise it is hidden so a recycled card drops the old text.
                if (parseCursa.getString("comments") != null && !parseCursa.getString("comments").isEmpty()) {
                    comment.setText(parseCursa.getString("comments"));
                    layoutComment.setVisibility(View.VISIBLE);

                    // The photo beside the athlete's comment is looked up through Utils.getUsuari
                    // with the logged-in user's object id, and is loaded only when that record and
                    // a non-empty photo value exist.
                    Usuari user = Utils.getUsuari(context, ParseUser.getCurrentUser().getObjectId());

                    if (user != null) {
                        if (user.getFoto() != null) {
                            if (!user.getFoto().equals("")) {
                                // The logo shows while loading and on error; fit and centerCrop
                                // fill the ImageView bounds and crop the overflow.
                                Picasso.with(context).load(user.getFoto())
                                        .placeholder(R.drawable.logobig)
                                        .error(R.drawable.logobig)
                                        .fit()
                                        .centerCrop()
                                        .into(foto);
                            }
                        }
                    }
                } else {
                    layoutComment.setVisibility(View.GONE);
                }

                // An explicit coachComments string takes precedence over defaultCoachComment,
                // which is consulted only when coachComments is null or empty.
                if (parseCursa.getString("coachComments") != null && !parseCursa.getString("coachComments").isEmpty()) {
                    commentCoach.setText(parseCursa.getString("coachComments"));
                    layoutCommentCoach.setVisibility(View.VISIBLE);

                    // The entrenador record comes from Utils.getUsuari with a fixed object id, and
                    // its photo goes next to the coach comment.
                    Usuari entrenador = Utils.getUsuari(context, "kWtTVG3FGB");

                    if (entrenador != null) {
                        if (entrenador.getFoto() != null) {
                            if (!entrenador.getFoto().equals("")) {
                                Picasso.with(context).load(entrenador.getFoto())
                                        .placeholder(R.drawable.logobig)
                                        .error(R.drawable.logobig)
                                        .fit()
                                        .centerCrop()
                                        .into(fotoCoach);
                            }
                        }
                    }

                } else {
                    layoutCommentCoach.setVisibility(View.GONE);
                    try {
                        // The fallback comment is another object referenced from this row. The
                        // coach row stays hidden unless that reference exists.
                        ParseObject defaultCoachComment = parseCursa.getParseObject("defaultCoachComment");

                        if (defaultCoachComment != null) {
                            // Fetched before reading so the answer fields are available. A failure
                            // is caught just below, which leaves the row in whatever state was
                            // reached.
                            defaultCoachComment.fetchIfNeeded();
                            layoutCommentCoach.setVisibility(View.VISIBLE);
                            String idioma;
                            Usuari entrenador = Utils.getUsuari(context, "kWtTVG3FGB");

                            if (entrenador != null) {
                                idioma = entrenador.getIdioma();

                                // Only the value "catalan" picks answer_catalan; any other
                                // language string falls through to answer_spanish.
                                switch (idioma) {
                                    case "catalan":
                                        commentCoach.setText(defaultCoachComment.getString("answer_catalan"));
                                        break;
                                    default:
                                        commentCoach.setText(defaultCoachComment.getString("answer_spanish"));
                                        break;
                                }

                                if (entrenador.getFoto() != null) {
                                    if (!entrenador.getFoto().equals("")) {
                                        Picasso.with(context).load(entrenador.getFoto())
                                                .placeholder(R.drawable.logobig)
                                                .error(R.drawable.logobig)
                                                .fit()
                                                .centerCrop()
                                                .into(fotoCoach);
                                    }
                                }
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }


            } catch (Exception e) {
                // Any failure while binding is only logged. The card keeps whatever fields were
                // set before the failure.
                Log.v("CursesAdapter", e.toString());
            }
            return view;
        }

    }

    public class OnQueryLoadListener implements ParseQueryAdapter.OnQueryLoadListener<ParseObject> {
        public OnQueryLoadListener() {

        }

        @Override
        public void onLoading() {

            // Only logs; the progress view was already shown by the constructor.
            Log.v("Curses", "onLoading");

        }

        @Override
        public void onLoaded(List<ParseObject> list, Exception e) {

            Log.v("Curses", "onLoaded");
            // The progress UI is hidden even when the load returned an exception, so a failed load
            // leaves an empty list rather than a spinner, and is told.
            if (e != null) {
                Utils.mostrarToast(context, context.getString(R.string.error_carregar));
            }
            showProgress(false);

            // The count in getItemCount has changed, so RecyclerView must be told to re-query it
            // and rebind rows.
            thingsAdapter.notifyDataSetChanged();

        }
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            // Example: binding positions 0, 1 and 2 animates each, leaving lastPosition at 2.
            // Scrolling back and rebinding position 1 does not animate again.
            lastPosition = position;
        }
    }

}
