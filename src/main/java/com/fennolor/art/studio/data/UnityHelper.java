/*
 * Holds an engine name string and a logging method whose body is empty.
 */
package com.fennolor.art.studio.data;

public class UnityHelper {

    private static String engineName = "Unity";
    
    public static void logMessage(@SuppressWarnings("unused") String msg) {
    }
    
}
