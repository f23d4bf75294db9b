/*
 * Extends BaseColumns, inheriting its _ID and _COUNT column-name constants.
 */
package com.jalvono.delphi.obu.data.rest;

import android.provider.BaseColumns;

public interface ResourceColumns extends BaseColumns{

}
