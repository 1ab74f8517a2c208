/*
 * Turns each row of a cursor into one of three grid cells, chosen only by the row's _id: report
 * cells, action tiles, and blank cells that are hidden. resolveViewType drives getItemViewType,
 * newView and bindView, so a recycled view always goes back to the same kind of row and the holder
 * cast in each bind method matches. A report cell's holder keeps the last bound id, timestamps and
 * selection, and the cell is rebound only when one of them differs. Thumbnails come from the
 * application's bitmap memory cache or are decoded on an AsyncTask. setItemHeight and
 * setSelectedReports change shared state and then call notifyDataSetChanged so every cell rebinds;
 * thumbnail loading casts the stored context to AbstractGridActivity.
 */
package com.soltador.common.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cursoradapter.widget.CursorAdapter;

import com.soltador.common.R;
import com.soltador.common.activity.AbstractGridActivity;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.helper.FontHelper;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class ReportGridViewAdapter extends CursorAdapter {

    /**
     * Compared case-insensitively with the running app's package name to choose which title the
     * new-measurement tile shows.
     */
    private static final String valuesPackageName = "com.soltador.values";
    private static final String TAG = ReportGridViewAdapter.class.getSimpleName();

    private static final int TYPE_BLANK = 0;
    private static final int TYPE_REPORT = 1;
    private static final int TYPE_ACTION = 2;
    /**
     * One more than the highest type value, so types 0, 1 and 2 each get their own recycling pool;
     * getViewTypeCount returns it.
     */
    private static final int TYPE_COUNT = TYPE_ACTION + 1;

    private Context mContext;
    /**
     * Ids of the selected reports; null counts as no selection. Each _id is boxed to a Long for
     * contains().
     */
    private List<Long> mSelectedReportIds;
    /**
     * Medium date with short time in the default locale, used for the report date text.
     */
    private DateFormat mDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    /**
     * File name passed to ImageHelper.generateFullPath to find the stored image shown on the
     * current-alignment tile.
     */
    public static final String MEASUREMENT_MINIATURE = "measurement_miniature";

    /**
     * Last height given to setItemHeight. It starts at 0, so a first call with 0 returns early and
     * the params stay MATCH_PARENT.
     */
    private int mItemHeight;
    /**
     * Template for the size of action and blank cells. Each cell gets its own copy, and
     * setItemHeight replaces the template rather than changing it.
     */
    private AbsListView.LayoutParams mActionLayoutParams;

    public ReportGridViewAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        initView(context);
    }

    public ReportGridViewAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        initView(context);
    }

    public ReportGridViewAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        initView(context);
    }

    @Override
    public int getItemViewType(int position) {
        // getItem moves the cursor to the position and returns it, so the type is read from that
        // row.
        return resolveViewType((Cursor) getItem(position));
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        switch (resolveViewType(cursor)) {
            case TYPE_REPORT:
                bindReportView(view, context, cursor);
                break;
            case TYPE_ACTION:
                bindActionView(view, context, cursor);
                break;
            case TYPE_BLANK:
            default:
                bindBlankView(view);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        int viewType = resolveViewType(cursor);

        switch (viewType) {
            case TYPE_REPORT:
                return newReportView(parent);
            case TYPE_ACTION:
                return newActionView(parent);
            case TYPE_BLANK:
                return newBlankView(parent);
            default:
                // resolveViewType only returns the three handled types, so this branch is a
                // fallback to a report cell.
                return newReportView(parent);
        }
    }

    /**
     * Shared by all three constructors. The stored context is later cast to reach the application
     * cache.
     */
    private void initView(Context context) {
        Log.v(TAG, "initView()");

        mContext = context;
        mActionLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    // Positive ids are reports, -1000 is a blank cell, any other id is an action
    private int resolveViewType(Cursor cursor) {
        // Example: _id 42 gives TYPE_REPORT, -1000 gives TYPE_BLANK, and both -3 and 0 give
        // TYPE_ACTION, since only values above 0 count as reports.
        long _id = cursor.getLong(cursor.getColumnIndex("_id"));

        if (_id > 0) {
            return TYPE_REPORT;
        } else if (_id == -1000) {
            return TYPE_BLANK;
        } else {
            return TYPE_ACTION;
        }
    }

    private View newBlankView(ViewGroup parent) {
        Log.v(TAG, "newBlankView()");

        // Blank cells reuse the action layout; BlankViewHolder then sets it to GONE.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_action_view, parent, false);
        view.setTag(new BlankViewHolder(view));

        view.setLayoutParams(new AbsListView.LayoutParams(mActionLayoutParams));

        return view;
    }

    private View newReportView(ViewGroup parent) {
        Log.v(TAG, "newReportView()");

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_report_view, parent, false);
        view.setTag(new ReportViewHolder(view));
        return view;
    }

    private View newActionView(ViewGroup parent) {
        Log.v(TAG, "newActionView()");

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_action_view, parent, false);
        view.setTag(new ActionViewHolder(view));

        view.setLayoutParams(new AbsListView.LayoutParams(mActionLayoutParams));

        return view;
    }

    private void bindActionView(View view, Context context, Cursor cursor) {
        // Applied on every bind because a recycled cell may still carry a height from before the
        // last setItemHeight.
        view.setLayoutParams(new AbsListView.LayoutParams(mActionLayoutParams));

        ActionViewHolder holder = (ActionViewHolder) view.getTag();
        long _id = cursor.getLong(cursor.getColumnIndex("_id"));

        // Only ids -1 to -7 match a branch. Any other action id leaves the views exactly as they
        // were last bound.
        if (_id == -1) { // Current alignment
            Bitmap bitmap = ImageHelper.readBitmap(ImageHelper.generateFullPath(context, MEASUREMENT_MINIATURE));
            // When no stored image can be read, the button keeps whatever bitmap this recycled
            // view showed before.
            if (bitmap != null) {
                holder.mButtonView.setImageBitmap(bitmap);
            }
            // Resource 0 clears the icon, so only the stored image shows on this tile.
            holder.mIconView.setImageResource(0);
            holder.mTitleView.setText(R.string.ViewCurrentAlignmentKey);
            // Visibility is written only when it differs, here and in the tiles below.
            if (holder.mNewBannerView.getVisibility() != View.GONE) {
                holder.mNewBannerView.setVisibility(View.GONE);
            }
        } else if (_id == -2) { // New measurement
            holder.mButtonView.setImageResource(R.drawable.square);
            holder.mIconView.setImageResource(R.drawable.ic_plus_white_48dp);
            // The values package shows one title string; every other package shows the menu
            // variant.
            if (context.getPackageName().equalsIgnoreCase(valuesPackageName)) {
                holder.mTitleView.setText(R.string.NewMeasurementKey);
            } else {
                holder.mTitleView.setText(R.string.MenuNewMeasurementKey);
            }
            if (holder.mNewBannerView.getVisibility() != View.GONE) {
                holder.mNewBannerView.setVisibility(View.GONE);
            }
        } else if (_id == -3) { // Settings
            holder.mButtonView.setImageResource(R.drawable.square);
            holder.mIconView.setImageResource(R.drawable.ic_gear_white_48dp);
            holder.mTitleView.setText(R.string.SettingsKey);
            if (holder.mNewBannerView.getVisibility() != View.GONE) {
                holder.mNewBannerView.setVisibility(View.GONE);
            }
        } else if (_id == -4) { // Machine library
            holder.mButtonView.setImageResource(R.drawable.square);
            holder.mIconView.setImageResource(R.drawable.ic_machine_library_white_48dp);
            holder.mTitleView.setText(R.string.MachineLibraryKey);
            if (holder.mNewBannerView.getVisibility() != View.GONE) {
                holder.mNewBannerView.setVisibility(View.GONE);
            }
        } else if (_id == -5) { // Help
            holder.mButtonView.setImageResource(R.drawable.square);
            holder.mIconView.setImageResource(R.drawable.ic_question_mark_white_48dp);
            holder.mTitleView.setText(R.string.HelpKey);
            if (holder.mNewBannerView.getVisibility() != View.GONE) {
                holder.mNewBannerView.setVisibility(View.GONE);
            }
        } else if (_id == -6) { // News
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            // Defaults to false, so the banner shows until "NewsViewed" has been stored as true.
            boolean newsViewed = sp.getBoolean("NewsViewed", false);
            holder.mButtonView.setImageResource(R.drawable.square);
            holder.mIconView.setImageResource(R.drawable.ic_announcement_white_48dp);
            holder.mTitleView.setText(R.string.NewsKey);

            // When the banner is already in the wanted state, neither branch runs.
            if (!newsViewed && holder.mNewBannerView.getVisibility() != View.VISIBLE) { // There are news to show
                holder.mNewBannerView.setVisibility(View.VISIBLE);
            } else if (newsViewed && holder.mNewBannerView.getVisibility() != View.GONE) { // There are no news to show
                holder.mNewBannerView.setVisibility(View.GONE);
            }
        } else if (_id == -7) { // App support
            holder.mButtonView.setImageResource(R.drawable.square);
            holder.mIconView.setImageResource(R.drawable.ic_baseline_support_agent_24);
            holder.mTitleView.setText(R.string.AppSupportKey);
            if (holder.mNewBannerView.getVisibility() != View.GONE) {
                holder.mNewBannerView.setVisibility(View.GONE);
            }
        }
    }

    private void bindBlankView(View view) {
        Log.v(TAG, "bindBlankView()");

        // Blank cells still take the current action height, even though their holder has hidden
        // them.
        view.setLayoutParams(new AbsListView.LayoutParams(mActionLayoutParams));
    }

    private void bindReportView(View view, Context context, Cursor cursor) {
        Log.v(TAG, "bindReportView()");

        ReportViewHolder holder = (ReportViewHolder) view.getTag();

        long _id = cursor.getLong(cursor.getColumnIndex("_id"));
        long createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
        long updatedAt = cursor.getLong(cursor.getColumnIndex("updated_at"));
        // A null list makes every report unselected.
        boolean isSelected = (mSelectedReportIds != null && mSelectedReportIds.contains(_id));

        // Get holder data
        long holder_id = holder.mId;
        long holder_createdAt = holder.mCreatedAt;
        long holder_updatedAt = holder.mUpdatedAt;
        boolean holder_isSelected = holder.mIsSelected;

        // Compare holder and this data
        boolean data_id_hasChanged = (Long.compare(_id, holder_id) != 0);
        boolean data_createdAt_hasChanged = (Long.compare(createdAt, holder_createdAt) != 0);
        boolean data_updatedAt_hasChanged = (Long.compare(updatedAt, holder_updatedAt) != 0);
        boolean data_isSelected_hasChanged = (holder_isSelected != isSelected);

        // Compare data
        boolean data_hasChanged = (data_id_hasChanged
                || (data_createdAt_hasChanged || data_updatedAt_hasChanged)
                || data_isSelected_hasChanged);

        // A new holder stores -1 for the id and timestamps, so the first bind always passes this
        // test. Example: report 7 with updated_at 1000 that is bound again after
        // notifyDataSetChanged, with the same selection, skips every view update; toggling its
        // selection makes it rebind.
        if (data_hasChanged) {
            // Store values
            holder.mId = _id;
            holder.mCreatedAt = createdAt;
            holder.mUpdatedAt = updatedAt;
            holder.mIsSelected = isSelected;

            // Create name
            int nameColumnIndex = cursor.getColumnIndex("name");
            // A missing or null name column falls back to the generic ReportKey string.
            if (nameColumnIndex != -1 && !cursor.isNull(nameColumnIndex)) {
                String name = cursor.getString(nameColumnIndex);
                // The name is different so update it
                if (!TextUtils.equals(holder.mName.toString().trim(), name)) {
                    holder.mName.setText(name);
                }
            } else {
                String name = context.getString(R.string.ReportKey);
                // The name is different so update it
                if (!TextUtils.equals(holder.mName.toString().trim(), name)) {
                    holder.mName.setText(name);
                }
            }

            // Create local date
            int dateColumnIndex = cursor.getColumnIndex("date");
            if (dateColumnIndex != -1) {
                long date = cursor.getLong(dateColumnIndex);
                // The tag holds the millis that were last formatted. A null tag means no date has
                // been shown yet, so the text is formatted only on a change.
                if (holder.mDate.getTag() == null || date != (Long) holder.mDate.getTag()) {
                    holder.mDate.setTag(date);
                    holder.mDate.setText(mDateFormat.format(new Date(date)));
                }
            }

            // Create thumbnail
            int thumbnailColumnIndex = cursor.getColumnIndex("thumbnail");
            // When the thumbnail column is missing or null, the image view keeps whatever it
            // showed before.
            if (thumbnailColumnIndex != -1 && !cursor.isNull(thumbnailColumnIndex)) {
                // Fall back to 'created_at' when 'updated_at' is not set
                loadBitmap(String.valueOf(_id), (updatedAt != 0 ? updatedAt : createdAt), cursor.getBlob(thumbnailColumnIndex), holder.mThumbnail);
            }

            // Update selection color
            if (holder.mIsSelected) {
                // Opaque yellow ARGB frame for a selected report; 0x00000000 below is fully
                // transparent.
                holder.mSelectedFrame.setBackgroundColor(0xffffff00);
            } else {
                holder.mSelectedFrame.setBackgroundColor(0x00000000);
            }

            // Update 'new' banner
            int unreadColumnIndex = cursor.getColumnIndex("unread");
            if (unreadColumnIndex != -1) {
                // Only the stored integer 1 counts as unread; any other value counts as read.
                boolean os_unread = (1 == cursor.getInt(unreadColumnIndex));

                // The tag records the banner state last applied, so visibility changes only when
                // the unread flag flips.
                if (holder.newBanner.getTag() == null) { // This is the first time the tag is set
                    if (os_unread) { // Show the text if the report is unread
                        holder.newBanner.setVisibility(View.VISIBLE);
                        holder.newBanner.setTag(true);
                    } else { // Otherwise hide the text
                        holder.newBanner.setVisibility(View.GONE);
                        holder.newBanner.setTag(false);
                    }
                } else { // There is already a tag, so check if the tag needs to be updated
                    boolean ms_unread = ((Boolean) holder.newBanner.getTag()).booleanValue();

                    if (os_unread && !ms_unread) { // Show the text if the current value
                        // is different than the previous value
                        holder.newBanner.setVisibility(View.VISIBLE);
                        holder.newBanner.setTag(true);
                    } else if (!os_unread && ms_unread) { // Hide the text if the current value
                        // is different than the previous value
                        holder.newBanner.setVisibility(View.GONE);
                        holder.newBanner.setTag(false);
                    }
                }
            }
        }
    }

    private void loadBitmap(String _id, long updatedAt, byte[] data, ImageView imageView) {
        // Tagging the view with the report id lets onPostExecute drop a result once the view has
        // been recycled to another report.
        imageView.setTag(_id);
        TksaApplication application = (TksaApplication) ((AbstractGridActivity) mContext).getApplication();
        // The cache is keyed by the id string; the timestamp is passed only when a bitmap is
        // added.
        Bitmap bitmap = application.getBitmapFromMemCache(_id);

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // A placeholder is shown at once while the thumbnail bytes are decoded off the main
            // thread. A task's result is applied only if the ImageView still shows the same report.
            imageView.setImageResource(R.drawable.ic_default_report);
            // Each cache miss starts its own task, which receives the blob read from the cursor.
            BitmapWorkerTask mBitmapWorkerTask = new BitmapWorkerTask(_id, updatedAt, imageView);
            mBitmapWorkerTask.execute(data);
        }
    }

    /**
     * Maps a view type to a short label; unknown values give "not defined".
     */
    private String viewTypeToString(int viewType) {
        switch (viewType) {
            case TYPE_REPORT:
                return "report";
            case TYPE_ACTION:
                return "action";
            case TYPE_BLANK:
                return "blank";
            default:
                return "not defined";
        }
    }

    public void setItemHeight(int height) {
        Log.v(TAG, "setItemHeight(" + height + ")");

        // The early return keeps a repeated height from forcing every cell to rebind.
        if (height == mItemHeight) {
            return;
        }

        mItemHeight = height;
        // Width always fills the column; the height reaches existing cells when they are rebound.
        mActionLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
        // Notifying a data change forces every cell to rebind so the new height is applied.
        notifyDataSetChanged();
    }

    public void setSelectedReports(List<Long> selectedReportIds) {
        Log.v(TAG, "setSelectedReports()");

        // The list is kept by reference, so later changes to it show up only at the next rebind.
        mSelectedReportIds = selectedReportIds;
        notifyDataSetChanged();
    }

    /**
     * Decodes thumbnail bytes on a background thread and adds the result to the application cache.
     * It sets the bitmap only if the target view is still tagged with the same report id.
     */
    private class BitmapWorkerTask extends AsyncTask<byte[], Void, Bitmap> {
        private final String mKey;
        private final long mUpdatedAt;
        private final ImageView mImageView;

        private BitmapWorkerTask(String key, long updatedAt, ImageView imageView) {
            this.mKey = key;
            this.mImageView = imageView;
            this.mUpdatedAt = updatedAt;
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(byte[]... params) {
            // Runs on the background thread, so the cache is filled before the result reaches
            // onPostExecute.
            Bitmap bitmap = ImageHelper.getSubSampledImage(params[0], 1);
            ((TksaApplication) ((AbstractGridActivity) mContext).getApplication())
                    .addBitmapToMemoryCache(mKey, mUpdatedAt, bitmap);
            return bitmap;

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs on the main thread, where touching the ImageView is allowed.
            super.onPostExecute(bitmap);
            // Set the bitmap in the image view
            if (mKey.equals(mImageView.getTag())) {
                mImageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Views of an action tile, looked up once when the cell is created and reused on every bind.
     */
    private static class ActionViewHolder {
        private TextView mTitleView;
        private AppCompatImageView mButtonView;
        private AppCompatImageView mIconView;
        private View mNewBannerView;

        private ActionViewHolder(View view) {
            // setFont returns the view it styled, which is then cast to TextView.
            mTitleView = (TextView) FontHelper.setFont(view.getContext(), view.findViewById(R.id.text), FontHelper.FontStyle.BOLD);
            mButtonView = (AppCompatImageView) view.findViewById(R.id.button);
            mIconView = (AppCompatImageView) view.findViewById(R.id.icon);
            FontHelper.setFont(view.getContext(), view.findViewById(R.id.new_banner_text), FontHelper.FontStyle.BOLD);
            mNewBannerView = view.findViewById(R.id.new_banner);

            // Action cells are always shown, while BlankViewHolder sets the same layout to GONE.
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    private static class BlankViewHolder {
        /**
         * Hides the inflated action layout, so this position shows no content.
         */
        private BlankViewHolder(View view) {
            if (view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    private static class ReportViewHolder {
        /**
         * -1 never equals a report id, since reports have positive ids, so the first bind always
         * sees a change.
         */
        private long mId = -1;
        private long mCreatedAt = -1;
        private long mUpdatedAt = -1;
        private boolean mIsSelected = false;
        private TextView mName;
        private TextView mDate;
        private ImageView mThumbnail;
        private RelativeLayout mSelectedFrame;
        /**
         * Its tag caches the unread state last applied, and stays null until the first bind with
         * an unread column.
         */
        private View newBanner;

        private ReportViewHolder(View view) {
            mName = (TextView) FontHelper.setFont(view.getContext(), view.findViewById(R.id.name), FontHelper.FontStyle.BOLD);
            mDate = (TextView) FontHelper.setFont(view.getContext(), view.findViewById(R.id.date_and_time), FontHelper.FontStyle.MEDIUM);
            FontHelper.setFont(view.getContext(), view.findViewById(R.id.new_banner_text), FontHelper.FontStyle.BOLD);
            newBanner = view.findViewById(R.id.new_banner);
            mThumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            mSelectedFrame = (RelativeLayout) view.findViewById(R.id.selectedFrame);

            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
