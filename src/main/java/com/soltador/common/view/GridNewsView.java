package com.soltador.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.utilities.FontLoader;

@Deprecated
public class GridNewsView extends RelativeLayout {

    // Buttons and text for new news
    // NEW BANNER
    private ImageView mNewBanner;

    // NEW BANNER OVERLAY
    private ImageView mNewBannerOverlay;

    // NEW BANNER TEXT
    private TextView mNewBannerText;

    /**
     * Constructor
     * @param context
     */
    public GridNewsView(Context context) {
        super(context, null);
        init(context);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public GridNewsView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public GridNewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflate and initialize layout.
     *
     * @param context
     */
    private void init(Context context) {
        // The banner, overlay, banner text and text views all come from this layout, so every id
        // below must exist in it.
        LayoutInflater.from(context).inflate(R.layout.grid_news_view, this, true);

        // Retrieve buttons from layout
        // NEW BANNER
        mNewBanner        = (ImageView) findViewById(R.id.new_banner);
        // NEW BANNER OVERLAY
        mNewBannerOverlay = (ImageView) findViewById(R.id.new_banner_overlay);
        mNewBannerText    = (TextView) findViewById(R.id.new_banner_text);
        mNewBannerText.setTypeface(FontLoader.getTypeface(context, 0));

        // Retrieve text from layout
        TextView mText = (TextView) findViewById(R.id.text);
        mText.setTypeface(FontLoader.getTypeface(context, 0));
    }


    /**
     * Shows or hides the new banner.
     *
     * @param isNew
     */
    public void showNewsIcon(boolean isNew) {
        // All three banner parts always switch together; GONE also frees their layout space
        // instead of only hiding them.
        if (isNew) {
            mNewBanner.setVisibility(VISIBLE);
            mNewBannerOverlay.setVisibility(VISIBLE);
            mNewBannerText.setVisibility(VISIBLE);
        } else {
            mNewBanner.setVisibility(GONE);
            mNewBannerOverlay.setVisibility(GONE);
            mNewBannerText.setVisibility(GONE);
        }
    }
}
