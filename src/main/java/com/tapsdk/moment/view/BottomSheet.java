/*
 * Shows a list of strings as tappable rows docked full width at the bottom of the window. The
 * strings travel in the arguments and the click listener in a field. onCreateView builds the rows
 * in code, and onStart docks the window at the bottom once the dialog exists. A static reference
 * to the last sheet shown lets dismissWhenShow close it from anywhere, and onDestroy clears that
 * reference only if it still points at the sheet being destroyed.
 */
package com.tapsdk.moment.view;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.moment.R;

/**
 * A sheet of text items at the bottom of the screen, with a cancel line. Clicking an item tells
 * the listener and closes the sheet.
 */
public class BottomSheet extends DialogFragment {

    public static final String TAG = "TapMomentBottomSheet";

    private static final String KEY_ITEMS = "items";

    /**
     * The last sheet passed to show; it is cleared on destroy only when it is that sheet, so
     * destroying an older sheet does not forget a newer one.
     */
    private static BottomSheet shownSheet;

    private OnItemClickListener onItemClickListener;

    /**
     * Closes the sheet that was last shown, if it is still open.
     */
    public static void dismissWhenShow() {
        // Copied to a local so the null check and the dismiss act on the same sheet.
        BottomSheet sheet = shownSheet;
        if (sheet != null) {
            sheet.dismissAllowingStateLoss();
        }
    }

    public static BottomSheet newInstance(OnItemClickListener listener, String... items) {
        BottomSheet sheet = new BottomSheet();
        Bundle arguments = new Bundle();
        arguments.putStringArray(KEY_ITEMS, items);
        sheet.setArguments(arguments);
        sheet.setStyle(STYLE_NO_TITLE, 0);
        sheet.onItemClickListener = listener;
        return sheet;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Recorded before super.show, so dismissWhenShow can find the sheet as soon as showing
        // begins.
        shownSheet = this;
        super.show(manager, tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ttos_moment_dialog_bottom_sheet, container, false);
        LinearLayout itemContainer = root.findViewById(R.id.ll_container);
        String[] items = getArguments().getStringArray(KEY_ITEMS);
        // Converts 16dp to pixels; example: at density 2.0 this gives 32 px of padding on every
        // side of each row.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (int i = 0; i < items.length; i++) {
            // Final copies for the click listener; position is the index in the strings given to
            // newInstance, so the second string reports 1.
            final int position = i;
            final String text = items[i];
            TextView item = new TextView(getActivity());
            item.setText(text);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Opaque dark grey, in ARGB.
            item.setTextColor(0xFF222222);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told before the sheet closes.
                    onItemClickListener.onClick(position, text);
                    dismissAllowingStateLoss();
                }
            });
            itemContainer.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The cancel line closes the sheet without telling the listener.
        root.findViewById(R.id.tv_bottom_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog and its window exist by onStart; bottom gravity with full width docks the
        // sheet, and its height follows the rows.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaves the reference alone when a newer sheet has been shown since this one.
        if (shownSheet == this) {
            shownSheet = null;
        }
    }

    public interface OnItemClickListener {
        void onClick(int position, String text);
    }
}
