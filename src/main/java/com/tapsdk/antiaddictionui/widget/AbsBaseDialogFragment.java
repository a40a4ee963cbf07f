/*
 * Subclasses supply three hooks that run in a fixed order: handleArgumentsData during onCreate,
 * then layoutResId and initView during onCreateView. initView can therefore rely on the fields
 * that the arguments filled.
 */
package com.tapsdk.antiaddictionui.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A dialog without a window title that the user leaves only through its own buttons: reads its
 * arguments on create, then inflates its layout and sets up the views.
 */
public abstract class AbsBaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // The back key and taps outside the dialog no longer dismiss it.
        setCancelable(false);
        handleArgumentsData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view itself.
        View root = inflater.inflate(layoutResId(), container, false);
        initView(root);
        return root;
    }

    public abstract void handleArgumentsData();

    public abstract void initView(View rootView);

    public abstract int layoutResId();
}
