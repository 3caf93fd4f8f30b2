package com.dorrobex.yoga.convert;

import com.facebook.yoga.YogaPositionType;

import java.lang.reflect.Method;

/**
 * Calls each named static method of YogaEnumConverter with the argument that follows it, and
 * prints the result. Run it as:
 * mvn -q test-compile exec:java -Dexec.classpathScope=test
 *     -Dexec.mainClass=com.dorrobex.yoga.convert.YogaExample -Dexec.args="toAlignItems 3 parseValue 50%"
 */
public class YogaExample {
    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i += 2) {
            String name = args[i];
            Object result;
            if (name.startsWith("parse")) {
                result = YogaEnumConverter.class.getMethod(name, String.class).invoke(null, args[i + 1]);
            } else if (name.equals("positionTypeToInt")) {
                result = YogaEnumConverter.positionTypeToInt(YogaPositionType.valueOf(args[i + 1]));
            } else {
                Method method = YogaEnumConverter.class.getMethod(name, int.class);
                result = method.invoke(null, Integer.parseInt(args[i + 1]));
            }
            System.out.println(name + " " + args[i + 1] + " -> " + result);
        }
    }
}
