// Stand-in for com.viewpagerindicator.TitleProvider of the Android-ViewPagerIndicator library
// (not served): the interface a pager adapter implements to give TitlePageIndicator its titles.
package com.viewpagerindicator;

public interface TitleProvider {
    String getTitle(int position);
}
