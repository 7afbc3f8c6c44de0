/*
 * Small replacement of the com.futuremind.recyclerviewfastscroll interface of this name (the
 * library is not served here), written from its callers: only what they use.
 */
package com.futuremind.recyclerviewfastscroll;

/** An adapter that names the section of each position, shown in the fast scroller's bubble. */
public interface SectionTitleProvider {

    String getSectionTitle(int position);
}
