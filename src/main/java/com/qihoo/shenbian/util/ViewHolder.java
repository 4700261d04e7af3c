package com.qihoo.shenbian.util;

import com.qihoo.msearch.base.utils.ViewHolderUtils;

/**
 * The list rows' view lookup, ViewHolder.get(row, id): the map's ViewHolderUtils under this part's name.
 */
public class ViewHolder extends ViewHolderUtils {
}
