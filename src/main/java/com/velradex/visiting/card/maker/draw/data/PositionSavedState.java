/*
 * Carries a list position and a horizontal and vertical scroll offset through Android view state
 * saving, on top of whatever state the parent View saves. The Parcelable constructor builds a
 * fresh state when saving, and the setters then fill in the three values. When restoring, CREATOR
 * calls the Parcel constructor. That constructor must read the three ints in the same order that
 * writeToParcel writes them, after the superclass data, or each value lands in the wrong field.
 */
package com.velradex.visiting.card.maker.draw.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class PositionSavedState extends View.BaseSavedState
{
    private int position;
    private int scrollX;
    private int scrollY;

    /**
     * Android finds this field by the name CREATOR when rebuilding the state from a Parcel.
     */
    public static final Creator<PositionSavedState> CREATOR = new Creator<PositionSavedState>()
    {
        @Override
        public PositionSavedState createFromParcel(Parcel parcel)
        {
            return new PositionSavedState(parcel);
        }

        @Override
        public PositionSavedState[] newArray(int size)
        {
            return new PositionSavedState[size];
        }

    };

    /**
     * Reads position, scrollX, scrollY in exactly the order writeToParcel wrote them.
     */
    private PositionSavedState(Parcel parcel)
    {
        super(parcel);
        this.position = parcel.readInt();
        this.scrollX = parcel.readInt();
        this.scrollY = parcel.readInt();
    }

    public PositionSavedState(Parcelable superState)
    {
        super(superState);
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public int getScrollX()
    {
        return scrollX;
    }

    public void setScrollX(int scrollX)
    {
        this.scrollX = scrollX;
    }

    public int getScrollY()
    {
        return scrollY;
    }

    public void setScrollY(int scrollY)
    {
        this.scrollY = scrollY;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The parent's data goes first, because the Parcel constructor lets super(parcel) consume
        // it before reading the three ints.
        super.writeToParcel(out, flags);
        out.writeInt(this.position);
        out.writeInt(this.scrollX);
        out.writeInt(this.scrollY);
    }
}
