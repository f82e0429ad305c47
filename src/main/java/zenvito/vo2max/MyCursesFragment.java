/*
 * Lists race entries in a pull-to-refresh RecyclerView and opens a detail screen for a tapped
 * entry after fetching the race it points to. Every load goes through carregarCurses, which puts a
 * new MyCursesAdapter on the list and stops the refresh spinner. A load is triggered by a swipe,
 * by the first time the page becomes visible, and two seconds after the detail screen returns
 * RESULT_OK. The isVisible flag is shared by onCreateView and setUserVisibleHint so that
 * visibility alone loads the list only once per created view. The hosting context must implement
 * OnFragmentInteractionListener, otherwise attaching throws.
 */
package zenvito.vo2max;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

import com.parse.ParseException;
import com.parse.ParseObject;

import zenvito.vo2max.adapters.MyCursesAdapter;
import zenvito.vo2max.utils.ParseProxyObject;
import zenvito.vo2max.utils.RecyclerItemClickListener;
import zenvito.vo2max.utils.Utils;

public class MyCursesFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    MyCursesAdapter adapter = null;
    private RecyclerView recList;

    private GridLayoutManager lLayout;
    RelativeLayout imagefons;

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    private View mProgressView;
    private View mFormView;
    private ListAdapter mAdapter;

    private int filtro = 0;
    private boolean isVisible = false;
    private AbsListView mListView;
    private Context context;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    public MyCursesFragment() {
    }

    /**
     * Keeps the two values in the arguments Bundle rather than in fields, so they survive the
     * fragment being recreated; onCreate reads them back under the same keys.
     */
    public static MyCursesFragment newInstance(String param1, String param2) {
        MyCursesFragment fragment = new MyCursesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor, and both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_curses, container, false);

        // Progress
        mFormView = view.findViewById(R.id.login_form);
        mProgressView = view.findViewById(R.id.login_progress);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // A swipe reloads the list; the spinner the gesture starts is stopped again in
        // onItemsLoadComplete.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        carregarCurses();
                    }
                }
        );

        recList = (RecyclerView) view.findViewById(R.id.cardList);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // content changes need not re-measure it.
        recList.setHasFixedSize(true);

        recList.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), recList, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        if (adapter != null) {

                            // Reads from whichever adapter is current, since every reload replaces
                            // the adapter.
                            ParseObject item = adapter.getItem(position);

                            if (item != null) {
                                ParseObject object;

                                try {

                                    // Blocking fetch of the referenced race on the UI thread; on a
                                    // failure the detail screen is not opened and the user is told.
                                    object = adapter.getItem(position).getParseObject("nomcursa").fetchIfNeeded();

                                    Intent intent = new Intent(getActivity(), MyCursesOmplirActivity.class);
                                    // Both objects are wrapped in ParseProxyObject so they can
                                    // travel as Intent extras under "parseObject" and
                                    // "parseObjectCursa".
                                    intent.putExtra("parseObject", new ParseProxyObject(item));
                                    intent.putExtra("parseObjectCursa", new ParseProxyObject(object));
                                    intent.putExtra("id", adapter.getItem(position).getObjectId());
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //borro la activity antes
                                    // Request code 1 is the one onActivityResult checks before
                                    // reloading.
                                    startActivityForResult(intent, 1);

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    Utils.mostrarToast(getActivity(), getString(R.string.error_carregar));
                                }
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        Log.v("Click", "llarg" + Integer.toString(position));
                    }
                })
        );

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        // A span count of 1 makes the grid lay the cards out as a single column.
        lLayout = new GridLayoutManager(getActivity(), 1);
        recList.setLayoutManager(lLayout);
        // Reset on every view creation so the list loads again into the fresh view: at once when
        // the page is already visible, else the next time it becomes visible.
        isVisible = getUserVisibleHint();
        if (isVisible) {
            carregarCurses();
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {

            // Only an OK result reloads; a cancelled or back-pressed detail screen leaves the list
            // as it is.
            if (resultCode == Activity.RESULT_OK) {

                      // The Handler is created on the UI thread, so the reload runs there, 2000 ms
                      // after the result arrives.
                      new Handler().postDelayed(new Runnable() {
                          @Override
                          public void run() {
                              // A fragment that has been left meanwhile loads again with its view.
                              if (isAdded()) {
                                  carregarCurses();
                              }
                          }
                      }, 2000);
            }
        }
    }

    //Com el Log.d es possible veure quan un fragment es visible i quan no
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser); // passa el set usuari al pare, no perdre noticies de la classe pare
        // Only the first false-to-true transition triggers a load; later visibility changes are
        // ignored until onCreateView resets the flag.
        // The pager can set the hint before onCreateView; onCreateView then loads the list.
        if (!isVisible && recList != null) {
            // Stays false when the page is hidden, so a later true still counts as the first
            // transition.
            isVisible = isVisibleToUser;
            if (isVisible) {
                carregarCurses();
            }
        }
        Log.d("MyCursesFragment_A", "setUserVisibleHint: " + isVisibleToUser);
    }

    public void carregarCurses() {

        // Needs onCreateView to have run, because recList and mSwipeRefreshLayout are set there,
        // and needs an attached activity. Each call drops the previous adapter and its items; the
        // progress and form views are handed to the new one.
        adapter = new MyCursesAdapter(getActivity().getApplicationContext(), null, mProgressView, mFormView);
        recList.setAdapter(adapter);

        // Stops the spinner as soon as the adapter is set, without waiting for anything the
        // adapter itself may still load.
        onItemsLoadComplete();

    }

    void onItemsLoadComplete() {
        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing between onDetach and the next onAttach, because the listener is null then.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // The host must implement the interface; any other context stops the attach with a
            // RuntimeException.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity it has left.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
