/*
 * Lists Parse Productes in a RecyclerView, ordered by prioritat, and lets the user add or remove
 * units of each product in a cart kept through Utils. Construction shows the progress view and
 * starts the paginated query. OnQueryLoadListener hides the progress and calls
 * notifyDataSetChanged when the query returns. Each bind hands the holder's card to the query
 * adapter, which fills it in place with name, price, photo, the current cart count and button
 * listeners, or turns it into a load-more cell. The buttons read the whole cart list, change one
 * entry and write the list back, and the count on the card is updated at the same time.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.squareup.picasso.Picasso;

import zenvito.vo2max.R;
import zenvito.vo2max.objects.Carret;
import zenvito.vo2max.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProducteAdapter extends RecyclerView.Adapter<ProducteAdapter.ViewHolder> {

    /**
     * The root card is filled by the query adapter; container (card_view_cursa) is the CardView
     * that setAnimation slides in.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View cardView;
        CardView container;


        public ViewHolder(View v) {
            super(v);
            this.cardView = v;
            this.container = (CardView) v.findViewById(R.id.card_view_cursa);

        }
    }

    /**
     * Lets the inner load listener call notifyDataSetChanged on the outer adapter.
     */
    private ProducteAdapter thingsAdapter = this;
    private ViewGroup parseParent;
    private Context context;
    private ParseQueryAdapter<ParseObject> parseAdapter;
    /**
     * Highest position animated so far, starting at -1 so the first row animates.
     */
    private int lastPosition = -1;
    private View mProgressView;
    private View mFormView;
    private RelativeLayout imageFons;

    public ProducteAdapter(Context context, ViewGroup parseParent, View mProgressView, View mFormView) {
        super();
        this.mProgressView = mProgressView;
        this.mFormView = mFormView;
        // Only the two views assigned just above are touched here, so this must stay after those
        // assignments.
        showProgress(true);
        this.parseParent = parseParent;
        this.context = context;
        this.parseAdapter = new EventosQuery(this.context);
        this.parseAdapter.setPaginationEnabled(true);
        this.parseAdapter.setObjectsPerPage(20);
        this.parseAdapter.addOnQueryLoadListener(new OnQueryLoadListener());
        // Loads asynchronously; getItemCount stays 0 until onLoaded calls notifyDataSetChanged.
        this.parseAdapter.loadObjects();

    }

    @Override
    public ProducteAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached to parent here, since RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_layout_producte, parent, false);
        return new ProducteAdapter.ViewHolder(v);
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
            // Visibility is set before and again after the 200 ms fade, so an interrupted
            // animation still leaves the right view showing.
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
    public void onBindViewHolder(ProducteAdapter.ViewHolder holder, int position) {
        // Fills holder.cardView in place; because it is never null, getItemView does not inflate a
        // new view, and the returned view needs no use.
        parseAdapter.getView(position, holder.cardView, parseParent);
        //Animacio
        setAnimation(holder.container, position);
    }

    @Override
    public int getItemCount() {
        return parseAdapter.getCount();
    }

    /**
     * Returns null instead of throwing for a position the query adapter can't serve.
     */
    public ParseObject getItem(int position) {
        try {
            return parseAdapter.getItem(position);
        } catch (Exception e) {
            return null;
        }
    }

    public class EventosQuery extends ParseQueryAdapter<ParseObject> {

        public EventosQuery(Context context) {

            super(context, new ParseQueryAdapter.QueryFactory<ParseObject>() {
                public ParseQuery<ParseObject> create() {
                    // Fetches all products regardless of user, lowest prioritat first.
                    ParseQuery query = new ParseQuery("Productes");

                    query.orderByAscending("prioritat");

                    query.setLimit(50);

                    return query;
                }
            });
        }

        @Override
        public View getNextPageView(View v, ViewGroup parent) {
            if (v == null) {
                v = View.inflate(context, R.layout.card_layout_producte, null);
                Log.v("v", "null");
            }

            try {

                LinearLayout layoutCursa = (LinearLayout) v.findViewById(R.id.layout_cursa);
                LinearLayout layoutPag = (LinearLayout) v.findViewById(R.id.layout_pag);
                // The pagination cell reuses the product card: the product block is hidden, and
                // both backgrounds are set to white, which overrides any grey left on a recycled
                // card.
                RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.cursa_relative);

                layoutCursa.setVisibility(View.GONE);
                layoutPag.setVisibility(View.VISIBLE);
                layout.setBackgroundColor(v.getResources().getColor(R.color.colorFonsLlistesBlanc));
                layoutPag.setBackgroundColor(v.getResources().getColor(R.color.colorFonsLlistesBlanc));

                TextView textView = (TextView) v.findViewById(R.id.text1);
                textView.setText(context.getString(R.string.carregar_missatges_posteriors));
                Log.v("parse", "pagination");

            } catch (Exception e) {
                // Failures are only logged; the card is still returned.
                Log.v("getNextPageView", e.toString());
            }

            return v;
        }


        @Override
        public View getItemView(final ParseObject producte, View cv, ViewGroup parent) {
            View view = cv;
            if (cv == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_layout_producte, parent, false);
            }

            // Runs before the custom binding, which then sets every field for this product.
            super.getItemView(producte, view, parent);
            final TextView nom = (TextView) view.findViewById(R.id.producte_nom);
            final TextView subnom = (TextView) view.findViewById(R.id.producte_subnom);
            final TextView descripcio = (TextView) view.findViewById(R.id.producte_descripcio);
            final TextView preu = (TextView) view.findViewById(R.id.producte_preu);
            final ImageView foto = (ImageView) view.findViewById(R.id.productes_foto);
            final Button afegir = (Button) view.findViewById(R.id.producte_afegir);
            final Button treure = (Button) view.findViewById(R.id.producte_treure);
            final TextView unitats = (TextView) view.findViewById(R.id.producte_unitats);

            final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.cursa_relative);
            final LinearLayout layoutCursa = (LinearLayout) view.findViewById(R.id.layout_cursa);
            final LinearLayout layoutPag = (LinearLayout) view.findViewById(R.id.layout_pag);


            try {
                layoutCursa.setVisibility(View.VISIBLE);
                layoutPag.setVisibility(View.GONE);
                // The count is cleared first, so a recycled card doesn't keep the previous
                // product's number if binding stops early.
                unitats.setText("");

                nom.setText(producte.getString("nom"));

                subnom.setText(producte.getString("subnom"));

                descripcio.setText(producte.getString("descripcio"));
                // The "0.00" pattern always prints two decimals using the default locale's
                // separator. Example: a rounded price of 3.5 shows "3.50€", or "3,50€" in a comma
                // locale.
                DecimalFormat format = new DecimalFormat("0.00");
                double p = Utils.Redondear(producte.getDouble("preu"),2);

                preu.setText(format.format(p)+"€");


                // Position of this item in the list, used to alternate row colors
                int index = 0;
                // Finds this product's index by object id, stopping at the first match by setting
                // i to the count. When no match is found, index 0 is used, which gives the white
                // background.
                for (int i = 0; i < parseAdapter.getCount(); i++) {
                    if (producte.getObjectId() != null) {
                        if (producte.getObjectId().equals(parseAdapter.getItem(i).getObjectId())) {
                            index = i;
                            i = parseAdapter.getCount();
                        }
                    }
                }
                // Even indexes get white, odd ones grey. Example: index 5 is grey.
                boolean parell = index % 2 == 0;

                if (parell) {
                    layout.setBackgroundColor(view.getResources().getColor(R.color.colorFonsLlistesBlanc));
                } else {
                    layout.setBackgroundColor(view.getResources().getColor(R.color.colorFonsLlistesGris));
                }

                // A product with no photo shows the logo, also on a recycled card.
                if (producte.getString("foto") != null && !producte.getString("foto").equals("")) {
                    Picasso.with(context).load(producte.getString("foto"))
                            .placeholder(R.drawable.logobig)
                            .error(R.drawable.logobig)
                            .fit()
                            .centerInside()
                            .into(foto);
                } else {
                    // Cancelling stops an earlier Picasso load for the product that used this card
                    // from replacing the logo set next.
                    Picasso.with(context).cancelRequest(foto);
                    foto.setImageResource(R.drawable.logobig);
                }

                // Shows the units already in the cart for this product, or nothing if it has no
                // cart entry.
                Carret carret = Utils.getProducte(context, producte.getObjectId());
                if (carret != null) {
                    unitats.setText(Integer.toString(carret.getUnitats()));
                } else {
                    unitats.setText("");
                }




                // A listener is set on every bind, replacing the previous one. The buttons on a
                // recycled card therefore act on the product captured in this call.
                afegir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Afegir producte

                        try {
                            // The whole cart list is read fresh on each tap, so counts changed
                            // from other cards or screens are picked up before this one is
                            // changed.
                            ArrayList<Carret> carrets = Utils.getProductes(context);
                            Carret carret = null;

                            for (int i = 0; i < carrets.size(); i++) {
                                if (carrets.get(i).getObjectid().equals(producte.getObjectId())) {
                                    carret = carrets.get(i);
                                    // Example: a product already holding 2 units goes to 3, and
                                    // the card shows 3.
                                    carrets.get(i).setUnitats(carrets.get(i).getUnitats() + 1);

                                    unitats.setText(Integer.toString(carrets.get(i).getUnitats()));
                                }
                            }
                            // Si no es troba el producte, es crea una nova entrada al carret
                            if (carret == null) {
                                // The new entry stores the product's id, name, unrounded price and
                                // 1 unit.
                                carrets.add(new Carret(producte.getObjectId(), producte.getString("nom"), producte.getDouble("preu"), 1));
                                unitats.setText("1");
                            }


                            // The changed list is written back in full. Without this call the
                            // count would change only on screen.
                            Utils.setProductes(context, carrets);
                        } catch (Exception e) {
                            // Any failure while reading, changing or saving the cart is only
                            // printed; the count shown on the card may already have changed.
                            e.printStackTrace();
                        }
                    }
                });


                treure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Treure producte
                        try {
                            ArrayList<Carret> carrets = Utils.getProductes(context);

                            // Only an existing entry is changed. A product not in the cart is left
                            // out, and the list is saved unchanged.
                            for (int i = 0; i < carrets.size(); i++) {
                                if (carrets.get(i).getObjectid().equals(producte.getObjectId())) {
                                    // The count never goes below 0. Example: 1 becomes 0, while 0
                                    // stays 0. The entry stays in the list with 0 units.
                                    if (carrets.get(i).getUnitats() >= 1) {
                                        carrets.get(i).setUnitats(carrets.get(i).getUnitats() - 1);
                                    }

                                    // Shows the resulting count, including 0, for the matched
                                    // entry.
                                    unitats.setText(Integer.toString(carrets.get(i).getUnitats()));
                                }
                            }

                            Utils.setProductes(context, carrets);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });




            } catch (Exception e) {
                // Any binding failure is only logged, leaving the card partly filled.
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
            // Hides progress whether or not the load failed, then refreshes the RecyclerView with
            // the new count. A failed load is told.
            if (e != null) {
                Utils.mostrarToast(context, context.getString(R.string.error_carregar));
            }
            showProgress(false);

            thingsAdapter.notifyDataSetChanged();

        }
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            // Uses the platform slide_in_left animation. Rows at or below lastPosition, such as
            // ones rebound after scrolling back, are not animated again.
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

}
