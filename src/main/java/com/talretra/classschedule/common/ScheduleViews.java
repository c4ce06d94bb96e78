/*
 * Translates between the Android view ids of a weekly class-schedule grid and the Schedules model,
 * and builds the current teaching week number and date text. The viewIds table is the shared
 * layout map, and every lookup depends on its row and column positions. Row 0 holds the day
 * headers, four title rows split the grid into morning, forenoon, afternoon and evening, and each
 * sequence row has a label in column 1 and seven class cells after it. Each is...Id check tells a
 * caller which kind of cell an id belongs to, and the matching get...ByViewId lookup turns that id
 * into a Week, Title, sequence or Class from the given Schedules.
 */
package com.talretra.classschedule.common;

import android.content.SharedPreferences;

import com.talretra.classschedule.R;
import com.talretra.classschedule.entity.Schedules;
import com.talretra.classschedule.entity.Sequence;
import com.talretra.classschedule.entity.Title;
import com.talretra.classschedule.entity.Week;
import com.xiaotian.util.UtilNotNull;

import java.util.Calendar;
import java.util.List;

public class ScheduleViews {
    // Row 0 holds the week header ids, title rows hold a container and a title label,
    // the remaining rows hold a container, a sequence label and the class cells.
    public static final int[][] viewIds = {
        { R.id.llc_t, R.id.tv_w_0, R.id.tv_w_1, R.id.tv_w_2, R.id.tv_w_3, R.id.tv_w_4, R.id.tv_w_5, R.id.tv_w_6 },
        { R.id.fl_t_0, R.id.tv_t_0 },
        { R.id.llc_0, R.id.tv_0_0, R.id.tv_0_1, R.id.tv_0_2, R.id.tv_0_3, R.id.tv_0_4, R.id.tv_0_5, R.id.tv_0_6, R.id.tv_0_7 },
        { R.id.llc_1, R.id.tv_1_0, R.id.tv_1_1, R.id.tv_1_2, R.id.tv_1_3, R.id.tv_1_4, R.id.tv_1_5, R.id.tv_1_6, R.id.tv_1_7 },
        { R.id.llc_2, R.id.tv_2_0, R.id.tv_2_1, R.id.tv_2_2, R.id.tv_2_3, R.id.tv_2_4, R.id.tv_2_5, R.id.tv_2_6, R.id.tv_2_7 },
        { R.id.fl_t_1, R.id.tv_t_1 },
        { R.id.llc_3, R.id.tv_3_0, R.id.tv_3_1, R.id.tv_3_2, R.id.tv_3_3, R.id.tv_3_4, R.id.tv_3_5, R.id.tv_3_6, R.id.tv_3_7 },
        { R.id.llc_4, R.id.tv_4_0, R.id.tv_4_1, R.id.tv_4_2, R.id.tv_4_3, R.id.tv_4_4, R.id.tv_4_5, R.id.tv_4_6, R.id.tv_4_7 },
        { R.id.llc_5, R.id.tv_5_0, R.id.tv_5_1, R.id.tv_5_2, R.id.tv_5_3, R.id.tv_5_4, R.id.tv_5_5, R.id.tv_5_6, R.id.tv_5_7 },
        { R.id.llc_6, R.id.tv_6_0, R.id.tv_6_1, R.id.tv_6_2, R.id.tv_6_3, R.id.tv_6_4, R.id.tv_6_5, R.id.tv_6_6, R.id.tv_6_7 },
        { R.id.llc_7, R.id.tv_7_0, R.id.tv_7_1, R.id.tv_7_2, R.id.tv_7_3, R.id.tv_7_4, R.id.tv_7_5, R.id.tv_7_6, R.id.tv_7_7 },
        { R.id.fl_t_2, R.id.tv_t_2 },
        { R.id.llc_8, R.id.tv_8_0, R.id.tv_8_1, R.id.tv_8_2, R.id.tv_8_3, R.id.tv_8_4, R.id.tv_8_5, R.id.tv_8_6, R.id.tv_8_7 },
        { R.id.llc_9, R.id.tv_9_0, R.id.tv_9_1, R.id.tv_9_2, R.id.tv_9_3, R.id.tv_9_4, R.id.tv_9_5, R.id.tv_9_6, R.id.tv_9_7 },
        { R.id.llc_10, R.id.tv_10_0, R.id.tv_10_1, R.id.tv_10_2, R.id.tv_10_3, R.id.tv_10_4, R.id.tv_10_5, R.id.tv_10_6, R.id.tv_10_7 },
        { R.id.llc_11, R.id.tv_11_0, R.id.tv_11_1, R.id.tv_11_2, R.id.tv_11_3, R.id.tv_11_4, R.id.tv_11_5, R.id.tv_11_6, R.id.tv_11_7 },
        { R.id.llc_12, R.id.tv_12_0, R.id.tv_12_1, R.id.tv_12_2, R.id.tv_12_3, R.id.tv_12_4, R.id.tv_12_5, R.id.tv_12_6, R.id.tv_12_7 },
        { R.id.fl_t_3, R.id.tv_t_3 },
        { R.id.llc_13, R.id.tv_13_0, R.id.tv_13_1, R.id.tv_13_2, R.id.tv_13_3, R.id.tv_13_4, R.id.tv_13_5, R.id.tv_13_6, R.id.tv_13_7 },
        { R.id.llc_14, R.id.tv_14_0, R.id.tv_14_1, R.id.tv_14_2, R.id.tv_14_3, R.id.tv_14_4, R.id.tv_14_5, R.id.tv_14_6, R.id.tv_14_7 },
        { R.id.llc_15, R.id.tv_15_0, R.id.tv_15_1, R.id.tv_15_2, R.id.tv_15_3, R.id.tv_15_4, R.id.tv_15_5, R.id.tv_15_6, R.id.tv_15_7 }
    };

