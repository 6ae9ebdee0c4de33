/*
 * Callbacks from a keyword list: whether the list is shown, and which keyword was chosen with its
 * count.
 */
package ch.sbb.oevnavi.pois;

interface IPOISearchKeywordsDelegate {

    void onKeywordListStatusChange(boolean listShown);

    void onKeywordSelected(String keyword, int keywordCount);

}
