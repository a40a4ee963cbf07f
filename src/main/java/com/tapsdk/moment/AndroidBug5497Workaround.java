package com.tapsdk.moment;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Shrinks the first child of a content FrameLayout to the visible window height while the soft
 * keyboard is shown, and restores full height once it hides. It checks on every global layout of
 * that child.
 */
public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    public static void assistActivity(FrameLayout activityRoot) {
        new AndroidBug5497Workaround(activityRoot);
    }

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The content view must already be set, or getChildAt(0) returns null and the next line
        // throws.
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        // The cast holds because the child sits directly in a FrameLayout.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private AndroidBug5497Workaround(FrameLayout activityRoot) {
        mChildOfContent = activityRoot.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }


    private void possiblyResizeChildOfContent() {
        int usableHeight = computeUsableHeight();
        if (usableHeight == usableHeightPrevious) {
            return;
        }
        int rootViewHeight = mChildOfContent.getRootView().getHeight();
        int heightDifference = rootViewHeight - usableHeight;
        // The keyboard counts as shown when it hides more than a quarter of the root. Example:
        // root 2000, visible 1200 gives a difference of 800, above 500, so height becomes 1200. A
        // difference of 100 restores 2000.
        if (heightDifference > (rootViewHeight / 4)) {
            // keyboard probably just became visible
            frameLayoutParams.height = rootViewHeight - heightDifference;
        } else {
            // keyboard probably just became hidden
            frameLayoutParams.height = rootViewHeight;
        }
        // Needed so the new height is applied; changing the params alone does not relayout.
        mChildOfContent.requestLayout();
        usableHeightPrevious = usableHeight;
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

}
