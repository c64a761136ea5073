/*
 * Shows one set of text logo images in a four-column vertical grid. onCreate reads the set number
 * from the "txt" argument into logoIndex. onCreateView, which runs later in the fragment
 * lifecycle, uses that number to choose one of four image arrays. It passes the array to
 * ImageResourceAdapter together with the TEXT_LOGOS category and the same index.
 */
package com.velradex.visiting.card.maker.e;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velradex.visiting.card.maker.ElementTypes;
import com.velradex.visiting.card.maker.ImageResources;
import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.adapter.ImageResourceAdapter;

public class TextLogoFragment extends DialogFragment {

    /**
     * Stays 0 when there are no arguments; the switch below then treats 0 as set 1.
     */
    private int logoIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_logo_frag, container, false);
        try {
            RecyclerView recyclerView = view.findViewById(R.id.txt_logos_recycle);
            int nCol = 4;
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), nCol, GridLayoutManager.VERTICAL, false));
            Integer[] logos;
            // 2, 3 and 4 pick their own arrays, and every other value falls to default, so both 0
            // and 5 show textLogos1.
            switch (logoIndex) {
                case 1:
                default:
                    logos = ImageResources.textLogos1;
                    break;

                case 2:
                    logos = ImageResources.textLogos2;
                    break;

                case 3:
                    logos = ImageResources.textLogos3;
                    break;

                case 4:
                    logos = ImageResources.textLogos4;
                    break;
            }
            // The adapter receives logoIndex unchanged: with no arguments it gets 0, even though
            // set 1 is shown.
            recyclerView.setAdapter(new ImageResourceAdapter(getContext(), ElementTypes.Category.TEXT_LOGOS, logos, logoIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The inflated view is returned even if grid setup threw, leaving an empty list.
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // logo set chosen by the hosting dialog, first set if missing
            Bundle bundle = getArguments();
            // A null bundle leaves logoIndex at 0. A bundle without "txt" gives 1.
            if (bundle != null)
                logoIndex = bundle.getInt("txt", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
