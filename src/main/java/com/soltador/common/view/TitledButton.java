package com.soltador.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltador.common.R;

/**
 * A tappable icon with a title under it (layout view_titled_button). Clicks land on the button
 * itself.
 */
public class TitledButton extends LinearLayout {

    private final ImageView mIconView;
    private final TextView mTitleView;

    public TitledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.view_titled_button, this, true);
        mIconView = (ImageView) findViewById(R.id.iconView);
        mTitleView = (TextView) findViewById(R.id.titleView);
    }

    public void setData(int titleResId, int iconResId) {
        mTitleView.setText(titleResId);
        mIconView.setImageResource(iconResId);
    }
}
