/*
 * Shows the shared help grid layout with one legal notice entry. Clicking that entry passes the
 * cell's image view to the host activity's onLegalSelected. Unlike HelpGridFragment, the host is
 * not checked when the fragment attaches. The cast happens on click, so a host that does not
 * implement HelpGridFragment.IHelpGridFragmentListener fails only then. The entry is built once,
 * after the grid's first layout.
 */
package com.soltador.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.soltador.common.R;
import com.soltador.common.adapter.HelpAdapter;
import com.soltador.common.adapter.HelpItem;
import com.soltador.common.view.ExpandingGridView;
import com.soltador.common.view.GridHelpView;
import com.soltador.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public class LegalFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "LegalFragment";

    /**
     * Type value for the legal entry. It differs from the 0 and 5 used by HelpGridFragment.
     */
    public static final int ITEM_TYPE_LEGAL = 2;

    private ExpandingGridView mGridView;

    private HelpAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        // Created once per fragment, so it outlives a recreated view. The layout listener clears
        // it before adding the entry.
        mAdapter = new HelpAdapter(getActivity(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_grid, container, false);

        mGridView = (ExpandingGridView) view.findViewById(R.id.helpGridView);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setVerticalScrollBarEnabled(false);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // One-shot listener: the entry is added after the grid's first layout, and the listener
        // then removes itself.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                List<HelpItem> items = new ArrayList<>();

                items.add(new HelpItem() {
                    @Override
                    public void execute(View view) {
                        // The clicked cell is cast to GridHelpView, and the activity to the help
                        // grid listener, only at click time.
                        View imageView = ((GridHelpView) view).getImageView();
                        ((HelpGridFragment.IHelpGridFragmentListener) getActivity()).onLegalSelected(imageView);
                    }

                    @Override
                    public int getType() {
                        return ITEM_TYPE_LEGAL;
                    }

                    @Override
                    public int getTitleResource() {
                        return R.string.HelpLegalKey;
                    }

                    @Override
                    public int getIconResource() {
                        return R.drawable.ic_legal_notice;
                    }

                    @Override
                    public int getOverlayResource() {
                        return 0;
                    }

                    @Override
                    public int getHeaderTextResource() {
                        return 0;
                    }

                });

                // Clearing first keeps the grid at one entry when the view is recreated and this
                // listener runs again.
                mAdapter.clear();
                mAdapter.addAll(items);
                // remove the listener so the list is only built once
                mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // There is no null check here, unlike HelpGridFragment. The position comes straight from
        // the grid, which only reports items the adapter holds.
        HelpItem item = mAdapter.getItem(position);
        item.execute(view);
    }
}
