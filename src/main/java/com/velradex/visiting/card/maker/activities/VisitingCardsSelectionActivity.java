/*
 * Lists the card backgrounds from ImageResources.backgrounds in a two-column grid and opens
 * VisitingCardActivity for the tapped one. With a network it builds the ad grid: three extra
 * entries are inserted at fixed positions, filled from the AdManager's provider and by native ads
 * loaded for each slot, and ad entries span both columns. Without a network it shows only the
 * backgrounds. Because the ad slots shift the list, onItemClick maps a tapped position back to a
 * background index before launching, and the first visible position is tracked while scrolling and
 * kept in the saved state.
 */
package com.velradex.visiting.card.maker.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.velradex.visiting.card.maker.ImageResources;
import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.adapter.OfflineAdapter;
import com.velradex.visiting.card.maker.adapter.OfflineListAdapter;
import com.velradex.visiting.card.maker.ads.AdManager;
import com.velradex.visiting.card.maker.options.OfflineOptions;
import com.velradex.visiting.card.maker.model.AdProvider;
import com.velradex.visiting.card.maker.utils.ConnectivityChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VisitingCardsSelectionActivity extends AppCompatActivity implements OfflineOptions {

    /**
     * With these values the slots sit at 12, 25 and 38; each later slot is counted in the already
     * shifted list, so 12 backgrounds lie between consecutive slots.
     */
    private int adInterval = 13;
    private int firstAdPosition = 12;
    private int secondAdPosition = (firstAdPosition + adInterval);
    private int thirdAdPosition = (secondAdPosition + adInterval);
    private RecyclerView cardsRecyclerView;
    /**
     * Holds background entries mixed with ad slot entries: first an Integer placeholder equal to
     * the slot index, then the provider's ad when there is one.
     */
    private List<Object> items = new ArrayList<>();
    private AdManager adManager;
    private AdProvider adProvider;
    private OfflineAdapter adCardsAdapter;
    private OfflineListAdapter cardsAdapter;
    /**
     * Updated on each scroll change and written to the saved state.
     */
    private int firstVisiblePosition;

    /**
     * Called from the native ad callback with the slot captured when the request was made.
     */
    private void bindNativeAd(int position, UnifiedNativeAd unifiedNativeAd) {
        adCardsAdapter.setItem(position, unifiedNativeAd);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        RecyclerView.LayoutManager layoutManager = cardsRecyclerView.getLayoutManager();
        // The first visible position is saved and restored on recreation.
        firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
    }

    /**
     * Replaces the entry at the slot with the provider's current ad and redraws only that item.
     */
    private void fillAdSlot(int slot) {
        try {
            items.set(slot, adProvider.getAd());
            adCardsAdapter.notifyItemChanged(slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ad unit id comes from R.string.recycler_native, and video ads start muted.
     */
    private void loadNativeAd(int slot) {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.recycler_native));
            builder.forUnifiedNativeAd((unifiedNativeAd) -> {
                bindNativeAd(slot, unifiedNativeAd);
            });
            VideoOptions videoOptions = (new VideoOptions.Builder()).setStartMuted(true).build();
            builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failed load issues the same request again for this slot.
                    loadNativeAd(slot);
                }
            }).build().loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used offline: the grid holds only backgrounds, so a tapped position is already a background
     * index.
     */
    private void setupPlainGrid() {
        try {
            items.clear();
            items.addAll(Arrays.asList(ImageResources.backgrounds));
            cardsAdapter = new OfflineListAdapter(this, this);
            cardsAdapter.setItems(items);
            // The plain grid passes its item count as the total, unlike the ad grid's fixed 56.
            cardsAdapter.setTotalCount(items.size());
            cardsRecyclerView.setHasFixedSize(true);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            cardsRecyclerView.setLayoutManager(gridLayoutManager);
            cardsRecyclerView.setAdapter(cardsAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Placeholders are inserted in rising order so each index already counts the slots added
     * before it; adding at 38 needs at least 38 entries, that is at least 36 backgrounds.
     */
    private void insertAdSlots() {
        try {
            items.clear();
            items.addAll(Arrays.asList(ImageResources.backgrounds));
            items.add(firstAdPosition, firstAdPosition);
            items.add(secondAdPosition, secondAdPosition);
            items.add(thirdAdPosition, thirdAdPosition);
            // The provider's ad is used when one exists; the native ad requests below run either
            // way and hand their results to the adapter through bindNativeAd.
            if (adProvider != null) {
                fillAdSlot(firstAdPosition);
                fillAdSlot(secondAdPosition);
                fillAdSlot(thirdAdPosition);
            }
            loadNativeAd(firstAdPosition);
            loadNativeAd(secondAdPosition);
            loadNativeAd(thirdAdPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupAdGrid() {
        try {
            // Read before insertAdSlots because that method fills the slots from it.
            adProvider = adManager.getAdProvider();
            insertAdSlots();
            adCardsAdapter = new OfflineAdapter(this, this);
            adCardsAdapter.setItems(items);
            // The ad grid's total comes from getTotalCount rather than from the size of items.
            adCardsAdapter.setTotalCount(getTotalCount());
            cardsRecyclerView.setHasFixedSize(true);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            // ad items span the full row, card items take a single column
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // View types here are layout ids; a type that matches neither layout gets -1.
                    int itemViewType = adCardsAdapter.getItemViewType(position);
                    if (itemViewType != R.layout.grid_ad_view) {
                        if (itemViewType != R.layout.offline_adapter_item)
                            return -1;
                        return 1;
                    }
                    return 2;
                }
            });
            cardsRecyclerView.setLayoutManager(gridLayoutManager);
            cardsRecyclerView.setAdapter(adCardsAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getTotalCount() {
        return 56;
    }

    @Override
    public int resolveLayout(int position, int itemLayout, int adLayout) {
        // Ad slot positions get the ad layout, and every other position keeps the item layout.
        if (position == firstAdPosition || position == secondAdPosition || position == thirdAdPosition)
            itemLayout = adLayout;
        return itemLayout;
    }

    @Override
    public void onItemClick(int position, int totalCount) {
        try {
            Intent intent;
            // cardsAdapter is created only by setupPlainGrid, so a non-null value means the
            // offline grid with no ad slots, and the position is used as is.
            if (cardsAdapter != null) {
                intent = new Intent(this, VisitingCardActivity.class);
                intent.putExtra("frame_selected_selected_position", position);
            } else {
                // Positions at or beyond totalCount are ignored.
                if (position >= totalCount)
                    return;
                int backgroundIndex = position;
                // skip the ad slots inserted before this position
                if (position >= firstAdPosition) {
                    // Example: position 13 opens background 12, position 30 lies between slots 25
                    // and 38 so it opens 28, and position 40 opens 37.
                    if (position < secondAdPosition)
                        backgroundIndex = position - 1;
                    else if (position < thirdAdPosition) {
                        backgroundIndex = position - 2;
                    } else {
                        backgroundIndex = position - 3;
                    }
                }
                intent = new Intent(this, VisitingCardActivity.class);
                intent.putExtra("frame_selected_selected_position", backgroundIndex);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the item layout unchanged for every position.
     */
    @Override
    public int resolveFallback(int position, int itemLayout) {
        return itemLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // noinspection deprecation
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_visiting_card_selection);
        try {
            adManager = AdManager.getInstance();
            cardsRecyclerView = findViewById(R.id.visiting_cards_recyclerView);
            ImageButton backBtn = findViewById(R.id.frames_back_btn);
            Toolbar toolbar = findViewById(R.id.frames_toolBar);
            toolbar.setTitle("Visiting Cards");
            if (ConnectivityChecker.isNetworkAvailable(this)) {
                setupAdGrid();
            } else {
                setupPlainGrid();
            }
            // View.setOnScrollChangeListener exists only from API 23, so on older versions the
            // position is never tracked and 0 is saved.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                cardsRecyclerView.setOnScrollChangeListener(this::onScrollChanged);
            backBtn.setOnClickListener(view -> {
                onBackClicked(view);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            try {
                firstVisiblePosition = savedInstanceState.getInt("selected_image_position");
                // Runs after onCreate, so the layout manager is already set; the cast holds
                // because GridLayoutManager extends LinearLayoutManager, and offset 0 puts the
                // saved item at the top.
                RecyclerView.LayoutManager layoutManager = cardsRecyclerView.getLayoutManager();
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(firstVisiblePosition, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Same key that onRestoreInstanceState reads back.
            outState.putInt("selected_image_position", firstVisiblePosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
