// Stand-in for com.viewpagerindicator.TitlePageIndicator of the Android-ViewPagerIndicator library
// (not served, and built for the old support ViewPager). This one is a plain TextView bound to an
// androidx ViewPager: it shows the title of the current page, taken from the adapter's
// TitleProvider.getTitle or else its getPageTitle, and follows the pager as pages change.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class TitlePageIndicator extends TextView {

    private ViewPager viewPager;

    private final ViewPager.OnPageChangeListener cambioPagina = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            muestraTitulo();
        }
    };

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the indicator to the pager (a previous pager is released) and shows its current title.
     */
    public void setViewPager(ViewPager view) {
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(cambioPagina);
        viewPager = view;
        viewPager.addOnPageChangeListener(cambioPagina);
        muestraTitulo();
    }

    /**
     * Moves the bound pager to the page, as the library does, and shows that page's title.
     */
    public void setCurrentItem(int item) {
        if (viewPager != null)
            viewPager.setCurrentItem(item);
        muestraTitulo();
    }

    /**
     * Only the current (selected) title is shown, so its colour is the text colour.
     */
    public void setSelectedColor(int color) {
        setTextColor(color);
    }

    private void muestraTitulo() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int posicion = viewPager == null ? -1 : viewPager.getCurrentItem();
        if (adapter == null || posicion < 0 || posicion >= adapter.getCount()) {
            setText("");
        } else if (adapter instanceof TitleProvider) {
            setText(((TitleProvider) adapter).getTitle(posicion));
        } else {
            setText(adapter.getPageTitle(posicion));
        }
    }
}
