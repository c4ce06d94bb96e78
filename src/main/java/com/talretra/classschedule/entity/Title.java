/*
 * Holds the display settings shared by a timetable section and by each of its rows: hidden flags,
 * a name and two colours, plus the list of rows beneath it. The colour getters treat a colour
 * equal to DEFAULT_COLOR_TEXT or DEFAULT_COLOR_BACKGROUND as unset and fall back to the colour
 * they are given.
 */
package com.talretra.classschedule.entity;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 课程表中的课程/自习/班会标题
 */
public class Title {

    /**
     * These serve as the unset markers in every colour comparison here and in Sequence. They are
     * static but not final, so reassigning one changes what counts as unset everywhere.
     */
    public static int DEFAULT_COLOR_TEXT = 0xff333333;

    public static int DEFAULT_COLOR_BACKGROUND = 0x00000000;

    /**隐藏当前课程表，true=隐藏；false=不隐藏*/
    public boolean hidden = false;
    /**隐藏当前课程表文本*/
    public boolean hiddenText = false;
    /**课程表课程表名称*/
    public String name;
    /**课程表文字颜色，或者是课程表节次文字颜色*/
    public int colorText = DEFAULT_COLOR_TEXT;
    /**课程表的背景颜色，或者是课程表节次的背景颜色*/
    public int colorBackground = DEFAULT_COLOR_BACKGROUND;
    /**true=当前课程表颜色应用到课程表中的每一节课，false表示不应用颜色到课程表每节课*/
    public boolean applyToClass = false;
    /**课程表节次*/
    public List<Sequence> sequence;

    /**获取文本颜色*/
    public int getColorText(int setColor) {
        return colorText != DEFAULT_COLOR_TEXT ? colorText : setColor;
    }

    /**获取文本颜色*/
    public int getColorText(int setColor, int defaultColor) {
        // For example, with colorText at the default and setColor 0xff0000ff, the result is
        // 0xff0000ff; if setColor is also the default, defaultColor is returned.
        return colorText != DEFAULT_COLOR_TEXT ? colorText : (setColor != DEFAULT_COLOR_TEXT ? setColor : defaultColor);
    }

    /**获取背景颜色*/
    public int getColorBackground(int setColor) {
        return colorBackground != DEFAULT_COLOR_BACKGROUND ? colorBackground : setColor;
    }

    /**获取背景颜色*/
    public int getColorBackground(int setColor, int defaultColor) {
        return colorBackground != DEFAULT_COLOR_BACKGROUND ? colorBackground : (setColor != DEFAULT_COLOR_BACKGROUND ? setColor : defaultColor);
    }

    /**重置课程表中的课程、自习和班会的数据*/
    public void resetClassData() {
        // Requires sequence to be non-null. Rows without a curriculum are skipped, and oddSequence
        // rows are not visited.
        for (int i = 0; i < sequence.size(); i++) {
            Sequence sequence = this.sequence.get(i);
            for (int k = 0; sequence.curriculum != null && k < sequence.curriculum.size(); k++) {
                Class cls = sequence.curriculum.get(k);
                cls.reset();
            }
        }
    }

    /**重置课程表颜色样式*/
    public void resetTitle() {
        // Only the display flags and colours return to their initial values; name and sequence are
        // kept.
        this.hidden = false;
        this.hiddenText = false;
        this.colorText = DEFAULT_COLOR_TEXT;
        this.colorBackground = DEFAULT_COLOR_BACKGROUND;
        this.applyToClass = false;
    }

    @Override
    @NonNull
    public String toString() {
        return "{hidden:" + this.hidden + ",hiddenText:" + this.hiddenText + ",name:" + this.name +
                ",colorText:" + this.colorText + ",colorBackground:" + this.colorBackground +
                ",applyToClass:" + this.applyToClass + ",sequence:" + (this.sequence == null ? "null" : this.sequence.size()) + "}";
    }
}