    /**
     * Positions in viewIds of the four title rows, in the order morning, forenoon, afternoon,
     * evening, the same order getTitleByViewId maps tv_t_0 to tv_t_3.
     */
    public static final int[] titleRowIndices = { 1, 5, 11, 17 };
    /**
     * Positions of the 16 sequence rows, three for morning, five each for forenoon and afternoon,
     * and three for evening; getClassByViewId hard-codes the same groups, so the two must change
     * together.
     */
    public static final int[] sequenceRowIndices = { 2, 3, 4, 6, 7, 8, 9, 10, 12, 13, 14, 15, 16, 18, 19, 20 };

    /**
     * Returns a 1-based teaching week, counted in whole weeks from the first day of the stored
     * start date's week to that of today's, across year ends. The week boundaries follow the
     * default locale's first day of week.
     */
    public int getCurrentWeekNumber(SharedPreferences shared) {
        long dateStart = AppPreferences.dateStartPref.getPreference(shared);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateStart);
        // Snapping both instants to the first day of their weeks keeps each one's time of day, so
        // the difference is whole weeks give or take less than a day, plus any daylight-saving
        // hour.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        long dateStartWeek = calendar.getTimeInMillis();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        // Rounding absorbs that leftover, and the double divisor keeps the division fractional.
        // For example, a start snapped to 08:00 and today snapped to 20:00 three weeks later gives
        // 21.5 days / 7 = 3.07, which rounds to 3 and is then returned as 4.
        int weekNumber = (int) Math.round((calendar.getTimeInMillis() - dateStartWeek) / (7 * 24 * 3600 * 1000d));
        calendar.add(Calendar.MONTH, 7);

