/*
 * Defines the intent action strings and extra keys used to announce plugin packages being added,
 * removed or replaced, along with a bit-flag scheme for plugin types. The nested PluginType class
 * tests those flags and maps a type to a category name. Because each type is a separate bit, one
 * int can carry several types at once.
 */
package com.aviary.android.feather.library.content;

import android.content.Intent;

public class FeatherIntent extends Intent {

    public static final String ACTION = "ACTION";
    
    public static final String ACTION_PLUGIN_ADDED = "aviary.android.intent.ACTION_PLUGIN_ADDED";
    public static final String ACTION_PLUGIN_REMOVED = "aviary.android.intent.ACTION_PLUGIN_REMOVED";
    public static final String ACTION_PLUGIN_REPLACED = "aviary.android.intent.ACTION_PLUGIN_REPLACED";

    public static final String PLUGIN_BASE_PACKAGE = "com.aviary.android.feather.plugins.";
    public static final String APPLICATION_CONTEXT = "APPLICATION_CONTEXT";
    public static final String IS_STICKER = "IS_STICKER";
    public static final String IS_FILTER = "IS_FILTER";
    public static final String IS_BORDER = "IS_BORDER";
    public static final String IS_TOOL = "IS_TOOL";
    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    public static final String PACKAGE_VERSION = "PACKAGE_VERSION";

    /**
     * Each type constant is a distinct power of two, so types combine with bitwise OR; for example
     * a sticker-and-border value is 2 | 4 = 6.
     */
    public final static class PluginType {

        public static final int TYPE_FILTER = 1;
        public static final int TYPE_STICKER = 2;
        public static final int TYPE_BORDER = 4;
        public static final int TYPE_TOOL = 8;

        /**
         * True only when every bit of checkType is set in type: 6 & 2 == 2 gives true, while 2 & 6
         * == 2 gives false. A checkType of 0 always matches.
         */
        static boolean typeof( int type, int checkType ) {
            if ( ( type & checkType ) == checkType ) return true;
            return false;
        }

        public static boolean isSticker( int type ) {
            return typeof( type, TYPE_STICKER );
        }

        public static boolean isFilter( int type ) {
            return typeof( type, TYPE_FILTER );
        }

        public static boolean isTool( int type ) {
            return typeof( type, TYPE_TOOL );
        }

        public static boolean isBorder( int type ) {
            return typeof( type, TYPE_BORDER );
        }

        public static boolean isTypeOf( int type, int checkType ) {
            return typeof( type, checkType );
        }

        /**
         * The checks run in a fixed order, so a combined value such as 3 (filter and sticker)
         * returns "filters". Returns null when none of the four bits is set, e.g. for 0 or 16.
         */
        public static String getName( int type ) {
            if ( isFilter( type ) ) return "filters";
            if ( isSticker( type ) ) return "stickers";
            if ( isBorder( type ) ) return "borders";
            if ( isTool( type ) ) return "tools";
            return null;
        }
    }
}
