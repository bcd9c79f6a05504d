package com.lanbevio.logging;

/**
 * The logging levels of the Lanbevio libraries: those of java.util.logging, so that its constants
 * (FINE, FINER, WARNING, SEVERE ...) go wherever a java.util.logging.Level is expected.
 */
public class Level extends java.util.logging.Level {

    protected Level(String name, int value) {
        super(name, value);
    }
}
