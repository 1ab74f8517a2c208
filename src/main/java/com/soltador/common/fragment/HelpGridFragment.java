/*
 * Shows a grid of help entries, each a HelpItem whose execute passes the clicked cell's image view
 * to the host activity through IHelpGridFragmentListener. The host is bound in onAttach. In
 * onCreate the adapter is created and two boolean resources are read that decide whether the two
 * device manual entries appear. The entries are built by a one-shot global layout listener after
 * the grid is first laid out, and again after each configuration change. A click looks up the item
 * at that position and runs it.
 */
package com.soltador.common.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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

public class HelpGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static final String TAG = HelpGridFragment.class.getSimpleName();

    /**
     * Type value returned by every entry here except the apps entry.
     */
    public static final int ITEM_TYPE_INSTRUCTION = 0;

    /**
     * Type value returned only by the apps entry.
     */
    public static final int ITEM_TYPE_APPS = 5;

    /**
     * Each callback receives the image view of the clicked grid cell, taken from
     * GridHelpView.getImageView, rather than the whole cell.
     */
    public interface IHelpGridFragmentListener {
        void onIfuSelected(View toolbar);

        void onLegalSelected(View toolbar);

        void onKnowledgeBaseSelected(View toolbar);

        void onFindDistributorSelected(View toolbar);

        void onGiveFeedbackSelected(View toolbar);

        void onRegisterSelected(View toolbar);

        void onAppsSelected(View toolbar);

        void onRequestSupportSelected(View toolbar);

        void onTKSA51ManualSelected(View toolbar);

        void onTKSA71ManualSelected(View toolbar);

    }

    /**
     * Set in onAttach, and used by every entry's execute.
     */
    private IHelpGridFragmentListener mListener;

    private ExpandingGridView mGridView;
    private HelpAdapter mAdapter;

    /**
     * These defaults are overwritten in onCreate from resources. onCreate runs before
     * onCreateView, which registers the layout listener that builds the list, so the resource
     * values are always the ones used.
     */
    private boolean mShow51Manual = true;

    private boolean mShow71Manual = true;

    public HelpGridFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A failed cast is rethrown with a message naming the context, so a host that lacks the
        // interface fails at attach time and not on the first click.
        try {
            mListener = (IHelpGridFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement IHelpGridFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        // The adapter belongs to the fragment, not the view. It is therefore reused if the view is
        // recreated, which is why every rebuild clears it first.
        mAdapter = new HelpAdapter(getContext(), 0);

        mShow51Manual = getResources().getBoolean(R.bool.show51Manual);
        mShow71Manual = getResources().getBoolean(R.bool.show71Manual);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_grid, container, false);

        mGridView = (ExpandingGridView) view.findViewById(R.id.helpGridView);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(HelpGridFragment.this);
        mGridView.setVerticalScrollBarEnabled(false);
        // The list is built only once the grid has been laid out. The listener removes itself, so
        // it runs once per registration.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        List<HelpItem> items = initActionList();
                        // Clearing before addAll makes a rebuild replace the entries instead of
                        // appending a second copy.
                        mAdapter.clear();
                        mAdapter.addAll(items);

                        // remove the listener so the list is only built once per layout request
                        mGridView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged()");
        // Registers a new one-shot listener so the list is rebuilt at the next layout after the
        // configuration change. mGridView must already exist, so this relies on onCreateView
        // having run.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        List<HelpItem> items = initActionList();
                        mAdapter.clear();
                        mAdapter.addAll(items);

                        // remove the listener so the list is only built once per layout request
                        mGridView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Entries come from initActionList and are never null. The null check simply skips a
        // position with no item.
        HelpItem item = mAdapter.getItem(position);
        if (item != null) {
            item.execute(view);
        }
    }

    /**
     * Builds a fresh list in display order: instructions for use, the optional TKSA 51 and TKSA 71
     * manuals, apps, request support, find a distributor, and give feedback. With both flags true
     * this gives 7 entries; with both false, 5.
     */
    private List<HelpItem> initActionList() {

        List<HelpItem> actions = new ArrayList<>();
        actions.add(new HelpItem() {

            @Override
            public void execute(View view) {
                // execute casts the clicked cell to GridHelpView. A cell of any other type would
                // throw ClassCastException here.
                View imageView = ((GridHelpView) view).getImageView();
                mListener.onIfuSelected(imageView);
            }

            @Override
            public int getType() {
                return ITEM_TYPE_INSTRUCTION;
            }

            @Override
            public int getTitleResource() {
                return R.string.HelpInstructionsForUseKey;
            }

            @Override
            public int getIconResource() {
                return R.drawable.ic_app_manual;
            }

            @Override
            public int getOverlayResource() {
                // Every entry built here returns 0 for both its overlay and header text resources.
                return 0;
            }

            @Override
            public int getHeaderTextResource() {
                return 0;
            }
        });

        // Included only when the show51Manual boolean resource is true, as read in onCreate.
        if (mShow51Manual) {
            actions.add(new HelpItem() {
                @Override
                public void execute(View view) {
                    View imageView = ((GridHelpView) view).getImageView();
                    mListener.onTKSA51ManualSelected(imageView);
                }

                @Override
                public int getType() {
                    return ITEM_TYPE_INSTRUCTION;
                }

                @Override
                public int getTitleResource() { return R.string.DeviceNameTksa51Key; }

                @Override
                public int getIconResource() { return R.drawable.ic_tksa51_manual; }

                @Override
                public int getOverlayResource() {
                    return 0;
                }

                @Override
                public int getHeaderTextResource() {
                    return 0;
                }
            });
        }

        // Included only when the show71Manual boolean resource is true.
        if (mShow71Manual) {
            actions.add(new HelpItem() {
                @Override
                public void execute(View view) {
                    View imageView = ((GridHelpView) view).getImageView();
                    mListener.onTKSA71ManualSelected(imageView);
                }

                @Override
                public int getType() { return ITEM_TYPE_INSTRUCTION; }

                @Override
                public int getTitleResource() { return R.string.DeviceNameTksa71Key; }

                @Override
                public int getIconResource() { return R.drawable.ic_tksa71_manual; }

                @Override
                public int getOverlayResource() {
                    return 0;
                }

                @Override
                public int getHeaderTextResource() {
                    return 0;
                }
            });
        }

        // The only entry built here with ITEM_TYPE_APPS.
        actions.add(new HelpItem() {
            @Override
            public void execute(View view) {
                View imageView = ((GridHelpView) view).getImageView();
                mListener.onAppsSelected(imageView);
            }

            @Override
            public int getType() {
                return ITEM_TYPE_APPS;
            }

            @Override
            public int getTitleResource() {
                return R.string.AppListTitleKey;
            }

            @Override
            public int getIconResource() {
                return R.drawable.ic_skf_apps;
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

        actions.add(new HelpItem() {

            @Override
            public void execute(View view) {
                View imageView = ((GridHelpView) view)
                        .getImageView();
                mListener.onRequestSupportSelected(imageView);
            }

            @Override
            public int getType() {
                return ITEM_TYPE_INSTRUCTION;
            }

            @Override
            public int getTitleResource() {
                return R.string.HelpRequestSupportKey;
            }

            @Override
            public int getIconResource() {
                return R.drawable.requestsupportlinkthumbnail;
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

        actions.add(new HelpItem() {
            @Override
            public void execute(View view) {
                View imageView = ((GridHelpView) view)
                        .getImageView();
                mListener.onFindDistributorSelected(imageView);
            }

            @Override
            public int getType() {
                return ITEM_TYPE_INSTRUCTION;
            }

            @Override
            public int getTitleResource() {
                return R.string.HelpFindADistributorKey;
            }

            @Override
            public int getIconResource() {
                return R.drawable.ic_find_distributor;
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

        actions.add(new HelpItem() {
            @Override
            public void execute(View view) {
                View imageView = ((GridHelpView) view).getImageView();
                mListener.onGiveFeedbackSelected(imageView);
            }

            @Override
            public int getType() {
                return ITEM_TYPE_INSTRUCTION;
            }

            @Override
            public int getTitleResource() {
                return R.string.FeedbackFormKey;
            }

            @Override
            public int getIconResource() {
                return R.drawable.ic_give_feedback;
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

        return actions;
    }
}
