/*
 * Lists future "Curses" records in a RecyclerView through a paginated ParseQueryAdapter. The
 * constructor shows the progress view, sets 20 objects per page, attaches the load listener and
 * starts loading, and onLoaded hides the progress view and notifies the RecyclerView. Binding goes
 * through the Parse adapter's getView, which calls EventosQuery.getItemView for records and
 * getNextPageView for the load-more row. Both use the same card layout, so each one switches
 * between layout_cursa and layout_pag. Rows alternate background by position and are highlighted
 * when the current user appears in the record's joined array, and setAnimation slides rows in the
 * first time they pass lastPosition.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.ParseQueryAdapter;

import zenvito.vo2max.R;
import zenvito.vo2max.utils.Utils;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class CursesAdapter extends RecyclerView.Adapter<CursesAdapter.ViewHolder> {
    private ViewGroup parseParent;
    private Context context;

    private RelativeLayout imageFons;

    /**
     * Lets the inner load listener notify this RecyclerView adapter.
     */
    private CursesAdapter thingsAdapter = this;
    private ParseQueryAdapter<ParseObject> parseAdapter;

    /**
     * Highest position animated so far; -1 lets position 0 animate.
     */
    private int lastPosition = -1;
    private View mProgressView;
    private View mFormView;


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View cardView;
        CardView container;

        public ViewHolder(View v) {
            super(v);
            cardView = v;
            container = (CardView) v.findViewById(R.id.card_view_cursa);
        }
    }

    /**
     * As in the chat list, the progress views are set before showProgress(true) uses them, and the
     * listener is attached before loadObjects.
     */
    public CursesAdapter(Context context, ViewGroup parseParent, View mProgressView, View mFormView) {

        this.mProgressView = mProgressView;
        this.mFormView = mFormView;
        showProgress(true);
        this.parseParent = parseParent;
        this.context = context;

        parseAdapter = new EventosQuery(context);

        parseAdapter.setPaginationEnabled(true);

        // The load-more cell appears after each full page of 20.
        parseAdapter.setObjectsPerPage(20);

        parseAdapter.addOnQueryLoadListener(new OnQueryLoadListener());

        parseAdapter.loadObjects();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public CursesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        // create a new view

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_layout_cursa, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        int shortAnimTime = 200;
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Visibility is applied at once and again when the fade ends, so the final state holds
            // even if the animation is cut short.
            mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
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
            mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        parseAdapter.getView(position, holder.cardView, parseParent);
        // The slide-in runs on the card container after the Parse adapter has filled the view.
        setAnimation(holder.container, position);


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Includes the Parse adapter's next-page cell while more pages remain.
        return parseAdapter.getCount();
    }

    /**
     * Exceptions from the Parse adapter, such as an out-of-range position, are returned as null.
     */
    public ParseObject getItem(int position) {
        try {
            return parseAdapter.getItem(position);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Animates only positions beyond the highest seen, so scrolling back up does not replay the
     * slide.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);

            lastPosition = position;
        }
    }


    /********************************************************************************************************
     *
     *
     *
     *                      CERCA I CÀRREGA PARSE
     *
     *
     */


    public class OnQueryLoadListener implements ParseQueryAdapter.OnQueryLoadListener<ParseObject> {
        @Override
        public void onLoading() {
            Log.v("Curses", "onLoading");


        }


        /**
         * Runs after every page load; an error only adds a toast, and the progress view is hidden
         * and the list refreshed either way.
         */
        @Override
        public void onLoaded(List<ParseObject> parseObjects, Exception e) {
            Log.v("Curses", "onLoaded");
            if (e != null) {
                Utils.mostrarToast(context, context.getString(R.string.error_carregar));
            }
            showProgress(false);
            thingsAdapter.notifyDataSetChanged();


        }
    }


    public class EventosQuery extends ParseQueryAdapter<ParseObject> {
        public EventosQuery(Context c) {
            super(c, new QueryFactory<ParseObject>() {
                @Override
                public ParseQuery<ParseObject> create() {

                    // The date is taken each time the factory runs, so each load fetches records
                    // whose data is after that moment, soonest first.
                    ParseQuery query = new ParseQuery("Curses");
                    Date data = new Date();
                    Log.v("data", data.toString());
                    query.whereGreaterThan("data", data);
                    query.orderByAscending("data");
                    query.setLimit(20);

                    return query;
                }
            });

        }

        /**
         * Hides the record part of the card, shows the pagination strip and paints both white, so
         * a recycled record card reads as a load-more row.
         */
        @Override
        public View getNextPageView(View v, ViewGroup parent) {
            if (v == null) {
                v = View.inflate(context, R.layout.card_layout_cursa, null);
                Log.v("v", "null");
            }

            try {
                LinearLayout linearCursa = (LinearLayout) v.findViewById(R.id.layout_cursa);
                LinearLayout linearPag = (LinearLayout) v.findViewById(R.id.layout_pag);
                RelativeLayout r = (RelativeLayout) v.findViewById(R.id.cursa_relative);
                linearCursa.setVisibility(View.GONE);
                linearPag.setVisibility(View.VISIBLE);
                r.setBackgroundColor(v.getResources().getColor(R.color.colorFonsLlistesBlanc));
                linearPag.setBackgroundColor(v.getResources().getColor(R.color.colorFonsLlistesBlanc));
                TextView itemText = (TextView) v.findViewById(R.id.text1);
                itemText.setText(context.getString(R.string.carregar_missatges_posteriors));

                Log.v("parse", "pagination");

            } catch (Exception e) {
                Log.v("getNextPageView", e.toString());
            }


            return v;
        }


        @Override
        public View getItemView(final ParseObject object, View v, final ViewGroup parent) {
            // A recycled view may have been the next-page row, so the record part is shown and the
            // strip hidden before filling.
            final View view;
            if (v == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout_cursa, parent, false);
            } else {
                view = v;
            }


            super.getItemView(object, view, parent);
            TextView nom = (TextView) view.findViewById(R.id.cursa_nom);
            TextView data = (TextView) view.findViewById(R.id.cursa_data);
            TextView t_long = (TextView) view.findViewById(R.id.races_longitud_text);
            TextView t_desnivell = (TextView) view.findViewById(R.id.races_desnivell_text);
            RelativeLayout relative = (RelativeLayout) view.findViewById(R.id.cursa_relative);
            LinearLayout linearCursa = (LinearLayout) view.findViewById(R.id.layout_cursa);
            LinearLayout linearPag = (LinearLayout) view.findViewById(R.id.layout_pag);
            try {
                linearCursa.setVisibility(View.VISIBLE);
                linearPag.setVisibility(View.GONE);
                nom.setText(object.getString("nom"));
                data.setText(Utils.InformarData(object.getDate("data"), view.getContext()));
                // Distance is printed with Double.toString, so 21.1 shows as "21.1km" and 10 as
                // "10.0km"; climb 850 shows as "+850m".
                t_long.setText(Double.toString(object.getDouble("distancia")) + "km");
                t_desnivell.setText("+" + Integer.toString(object.getInt("desnivell")) + "m");


                int position = 0;
                // Linear search by objectId for this record's index, stopping at the first match;
                // position stays 0 if none is found.
                for (int i = 0; i < parseAdapter.getCount(); i++) {

                    if (object.getObjectId() != null && object.getObjectId().equals(parseAdapter.getItem(i).getObjectId())) {
                        position = i;
                        i = parseAdapter.getCount();
                    }
                }


                boolean parell = false;

                // Even indexes get the white background and odd ones grey, so rows 0, 1 and 2 come
                // out white, grey and white.
                if (position % 2 == 0)
                    parell = true;
                else
                    parell = false;
                if (parell) {
                    relative.setBackgroundColor(view.getResources().getColor(R.color.colorFonsLlistesBlanc));
                } else {
                    relative.setBackgroundColor(view.getResources().getColor(R.color.colorFonsLlistesGris));
                }
                try {
                    // Each entry in joined is read as an object with an objectId; a match with the
                    // current user replaces the stripe colour with Gris6. Errors here are caught
                    // on their own, so the rest of the card stays filled.
                    JSONArray joined = object.getJSONArray("joined");

                    if (joined != null) {
                        for (int j = 0; j < joined.length(); j++) {
                            if (joined.getJSONObject(j).getString("objectId").equals(ParseUser.getCurrentUser().getObjectId())) {


                                relative.setBackgroundColor(view.getResources().getColor(R.color.colorFonsLlistesGris6));

                            }
                        }


                    }

                } catch (Exception er) {
                    Log.v("Excepció Joined", er.toString());
                }


            } catch (Exception e) {
                // Any failure while filling is logged and the card is returned as far as it got.
                Log.v("CursesAdapter", e.toString());
            }


            return view;

        }
    }


}
