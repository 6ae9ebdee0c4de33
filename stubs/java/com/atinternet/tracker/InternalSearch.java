package com.atinternet.tracker;

/**
 * Stand-in for an AT Internet internal search (an analytics service that cannot be had here): the
 * keyword, the result page and the position of the picked result.
 */
public class InternalSearch {
    private final String keyword;
    private final int resultScreenNumber;
    private int resultPosition;

    InternalSearch(String keyword, int resultScreenNumber) {
        this.keyword = keyword;
        this.resultScreenNumber = resultScreenNumber;
    }

    public InternalSearch setResultPosition(int resultPosition) {
        this.resultPosition = resultPosition;
        return this;
    }

    @Override
    public String toString() {
        return "search '" + keyword + "' page " + resultScreenNumber + " position " + resultPosition;
    }
}
