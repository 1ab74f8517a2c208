/*
 * Fragment card that lists a report's extra pictures in a grid and forwards taps to one listener
 * by grid position. The card owns a single List of ReportPicture that it hands to
 * ExtraPhotosAdapter in onViewCreated. updateList refills that same list and tells the adapter to
 * redraw, so the adapter and the card share the data. Taps on a picture or its text ask to add a
 * photo at that position, the button asks to delete it, and a tap on the card itself reports the
 * card.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.soltador.common.R;
import com.soltador.common.adapter.ExtraPhotosAdapter;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.view.AdapterTableView;
import com.soltador.objects.ReportPicture;

import java.util.ArrayList;
import java.util.List;

public class PhotosCard extends FontHandlingFragment {
    public static final String TAG = PhotosCard.class.getSimpleName();

    public interface OnPhotosCardChangedInterface {
        public void onAddPhoto(int photoId);
        public void onDeletePhoto(int photoId);
        public void onCardClicked(PhotosCard card);
    }
    private OnPhotosCardChangedInterface mOnPhotosCardChangedInterface;

    public void setListener(OnPhotosCardChangedInterface listener) {
        mOnPhotosCardChangedInterface = listener;
    }

    /**
     * Created once and never reassigned, because the adapter holds this reference; updateList
     * changes its contents in place.
     */
    private List<ReportPicture> mPhotos = new ArrayList<>();
    private AdapterTableView<ReportPicture> mPhotosGrid;
    private ExtraPhotosAdapter mExtraPhotosAdapter;

    public PhotosCard() {}

    public static PhotosCard newInstance() {
        Bundle args = new Bundle();
        PhotosCard fragment = new PhotosCard();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.photos_card, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setFont(view.findViewById(R.id.title), FontHelper.FontStyle.BOLD);
        mPhotosGrid = (AdapterTableView) view.findViewById(R.id.photos_grid);
        // The column count comes from an integer resource, so it can vary with device
        // configuration.
        mPhotosGrid.setPhotosPerRow(getResources().getInteger(R.integer.extra_reports_per_row));
        mExtraPhotosAdapter = new ExtraPhotosAdapter(getActivity(), mPhotos);
        mExtraPhotosAdapter.setOnPhotoClickedListener(new ExtraPhotosAdapter.OnPhotoClickedListener() {
            @Override
            public void onPhotoClicked(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's position is what the listener receives as photoId.
                if (mOnPhotosCardChangedInterface != null)
                    mOnPhotosCardChangedInterface.onAddPhoto(position);
            }
        });
        mExtraPhotosAdapter.setOnButtonClickedListener(new ExtraPhotosAdapter.OnButtonClickedListener() {

            @Override
            public void onButtonClicked(AdapterView<?> parent, View view, int position, long id) {
                if (mOnPhotosCardChangedInterface != null)
                    mOnPhotosCardChangedInterface.onDeletePhoto(position);
            }
        });
        mExtraPhotosAdapter.setOnTextClickedListener(new ExtraPhotosAdapter.OnTextClickedListener() {
            @Override
            public void onTextClicked(AdapterView<?> parent, View view, int position, long id) {
                if (mOnPhotosCardChangedInterface != null)
                    mOnPhotosCardChangedInterface.onAddPhoto(position);
            }
        });
        mPhotosGrid.setAdapter(mExtraPhotosAdapter);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPhotosCardChangedInterface != null)
                    mOnPhotosCardChangedInterface.onCardClicked(PhotosCard.this);
            }
        });
    }

    /**
     * Replaces the contents, not the list object: with three pictures shown, passing two leaves
     * two, and notifyDataSetChanged then redraws the grid. It needs onViewCreated to have run,
     * since the adapter is created there, and photos must not be null.
     */
    public void updateList(List<ReportPicture> photos){
        mPhotos.clear();
        mPhotos.addAll(photos);
        mExtraPhotosAdapter.notifyDataSetChanged();
    }
}