        // Shifting only non-negative values means the start week is 1 and no value is ever 0. For
        // example, a start two weeks ago gives 3. A week before the start's stays negative, so
        // one week before gives -1.
        if (weekNumber >= 0)
            weekNumber++;
        return weekNumber;
    }

    /**
     * Returns the week for a day-header label, or null if the id is not a header label or
     * schedules.weeks has no entry at that position.
     */
    public Week getWeekByViewId(Schedules schedules, int viewId) {
        for (int index = 1 ; index < viewIds[0].length ; index++) {
            if (viewId == viewIds[0][index]) {
                // Header labels start at column 1 because column 0 is the row container, so tv_w_3
                // at column 4 maps to weeks.get(3).
                index--;
                return index < schedules.weeks.size() ? schedules.weeks.get(index) : null;
            }
        }
        return null;
    }

    public String getCurrentDateText() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // %1$tY, %<tm and %<td give the four-digit year and two-digit month and day from the same
        // calendar. DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weekNames is indexed
        // 0 to 6 with Sunday first.
        return String.format("%1$tY年%<tm月%<td日 %2$s", calendar, AdConfig.weekNames[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
    }

    public boolean isWeekHeaderId(int viewId) {
        int[] weekIds = viewIds[0];
        // Starting at 1 skips the header container llc_t, so only the seven day labels match.
        for (int index = 1 ; index < weekIds.length ; index++) {
            if (weekIds[index] == viewId)
                return true;
        }
        return false;
    }

    /**
     * Returns true as soon as one class that is not hidden, in a sequence and a title that are not
     * hidden, has an otherClass passing UtilNotNull.check. All four titles and their lists are
     * read directly, so they must be non-null.
     */
    public boolean hasVisibleOtherClass(Schedules schedules) {
        Title[] titles = new Title[]{
            schedules.morning,
            schedules.forenoon,
            schedules.afternoon,
            schedules.evening
        };
        for (Title title : titles) {
            // A hidden title or sequence excludes all of its classes from the check, whatever
            // their own hidden flags are.
            if (!title.hidden) {
                for (Sequence sequence : title.sequence) {
                    if (!sequence.hidden) {
                        for (com.talretra.classschedule.entity.Class curriculum : sequence.curriculum) {
                            if (!curriculum.hidden) {
                                if (UtilNotNull.check(curriculum.otherClass)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public Title getTitleByViewId(Schedules schedules, int viewId) {
        // Only the title label ids match; the fl_t_ container ids in column 0 of the title rows
        // return null.
        if (viewId == R.id.tv_t_0) {
            return schedules.morning;
        }
        else if (viewId == R.id.tv_t_1) {
            return schedules.forenoon;
        }
        else if (viewId == R.id.tv_t_2) {
            return schedules.afternoon;
        }
        else if (viewId == R.id.tv_t_3) {
            return schedules.evening;
        }
        else {
            return null;
        }
    }

    public boolean isTitleId(int viewId) {
        for (int titleRowIndex : titleRowIndices) {
            // Column 1 is the title label, so this agrees with getTitleByViewId, which also
            // ignores the containers.
            if (viewIds[titleRowIndex][1] == viewId)
                return true;
        }
        return false;
    }

    /**
     * Maps the 16 sequence labels tv_0_0 to tv_15_0 in order onto the sequence lists, three for
     * morning, five each for forenoon and afternoon, and three for evening. For example, tv_5_0 is
     * forenoon index 2. Each list must be long enough for the index used.
     */
    public Title getSequenceByViewId(Schedules schedules, int viewId) {
        if (viewId == R.id.tv_0_0) {
            return schedules.morning.sequence.get(0);
        }
        else if (viewId == R.id.tv_1_0) {
            return schedules.morning.sequence.get(1);
        }
        else if (viewId == R.id.tv_2_0) {
            return schedules.morning.sequence.get(2);
        }
        else if (viewId == R.id.tv_3_0) {
            return schedules.forenoon.sequence.get(0);
        }
        else if (viewId == R.id.tv_4_0) {
            return schedules.forenoon.sequence.get(1);
        }
        else if (viewId == R.id.tv_5_0) {
            return schedules.forenoon.sequence.get(2);
        }
        else if (viewId == R.id.tv_6_0) {
            return schedules.forenoon.sequence.get(3);
        }
        else if (viewId == R.id.tv_7_0) {
            return schedules.forenoon.sequence.get(4);
        }
        else if (viewId == R.id.tv_8_0) {
            return schedules.afternoon.sequence.get(0);
        }
        else if (viewId == R.id.tv_9_0) {
            return schedules.afternoon.sequence.get(1);
        }
        else if (viewId == R.id.tv_10_0) {
            return schedules.afternoon.sequence.get(2);
        }
        else if (viewId == R.id.tv_11_0) {
            return schedules.afternoon.sequence.get(3);
        }
        else if (viewId == R.id.tv_12_0) {
            return schedules.afternoon.sequence.get(4);
        }
        else if (viewId == R.id.tv_13_0) {
            return schedules.evening.sequence.get(0);
        }
        else if (viewId == R.id.tv_14_0) {
            return schedules.evening.sequence.get(1);
        }
        else if (viewId == R.id.tv_15_0) {
            return schedules.evening.sequence.get(2);
        }
        else {
            return null;
        }
    }

    public boolean isSequenceId(int viewId) {
        for (int sequenceRowIndex : sequenceRowIndices) {
            // Column 1 of each sequence row is the tv_n_0 label that getSequenceByViewId resolves.
            if (viewIds[sequenceRowIndex][1] == viewId)
                return true;
        }
        return false;
    }

    /**
     * Scans each time-of-day block in turn. A row's position within its block gives the sequence
     * index, and the cell's column minus 2 gives the curriculum index, so each curriculum list
     * needs at least seven entries.
     */
    public com.talretra.classschedule.entity.Class getClassByViewId(Schedules schedules, int viewId) {
        int[] rowIndices;
        // Search from morning
        rowIndices = new int[]{ 2, 3, 4 };
        for (int rowIndex = 0 ; rowIndex < rowIndices.length ; rowIndex++) {
            // Columns 0 and 1 are the row container and the sequence label, so the class cells
            // start at column 2.
            for (int columnIndex = 2 ; columnIndex < viewIds[rowIndices[rowIndex]].length ; columnIndex++) {
                if (viewId == viewIds[rowIndices[rowIndex]][columnIndex]) {
                    return schedules.morning.sequence.get(rowIndex).curriculum.get(columnIndex - 2);
                }
            }
        }

        // Search from forenoon
        rowIndices = new int[]{ 6, 7, 8, 9, 10 };
        for (int rowIndex = 0 ; rowIndex < rowIndices.length ; rowIndex++) {
            for (int columnIndex = 2 ; columnIndex < viewIds[rowIndices[rowIndex]].length ; columnIndex++) {
                if (viewId == viewIds[rowIndices[rowIndex]][columnIndex]) {
                    return schedules.forenoon.sequence.get(rowIndex).curriculum.get(columnIndex - 2);
                }
            }
        }

        // Search from afternoon
        rowIndices = new int[]{ 12, 13, 14, 15, 16 };
        for (int rowIndex = 0 ; rowIndex < rowIndices.length ; rowIndex++) {
            for (int columnIndex = 2 ; columnIndex < viewIds[rowIndices[rowIndex]].length ; columnIndex++) {
                if (viewId == viewIds[rowIndices[rowIndex]][columnIndex]) {
                    // For example, tv_9_3 lies in row 13, position 1 of the afternoon block, at
                    // column 4, giving afternoon.sequence.get(1).curriculum.get(2).
                    return schedules.afternoon.sequence.get(rowIndex).curriculum.get(columnIndex - 2);
                }
            }
        }

        // Search from evening
        rowIndices = new int[]{ 18, 19, 20 };
        for (int rowIndex = 0 ; rowIndex < rowIndices.length ; rowIndex++) {
            for (int columnIndex = 2 ; columnIndex < viewIds[rowIndices[rowIndex]].length ; columnIndex++) {
                if (viewId == viewIds[rowIndices[rowIndex]][columnIndex]) {
                    return schedules.evening.sequence.get(rowIndex).curriculum.get(columnIndex - 2);
                }
            }
        }

        // Reached for any id that is not a class cell, including headers, titles and sequence
        // labels.
        return null;
    }

    public boolean isClassCellId(int viewId) {
        for (int sequenceRowIndex : sequenceRowIndices) {
            int[] columnIds = viewIds[sequenceRowIndex];
            // Skips the container and the sequence label, matching the cells that getClassByViewId
            // resolves.
            for (int index = 2 ; index < columnIds.length ; index++) {
                if (columnIds[index] == viewId)
                    return true;
            }
        }
        return false;
    }
}
