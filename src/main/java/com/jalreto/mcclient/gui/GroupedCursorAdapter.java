/*
 * Shows a cursor as a flat list in which runs of rows form groups: each group has a header row,
 * and the group's rows are listed under it only while it is expanded. Groups are packed longs that
 * must stay in ascending cursor order. getCount and resolvePosition walk them to turn a list
 * position into a row type and a cursor row, and resolvePosition indexes the headers it walks so
 * later lookups can resume or binary-search. resetCache must follow any change to the groups or
 * the cursor.
 */
package com.jalreto.mcclient.gui;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class GroupedCursorAdapter extends BaseAdapter
{
    /**
     * Row types: 0 for rows outside any group, 1 for a group's header row, 2 for the rows under an
     * expanded header.
     */
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_CHILD = 1;
    public static final int TYPE_EXTRA = 2;
    private static final int INITIAL_CAPACITY = 16;
    private static final int GROWTH_INCREMENT = 128;
    private static final long OFFSET_MASK = 0xffffffffL;
    private static final long COUNT_MASK = 0x7fffffff00000000L;
    private static final long EXPANDED_FLAG = 0x8000000000000000L;
    private Cursor cursor;
    private Context context;
    private int idColumn;
    // Each entry keeps the cursor offset in the low 32 bits, the child count
    // in bits 32-62 and the expanded flag in the top bit.
    private long[] packedGroups;
    private int groupCount;
    private int cachedCount;
    /**
     * Flat position, cursor offset and index of the furthest group header resolvePosition has
     * walked; -1 means nothing has been walked yet.
     */
    private int cachedFlatPosition;
    private int cachedOffset;
    private int cachedGroupIndex;
    /**
     * Maps each walked header's flat position to its group index. Keys arrive in increasing order,
     * because each group takes at least one flat row.
     */
    private SparseIntArray positionIndex = new SparseIntArray();
    /**
     * Shared scratch result that every lookup overwrites, so read it right after resolving.
     */
    private PositionInfo positionInfo = new PositionInfo();

    protected GroupedCursorAdapter(Context context)
    {
        this.context = context;
        resetCache();
    }

    /**
     * Turns a long-array length into bytes, rounds up to the smallest 2^shift - 12 (shift 4 to 31)
     * that holds it, and turns that back into a length; e.g. 16 longs is 128 bytes, which rounds
     * to 244 and gives 30.
     */
    private static int roundUpLength(int length)
    {
        int bytes = length * 8;

        for (int shift = 4; shift < 32; ++shift)
        {
            if ((long) bytes <= (1L << shift) - 12L)
            {
                bytes = (1 << shift) - 12;
                break;
            }
        }

        return bytes / 8;
    }

    /**
     * This is a field initializer, so the Handler binds to the looper of the thread that builds
     * the adapter.
     */
    protected ContentObserver cursorObserver = new AdapterContentObserver(this, new Handler());
    protected DataSetObserver dataSetObserver = new AdapterDataSetObserver(this);

    /**
     * Groups must be appended in ascending offset order, each starting at or after the previous
     * offset plus its child count, or the flat-position walk miscounts.
     */
    private void appendGroup(int offset, int childCount, boolean expanded)
    {
        // Grows by 128 entries and applies the same byte rounding; e.g. 16 entries become 144,
        // which is 1152 bytes, rounded to 2036, giving 254.
        if (this.groupCount >= this.packedGroups.length)
        {
            int bytes = (this.packedGroups.length + GROWTH_INCREMENT) * 8;

            for (int shift = 4; shift < 32; ++shift)
            {
                if ((long) bytes <= (1L << shift) - 12L)
                {
                    bytes = (1 << shift) - 12;
                    break;
                }
            }

            long[] grown = new long[bytes / 8];
            System.arraycopy(this.packedGroups, 0, grown, 0, this.groupCount);
            this.packedGroups = grown;
        }

        long packed = (long) offset;
        long count = (long) childCount;
        packed |= count << 32;
        long entry;
        if (expanded)
        {
            entry = EXPANDED_FLAG;
        }
        else
        {
            entry = 0L;
        }

        entry |= packed;
        this.packedGroups[this.groupCount++] = entry;
    }

    private void changeCursor(Cursor newCursor)
    {
        // Passing the current cursor again does nothing, so it is neither closed nor registered a
        // second time.
        if (newCursor != this.cursor)
        {
            // Detaches both observers before closing, so the old cursor's later events never reach
            // this adapter.
            if (this.cursor != null)
            {
                this.cursor.unregisterContentObserver(this.cursorObserver);
                this.cursor.unregisterDataSetObserver(this.dataSetObserver);
                this.cursor.close();
            }

            this.cursor = newCursor;
            this.resetCache();
            this.groupCount = 0;
            this.packedGroups = new long[16];
            if (this.cursor != null) {
                ;
            }

            if (newCursor != null) {
                newCursor.registerContentObserver(this.cursorObserver);
                newCursor.registerDataSetObserver(this.dataSetObserver);
                // getColumnIndexOrThrow throws IllegalArgumentException when there is no _id
                // column, which getItemId depends on.
                this.idColumn = newCursor.getColumnIndexOrThrow("_id");
                this.notifyDataSetChanged();
            } else {
                this.notifyDataSetInvalidated();
            }

        }
    }

    /**
     * Between groups each flat position maps to one cursor row. A header takes one flat position,
     * and an expanded group takes its child count more.
     */
    private void resolvePosition(PositionInfo info, int position)
    {
        // The walk is skipped only when info already holds this position; resetCache sets that to
        // -1.
        if (info.cachedPosition != position)
        {
            int flatPosition = 0;
            int previousEnd = 0;
            int groupIndex = 0;
            if (this.cachedFlatPosition != -1)
            {
                // At or before the furthest walked header, the walk starts from the nearest
                // indexed header at or below position instead of from group 0.
                if (position <= this.cachedFlatPosition)
                {
                    int keyIndex = this.positionIndex.indexOfKey(position);
                    if (keyIndex < 0)
                    {
                        // A miss returns ~insertionPoint; subtracting one picks the last smaller
                        // key, or -1 when position comes before every indexed header, which leaves
                        // the walk starting at 0.
                        keyIndex = ~keyIndex - 1;
                        if (keyIndex >= this.positionIndex.size()) {
                            --keyIndex;
                        }
                    }

                    if (keyIndex >= 0)
                    {
                        flatPosition = this.positionIndex.keyAt(keyIndex);
                        groupIndex = this.positionIndex.valueAt(keyIndex);
                        previousEnd = (int) (this.packedGroups[groupIndex] & OFFSET_MASK);
                    }
                }
                else
                {
                    // Beyond the cached header, the walk resumes at that group; previousEnd equals
                    // its offset, so the first step adds no gap rows.
                    groupIndex = this.cachedGroupIndex;
                    flatPosition = this.cachedFlatPosition;
                    previousEnd = this.cachedOffset;
                }
            }

            while (groupIndex < this.groupCount)
            {
                long packed = this.packedGroups[groupIndex];
                int offset = (int) (OFFSET_MASK & packed);
                // Adds the plain rows in the gap since the previous group, which puts flatPosition
                // on this group's header.
                flatPosition += offset - previousEnd;
                boolean expanded;
                if (groupIndex > this.cachedGroupIndex)
                {
                    this.positionIndex.append(flatPosition, groupIndex);
                    this.cachedFlatPosition = flatPosition;
                    this.cachedOffset = offset;
                    this.cachedGroupIndex = groupIndex;
                }

                if (position < flatPosition)
                {
                    info.type = TYPE_GROUP;
                    // A gap row is counted back from the header; e.g. a header at flat 5 with
                    // offset 9 makes position 3 cursor row 7.
                    info.cursorPosition = offset - (flatPosition - position);
                    return;
                }

                if ((EXPANDED_FLAG & packed) != 0L) {
                    expanded = true;
                } else {
                    expanded = false;
                }

                int childCount = (int) ((COUNT_MASK & packed) >> 32);
                // The header row shows the group's first cursor row and carries the expanded flag,
                // size and index that toggleGroup uses.
                if (position == flatPosition)
                {
                    info.type = TYPE_CHILD;
                    info.expanded = expanded;
                    info.groupSize = childCount;
                    info.groupIndex = groupIndex;
                    info.cursorPosition = offset;
                    return;
                }

                if (expanded)
                {
                    if (position < flatPosition + childCount + 1)
                    {
                        info.type = TYPE_EXTRA;
                        // Rows 1..childCount under the header show cursor rows
                        // offset..offset+childCount-1, so the header and the first expanded row
                        // both read row offset; e.g. offset 2 with 3 children maps flat+1..flat+3
                        // to rows 2..4.
                        info.cursorPosition = offset - 1 + (position - flatPosition);
                        return;
                    }

                    flatPosition += childCount + 1;
                }
                else
                {
                    ++flatPosition;
                }

                previousEnd = offset + childCount;
                ++groupIndex;
            }

            // After the last group, positions map one to one again; e.g. 10 rows with one expanded
            // group at offset 2 holding 3 children gives position 6 row 5 + (6 - 6) = 5.
            info.type = TYPE_GROUP;
            info.cursorPosition = previousEnd + (position - flatPosition);
        }
    }

    protected static void onCursorContentChanged()
    {
    }

    private static int roundUpSize(int size)
    {
        for (int shift = 4; shift < 32; ++shift)
        {
            if ((long) size <= (1L << shift) - 12L)
            {
                size = (1 << shift) - 12;
                break;
            }
        }

        return size;
    }

    private boolean isGroupPosition(int position)
    {
        this.resolvePosition(this.positionInfo, position);
        return this.positionInfo.type == 1;
    }

    /**
     * groupSize is only written for header rows; for any other position this returns what an
     * earlier header lookup left there.
     */
    private int getGroupSize(int position)
    {
        this.resolvePosition(this.positionInfo, position);
        return this.positionInfo.groupSize;
    }

    /**
     * Flipping the flag moves every later group's flat position, so the cached positions and count
     * are dropped before views reload. Only a header row (type 1) can be toggled; any other
     * position throws.
     */
    private void toggleGroup(int position)
    {
        this.resolvePosition(this.positionInfo, position);
        if (this.positionInfo.type != 1)
        {
            throw new IllegalArgumentException("Not a group at position " + position);
        } else {
            if (this.positionInfo.expanded)
            {
                this.packedGroups[this.positionInfo.groupIndex] &= ~EXPANDED_FLAG;
            } else {
                this.packedGroups[this.positionInfo.groupIndex] |= EXPANDED_FLAG;
            }

            this.resetCache();
            this.notifyDataSetChanged();
        }
    }

    private void resetCache()
    {
        this.cachedCount = -1;
        this.cachedFlatPosition = -1;
        this.cachedOffset = -1;
        this.cachedGroupIndex = -1;
        this.positionInfo.cachedPosition = -1;
        this.positionIndex.clear();
    }

    private Cursor getCursor()
    {
        return this.cursor;
    }

    private void resetGroups()
    {
        this.groupCount = 0;
        this.packedGroups = new long[16];
        if (this.cursor != null) {
            ;
        }
    }


    protected abstract void initialize();


    protected abstract View newGroupView();

    /**
     * The bind methods take no row: getView moves the shared cursor first, so implementations read
     * its current row.
     */
    protected abstract void bindGroupView();


    protected abstract View newChildView();

    protected abstract void bindChildView();


    protected abstract View newFooterView();

    protected abstract void bindFooterView();

    @Override
    public int getCount()
    {
        int result;
        if (this.cursor == null) {
            result = 0;
        } else {
            if (this.cachedCount != -1)
            {
                return this.cachedCount;
            }

            int flatCount = 0;
            int previousEnd = 0;
            for (int groupIndex = 0; groupIndex < this.groupCount; ++groupIndex)
            {
                long packed = this.packedGroups[groupIndex];
                int offset = (int) (OFFSET_MASK & packed);
                int childCount = (int) ((COUNT_MASK & packed) >> 32);
                flatCount += offset - previousEnd;
                if ((EXPANDED_FLAG & packed) != 0L) {
                    flatCount += childCount + 1;
                } else {
                    ++flatCount;
                }

                previousEnd = offset + childCount;
            }

            // Adds the cursor rows past the last group to the flat rows counted up to it; e.g. 10
            // rows and one collapsed group at offset 2 with 3 children give 3 + 10 - 5 = 8.
            this.cachedCount = this.cursor.getCount() + flatCount - previousEnd;
            result = this.cachedCount;
        }

        return result;
    }

    /**
     * Returns the shared cursor itself, moved to the row, so its values hold only until the next
     * lookup moves it. Returns null when there is no cursor or moveToPosition fails.
     */
    @Override
    public Object getItem(int position)
    {
        Cursor result;
        if (this.cursor == null)
        {
            result = null;
        } else {
            this.resolvePosition(this.positionInfo, position);
            boolean moved = this.cursor.moveToPosition(positionInfo.cursorPosition);
            result = null;
            if (moved)
            {
                result = this.cursor;
            }

        }

        return result;
    }

    @Override
    public long getItemId(int position)
    {
        return this.getItem(position) != null ? this.cursor.getLong(this.idColumn) : -1L;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three TYPE_ values, because ListView recycles views by this type index.
        return 3;
    }

    @Override
    public int getItemViewType(int position)
    {
        this.resolvePosition(this.positionInfo, position);
        return this.positionInfo.type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        this.resolvePosition(this.positionInfo, position);
        // A recycled convertView is reused as it is, since ListView only passes back views of the
        // same item view type.
        if (convertView == null)
        {
            switch (this.positionInfo.type)
            {
                case TYPE_GROUP:
                    convertView = this.newGroupView();
                    break;
                case TYPE_CHILD:
                    convertView = this.newChildView();
                    break;
                case TYPE_EXTRA:
                    convertView = this.newFooterView();
                    break;
            }
        }

        this.cursor.moveToPosition(this.positionInfo.cursorPosition);

        switch (this.positionInfo.type)
        {
            case TYPE_GROUP:
                this.bindGroupView();
                break;
            case TYPE_CHILD:
                this.bindChildView();
                break;
            case TYPE_EXTRA:
                this.bindFooterView();
                break;
        }

        return convertView;
    }
}
