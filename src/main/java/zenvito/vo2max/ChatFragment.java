/*
 * Shows the general chat list. onCreateView builds the list and pull-to-refresh, and carregarXat
 * swaps in a fresh ChatAdapter each time it runs. The isVisible flag, shared with
 * setUserVisibleHint, makes the first load happen once, whichever of the two sees the page visible
 * first. Later loads come from the pull gesture or from outside calls to carregarXat.
 */
package zenvito.vo2max;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zenvito.vo2max.adapters.ChatAdapter;

/**
 * The general chat channel; loads on first visibility and on pull-to-refresh.
 */
public class ChatFragment extends Fragment {

    ChatAdapter adapter = null;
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
                carregarXat();
            }
        });

        recList = (RecyclerView) view.findViewById(R.id.cardList);
        recList.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // The pager can set the hint before the view exists: a page already visible loads now.
        isVisible = getUserVisibleHint();
        if (isVisible) {
            carregarXat();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only before the first load and once the view exists (recList set). After that the
        // flag stays true, so swiping back to the page does not reload it.
        if (!isVisible && recList != null) {
            isVisible = isVisibleToUser;
            if (isVisible) {
                carregarXat();
            }
        }
    }

    public void carregarXat() {
        // A new adapter on each call replaces the whole list, and the pull spinner is stopped as
        // soon as the adapter is set, not when its data arrives.
        adapter = new ChatAdapter(getActivity().getApplicationContext(), null, mProgressView, mFormView);
        recList.setAdapter(adapter);
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
