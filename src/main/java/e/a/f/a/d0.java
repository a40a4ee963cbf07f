package e.a.f.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The RecyclerView under the name the code uses, with its Adapter ({@link h}) and ViewHolder
 * ({@link g0}).
 */
public class d0 extends RecyclerView {

    public d0(Context context) {
        super(context);
    }

    public abstract static class h<VH extends g0> extends RecyclerView.Adapter<VH> {
    }

    public abstract static class g0 extends RecyclerView.ViewHolder {
        public g0(View itemView) {
            super(itemView);
        }
    }
}
