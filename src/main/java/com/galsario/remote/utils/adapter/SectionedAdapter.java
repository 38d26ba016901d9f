package com.galsario.remote.utils.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * SectionedAdapter is an abstract RecyclerView.Adapter that hides hierarchical sections logic (header, items and footer)
 * through TYPE_HEADER, TYPE_FOOTER, and TYPE_ITEM that are the virtual item types for each item in the RecyclerView List
 */
public abstract class SectionedAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The built-in types are negative. Item types returned by a subclass must differ from -1 and
     * -2, or onCreateViewHolder routes them to header or footer creation.
     */
    protected static final int TYPE_HEADER = -1; // Declaring Header view
    protected static final int TYPE_FOOTER = -2; // Declaring Footer view
    protected static final int TYPE_ITEM = -3; // Declaring Item view

    // internal data for the virtual item type for each item in the RecyclerView List
    private int[]     sectionIndices = null;
    private int[]     itemIndices = null;
    private boolean[] headerFlags = null;
    private boolean[] footerFlags = null;

    public SectionedAdapter() {
        // Full and range notifications both rebuild the position map.
        this.registerAdapterDataObserver(new SectionDataObserver());
    }

    /**
     * All four arrays share one length, the total position count, and are indexed by adapter
     * position.
     */
    private void allocateArrays(int length) {
        sectionIndices = new int[length];
        itemIndices = new int[length];
        headerFlags = new boolean[length];
        footerFlags = new boolean[length];
    }

    /**
     * Each section takes one header, its items, and one footer when hasFooter is true. Example:
     * sections of 2 and 0 items, with a footer only on the first, give 4 + 1 = 5.
     */
    private int countTotalPositions() {
        int totalPositions = 0;

        int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            totalPositions += 1 + getItemCountInSection(section) + (hasFooter(section) ? 1 : 0);
        }

        return totalPositions;
    }

    /**
     * Positions are filled in display order. For the example above: 0 is section 0's header, 1-2
     * are its items, 3 its footer, and 4 section 1's header. Headers and footers store item index
     * 0.
     */
    private void buildPositionMap() {
        int position = 0;
        int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            setPositionInfo(position, true, false, section, 0);
            position++;

            for (int item = 0; item < getItemCountInSection(section); item++) {
                setPositionInfo(position, false, false, section, item);
                position++;
            }

            if (hasFooter(section)) {
                setPositionInfo(position, false, true, section, 0);
                position++;
            }
        }
    }

    private void setPositionInfo(int position, boolean header, boolean footer, int sectionIndex, int itemIndex) {
        headerFlags[position] = header;
        footerFlags[position] = footer;
        sectionIndices[position] = sectionIndex;
        itemIndices[position] = itemIndex;
    }

    private void rebuildPositions() {
        allocateArrays(countTotalPositions());
        buildPositionMap();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        rebuildPositions();
    }

    // If view is header viewtype, create and return headerviewholder else create and return childviewholder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Routing uses isHeaderViewType and isFooterViewType. Overriding getHeaderViewType or
        // getFooterViewType requires overriding these checks too.
        if (isHeaderViewType(viewType)) {
            return onCreateHeaderViewHolder(parent, viewType);
        } else if(isFooterViewType(viewType)) {
            return onCreateFooterViewHolder(parent, viewType);
        } else {
            return onCreateItemViewHolder(parent, viewType);
        }
    }

    // If header, bind headerHolder class and return else bind ChildViewHolder class
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

        // There is no null check here. The arrays are built on attach or by getItemViewType, which
        // runs before a holder is bound.
        int section   = sectionIndices[pos];
        int itemIndex = itemIndices[pos];

        if( isHeader(pos)) {
            // These unchecked casts hold only if the holders created for each view type are H, F
            // and VH.
            onBindHeaderViewHolder((H) holder, section, pos);
        } else if(isFooter(pos)) {
            onBindFooterViewHolder((F) holder, section);
        } else {
            onBindItemViewHolder((VH) holder, section, itemIndex, pos);
        }
    }

    // Return section headerViewType
    protected int getHeaderViewType(int section) {
        return TYPE_HEADER;
    }
    protected int getFooterViewType(int section) {
        return TYPE_FOOTER;
    }

    // Return section item viewtype
    protected int getItemTypeInSection(int section, int itemIndex) {
        return TYPE_ITEM;
    }

    // Return true if pos is header, else return false
    public boolean isHeader(int pos) {
        // Builds the map lazily if nothing has built it yet.
        if(headerFlags == null) {
            rebuildPositions();
        }
        return headerFlags[pos];
    }

    public boolean isFooter(int pos) {
        if(footerFlags == null) {
            rebuildPositions();
        }
        return footerFlags[pos];
    }

    // Return true if viewType is header viewtype, else return false
    protected boolean isHeaderViewType(int viewType) {
        return viewType == TYPE_HEADER;
    }
    protected boolean isFooterViewType(int viewType) {
        return viewType == TYPE_FOOTER;
    }

    // Return item count
    @Override
    public int getItemCount() {
        // Recomputed from the subclass counts on every call, so it can differ from the array
        // length until the map is rebuilt.
        return countTotalPositions();
    }

    // If pos is header, return section headerviewtype
    //    else return section item viewtype
    @Override
    public int getItemViewType(int pos) {
        if(sectionIndices == null) {
            rebuildPositions();
        }

        int section = sectionIndices[pos];
        int itemIndex = itemIndices[pos];

        int viewType;
        if (isHeader(pos)) {
            viewType = getHeaderViewType(section);
        } else if(isFooter(pos)) {
            viewType = getFooterViewType(section);
        } else {
            viewType = getItemTypeInSection(section, itemIndex);
        }

        return viewType;
    }

    // Create headerviewholder and bind headerviewtype to that headerviewholder
    protected abstract H onCreateHeaderViewHolder(ViewGroup parent, int viewType);
    protected abstract F onCreateFooterViewHolder(ViewGroup parent, int viewType);

    // return item viewholder with item viewtype
    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    // Return true if section contain footer
    protected abstract boolean hasFooter(int section);

    // Abstract method to bind section headerviewtype to headerviewholder
    protected abstract void onBindHeaderViewHolder(H holder, int section, int pos);
    protected abstract void onBindFooterViewHolder(F holder, int section);

    // Abstract method to bind child item viewtype to ChildViewHolder
    protected abstract void onBindItemViewHolder(VH holder, int section, int itemIndex, int pos);

    // Abstract method to tell section count
    protected abstract int getSectionCount();

    // Abstract method to tell item count corresponding to section
    protected abstract int getItemCountInSection(int section);

    class SectionDataObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            rebuildPositions();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            rebuildPositions();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            rebuildPositions();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            rebuildPositions();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            rebuildPositions();
        }
    }
}
