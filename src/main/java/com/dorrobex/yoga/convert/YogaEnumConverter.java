/*
 * Converts small integer codes into Yoga layout enums and parses dimension strings into YogaValue.
 * Each toX method maps a fixed range of codes and falls back to a default for any other value
 * instead of throwing, and positionTypeToInt is the inverse of toPositionType. The tables differ
 * from method to method, so the same number can mean different things: 3 is BASELINE for
 * align-items but SPACE_BETWEEN for align-content.
 */
package com.dorrobex.yoga.convert;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaOverflow;
import com.facebook.yoga.YogaPositionType;
import com.facebook.yoga.YogaValue;
import com.facebook.yoga.YogaWrap;

public class YogaEnumConverter
{
    /**
     * Only the numeric part of the parsed YogaValue is returned and its unit is dropped, so
     * callers cannot tell points from percent through this method.
     */
    public static float parseValueFloat(String str)
    {
        return YogaValue.parse(str).value;
    }

    /**
     * The codes match toPositionType, so toPositionType(positionTypeToInt(t)) gives t back for
     * each of the three constants; none of them reaches the trailing return.
     */
    public static final int positionTypeToInt(YogaPositionType yogaPositionType)
    {
        switch (yogaPositionType) {
            case STATIC:
                return 0;
            case RELATIVE:
                return 1;
            case ABSOLUTE:
                return 2;
        }
        return 1;
    }

    /**
     * Codes: 0 ROW, 1 ROW_REVERSE, 3 COLUMN_REVERSE. 2 and every other value, for example 7, fall
     * through to COLUMN.
     */
    public static YogaFlexDirection toFlexDirection(int code)
    {
        if (code != 0) {
            if (code != 1) {
                if (code == 3) {
                    return YogaFlexDirection.COLUMN_REVERSE;
                }
            } else {
                return YogaFlexDirection.ROW_REVERSE;
            }
        } else {
            return YogaFlexDirection.ROW;
        }
        return YogaFlexDirection.COLUMN;
    }

    public static YogaValue parseValue(String str)
    {
        return YogaValue.parse(str);
    }

    /**
     * 0 and any unknown code give NO_WRAP; for example toWrap(9) is NO_WRAP.
     */
    public static YogaWrap toWrap(int code)
    {
        if (code != 0) {
            if (code == 1) {
                return YogaWrap.WRAP;
            }
            if (code == 2) {
                return YogaWrap.WRAP_REVERSE;
            }
        }
        return YogaWrap.NO_WRAP;
    }

    /**
     * Codes 0 to 7 pick a single edge or an axis pair, and anything else, negatives included,
     * means ALL, so an out-of-range code applies to every edge.
     */
    public static YogaEdge toEdge(int code)
    {
        switch (code){
            case 0:
                return YogaEdge.LEFT;
            case 1:
                return YogaEdge.TOP;

            case 2:
                return YogaEdge.RIGHT;
            case 3:
                return YogaEdge.BOTTOM;

            case 4:
                return YogaEdge.START;

            case 5:
                return YogaEdge.END;

            case 6:
                return YogaEdge.HORIZONTAL;

            case 7:
                return YogaEdge.VERTICAL;
        }
        return YogaEdge.ALL;
    }

    /**
     * Unlike the other align tables, -1 means AUTO here. 0 and unlisted codes such as 3 give
     * FLEX_START, so this method never returns BASELINE.
     */
    public static final YogaAlign toAlignSelf(int code)
    {
        if (code != -1) {
            if (code != 0) {
                if (code == 1) {
                    return YogaAlign.FLEX_END;
                }
                if (code == 2) {
                    return YogaAlign.CENTER;
                }
                if (code == 4) {
                    return YogaAlign.STRETCH;
                }
            }
            return YogaAlign.FLEX_START;
        }
        return YogaAlign.AUTO;
    }

    /**
     * Here 3 is BASELINE and 5 is AUTO, while toAlignSelf uses -1 for AUTO; other values give
     * FLEX_START.
     */
    public static YogaAlign toAlignItems(int code)
    {
        if (code != 0) {
            if (code == 1) {
                return YogaAlign.FLEX_END;
            }
            if (code == 2) {
                return YogaAlign.CENTER;
            }
            if (code == 3) {
                return YogaAlign.BASELINE;
            }
            if (code == 4) {
                return YogaAlign.STRETCH;
            }
            if (code == 5) {
                return YogaAlign.AUTO;
            }
        }
        return YogaAlign.FLEX_START;
    }

    /**
     * Codes 1 to 5 select the non-default justify modes; 0, 6 or more, and negatives all give
     * FLEX_START.
     */
    public static YogaJustify toJustify(int code)
    {
        if (code != 0) {
            if (code == 1) {
                return YogaJustify.FLEX_END;
            }
            if (code == 2) {
                return YogaJustify.CENTER;
            }
            if (code == 3) {
                return YogaJustify.SPACE_BETWEEN;
            }
            if (code == 4) {
                return YogaJustify.SPACE_AROUND;
            }
            if (code == 5) {
                return YogaJustify.SPACE_EVENLY;
            }
        }
        return YogaJustify.FLEX_START;
    }
    /**
     * Align-content has its own numbering: 3 and 4 are the space modes, 5 is STRETCH and 6 is
     * AUTO, and no code yields BASELINE.
     */
    public static YogaAlign toAlignContent(int code)
    {
        if (code != 0) {
            if (code == 1) {
                return YogaAlign.FLEX_END;
            }
            if (code == 2) {
                return YogaAlign.CENTER;
            }
            if (code == 3) {
                return YogaAlign.SPACE_BETWEEN;
            }
            if (code == 4) {
                return YogaAlign.SPACE_AROUND;
            }
            if (code == 5) {
                return YogaAlign.STRETCH;
            }
            if (code == 6) {
                return YogaAlign.AUTO;
            }
        }
        return YogaAlign.FLEX_START;
    }


    /**
     * 1 gives HIDDEN and 2 gives SCROLL; 0 and every other value give VISIBLE.
     */
    public static final YogaOverflow toOverflow(int code)
    {
        if (code != 0) {
            if (code == 1) {
                return YogaOverflow.HIDDEN;
            }
            if (code == 2) {
                return YogaOverflow.SCROLL;
            }
        }
        return YogaOverflow.VISIBLE;
    }


    /**
     * Only code 1 hides the node with NONE; every other code keeps it laid out as FLEX.
     */
    public static final YogaDisplay toDisplay(int code)
    {
        if (code != 0) {
            if (code == 1) {
                return YogaDisplay.NONE;
            }
        }
        return YogaDisplay.FLEX;
    }


    /**
     * Unknown codes give RELATIVE, the same fallback value that positionTypeToInt returns.
     */
    public static final YogaPositionType toPositionType(int code)
    {
        if (code == 0) {
            return YogaPositionType.STATIC;
        }
        if (code == 1) {
            return YogaPositionType.RELATIVE;
        }
        if (code == 2) {
            return YogaPositionType.ABSOLUTE;
        }
        return YogaPositionType.RELATIVE;
    }
}
