/*
 * Keeps one EditText to a decimal with at most two places after the point. Non-metric input allows
 * one more digit before the point than metric input. afterTextChanged reads the field, trims it
 * through PerfectDecimal, and writes it back only when trimming changed it.
 */
package com.soltador.common.util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.soltador.utilities.Log;

public class DecimalFilter implements TextWatcher{
    EditText et;
    Activity activity; boolean isMetric;
    int count = -1;
    public DecimalFilter(EditText et, Activity activity, boolean isMetric) {
        this.et = et;
        this.activity=activity;
        this.isMetric=isMetric;
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = et.getText().toString();
        Log.d("DecimalFilter", " str "+str);

        // Empty text returns early, because PerfectDecimal reads charAt(0) and would fail on an
        // empty string.
        if (str.isEmpty())             return;
        if(isMetric) {
            // A minus sign counts toward the before-point limit, so signed input gets one extra
            // place. Metric allows 2 unsigned or 3 signed, and non-metric allows 3 or 4.
            if(str.contains("-"))
                str = PerfectDecimal(str, 3, 2);
            else
            str = PerfectDecimal(str, 2, 2);
        }
        else {Log.d("DecimalFilter", " str metric else "+str);

            if(str.contains("-"))
                str = PerfectDecimal(str, 4, 2);
            else {
                Log.d("DecimalFilter", " str metric else  not havng -"+str);

                str = PerfectDecimal(str, 3, 2);
            }
        }
        // setText fires this watcher again. This equality check keeps that second pass from
        // writing, which stops the loop, and setSelection keeps the cursor at the end.
        if (!str.equals(et.getText().toString())) {
            et.setText(str);
            et.setSelection(str.length());
        }
    }


    /**
     * Copies characters until one exceeds a limit, then drops it and everything after it. With
     * limits 2 and 2, "123.4" stops at '3' and gives "12", while ".567" becomes "0.567" and then
     * "0.56".
     */
    private String PerfectDecimal(String str, int MAX_BEFORE_POINT, int MAX_DECIMAL){
        Log.d("DecimalFilter", " str metric PerfectDecimal before  "+str);

        if(str.charAt(0) == '.') str = "0"+str;
        int max = str.length();

        String rFinal = "";
        boolean after = false;
        int i = 0, up = 0, decimal = 0; char t;
        while(i < max){
            t = str.charAt(i);

                if(t != '.' && after==false){
                    up++;
                    if(up > MAX_BEFORE_POINT) return rFinal;
                }else if(t == '.'){
                    after = true;
                }else{
                    decimal++;
                    if(decimal > MAX_DECIMAL)
                        return rFinal;
                }
            rFinal = rFinal + t;
            i++;
        }Log.d("DecimalFilter", " str metric PerfectDecimal final"+rFinal);

        return rFinal;
    }

}
