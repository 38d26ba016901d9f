/*
 * Base for dialogs that page through a list of layouts inside a ViewFlipper, keeping one page
 * inflated at a time. A subclass supplies a container holding content_flipper through getLayoutId
 * and registers page layouts in onSetup; inflateContent must run before the view is created, since
 * onCreateView reads the flipper from contentView. The page index is saved under "Index", and
 * dismiss empties the layout list and resets the index.
 */
package com.galsario.remote.xpad.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import res.R;

public abstract class PagedDialogFragment extends DialogFragment {
    private static final Logger log = LoggerFactory.getLogger("ST-View");

    private final List<Integer> itemLayouts = new ArrayList<>();
    private ViewFlipper flipper;
    private ScrollView scrollView;
    private View contentView;

    private int index = 0;

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing here lets the next onSetup start from an empty list instead of appending to old
        // entries.
        itemLayouts.clear();
        index = 0;
    }

    /* all active layouts MUST be added in this function */
    protected void onSetup(Bundle bundle) {
        /* nothing to do */
    }

    protected void onLayoutAdded(View view, int itemLayout) {

    }

    protected void addLayout(int layoutDrawable){
        itemLayouts.add(layoutDrawable);
    }

    protected void addLayouts(int[] layoutDrawable){
        for(int i=0; i<layoutDrawable.length;++i){
            addLayout(layoutDrawable[i]);
        }
    }

    public void setup(Bundle bundle) {
        onSetup(bundle);
    }

    protected void removeCurrentLayout() {
        // index is an int, so this removes by position; the flipper and index are left unchanged.
        itemLayouts.remove(index);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        onSetup(null);

        flipper = (ViewFlipper)getContentView().findViewById(R.id.content_flipper);
        // contentView can be reused across view creations, so old pages are dropped before the
        // current one is added.
        flipper.removeAllViews();
        if ((savedInstanceState != null) && savedInstanceState.containsKey("Index")) {
            index = savedInstanceState.getInt("Index");
        }

        showLayout(index, 0);

        return getContentView();
    }

    protected View getContentView() {
        return contentView;
    }

    public void inflateContent() {
        contentView = getLayoutInflater().inflate(getLayoutId(), null);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("Index", index);
    }

    protected int getLayoutCount() {
        return itemLayouts.size();
    }

    protected void showLayout(int layoutIdx, int index) {
        // The parameter index is the flipper child position, not the page field; layoutIdx selects
        // the entry in itemLayouts.
        View itemView = this.getLayoutInflater().inflate(itemLayouts.get(layoutIdx), null);
        flipper.addView(itemView, index);

        onLayoutAdded(itemView, itemLayouts.get(layoutIdx));
    }

    protected void showNextLayout() {
        int len = itemLayouts.size();
        flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.next_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.next_out));

        // Example: flipper [A] showing child 0; B is added at 1, showNext displays B and removing
        // child 0 leaves just [B]. On the last page nothing changes.
        if (index < len-1) {
            ++index;

            int itemIdx = flipper.getDisplayedChild();

            showLayout(index, itemIdx + 1);

            flipper.showNext();
            flipper.removeViewAt(0);
        }
    }

    protected void showPreviousLayout() {
        flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.previous_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.previous_out));

        if (index > 0) {
            --index;

            int itemIdx = flipper.getDisplayedChild();

            // With one child, itemIdx is 0 and the add index is -1, which ViewGroup treats as
            // append: [B] becomes [B, A], showPrevious wraps to A, and removing child 0 leaves
            // [A].
            showLayout(index, itemIdx - 1);

            flipper.showPrevious();
            flipper.removeViewAt(itemIdx);
        }
    }

    public void refresh(int itemLayout) {
        inflateContent();
    }

    protected abstract int getLayoutId();
}
