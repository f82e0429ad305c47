package zenvito.vo2max;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import zenvito.vo2max.adapters.ProducteAdapter;
import zenvito.vo2max.objects.Carret;
import zenvito.vo2max.utils.RecyclerItemClickListener;
import zenvito.vo2max.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the cart products and turns them into an order ("Compra") that is saved to Parse with a
 * plain-text summary. The list is reloaded once, the first time the fragment becomes visible, and
 * again on pull-to-refresh, after a confirmed order, and 2 seconds after request code 1 returns
 * RESULT_OK.
 */
public class ProductesFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private GridLayoutManager lLayout;
    private RecyclerView recList;
    ProducteAdapter adapter=null;
    private int filtro=0;
    private Context context;
    private ListAdapter mAdapter;
    private AbsListView mListView;

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    RelativeLayout imagefons;
    private OnFragmentInteractionListener mListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    // UI references.
    private View mProgressView;
    private View mFormView;
    /**
     * Latches to true on the first visible hint and never goes back to false, so later visibility
     * changes do not reload the list.
     */
    private boolean isVisible = false;
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can be called before onCreateView. If the first visible hint arrives
        // that early, onCreateView loads the list once recList and mSwipeRefreshLayout exist.
        if (!isVisible && recList != null) {
            isVisible = isVisibleToUser;
            if (isVisible) {
                // Fragment visible

                carregarProductes();
            }
        }
        Log.d("CursesFragment_A", "setUserVisibleHint: " + isVisibleToUser);
    }
    public ProductesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ProductesFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static ProductesFragment newInstance(String param1, String param2) {
        ProductesFragment fragment = new ProductesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_productes, container, false);
        FloatingActionButton myFab = (FloatingActionButton)view.findViewById(R.id.floating);
        mFormView = view.findViewById(R.id.login_form);
        mProgressView = view.findViewById(R.id.login_progress);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        myFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               EnviarComanda();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                carregarProductes();
            }
        });



        recList = (RecyclerView) view.findViewById(R.id.cardList);
        recList.setHasFixedSize(true);

        recList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recList ,new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {


            }

            @Override public void onItemLongClick(View view, int position) {
                Log.v("Click","llarg" + Integer.toString(position));
            }
        }));

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // The grid has a span count of 1, so it lays items out as a single vertical column. The
        // llm manager built just above is never attached to recList.
        lLayout = new GridLayoutManager(getActivity(), 1);

        recList.setLayoutManager(lLayout);
        if (!isVisible && getUserVisibleHint()) {
            isVisible = true;
            carregarProductes();
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){
                // The reload is delayed 2000 ms rather than run at once. The Handler is created on
                // the thread that delivers the result, normally the main thread, so the Runnable
                // also runs there.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        // A fragment that has been left meanwhile loads again with its view.
                        if (isAdded()) {
                            carregarProductes();
                        }
                    }
                };

                handler.postDelayed(r, 2000);

            }
        }
    }

    /**
     * A new adapter is built on every call instead of refreshing the old one, so list state such
     * as scroll position is lost. This needs getActivity() to be non-null, so it must only run
     * while the fragment is attached.
     */
    public  void carregarProductes(){
        adapter=new ProducteAdapter(getActivity().getApplicationContext(),null,mProgressView,mFormView);

        recList.setAdapter(adapter);
        // Called whether or not this call came from a swipe, so the refresh spinner is always
        // cleared here.
        onItemsLoadComplete();
    }
    void onItemsLoadComplete() {
        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }
    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails at once with a RuntimeException
        // instead of later with a null listener.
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
     * Builds a confirmation dialog that lists each line with at least one unit as "unitsX name
     * price€", followed by a TOTAL. Lines with zero or negative units are left out of both the
     * text and the total. For example, 3 units at 2.5 give 7.50€. Any exception while building the
     * dialog is only logged, and no dialog is shown.
     */
    public void EnviarComanda(){
        String finalMessage;
        String message = "";
        Double total=0.0;
        try{

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            final ArrayList<Carret>productes=Utils.getProductes(getContext());
            for(int i=0;i<productes.size();i++){
                if(productes.get(i).getUnitats()>=1) {
                    // getTotal() is treated as a unit price and multiplied by the unit count here.
                    Double preu=productes.get(i).getUnitats()*productes.get(i).getTotal();
                    String preuformat = new DecimalFormat("0.00").format(Utils.Redondear(preu,2)) + "€";
                    // The total adds up the unrounded line prices and is rounded only once, for
                    // the TOTAL line. Because of this, the TOTAL can differ by a cent from the
                    // sum of the printed lines.
                    total+=preu;
                    message = message + Integer.toString(productes.get(i).getUnitats())+"X "+productes.get(i).getNom() + " " + preuformat +"\n";
                }
            }
            String totalfor = new DecimalFormat("0.00").format(Utils.Redondear(total,2)) + "€";
            finalMessage=message+"\nTOTAL: "+totalfor;
            builder.setMessage(finalMessage);
            // The dialog cannot be dismissed with Back or an outside tap, so it only closes
            // through Send or Cancel.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.enviar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog1, int id) {
                    // This listener reads finalMessage, so finalMessage must stay definitely
                    // assigned before the listener is created; it is effectively final. The cart
                    // is cleared only once the server has the order; a failed save keeps it.
                    final Context contextCompra = getContext();
                    ParseObject compra = new ParseObject("Compra");
                    compra.put("user", ParseUser.getCurrentUser());
                    compra.put("resum",finalMessage);
                    compra.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                Utils.mostrarToast(contextCompra, contextCompra.getString(R.string.error_guardar));
                                return;
                            }
                            // The cart is cleared by storing an empty list. This must happen before
                            // carregarProductes, so that the reload shows an empty list.
                            Utils.setProductes(contextCompra,new ArrayList<Carret>());
                            Utils.mostrarToast(contextCompra,contextCompra.getString(R.string.compra_realitzada));
                            if (isAdded()) {
                                carregarProductes();
                            }
                            pushText();
                        }
                    });

                }
            });

            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();

                        }
                    });
            builder.show();



        }
        catch(Exception e){
            Log.v("Esborrar cursa",e.toString());
        }
    }

    /**
     * Calls the "SendPushCoachCompra" cloud function with a fixed placeholder parameter. The
     * callback only logs the outcome.
     */
    public void pushText() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("PARAM1KEY", "PARAM1VALUE");
        ParseCloud.callFunctionInBackground("SendPushCoachCompra", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {

                try {

                    Log.v("Freemium", e == null ? "Push ok:" : "Push error:" + e.toString());

                } catch (Exception ex) {

                    // This runs only if the log call itself throws. At that point e may be null,
                    // so this line can throw a NullPointerException.
                    Log.v("Freemium", "Push ok:" + e.toString());

                }

            }

        });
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
     *
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }
}
