/*
 * Shows a grid of video entries built from four parallel resource arrays and lets the hosting
 * activity react when one is tapped. The adapter is created once in onCreate, then refilled each
 * time the view is inflated, and getView renders each entry as a GridHelpView. A click looks up
 * the entry by position and calls its execute, which passes the video name, text resource and
 * thumbnail view to the activity through IVideoGridFragmentListener.
 */
package com.soltador.common.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import com.soltador.common.R;
import com.soltador.common.view.ExpandingGridView;
import com.soltador.common.view.GridHelpView;
import com.soltador.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public class VideoGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    public final static String TAG = "VideoGridFragment";

    private ExpandingGridView mGridView;
    private HelpAdapter mAdapter;

    /**
     * The host activity must implement this, because execute casts getActivity() to it; any other
     * activity would throw ClassCastException on click.
     */
    public interface IVideoGridFragmentListener {
        void onVideoSelected(String videoName, int textResource, View view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        // Resource id 0 is never inflated, since getView builds GridHelpView instances itself.
        mAdapter = new HelpAdapter(getActivity(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_grid, container, false);
        mGridView = (ExpandingGridView)root.findViewById(R.id.videoGridView);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        // The adapter outlives the view, so clearing first keeps a recreated view from showing
        // every video twice.
        mAdapter.clear();
        List<VideoItem> videos = addVideos();
        mAdapter.addAll(videos);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the adapter directly, and the clicked view is the GridHelpView that
        // getView returned for it.
        mAdapter.getItem(i).execute(view);
    }

    private List<VideoItem> addVideos() {
        List<VideoItem> videos = new ArrayList<VideoItem>();

        // The four arrays are read in parallel by index, and the loop runs over headers.length(),
        // so the other arrays need at least that many entries.
        TypedArray headers = getResources().obtainTypedArray(R.array.videoHeaders);
        TypedArray texts = getResources().obtainTypedArray(R.array.videoTexts);
        TypedArray thumbnails = getResources().obtainTypedArray(R.array.videoThumbnails);
        String[] names = getResources().getStringArray(R.array.videoNames);

        for (int video = 0; video < headers.length(); video++) {
            // A missing or non-resource entry yields -1 instead of throwing.
            final int headerTextRes = headers.getResourceId(video, -1);
            final int textRes = texts.getResourceId(video, -1);
            final int iconRes = thumbnails.getResourceId(video, -1);
            final String videoName = names[video];
            // Each anonymous item captures its own final copies of the per-iteration values.
            videos.add(new VideoItem() {
                @Override
                public void execute(View view) {
                    // This cast holds because getView only ever returns GridHelpView rows.
                    GridHelpView gridHelpView = (GridHelpView)view;
                    View imageView = gridHelpView.getImageView();
                    ((IVideoGridFragmentListener) getActivity()).onVideoSelected(videoName, textRes, imageView);
                }

                @Override
                public int getIconResource() {
                    return iconRes;
                }

                @Override
                public int getOverlayResource() {
                    // Every entry uses the same play overlay.
                    return com.soltador.utilities.R.drawable.ic_movie_overlay_play;
                }

                @Override
                public int getTitleResource() {
                    return textRes;
                }

                @Override
                public int getHeaderTextResource() {
                    return headerTextRes;
                }
            });
        }
        return videos;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged()");
    }

    protected int getNumberOfColumns(int scrollViewWidth, int imageWidth, int numSpaces)
    {
        // Integer division already truncates, so a width of 1000 with an image width of 200 and
        // spacing of 10 gives 1000 / 210 = 4. A zero denominator throws ArithmeticException.
        return (int) Math.floor(scrollViewWidth / (imageWidth + numSpaces));
    }

    private class HelpAdapter extends ArrayAdapter<VideoItem> {
        private final Context mContext;

        public HelpAdapter(Context context, int resource) {
            super(context, resource);
            mContext = context;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The recycled view is reused when present; otherwise a new GridHelpView is created.
            // In both cases all four fields are reset.
            GridHelpView gridHelpView = (GridHelpView)view;
            VideoItem item = getItem(i);
            if (gridHelpView == null)
                gridHelpView = new GridHelpView(mContext);
            gridHelpView.setImageResource(item.getIconResource());
            gridHelpView.setOverlayImageResource(item.getOverlayResource());
            gridHelpView.setHeader(item.getHeaderTextResource());
            gridHelpView.setTitle(item.getTitleResource());
            return gridHelpView;
        }

        @Override
        public long getItemId(int position) {
            // Because ids equal positions, the long passed to onItemClick matches the int index.
            return position;
        }
    }

    /**
     * Describes one grid cell's resources and its click action; getView reads the four getters.
     */
    private interface VideoItem {
        void execute(View view);
        int getIconResource();
        int getOverlayResource();
        int getTitleResource();
        int getHeaderTextResource();
    }
}
