/*
 * Fragment card that shows whether a QR code is attached and keeps the code's text in the
 * selector's tag. The selector reads Remove when a code is set and Add otherwise. Tapping it only
 * reports the card to the listener, and the host then decides what to do and calls setQrCode.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;

public class QrCodeCard extends FontHandlingFragment {
    public static final String TAG = QrCodeCard.class.getSimpleName();

    public interface OnQrCodeCardChangedListener {
        void onCardClicked(QrCodeCard card);
    }
    private OnQrCodeCardChangedListener mOnQrCodeCardChangedListener;

    public void setListener(OnQrCodeCardChangedListener listener) {
        mOnQrCodeCardChangedListener = listener;
    }
    private TextView mSelector;

    public QrCodeCard() {}

    public static QrCodeCard newInstance() {
        Bundle args = new Bundle();
        QrCodeCard fragment = new QrCodeCard();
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
        View v = inflater.inflate(R.layout.qr_code_card, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setFont(view.findViewById(R.id.qr_code_name), FontHelper.FontStyle.BOLD);
        mSelector = (TextView) setFont(view.findViewById(R.id.qr_code_select), FontHelper.FontStyle.BOLD);
        // Only the selector is made clickable here; the card's root view gets no click listener.
        if (mSelector != null) {
            mSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnQrCodeCardChangedListener != null)
                        mOnQrCodeCardChangedListener.onCardClicked(QrCodeCard.this);
                }
            });
        }
    }

    /**
     * Null and empty text are treated alike: setQrCode("") shows the Add label and clears the tag,
     * so getQrCode then returns null. It must be called after onViewCreated has bound the
     * selector.
     */
    public void setQrCode(String text) {
        if (!TextUtils.isEmpty(text)) {
            mSelector.setText(R.string.RemoveQRCodeKey);
            mSelector.setTag(text);
        } else {
            mSelector.setText(R.string.AddQRCodeKey);
            mSelector.setTag(null);
        }
    }

    /**
     * Returns the text stored by setQrCode, or null when none is set.
     */
    public String getQrCode() {
        return (String) mSelector.getTag();
    }

}
