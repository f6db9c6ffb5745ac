/*
 * Callback handed an Android database Cursor holding a query result.
 */
package com.ralritor.entitys;

import android.database.Cursor;

public interface CursorCallback {
    public void onCallback(Cursor result);
}
