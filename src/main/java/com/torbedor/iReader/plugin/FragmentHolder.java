/*
 * Static slot holding one Fragment shared by any code.
 */
package com.torbedor.iReader.plugin;

import androidx.fragment.app.Fragment;

public class FragmentHolder {

    public static Fragment fragment;
}
