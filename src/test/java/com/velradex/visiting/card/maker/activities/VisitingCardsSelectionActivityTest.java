/*
 * Checks the card-picking grid in two network states by driving it under Robolectric. With a
 * network the adapter mixes ad slots in among the cards. Without one it holds only cards, and its
 * scroll position must survive an activity recreation. tapCard is the path both tests share: it
 * scrolls a position into view, clicks its image, lets the main looper run 250 ms and reads the
 * background index from the card screen's start intent. Each test sets the network state before it
 * builds the activity.
 */
package com.velradex.visiting.card.maker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.ads.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VisitingCardsSelectionActivityTest {

    private static RecyclerView grid(VisitingCardsSelectionActivity activity) {
        return activity.findViewById(R.id.visiting_cards_recyclerView);
    }

    /**
     * Taps the card at a list position and returns the background index the card screen gets,
     * 250 ms later.
     */
    private static int tapCard(VisitingCardsSelectionActivity activity, int position) {
        RecyclerView grid = grid(activity);
        // Scrolling and then idling the looper lays out the row, so
        // findViewHolderForAdapterPosition below has a holder to return even for a position that
        // starts off screen.
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_card_view).performClick();
        // The card screen gets its index 250 ms after the tap, so the clock is advanced by that
        // much before the started-activity queue is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(VisitingCardActivity.class.getName(), card.getComponent().getClassName());
        // A missing extra yields -1, which no caller's expected index matches.
        return card.getIntExtra("frame_selected_selected_position", -1);
    }

    @Test
    public void withANetworkAdSlotsTakeWholeRowsAndAreSkippedInIndices() {
        SplashActivityTest.setNetwork(true);
        // The splash and the home screen make the native ad source before this screen opens.
        new AdManager(RuntimeEnvironment.getApplication());
        VisitingCardsSelectionActivity activity = Robolectric.buildActivity(VisitingCardsSelectionActivity.class).setup().get();
        RecyclerView grid = grid(activity);
        // 53 is the 50 cards plus 3 ad slots.
        assertEquals(53, grid.getAdapter().getItemCount());
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(2, layout.getSpanCount());
        for (int position = 0; position < 53; position++) {
            // Twelve cards come before each slot, so the slots fall at 12, 25 and 38. A slot spans
            // both columns and gets a row to itself, while every card takes one column.
            boolean slot = position == 12 || position == 25 || position == 38;
            assertEquals(slot ? 2 : 1, layout.getSpanSizeLookup().getSpanSize(position));
        }

        // Before the first slot, a card's index equals its position.
        assertEquals(0, tapCard(activity, 0));
        assertEquals(11, tapCard(activity, 11));
        // The stand-in ad network fills no slot, and an empty slot takes no room.
        View slot = grid.findViewHolderForAdapterPosition(12).itemView;
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) slot.getLayoutParams();
        assertEquals(0, slot.getHeight() + margins.topMargin + margins.bottomMargin);
        // After a slot, the index drops by the number of slots above it: 13 − 1 = 12, 30 − 2 = 28,
        // and 52 − 3 = 49, the last of the 50 cards.
        assertEquals(12, tapCard(activity, 13));
        assertEquals(28, tapCard(activity, 30));
        assertEquals(49, tapCard(activity, 52));

        // The back button finishes the screen.
        activity.findViewById(R.id.frames_back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutANetworkThePlainGridKeepsItsScrollOnRecreation() {
        SplashActivityTest.setNetwork(false);
        ActivityController<VisitingCardsSelectionActivity> controller = Robolectric.buildActivity(VisitingCardsSelectionActivity.class).setup();
        RecyclerView grid = grid(controller.get());
        // Without ad slots there are exactly 50 cards and position 12 is an ordinary one-column
        // cell, so positions and indices match.
        assertEquals(50, grid.getAdapter().getItemCount());
        assertEquals(1, ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup().getSpanSize(12));
        assertEquals(12, tapCard(controller.get(), 12));
        assertEquals(37, tapCard(controller.get(), 37));

        // Starting from the top and scrolling 1000 px gives a known first visible row, other than
        // 0, to compare after recreation.
        grid.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        grid.scrollBy(0, 1000);
        shadowOf(Looper.getMainLooper()).idle();
        int first = ((GridLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPosition();
        assertNotEquals(0, first);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recreated = grid(controller.get());
        // A different RecyclerView instance shows the views were rebuilt, so the matching first
        // visible position must come from restored state.
        assertNotEquals(grid, recreated);
        assertEquals(first, ((GridLayoutManager) recreated.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
