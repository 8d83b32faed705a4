// Stand-in for the photo filters' SubFilter: one step over ARGB pixels.
package com.zomato.photofilters.imageprocessors;

public interface SubFilter {
    void process(int[] argb);
}
