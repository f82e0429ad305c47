/*
 * Shows the list of races and opens the join screen for a tapped one. onCreateView wires
 * pull-to-refresh, the row tap listener and the first load. carregarCurses replaces the adapter,
 * and the tap handler reads rows from whichever adapter is current. The isVisible flag, shared
 * with setUserVisibleHint, makes the first load happen once, whichever of the two sees the page
 * visible first. A successful join (request code 1) brings a reload two seconds later.
 */
package zenvito.vo2max;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.parse.ParseObject;

import zenvito.vo2max.adapters.CursesAdapter;
import zenvito.vo2max.utils.ParseProxyObject;
import zenvito.vo2max.utils.RecyclerItemClickListener;

/**
 * Lists the races ahead; a tap opens the join screen, and the list loads on first visibility, on
 * pull-to-refresh and after a join.
 */
public class CursesFragment extends Fragment {

    CursesAdapter adapter = null;
    private RecyclerView recList;
    private View mProgressView;
    private View mFormView;
    private boolean isVisible = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_curses, container, false);
        mFormView = view.findViewById(R.id.login_form);
        mProgressView = view.findViewById(R.id.login_progress);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                carregarCurses();
            }
        });

        recList = (RecyclerView) view.findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        recList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Before the first load the adapter is null, so a tap then does nothing; a null
                // item is ignored the same way.
                ParseObject item = adapter != null ? adapter.getItem(position) : null;
                if (item != null) {
                    Intent intent = new Intent(getActivity(), MyCursesInscriureActivity.class);
                    // The ParseObject itself can't go in the Intent, so its plain values travel as
                    // a ParseProxyObject, with the object id sent as its own extra.
                    intent.putExtra("parseObject", new ParseProxyObject(item));
                    intent.putExtra("id", item.getObjectId());
                    // Request code 1 is the one onActivityResult checks for.
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                Log.v("Click", "llarg" + Integer.toString(position));
            }
        }));
        recList.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // The pager can set the hint before the view exists: a page already visible loads now.
        isVisible = getUserVisibleHint();
        if (isVisible) {
            carregarCurses();
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a join that returned RESULT_OK reloads; a cancelled screen or another request code
        // leaves the list as it is.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Waits for the join's background saves to reach the server before querying again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be removed during the two-second wait; without this check
                    // carregarCurses would call getActivity() on a detached fragment.
                    if (isAdded()) {
                        carregarCurses();
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Latches on the first visible hint once the view exists; later hints never reload.
        if (!isVisible && recList != null) {
            isVisible = isVisibleToUser;
            if (isVisible) {
                carregarCurses();
            }
        }
    }

    public void carregarCurses() {
        // Each call builds a fresh adapter, so a refresh or a post-join reload shows the races
        // anew; the spinner stops as soon as the adapter is set.
        adapter = new CursesAdapter(getActivity().getApplicationContext(), null, mProgressView, mFormView);
        recList.setAdapter(adapter);
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
