/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.melmenex.smartphoto;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.melmenex.smartphoto.permission.C2D_MESSAGE";
    }
}
