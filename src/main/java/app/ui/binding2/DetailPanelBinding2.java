/*
 * Binds the detail panel layout to typed fields. inflate builds the tree from
 * R.layout.detail_panel and passes its root to bind, which looks up each required child by id in a
 * fixed sequence and stops at the first one that is absent. The private constructor is called only
 * after every lookup has succeeded, so a returned binding never holds a null field. containerG is
 * not looked up: it is the root cast to LinearLayout, the same object that getRoot returns. A
 * failed lookup surfaces as a NullPointerException carrying the resource name of the absent id.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class DetailPanelBinding2 implements ViewBinding {
    /**
     * This is the same object as containerG. It is kept as its own field so that getRoot can
     * return the narrower LinearLayout type instead of View.
     */
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView textA;

    @NonNull
    public final TextView textB;

    @NonNull
    public final TextView textBValue;

    @NonNull
    public final TextView textC;

    @NonNull
    public final TextView textCValue;

    @NonNull
    public final TextView textD;

    @NonNull
    public final TextView textDValue;

    /**
     * Typed as LinearLayout where bind looks it up. The generic lookup result is cast on
     * assignment, so a view with this id of another type throws ClassCastException rather than
     * taking the NullPointerException path.
     */
    @NonNull
    public final LinearLayout containerE;

    @NonNull
    public final TextView textE;

    @NonNull
    public final LinearLayout containerF;

    @NonNull
    public final TextView textF;

    /**
     * bind fills this with the root view itself, not a child, so it is identical to root. Any
     * change made through it, such as visibility or padding, applies to the whole panel.
     */
    @NonNull
    public final LinearLayout containerG;

    @NonNull
    public final TextView textG;

    @NonNull
    public final TextView textH;

    /**
     * Looked up last of all, after containerG is taken from the root. Its id is the one reported
     * only when every other lookup has passed.
     */
    @NonNull
    public final TextView textHeader;

    @NonNull
    public final TextView textI;

    @NonNull
    public final TextView textJ;

    @NonNull
    public final TextView textK;

    @NonNull
    public final TextView textL;

    @NonNull
    public final TextView textM;

    @NonNull
    public final TextView textN;

    @NonNull
    public final TextView textO;

    @NonNull
    public final TextView textP;

    @NonNull
    public final TextView textQ;

    @NonNull
    public final TextView textR;

    @NonNull
    public final TextView textS;

    @NonNull
    public final TextView textT;

    @NonNull
    public final TextView textU;

    @NonNull
    public final TextView textV;

    @NonNull
    public final TextView textW;

    @NonNull
    public final TextView textX;

    @NonNull
    public final TextView textY;

    @NonNull
    public final TextView textZ;

    /**
     * Takes thirty-four views by position, thirty of them TextView. Swapping two TextView
     * arguments still compiles but binds fields to the wrong views, so this order must match the
     * call at the end of bind.
     */
    private DetailPanelBinding2(@NonNull LinearLayout root, @NonNull TextView textA,
            @NonNull TextView textB, @NonNull TextView textBValue, @NonNull TextView textC,
            @NonNull TextView textCValue, @NonNull TextView textD, @NonNull TextView textDValue,
            @NonNull LinearLayout containerE, @NonNull TextView textE,
            @NonNull LinearLayout containerF, @NonNull TextView textF,
            @NonNull LinearLayout containerG, @NonNull TextView textG, @NonNull TextView textH,
            @NonNull TextView textHeader, @NonNull TextView textI, @NonNull TextView textJ,
            @NonNull TextView textK, @NonNull TextView textL, @NonNull TextView textM,
            @NonNull TextView textN, @NonNull TextView textO, @NonNull TextView textP,
            @NonNull TextView textQ, @NonNull TextView textR, @NonNull TextView textS,
            @NonNull TextView textT, @NonNull TextView textU, @NonNull TextView textV,
            @NonNull TextView textW, @NonNull TextView textX, @NonNull TextView textY,
            @NonNull TextView textZ) {
        this.root = root;
        this.textA = textA;
        this.textB = textB;
        this.textBValue = textBValue;
        this.textC = textC;
        this.textCValue = textCValue;
        this.textD = textD;
        this.textDValue = textDValue;
        this.containerE = containerE;
        this.textE = textE;
        this.containerF = containerF;
        this.textF = textF;
        this.containerG = containerG;
        this.textG = textG;
        this.textH = textH;
        this.textHeader = textHeader;
        this.textI = textI;
        this.textJ = textJ;
        this.textK = textK;
        this.textL = textL;
        this.textM = textM;
        this.textN = textN;
        this.textO = textO;
        this.textP = textP;
        this.textQ = textQ;
        this.textR = textR;
        this.textS = textS;
        this.textT = textT;
        this.textU = textU;
        this.textV = textV;
        this.textW = textW;
        this.textX = textX;
        this.textY = textY;
        this.textZ = textZ;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static DetailPanelBinding2 inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the inflater has no container to build layout params from, and the
        // root comes back detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DetailPanelBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is fixed at false so that the inflated root, not the parent, is returned
        // and can be passed to bind. Attaching is done by addView instead, so attachToParent true
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.detail_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DetailPanelBinding2 bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // Each lookup first stores its id in the shared variable, and that is what lets the single
        // error path after the block report the right view. A lookup added without that assignment
        // would report the previous lookup's id.
        missingId: {
            // Lookups run from textB through textZ, then textA, the three value views, the two
            // child containers and the header. When several views are absent, only the first in
            // this sequence is named. For example, with both detail_text_c and detail_text_a
            // absent, the message names detail_text_c.
            id = R.id.detail_text_b;
            TextView textB = ViewBindings.findChildViewById(rootView, id);
            if (textB == null) {
                break missingId;
            }

            id = R.id.detail_text_c;
            TextView textC = ViewBindings.findChildViewById(rootView, id);
            if (textC == null) {
                break missingId;
            }

            id = R.id.detail_text_d;
            TextView textD = ViewBindings.findChildViewById(rootView, id);
            if (textD == null) {
                break missingId;
            }

            id = R.id.detail_text_e;
            TextView textE = ViewBindings.findChildViewById(rootView, id);
            if (textE == null) {
                break missingId;
            }

            id = R.id.detail_text_f;
            TextView textF = ViewBindings.findChildViewById(rootView, id);
            if (textF == null) {
                break missingId;
            }

            id = R.id.detail_text_g;
            TextView textG = ViewBindings.findChildViewById(rootView, id);
            if (textG == null) {
                break missingId;
            }

            id = R.id.detail_text_h;
            TextView textH = ViewBindings.findChildViewById(rootView, id);
            if (textH == null) {
                break missingId;
            }

            id = R.id.detail_text_i;
            TextView textI = ViewBindings.findChildViewById(rootView, id);
            if (textI == null) {
                break missingId;
            }

            id = R.id.detail_text_j;
            TextView textJ = ViewBindings.findChildViewById(rootView, id);
            if (textJ == null) {
                break missingId;
            }

            id = R.id.detail_text_k;
            TextView textK = ViewBindings.findChildViewById(rootView, id);
            if (textK == null) {
                break missingId;
            }

            id = R.id.detail_text_l;
            TextView textL = ViewBindings.findChildViewById(rootView, id);
            if (textL == null) {
                break missingId;
            }

            id = R.id.detail_text_m;
            TextView textM = ViewBindings.findChildViewById(rootView, id);
            if (textM == null) {
                break missingId;
            }

            id = R.id.detail_text_n;
            TextView textN = ViewBindings.findChildViewById(rootView, id);
            if (textN == null) {
                break missingId;
            }

            id = R.id.detail_text_o;
            TextView textO = ViewBindings.findChildViewById(rootView, id);
            if (textO == null) {
                break missingId;
            }

            id = R.id.detail_text_p;
            TextView textP = ViewBindings.findChildViewById(rootView, id);
            if (textP == null) {
                break missingId;
            }

            id = R.id.detail_text_q;
            TextView textQ = ViewBindings.findChildViewById(rootView, id);
            if (textQ == null) {
                break missingId;
            }

            id = R.id.detail_text_r;
            TextView textR = ViewBindings.findChildViewById(rootView, id);
            if (textR == null) {
                break missingId;
            }

            id = R.id.detail_text_s;
            TextView textS = ViewBindings.findChildViewById(rootView, id);
            if (textS == null) {
                break missingId;
            }

            id = R.id.detail_text_t;
            TextView textT = ViewBindings.findChildViewById(rootView, id);
            if (textT == null) {
                break missingId;
            }

            id = R.id.detail_text_u;
            TextView textU = ViewBindings.findChildViewById(rootView, id);
            if (textU == null) {
                break missingId;
            }

            id = R.id.detail_text_v;
            TextView textV = ViewBindings.findChildViewById(rootView, id);
            if (textV == null) {
                break missingId;
            }

            id = R.id.detail_text_w;
            TextView textW = ViewBindings.findChildViewById(rootView, id);
            if (textW == null) {
                break missingId;
            }

            id = R.id.detail_text_x;
            TextView textX = ViewBindings.findChildViewById(rootView, id);
            if (textX == null) {
                break missingId;
            }

            id = R.id.detail_text_y;
            TextView textY = ViewBindings.findChildViewById(rootView, id);
            if (textY == null) {
                break missingId;
            }

            id = R.id.detail_text_z;
            TextView textZ = ViewBindings.findChildViewById(rootView, id);
            if (textZ == null) {
                break missingId;
            }

            // textA is checked after textZ, not first. A layout lacking only detail_text_a
            // therefore passes twenty-five lookups before failing here.
            id = R.id.detail_text_a;
            TextView textA = ViewBindings.findChildViewById(rootView, id);
            if (textA == null) {
                break missingId;
            }

            // The value views each have their own id, apart from the matching textB, textC or
            // textD. A layout can contain one of a pair without the other and still fail only at
            // this point.
            id = R.id.detail_text_b_value;
            TextView textBValue = ViewBindings.findChildViewById(rootView, id);
            if (textBValue == null) {
                break missingId;
            }

            id = R.id.detail_text_c_value;
            TextView textCValue = ViewBindings.findChildViewById(rootView, id);
            if (textCValue == null) {
                break missingId;
            }

            id = R.id.detail_text_d_value;
            TextView textDValue = ViewBindings.findChildViewById(rootView, id);
            if (textDValue == null) {
                break missingId;
            }

            // containerE and containerF are found among the children, unlike containerG below. A
            // view with one of these ids that is not a LinearLayout fails the cast on assignment
            // with ClassCastException.
            id = R.id.detail_container_e;
            LinearLayout containerE = ViewBindings.findChildViewById(rootView, id);
            if (containerE == null) {
                break missingId;
            }

            id = R.id.detail_container_f;
            LinearLayout containerF = ViewBindings.findChildViewById(rootView, id);
            if (containerF == null) {
                break missingId;
            }

            // There is no lookup and no change to id here. The root is cast directly, so this step
            // cannot leave the block by break, and a root of another type throws
            // ClassCastException instead.
            LinearLayout containerG = (LinearLayout) rootView;

            id = R.id.detail_text_header;
            TextView textHeader = ViewBindings.findChildViewById(rootView, id);
            if (textHeader == null) {
                break missingId;
            }

            // Arguments follow the constructor's parameter order, not the lookup order above.
            // (LinearLayout) rootView and containerG are the same object, passed twice.
            return new DetailPanelBinding2((LinearLayout) rootView, textA, textB, textBValue, textC,
                    textCValue, textD, textDValue, containerE, textE, containerF, textF,
                    containerG, textG, textH, textHeader, textI, textJ, textK, textL, textM, textN,
                    textO, textP, textQ, textR, textS, textT, textU, textV, textW, textX, textY,
                    textZ);
        }
        // Reached only through a break. getResourceName turns the numeric id into its
        // package:type/entry name, so the message shows which view the inflated layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here, rather than returning null, means every caller of bind or inflate
        // receives either a complete binding or an exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
