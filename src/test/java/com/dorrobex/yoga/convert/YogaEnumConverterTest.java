/*
 * Unit tests of YogaEnumConverter's static conversions: integer codes to Yoga enums, where each
 * method has its own numbering and falls back to a default for unknown codes; the positionType
 * round trip; and parsing of value strings with and without a unit.
 */
package com.dorrobex.yoga.convert;

import static org.junit.Assert.assertEquals;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaPositionType;
import com.facebook.yoga.YogaUnit;
import com.facebook.yoga.YogaValue;

import org.junit.Test;

public class YogaEnumConverterTest {
    // Job 12: style codes

    @Test
    public void eachMethodHasItsOwnNumbering() {
        // The same code maps differently per method: 3 is BASELINE for align-items but
        // SPACE_BETWEEN for align-content, and -1 is AUTO for align-self but FLEX_START for
        // align-items.
        assertEquals(YogaAlign.BASELINE, YogaEnumConverter.toAlignItems(3));
        assertEquals(YogaAlign.SPACE_BETWEEN, YogaEnumConverter.toAlignContent(3));
        assertEquals(YogaAlign.AUTO, YogaEnumConverter.toAlignSelf(-1));
        assertEquals(YogaAlign.FLEX_START, YogaEnumConverter.toAlignItems(-1));
        assertEquals(YogaEdge.VERTICAL, YogaEnumConverter.toEdge(7));
    }

    @Test
    public void unknownCodesGiveTheirDefault() {
        assertEquals(YogaFlexDirection.COLUMN, YogaEnumConverter.toFlexDirection(2));
        assertEquals(YogaFlexDirection.COLUMN, YogaEnumConverter.toFlexDirection(9));
        assertEquals(YogaEdge.ALL, YogaEnumConverter.toEdge(-1));
        assertEquals(YogaPositionType.RELATIVE, YogaEnumConverter.toPositionType(9));
    }

    @Test
    public void positionTypeToIntIsTheInverseOfToPositionType() {
        // Codes 0 through 2 survive toPositionType then positionTypeToInt unchanged.
        for (int code = 0; code <= 2; code++) {
            assertEquals(code, YogaEnumConverter.positionTypeToInt(YogaEnumConverter.toPositionType(code)));
        }
        assertEquals(YogaPositionType.ABSOLUTE, YogaEnumConverter.toPositionType(2));
    }

    // Job 13: values

    @Test
    public void parseValueKeepsTheUnitAndParseValueFloatDropsIt() {
        assertEquals(new YogaValue(50, YogaUnit.PERCENT), YogaEnumConverter.parseValue("50%"));
        assertEquals(new YogaValue(12, YogaUnit.POINT), YogaEnumConverter.parseValue("12"));
        assertEquals(YogaUnit.AUTO, YogaEnumConverter.parseValue("auto").unit);
        // parseValueFloat keeps only the number, so "50%" gives 50 with the percent lost.
        assertEquals(50f, YogaEnumConverter.parseValueFloat("50%"), 0f);
    }
}
