/*
 * Cursor loader whose URI constructor queries with no projection, selection, arguments or sort
 * order.
 */
package com.soltador.persistence.helper;

import android.content.Context;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

public class SimpleCursorLoader extends CursorLoader {
    public SimpleCursorLoader(Context context) {
        super(context);
    }
    public SimpleCursorLoader(Context context, Uri uri) {
        super(context, uri, null, null, null, null);
    }
}
