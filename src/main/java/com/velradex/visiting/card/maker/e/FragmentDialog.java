/*
 * Shows four pages of text logos in a full-screen dialog with no title, using a ViewPager with a
 * tab strip of icons above it. onCreateView inflates the layout and fills the pager with four
 * TextLogoFragment pages, numbered 1 to 4 through the "txt" argument. It then links the tabs to
 * the pager and sets one icon per tab. The order matters: the tabs are built from the adapter's
 * pages, so icons can be set only after the link is made. Any exception is logged and swallowed,
 * so a failed inflation returns a null view.
 */
package com.velradex.visiting.card.maker.e;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velradex.visiting.card.maker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FragmentDialog extends DialogFragment
{
    private TabLayout tabLayout;

    /**
     * Each page gets its own Bundle, which TextLogoFragment reads in onCreate. Pages appear in the
     * order they are added, so "txt" 1 becomes position 0.
     */
    private void populatePager(ViewPager viewPager)
    {
        try
        {
            // Uses the child fragment manager because the pages are fragments nested inside this
            // dialog fragment.
            LogoPagerAdapter adapter = new LogoPagerAdapter(getChildFragmentManager());

            // "txt" tells each page which logo set (1-4) to show
            TextLogoFragment textLogoFragment = new TextLogoFragment();
            Bundle args = new Bundle();
            args.putInt("txt", 1);
            textLogoFragment.setArguments(args);

            TextLogoFragment textLogoFragment2 = new TextLogoFragment();
            Bundle args2 = new Bundle();
            args2.putInt("txt", 2);
            textLogoFragment2.setArguments(args2);

            TextLogoFragment textLogoFragment3 = new TextLogoFragment();
            Bundle args3 = new Bundle();
            args3.putInt("txt", 3);
            textLogoFragment3.setArguments(args3);

            TextLogoFragment textLogoFragment4 = new TextLogoFragment();
            Bundle args4 = new Bundle();
            args4.putInt("txt", 4);
            textLogoFragment4.setArguments(args4);

            // The order of addFragment calls sets both the page order and the tab position that
            // styleTabIcons relies on.
            adapter.addFragment(textLogoFragment, "Logos-1");
            adapter.addFragment(textLogoFragment2, "Logos-2");
            adapter.addFragment(textLogoFragment3, "Logos-3");
            adapter.addFragment(textLogoFragment4, "Logos-4");
            viewPager.setAdapter(adapter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Icon i goes on tab i, matching pages 0-3. If fewer than four tabs exist, requireNonNull
     * throws, and the exception is caught in onCreateView.
     */
    private void styleTabIcons()
    {
        int[] tabIcons = {R.drawable.txt_logo_1_a, R.drawable.txt_logo_2_a, R.drawable.txt_logo_3_a, R.drawable.txt_logo_4_a};
        // tabLayout is still null if this runs before onCreateView assigns it.
        if (tabLayout != null)
        {
            Objects.requireNonNull(tabLayout.getTabAt(0)).setIcon(tabIcons[0]);
            Objects.requireNonNull(tabLayout.getTabAt(1)).setIcon(tabIcons[1]);
            Objects.requireNonNull(tabLayout.getTabAt(2)).setIcon(tabIcons[2]);
            Objects.requireNonNull(tabLayout.getTabAt(3)).setIcon(tabIcons[3]);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;
        try
        {
            view = inflater.inflate(R.layout.fragment_dialog, container, false);
            ViewPager viewPager = view.findViewById(R.id.txt_logo_view_pager);
            populatePager(viewPager);
            tabLayout = view.findViewById(R.id.txt_logo_tabs);
            // setupWithViewPager rebuilds the tabs from the adapter. It must follow populatePager,
            // so that tabs exist, and come before styleTabIcons, or the icons would be lost.
            tabLayout.setupWithViewPager(viewPager);
            styleTabIcons();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested on the new dialog before its content view is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            // Stretches the dialog window to fill the screen in both directions.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }

    /**
     * Keeps two parallel lists that addFragment fills together, so index i in one matches index i
     * in the other. getItem hands back the same fragment instance every time.
     */
    private class LogoPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        LogoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        private void addFragment(Fragment fragment, String title)
        {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0 to size-1 throws IndexOutOfBoundsException.
            return this.fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // With a null title the linked tabs show no text, only the icons set in styleTabIcons.
            return null;
        }
    }
}
