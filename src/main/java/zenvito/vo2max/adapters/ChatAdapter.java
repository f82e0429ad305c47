/*
 * Shows chat messages from the Parse "ChatsMessages" class in a RecyclerView by wrapping a
 * paginated ParseQueryAdapter. The constructor shows the progress view, builds an EventosQuery
 * with 30 objects per page, attaches OnQueryLoadListener and starts the load. When a load
 * finishes, onLoaded hides the progress view and tells the RecyclerView to refresh, and from then
 * on getItemCount and onBindViewHolder delegate to the Parse adapter. EventosQuery.getItemView
 * fills each card by looking up the sender in the usuaris list, and getNextPageView turns the same
 * card layout into a load-more row. A delete request sets the reload flag, which outside code
 * reads and clears through isReload and setReload.
 */
package zenvito.vo2max.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.ParseQueryAdapter;
import com.squareup.picasso.Picasso;

import zenvito.vo2max.R;
import zenvito.vo2max.objects.Usuari;
import zenvito.vo2max.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {
    /**
     * Parent view group passed to parseAdapter.getView on every bind, because the RecyclerView
     * itself never hands one to onBindViewHolder.
     */
    private ViewGroup parseParent;
    private Context context;

    private RelativeLayout imageFons;

    /**
     * Outer-adapter reference that the inner load listener uses to call notifyDataSetChanged on
     * this RecyclerView adapter rather than on the Parse adapter.
     */
    private ChatAdapter thingsAdapter = this;
    private ParseQueryAdapter<ParseObject> parseAdapter;

    /**
     * Highest position slid in so far by setAnimation; starting at -1 lets position 0 animate on
     * its first bind.
     */
    private int lastPosition = -1;
    /**
     * Set to true when a delete is queued from a card's delete button, and cleared by the
     * constructor or setReload.
     */
    private boolean reload = false;
    /**
     * Loaded once in the constructor, so a sender added after that is not found and the card falls
     * back to a fresh Usuari.
     */
    private ArrayList<Usuari> usuaris;

    /**
     * Spinner and content views that showProgress swaps between; the constructor must assign both
     * before it first calls showProgress.
     */
    private View mProgressView;
    private View mFormView;

    public class OnFragmentInteractionListener {
    }


    /**
     * Holds the inflated card; cardView is the root that onBindViewHolder passes to the Parse
     * adapter as its convertView, so the Parse adapter fills the RecyclerView's own view in place.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View cardView;
        CardView container;
        // Constructor
        public ViewHolder(View v) {
            super(v);
            cardView = v;
            container = (CardView) v.findViewById(R.id.card_view_xat);
        }
    }

    /**
     * Order matters here: the progress views are assigned before showProgress(true) dereferences
     * them, and the load listener is added before loadObjects so the first onLoaded is not missed.
     */
    public ChatAdapter(Context context, ViewGroup parseParent, View mProgressView, View mFormView) {

        this.mProgressView = mProgressView;
        this.mFormView = mFormView;
        showProgress(true);
        this.parseParent = parseParent;
        this.context = context;
        // Users are read before the first load so getItemView can match senders as soon as rows
        // arrive.
        usuaris = Utils.getUsuaris(context);
        parseAdapter = new EventosQuery(context);
        reload = false;
        // With pagination on, the Parse adapter adds an extra next-page cell after a full page;
        // getCount includes it, and getView draws it through getNextPageView.
        parseAdapter.setPaginationEnabled(true);

        parseAdapter.setObjectsPerPage(30);

        parseAdapter.addOnQueryLoadListener(new OnQueryLoadListener());

        parseAdapter.loadObjects();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ChatAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_layout_xat, parent, false);
        // Every row, including the next-page cell, uses card_layout_xat, so a holder can be
        // recycled between the two kinds.
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // Fade length in milliseconds for both views.
        int shortAnimTime = 200;
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Visibility is set at once and set again in the end listener, so each view ends in
            // the requested state even if the alpha fade is interrupted.
            mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            // The progress view takes the opposite visibility and alpha of the form view, so one
            // is shown while the other is hidden.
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
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The count comes from the Parse adapter and includes its next-page cell, so it is one
        // more than the loaded messages while more pages remain.
        return parseAdapter.getCount();
    }

    /**
     * Any exception from the Parse adapter, such as an out-of-range position, is turned into a
     * null return, so callers must check for null.
     */
    public ParseObject getItem(int position) {
        try {
            return parseAdapter.getItem(position);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lets outside code see that a delete was queued and decide whether to reload; nothing in this
     * adapter acts on the flag.
     */
    public boolean isReload() {
        return reload;
    }

    public void setReload(boolean reload) {
        this.reload = reload;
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
            Log.v("Xat", "onLoading");
        }


        /**
         * Runs after the first page and after each next-page load; on error a toast is shown, but
         * the progress view is still hidden and the list refreshed with whatever is loaded.
         */
        @Override
        public void onLoaded(List<ParseObject> parseObjects, Exception e) {
            Log.v("Curses", "onLoaded");
            if (e != null) {
                Utils.mostrarToast(context, context.getString(R.string.error_carregar));
            }
            showProgress(false);

            // The Parse adapter changes its data without the RecyclerView knowing, so a full
            // refresh is needed for getItemCount and the bound rows to catch up.
            thingsAdapter.notifyDataSetChanged();


        }
    }


    /**
     * The factory below runs on each load, so every page is requested with the same filter and
     * order.
     */
    public class EventosQuery extends ParseQueryAdapter<ParseObject> {
        public EventosQuery(Context context) {
            super(context, new ParseQueryAdapter.QueryFactory<ParseObject>() {
                @Override
                public ParseQuery<ParseObject> create() {

                    Log.v("query", "faigquery");
                    // Only messages whose chatStatus is "gen" are fetched.
                    ParseQuery query = new ParseQuery("ChatsMessages");
                    query.setLimit(50);
                    // The current date is only logged; the query is not filtered by it.
                    Date data = new Date();
                    Log.v("data", data.toString());
                    query.whereEqualTo("chatStatus", "gen");

                    // Newest first by regdate, so the first page holds the latest messages and the
                    // next-page row brings in older ones.
                    query.orderByDescending("regdate");
                    return query;
                }
            });
        }

        @Override
        public View getNextPageView(View v, ViewGroup parent) {
            // With no view to reuse, the card layout is inflated with no parent.
            if (v == null) {
                v = View.inflate(context, R.layout.card_layout_xat, null);
                Log.v("v", "null");
            }

            // Shows the pagination strip and writes the load-more label into text1; a missing view
            // makes the catch log it and return v as it is.
            try {

                LinearLayout linearPag = (LinearLayout) v.findViewById(R.id.layout_pag);
                LinearLayout linearText = (LinearLayout) v.findViewById(R.id.layout_card);
                TextView missatge = (TextView) v.findViewById(R.id.text1);

                TextView itemText = (TextView) v.findViewById(R.id.text1);

                Log.v("parse", itemText.getText().toString());
                linearPag.setVisibility(View.VISIBLE);
                missatge.setText(context.getString(R.string.carregar_missatges));
                Log.v("parse", "pagination");

            } catch (Exception e) {
                Log.v("getNextPageView", e.toString());
            }

            return v;
        }


        /**
         * Fills a message card in three stages: find the message's index, resolve the sender from
         * usuaris, then set side, colours, text, photo and delete button by the sender's colour.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public View getItemView(final ParseObject object, View v, final ViewGroup parent) {
            final View view;
            int position = 0;
            // A recycled card may have been drawn for another message or as the next-page row, so
            // every part shown below is set explicitly.
            if (v == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout_xat, parent, false);
            } else {
                view = v;
            }


            // The base class binds the same view first; everything after this overrides views by
            // id.
            super.getItemView(object, view, parent);
            TextView nom = (TextView) view.findViewById(R.id.xat_nom);
            TextView nom2 = (TextView) view.findViewById(R.id.xat_nom2);

            TextView text = (TextView) view.findViewById(R.id.xat_text);
            TextView data = (TextView) view.findViewById(R.id.xat_data);
            TextView carregar = (TextView) view.findViewById(R.id.text1);

            ImageView xatfoto = (ImageView) view.findViewById(R.id.xatfoto);
            ImageView xatfoto2 = (ImageView) view.findViewById(R.id.xatfoto2);

            ImageButton borrar1 = (ImageButton) view.findViewById(R.id.xat_delete);
            ImageButton borrar2 = (ImageButton) view.findViewById(R.id.xat_delete2);

            LinearLayout linearPag = (LinearLayout) view.findViewById(R.id.layout_pag);
            LinearLayout linearText = (LinearLayout) view.findViewById(R.id.linear_text);
            LinearLayout linearCard1 = (LinearLayout) view.findViewById(R.id.layout_card);
            LinearLayout linearCard2 = (LinearLayout) view.findViewById(R.id.layout_card2);


            try {
                // Linear search by objectId for this message's index; position stays 0 when
                // nothing matches or the id is null.
                for (int i = 0; i < parseAdapter.getCount(); i++) {

                    if (object.getObjectId() != null && object.getObjectId().equals(parseAdapter.getItem(i).getObjectId())) {
                        position = i;
                        // Setting i to the count ends the loop at the first match.
                        i = parseAdapter.getCount();
                    }
                }


                if (position > 1) {
                    // compares with the previous message's sender; the result is not used
                    object.getString("fromUser").equals(parseAdapter.getItem(position - 1).getString("fromUser"));
                }
            } catch (Exception e) {
                // a failed position lookup still lets the message be drawn
            }


            try {
                Usuari usuari = new Usuari();


                // Uses contains, a substring test on the stored objectid; when several users
                // match, the last one wins.
                for (Usuari u : usuaris) {
                    if (u.getObjectid() != null && u.getObjectid().contains(object.getString("fromUser"))) {
                        usuari = u;
                    }
                }
                // An even colour number puts the message on the left, using nom, xatfoto and
                // borrar1; an odd one puts it on the right, using nom2, xatfoto2 and borrar2. For
                // example colour 4 gives the left side and colour 7 the right.
                Boolean parell = true;
                if (usuari.getColor() % 2 == 0)
                    parell = true;
                else
                    parell = false;

                // Colours 1 to 10 each pick their own bubble drawable; any other value, including
                // 0, uses the first one.
                switch (usuari.getColor()) {
                    case 1:
                        text.setBackground(context.getResources().getDrawable(R.drawable.layout_fons_shadow_xat1));
                        break;
                    case 2:
                        text.setBackground(context.getResources().getDrawable(R.drawable.layout_fons_shadow_xat2));
                        break;
                    case 3:
                        text.setBackground(context.getResources().getDrawable(R.drawable.layout_fons_shadow_xat3));
                        break;
                    case 4:
                        text.setBackground(context.getResources().getDrawable(R.drawable.layout_fons_shadow_xat4));
                        break;
                    case 5:
                        text.setBackground(context.getResources().getDrawable(R.drawable.layout_fons_shadow_xat5));
                        break;
                    case 6:
                        text.setBackground(context.getResources().getDrawable(R.drawable.layout_fons_shadow_xat6));
                        break;
                    case 7:
                        text.setBackground(context.getResources().getDrawable(R.drawable.layout_fons_shadow_xat7));
                        break;
                    case 8:
                        text.setBackground(context.getResources().getDrawable(R.drawable.layout_fons_shadow_xat8));
                        break;
                    case 9:
                        text.setBackground(context.getResources().getDrawable(R.drawable.layout_fons_shadow_xat9));
                        break;
                    case 10:
                        text.setBackground(context.getResources().getDrawable(R.drawable.layout_fons_shadow_xat10));
                        break;
                    default:
                        text.setBackground(context.getResources().getDrawable(R.drawable.layout_fons_shadow_xat1));
                        break;
                }

                if (parell) {

                    nom.setText(usuari.getNom() + "\n" + Utils.InformarDataHoraXat(object.getDate("regdate"), view.getContext()));
                    nom.setVisibility(View.VISIBLE);
                    nom2.setVisibility(View.GONE);
                    xatfoto.setVisibility(View.VISIBLE);
                    borrar1.setVisibility(View.VISIBLE);
                    xatfoto2.setVisibility(View.GONE);
                    borrar2.setVisibility(View.GONE);
                    linearText.setGravity(Gravity.LEFT);
                    // Colours above 6 use xattext1 and the rest xattext2, so colour 7 gets
                    // xattext1 and colour 6 gets xattext2.
                    if (usuari.getColor() > 6) {
                        text.setTextColor(context.getResources().getColor(R.color.xattext1));
                    } else {
                        text.setTextColor(context.getResources().getColor(R.color.xattext2));
                    }


                } else {

                    nom2.setText(usuari.getNom() + "\n" + Utils.InformarDataHoraXat(object.getDate("regdate"), view.getContext()));
                    nom2.setVisibility(View.VISIBLE);
                    nom.setVisibility(View.GONE);
                    xatfoto2.setVisibility(View.VISIBLE);
                    borrar2.setVisibility(View.VISIBLE);
                    xatfoto.setVisibility(View.GONE);
                    borrar1.setVisibility(View.GONE);
                    linearText.setGravity(Gravity.RIGHT);

                    if (usuari.getColor() > 6) {
                        text.setTextColor(context.getResources().getColor(R.color.xattext1));
                    } else {
                        text.setTextColor(context.getResources().getColor(R.color.xattext2));
                    }


                    // The locals now point at the right-side photo and delete button, so the
                    // shared code below sets up whichever side is in use without branching again.
                    xatfoto = xatfoto2;
                    borrar1 = borrar2;

                }


                // Hides the pagination strip, since the recycled view may have been the next-page
                // row.
                linearPag.setVisibility(View.GONE);
                // The message is rendered as HTML, and LinkMovementMethod makes its links
                // clickable.
                text.setText(Html.fromHtml(object.getString("message")));
                text.setMovementMethod(LinkMovementMethod.getInstance());
                data.setText(Utils.InformarDataHora(object.getDate("regdate"), view.getContext()));


                // With a photo URL, Picasso loads it cropped to fit, using ic_noti as placeholder
                // and on error.
                if (usuari != null && usuari.getFoto() != null && !usuari.getFoto().equals(""))
                    Picasso.with(ChatAdapter.this.context).load(usuari.getFoto()).placeholder(R.drawable.ic_noti).error(R.drawable.ic_noti).fit().centerCrop().into(xatfoto);
                else {
                    // Cancelling any pending Picasso request on this recycled ImageView stops an
                    // earlier load from replacing the default icon.
                    Picasso.with(ChatAdapter.this.context).cancelRequest(xatfoto);
                    xatfoto.setImageResource(R.drawable.ic_noti);
                }

                // Hidden by default; it is shown only to the message's sender or when getCoach
                // returns 1. If there is no current Parse user, the exception is logged below and
                // the button stays hidden.
                borrar1.setVisibility(View.GONE);

                if (ParseUser.getCurrentUser().getObjectId().equals(object.getString("fromUser"))
                        || Utils.getCoach(context) == 1) {
                    borrar1.setVisibility(View.VISIBLE);
                    borrar1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.v("esborrar", object.getObjectId());
                            try {
                                Utils.mostrarToast(context, context.getString(R.string.xat_esborrar));
                                // deleteEventually queues the delete without waiting for it, and
                                // the list is not reloaded here; only the reload flag records the
                                // request.
                                ParseObject.createWithoutData("ChatsMessages", object.getObjectId()).deleteEventually();
                                reload = true;
                            } catch (Exception e) {
                                Log.v("ChatAdapterEsbor", e.toString());
                            }
                        }
                    });


                }

            } catch (Exception e) {
                // Any failure while binding is logged and the partly filled view is still
                // returned, so the row still appears.
                Log.v("Erros xat", e.toString());
            }

            return view;

        }
    }


    /**
     * Slides in a row only when its position is beyond every position animated before. For
     * example, after 0, 1 and 2 have animated, binding 1 again does nothing.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);

            lastPosition = position;
        }
    }

    /**
     * Fades the view from transparent to opaque over one second.
     */
    private void setFadeAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000);
        view.startAnimation(anim);
    }
}
