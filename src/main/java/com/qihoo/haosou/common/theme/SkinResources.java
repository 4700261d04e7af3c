package com.qihoo.haosou.common.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * The resources of one theme: a colour, drawable or string named N is taken from N_suffix where
 * the theme has such a variant (suffix "night", "privacy", ...), else from N itself.
 */
public class SkinResources {
    private final Context mContext;
    private final String mSuffix;

    public SkinResources(Context context, String suffix) {
        mContext = context;
        mSuffix = suffix;
    }

    /** The id of a resource given as "package.R$type.name"; 0 when there is none. */
    public int toId(String qualifiedName) {
        int dollar = qualifiedName.lastIndexOf('$');
        int dot = qualifiedName.indexOf('.', dollar);
        String type = qualifiedName.substring(dollar + 1, dot);
        String name = qualifiedName.substring(dot + 1);
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    private int themed(int id) {
        if (mSuffix == null || id == 0) {
            return id;
        }
        Resources res = mContext.getResources();
        int variant = res.getIdentifier(res.getResourceEntryName(id) + "_" + mSuffix,
                res.getResourceTypeName(id), mContext.getPackageName());
        return variant != 0 ? variant : id;
    }

    @SuppressWarnings("deprecation")
    public int getColor(int id) {
        return mContext.getResources().getColor(themed(id));
    }

    @SuppressWarnings("deprecation")
    public Drawable getDrawable(int id) {
        return mContext.getResources().getDrawable(themed(id));
    }

    public String getString(int id) {
        return mContext.getResources().getString(themed(id));
    }
}
