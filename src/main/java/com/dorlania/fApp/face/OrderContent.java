/*
 * Contract for an option item: it reports whether it is clickable, builds its row view, and names
 * its layout.
 */
package com.dorlania.fApp.face;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**定制选项
 */

public interface OrderContent {

    boolean isClickable();

    View getView(Context mContext, View convertView, LayoutInflater layoutInflater, int position, int orientation);

    int getLayout();
}
